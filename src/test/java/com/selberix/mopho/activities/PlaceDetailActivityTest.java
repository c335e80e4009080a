/*
 * Opens PlaceDetailActivity for a place as nearbyPlaces lists it, and checks its header, photo
 * grid and buttons. The activity is paused before the photo request is answered, which checks that
 * the grid stays empty until resume. Each button is then clicked and the intent it starts is
 * inspected.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlaceDetailActivityTest extends MophoTestCase {

	@Test
	public void showsThePlaceItsPhotosAndWhoIsHere() throws Exception {
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		photo(BOB, cafe, "first");
		photo(CY, cafe, "second");
		// Read back from nearbyPlaces so the place carries the server's fields, such as the
		// thumbnail URL that the image tag is compared with.
		Place listed = client().nearbyPlaces(37.77f, -122.41f, "").getItems().get(0);
		Intent open = new Intent(app, PlaceDetailActivity.class).putExtra("placejson", Place.toJson(listed));

		// paused before the photos come: they stay out of the cleared grid until the screen resumes
		ActivityController<PlaceDetailActivity> controller = Robolectric.buildActivity(PlaceDetailActivity.class, open).create().start().resume().pause();
		PlaceDetailActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.placepicgridview);
		// Waits until the photo request has been sent, allows 300 ms for the answer, and runs the
		// looper. An empty grid then shows the effect of the pause, not a late reply.
		waitUntil(() -> server.requests.toString().contains("GET photos"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getAdapter().getCount());
		controller.resume();
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Blue Cafe", ((TextView) activity.findViewById(R.id.placedetailname)).getText().toString());
		assertEquals("1 Blue Cafe St, San Francisco, CA", ((TextView) activity.findViewById(R.id.placedetailaddress)).getText().toString());
		TextView people = (TextView) activity.findViewById(R.id.peoplebutton);
		// Both posters count as present, giving 2; the leading space is part of the shown text.
		assertEquals(" 2 people here", people.getText().toString());
		assertEquals(listed.getThumbnailUrl(), activity.findViewById(R.id.placeimage).getTag());

		people.performClick();
		assertEquals(listed.getId(), app.getGson().fromJson(started(FriendListActivity.class).getStringExtra("placejson"), Place.class).getId());
		activity.findViewById(R.id.mapbutton).performClick();
		// The map button's intent is a geo URI of the place's coordinates and names no component,
		// so next is used rather than started.
		assertEquals("geo:37.77,-122.41", next().getDataString());
		activity.findViewById(R.id.checkinbutton).performClick();
		assertEquals(listed.getId(), app.getGson().fromJson(started(MophoCamActivity.class).getStringExtra("placejson"), Place.class).getId());
		// Grid position 1 holds the older photo, "first". The grid's list becomes the shared photo
		// stream that PhotoBrowserActivity reads by index.
		grid.performItemClick(null, 1, 1);
		assertEquals(1, started(PhotoBrowserActivity.class).getIntExtra("index", -1));
		assertEquals("first", MophoBaseActivity.getPhotoStream().get(1).getCaption());
	}
}
