package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class TabbedHomeActivityTest extends MophoTestCase {

	private Intent tab(TabHost tabs, String tag) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void tabsRunTheThreeScreensAndANotificationSelectsActivity() throws Exception {
		signIn();
		// The notificationjson extra is what the assertion below expects to make the activity tab
		// current.
		Intent home = new Intent(app, TabbedHomeActivity.class).putExtra("notificationjson", "{\"id\":\"7\"}");
		TabbedHomeActivity activity = Robolectric.buildActivity(TabbedHomeActivity.class, home).setup().get();
		TabHost tabs = activity.getTabHost();
		assertEquals(PlacesActivity.class.getName(), tab(tabs, "places").getComponent().getClassName());
		assertEquals(MeActivity.class.getName(), tab(tabs, "me").getComponent().getClassName());
		Intent activities = tab(tabs, "activity");
		assertEquals(ActivitiesActivity.class.getName(), activities.getComponent().getClassName());
		assertEquals("activity", tabs.getCurrentTabTag());

		ActivitiesActivity feed = Robolectric.buildActivity(ActivitiesActivity.class, activities).setup().get();
		// A count of two is one request from signIn plus the feed's own notifications GET.
		waitUntil(() -> server.requests.size() == 2);
		assertTrue(server.requests.get(1).startsWith("GET notifications"));
		assertEquals(0, ((ViewFlipper) feed.findViewById(R.id.flipper)).getDisplayedChild());
	}

	@Test
	public void everyScreenHasSettingsReloadAndHome() throws Exception {
		signIn();
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		waitUntil(() -> server.requests.size() == 2);
		RoboMenu menu = new RoboMenu(app);
		places.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.getItem(0).getTitle());
		assertEquals("Reload", menu.getItem(1).getTitle());
		assertEquals("Home", menu.getItem(2).getTitle());

		// Item ids are not menu positions: id 0 opens settings, id 3 opens home and id 2 reloads,
		// although the item at position 2 is titled Home.
		places.onOptionsItemSelected(new RoboMenuItem(0));
		started(SettingsActivity.class);
		places.onOptionsItemSelected(new RoboMenuItem(3));
		started(TabbedHomeActivity.class);
		places.onOptionsItemSelected(new RoboMenuItem(2));
		// The reload shows up as a third request, a GET of places.
		waitUntil(() -> server.requests.size() == 3);
		assertTrue(server.requests.get(2).startsWith("GET places"));
	}
}
