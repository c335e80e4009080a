package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.selberix.mopho.misc.URLImageLoader;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class URLImageLoaderTest extends MophoTestCase {

	/**
	 * Only img/ GETs are counted, so API calls made while loading don't change the numbers.
	 */
	private long fetches() {
		return server.requests.stream().filter(r -> r.startsWith("GET img/")).count();
	}

	private ImageView load(String url) throws Exception {
		ImageView view = new ImageView(app);
		URLImageLoader.getBitmapLazy(url, null, view);
		waitUntil(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
		return view;
	}

	@Test
	public void cachesInMemoryAndOnDiskAndTrimsTheDisk() throws Exception {
		signIn();
		String url = photo(BOB, place("Blue Cafe", 37.77f, -122.41f), "bobs").getThumbnailURL();
		File cache = new File(Environment.getExternalStorageDirectory(), "mopho/cache");
		cache.mkdirs();
		// The expected disk name is the MD5 of the URL bytes as 32 uppercase hex digits; %032X
		// keeps leading zeros that BigInteger would drop.
		File cached = new File(cache, String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes()))));

		load(url);
		assertEquals(1, fetches());
		waitUntil(cached::exists);
		// Still one fetch: the second load is served from memory.
		load(url);
		assertEquals(1, fetches());

		// With the disk copy deleted, a second fetch shows that onLowMemory dropped the in-memory
		// copy too.
		cached.delete();
		Robolectric.buildActivity(FriendListActivity.class).setup().get().onLowMemory();
		load(url);
		assertEquals(2, fetches());

		// Modification times of 1,000,000 ms times (i+1) make old0 the oldest and the thumbnail,
		// written just now, the newest.
		for (int i = 0; i < 505; i++) {
			File old = new File(cache, "old" + i);
			old.createNewFile();
			old.setLastModified(1000000L * (i + 1));
		}
		URLImageLoader.trimCache();
		// 506 with the thumbnail: the six oldest go
		assertEquals(500, cache.list().length);
		assertFalse(new File(cache, "old5").exists());
		assertTrue(new File(cache, "old6").exists());
		assertTrue(cached.exists());
	}
}
