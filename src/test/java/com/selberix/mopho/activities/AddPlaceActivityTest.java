/*
 * Starts from the places search and adds the searched name as a new place with a street address.
 * It checks that the add screen opens the place's detail, returns RESULT_OK and finishes, and that
 * the server holds the same place.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddPlaceActivityTest extends MophoTestCase {

	@Test
	public void savesThePlaceAndOpensItsDetail() throws Exception {
		signIn();
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		((EditText) places.findViewById(R.id.android_searchplace)).setText("Blue Cafe");
		places.findViewById(R.id.addplacebutton).performClick();
		Intent add = started(AddPlaceActivity.class);
		// Opened from the places tab, the add screen gets no checkin extra, unlike when it is
		// opened from a check-in.
		assertFalse(add.hasExtra("checkin"));

		AddPlaceActivity activity = Robolectric.buildActivity(AddPlaceActivity.class, add).setup().get();
		assertEquals("Blue Cafe", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		((TextView) activity.findViewById(R.id.street)).setText("9 Hayes St");
		((TextView) activity.findViewById(R.id.city)).setText("San Francisco");
		((TextView) activity.findViewById(R.id.state)).setText("CA");
		activity.findViewById(R.id.createplace).performClick();

		Place shown = app.getGson().fromJson(started(PlaceDetailActivity.class).getStringExtra("placejson"), Place.class);
		// The first nearby result for an empty query is taken as the saved place.
		Place saved = client().nearbyPlaces(37.77f, -122.43f, "").getItems().get(0);
		assertEquals(saved.getId(), shown.getId());
		assertEquals("Blue Cafe", shown.getName());
		// Address.toString joins the three parts with commas.
		assertEquals("9 Hayes St, San Francisco, CA", shown.getAddress().toString());
		assertEquals("9 Hayes St, San Francisco, CA", saved.getAddress().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
