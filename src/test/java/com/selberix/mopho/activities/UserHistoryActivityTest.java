/*
 * Checks that a user's history lists each place once and opens the place or the camera. Three
 * check-ins at two places, cafe, bar, cafe, give two rows: the cafe first, since its latest
 * check-in is the newest.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserHistoryActivityTest extends MophoTestCase {

	@Test
	public void listsEachPlaceOnceAndOpensIt() throws Exception {
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		photo(BOB, cafe, "one");
		photo(BOB, place("Red Bar", 37.78f, -122.42f), "two");
		photo(BOB, cafe, "three");

		Intent open = new Intent(app, UserHistoryActivity.class).putExtra("userid", BOB);
		UserHistoryActivity activity = Robolectric.buildActivity(UserHistoryActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Blue Cafe", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.toptext)).getText().toString());
		assertEquals("1 Red Bar St", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.bottomtext)).getText().toString());

		list.performItemClick(null, 1, 1);
		// The place travels as JSON in the placejson extra; decoding it with the app's Gson shows
		// that row 1 opened Red Bar.
		assertEquals("Red Bar", app.getGson().fromJson(started(PlaceDetailActivity.class).getStringExtra("placejson"), Place.class).getName());
		activity.findViewById(R.id.checkinbutton).performClick();
		started(MophoCamActivity.class);
	}
}
