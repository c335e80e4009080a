/*
 * Tests how PlacesActivity picks where to search and what it lists. With a GPS fix, it lists
 * nearby places nearest first, searches by text, and returns to the full list on back. Without a
 * fix, it searches around the last place saved in the prefs, or else around a fixed default point,
 * and it drops a last place checked in more than two hours ago. searches counts the logged GET
 * places requests.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlacesActivityTest extends MophoTestCase {

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.toptext)).getText() + " / " + ((TextView) row.findViewById(R.id.bottomtext)).getText();
	}

	private long searches() {
		return server.requests.stream().filter(r -> r.startsWith("GET places")).count();
	}

	/**
	 * Takes the newest logged request of any kind; each use follows a wait on searches, so this is
	 * the search just made.
	 */
	private String lastSearch() {
		return server.requests.get(server.requests.size() - 1);
	}

	@Test
	public void listsNearbyPlacesSearchesAndOpensOne() throws Exception {
		signIn();
		// Three places at growing distances from the fix: Near Cafe is 0.0001 degree off on each
		// axis, Mid Cafe 0.01 on each, and Far Diner 0.03 north and 0.01 east. The list is
		// expected in that order.
		place("Far Diner", 37.80f, -122.40f);
		Place near = place("Near Cafe", 37.7701f, -122.4101f);
		place("Mid Cafe", 37.78f, -122.42f);
		// The saved last place fills the youratnow panel checked below.
		MophoBaseActivity.setLastPlace(app.getPrefs(), near);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS and gives it a last known fix at 37.77, -122.41 for the search to centre on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.77);
		fix.setLongitude(-122.41);
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("Near Cafe / 1 Near Cafe St", row(list, 0));
		assertEquals("Mid Cafe / 1 Mid Cafe St", row(list, 1));
		assertEquals("Far Diner / 1 Far Diner St", row(list, 2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.youratnow).getVisibility());
		assertEquals("Near Cafe", ((TextView) activity.findViewById(R.id.atnowplace)).getText().toString());
		assertEquals("1 Near Cafe St, San Francisco, CA", ((TextView) activity.findViewById(R.id.atnowaddress)).getText().toString());

		activity.findViewById(R.id.searchbutton).performClick();
		EditText search = (EditText) activity.findViewById(R.id.android_searchplace);
		waitUntil(() -> search.getVisibility() == View.VISIBLE);
		search.setText("cafe");
		// Fires the search action as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only the two names containing "cafe" are expected back.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(lastSearch().contains("q=cafe"));

		// Back hides the search box and brings the full list of three back.
		activity.onBackPressed();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkinbutton).getVisibility());

		// Position 1 is Mid Cafe, whose JSON goes on as placejson.
		list.performItemClick(null, 1, 1);
		String placejson = started(PlaceDetailActivity.class).getStringExtra("placejson");
		assertEquals("Mid Cafe", app.getGson().fromJson(placejson, Place.class).getName());
	}

	@Test
	public void withoutAFixItLooksAroundTheLastPlaceElseTheDefaultAndTheLastPlaceLastsTwoHours() throws Exception {
		signIn();
		Place near = place("Near Cafe", 37.5f, -122.5f);
		// With no fix and no last place, the first search uses the default point 37.771877,
		// -122.43867, and the youratnow panel stays hidden.
		PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		waitUntil(() -> searches() == 1);
		assertTrue(lastSearch().contains("lat=37.771877") && lastSearch().contains("lng=-122.43867"));
		assertEquals(View.GONE, activity.findViewById(R.id.youratnow).getVisibility());

		// Once a last place is saved, reloading searches around its coordinates and shows the
		// panel.
		MophoBaseActivity.setLastPlace(app.getPrefs(), near);
		activity.reload();
		waitUntil(() -> searches() == 2);
		assertTrue(lastSearch().contains("lat=37.5") && lastSearch().contains("lng=-122.5"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.youratnow).getVisibility());

		// 7300000 ms is 2 h 1 min 40 s, just past two hours. The pref is written directly so this
		// lastcheckin is kept. The saved place then counts as expired, so the search falls back to
		// the default point and the pref is removed.
		near.setLastcheckin(System.currentTimeMillis() - 7300000);
		app.getPrefs().edit().putString("mopholastplace", Place.toJson(near)).commit();
		activity.reload();
		waitUntil(() -> searches() == 3);
		assertTrue(lastSearch().contains("lat=37.771877"));
		assertEquals(View.GONE, activity.findViewById(R.id.youratnow).getVisibility());
		assertEquals(null, app.getPrefs().getString("mopholastplace", null));
	}
}
