package com.selberix.mopho.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.codecarpet.fbconnect.FBLoginButton;
import com.codecarpet.fbconnect.FBSession;
import com.google.gson.JsonParser;
import com.selberix.mopho.api.CheckinApiResult;
import com.selberix.mopho.api.MophoAuthToken;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Address;
import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Comment;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.server.MophoServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs each test against a fresh Mopho server stand-in, with the app's statics pointed at this
 * test's application. Seed data goes in through the app's own MophoClient, as the user it names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MophoTestCase {
	protected static final String ME = "100001", BOB = "100002", CY = "100003";
	protected MophoServer server;
	protected MophoApplication app;

	@Before
	public void startServer() throws Exception {
		app = (MophoApplication) RuntimeEnvironment.getApplication();
		Field current = MophoBaseActivity.class.getDeclaredField("mophoApplication");
		current.setAccessible(true);
		current.set(null, app);
		MophoAuthToken.invalidate();
		// each server counts its ids from 1, so an earlier test's images share these URLs
		URLImageLoader.clearCaches();
		StartupActivity.done = false;
		// an earlier test's image threads may have looked storage up after its reset
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
		StartupActivity.askpermissionrequired = false;
		server = new MophoServer(8765, new File("stubs/server/users.json"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected MophoClient client() {
		return app.getMophoClient();
	}

	/** Signs the stand-in Facebook account (ME) in with its button and authenticates the app. */
	protected void signIn() throws Exception {
		FBLoginButton button = new FBLoginButton(app);
		button.setSession(FBSession.getSessionForApplication_getSessionProxy("", "", new FBSession.FBSessionDelegate() {
		}));
		button.performClick();
		client().authenticate();
	}

	/** Runs the call as the given user, through the server's own auth. */
	protected <T> T as(String uid, Callable<T> call) throws Exception {
		String mine = MophoAuthToken.getToken();
		HttpURLConnection auth = (HttpURLConnection) new URL("http://127.0.0.1:8765/auth").openConnection();
		auth.setDoOutput(true);
		OutputStream out = auth.getOutputStream();
		out.write(("uid=" + uid + "&session_key=test").getBytes("UTF-8"));
		out.close();
		MophoAuthToken.setToken(JsonParser.parseReader(new InputStreamReader(auth.getInputStream())).getAsJsonObject().get("token").getAsString());
		try {
			return call.call();
		} finally {
			MophoAuthToken.setToken(mine);
		}
	}

	protected Place place(final String name, float lat, float lng) throws Exception {
		final Place place = new Place();
		place.setName(name);
		place.setLat(lat);
		place.setLng(lng);
		Address address = new Address();
		address.setStreet("1 " + name + " St");
		address.setCity("San Francisco");
		address.setState("CA");
		place.setAddress(address);
		return as(CY, () -> {
			client().addPlace(place);
			return place;
		});
	}

	/** Posts a photo (a 320x240 JPEG) as the user, as CheckinActivity does. */
	protected Checkin photo(String uid, final Place place, final String caption) throws Exception {
		final File jpeg = jpeg(320, 240);
		return as(uid, () -> {
			CheckinApiResult result = client().checkinToPlace(caption, place);
			client().uploadPhoto(result.getUploads().get(0), jpeg);
			client().publishPhoto(result.getCheckin(), new ArrayList<String>());
			return result.getCheckin();
		});
	}

	protected void comment(String uid, final Checkin photo, final String text) throws Exception {
		final Photo on = app.getGson().fromJson(app.getGson().toJson(photo), Photo.class);
		final Comment comment = new Comment();
		comment.setComment(text);
		as(uid, () -> {
			client().publishComment(on, comment);
			return null;
		});
	}

	protected static File jpeg(int width, int height) throws Exception {
		File file = File.createTempFile("shot", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * Idles the main looper until the condition holds, for up to ten seconds; a condition that
	 * throws (a view not filled yet) does not hold.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Exception last = null;
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out", last);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next activity started, waiting for it. */
	protected Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity started, which must be the given one. */
	protected Intent started(Class<?> activity) throws Exception {
		Intent next = next();
		org.junit.Assert.assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}
}
