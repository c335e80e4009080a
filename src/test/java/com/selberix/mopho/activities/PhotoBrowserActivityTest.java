/*
 * Tests PhotoBrowserActivity, which shows one photo of the stream set through
 * MophoBaseActivity.setPhotoStream, chosen by the index extra. The first test opens index 1, which
 * is the older photo, and moves left to the newer one. It then likes that photo and follows the
 * comments, user and place links to their screens. The second test stops the server before the
 * detail request, so an error toast appears. Progress is read from the window's built-in
 * horizontal bar.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhotoBrowserActivityTest extends MophoTestCase {

	private static String text(PhotoBrowserActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The window's progress bar, on the 0 to 10000 scale. */
	private static ProgressBar progress(PhotoBrowserActivity activity) {
		// Found by the platform's id name, because the bar belongs to the window decor and not to
		// the activity's own layout.
		return (ProgressBar) activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
	}

	@Test
	public void browsesTheStreamAndLikesAPhoto() throws Exception {
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		photo(BOB, cafe, "older");
		photo(CY, cafe, "newer");
		// Index 1 shows "older" below, so the stream lists the newer photo first.
		MophoBaseActivity.setPhotoStream(client().recentPhotos().getPhotos());

		Intent open = new Intent(app, PhotoBrowserActivity.class).putExtra("index", 1);
		PhotoBrowserActivity activity = Robolectric.buildActivity(PhotoBrowserActivity.class, open).setup().get();
		waitUntil(() -> text(activity, R.id.caption).equals("older"));
		assertEquals("Bob Ray", text(activity, R.id.username));
		assertEquals("Blue Cafe", text(activity, R.id.placename));
		assertEquals("0 Comments", text(activity, R.id.comments));
		// Moves the main looper 500 ms forward, so the finished load has brought the bar to its
		// full 10000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(10000, progress(activity).getProgress());

		// the next photo's load starts the bar again
		activity.findViewById(R.id.left).performClick();
		waitUntil(() -> text(activity, R.id.caption).equals("newer"));
		assertEquals("Cy Dunn", text(activity, R.id.username));
		// Read without idling, the bar stands at 2000 while the new photo's load is under way.
		assertEquals(2000, progress(activity).getProgress());

		activity.findViewById(R.id.hearts).performClick();
		waitUntil(() -> activity.findViewById(R.id.heartsfilled).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.hearts).getVisibility());
		// A new adapter over a fresh recentPhotos list shows the server's like count. Position 0
		// is the newer photo, the one just liked.
		View cell = new GridImageAdapter(app, client().recentPhotos().getPhotos(), null).getView(0, null, null);
		assertEquals("1", ((TextView) cell.findViewById(R.id.heartscount)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.heartscount).getVisibility());

		activity.findViewById(R.id.comments).performClick();
		assertEquals("newer", app.getGson().fromJson(started(CommentsActivity.class).getStringExtra("photojson"), com.selberix.mopho.models.Photo.class).getCaption());
		// The user name and place name work as links to their detail screens.
		ActivitiesActivityTest.clickLink(activity.getWindow().getDecorView(), R.id.username);
		assertEquals(CY, started(UserDetailActivity.class).getStringExtra("userid"));
		ActivitiesActivityTest.clickLink(activity.getWindow().getDecorView(), R.id.placename);
		started(PlaceDetailActivity.class);
	}

	@Test
	public void aFailedDetailRequestShowsTheError() throws Exception {
		signIn();
		photo(BOB, place("Blue Cafe", 37.77f, -122.41f), "bobs");
		MophoBaseActivity.setPhotoStream(client().recentPhotos().getPhotos());
		server.stop();

		// Built with no intent, so there is no index extra.
		PhotoBrowserActivity activity = Robolectric.buildActivity(PhotoBrowserActivity.class).setup().get();
		waitUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// After the failure, the bar is full and the caption stays empty.
		assertEquals(10000, progress(activity).getProgress());
		assertEquals("", text(activity, R.id.caption));
	}
}
