/*
 * Runs NotificationService and checks when it polls the server and what it posts. shown returns
 * the first notification the NotificationManager holds, or null, and polls counts the logged GET
 * notifications requests. The single test walks through a UI in front, a new photo, a newer
 * comment, notifications switched off, a logged-out session, and finally a tap on the notification
 * after signing in again.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.codecarpet.fbconnect.FBSession;
import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.MophoNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class NotificationServiceTest extends MophoTestCase {

	private Notification shown() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
	}

	private long polls() {
		return server.requests.stream().filter(r -> r.startsWith("GET notifications")).count();
	}

	/** After a poll already under way has ended, none for the given time. */
	private void assertNoPollFor(long millis) throws Exception {
		// Waits 400 ms so a request already sent reaches the server log before the baseline count
		// is taken.
		Thread.sleep(400);
		long before = polls();
		Thread.sleep(millis);
		assertEquals(before, polls());
	}

	@Test
	public void pollsWhileNoScreenIsInFrontAndPostsTheNewest() throws Exception {
		signIn();
		Checkin bobs = photo(BOB, place("Blue Cafe", 37.77f, -122.41f), "bobs");
		app.getPrefs().edit().putString("mophoNotificationInterval", "300").commit();
		app.setUiPresent(true);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		try {
			// Sleeps just past 30 seconds while the UI flag is set, and then a further 600 ms
			// window must show no new poll.
			Thread.sleep(30100);
			assertNoPollFor(600);
			app.setUiPresent(false);
			waitUntil(() -> shown() != null);
			assertEquals("Bob Ray posted a photo at Blue Cafe", shown().tickerText.toString());
			// Keeps the newest time the service stored, so the next poll can be checked for
			// since=<that value>.
			String newest = app.getPrefs().getString("notification_last", null);

			comment(CY, bobs, "wow");
			waitUntil(() -> shown().tickerText.toString().equals("Cy Dunn posted a comment!"));
			assertTrue(server.requests.toString().contains("since=" + newest));
			// After the comment is picked up, the stored time has moved past the earlier value.
			assertTrue(Long.parseLong(app.getPrefs().getString("notification_last", null)) > Long.parseLong(newest));

			// The tap intent opens StartupActivity and carries the notification as JSON in
			// notificationjson.
			Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
			assertEquals(StartupActivity.class.getName(), tap.getComponent().getClassName());
			String json = tap.getStringExtra("notificationjson");
			assertEquals("wow", app.getGson().fromJson(json, MophoNotification.class).getComment().getComment());

			// Switching notifications off stops polling; switching them back on while logged out
			// still leaves no poll.
			app.getPrefs().edit().putBoolean("mophoStartNotifications", false).commit();
			assertNoPollFor(800);
			app.getPrefs().edit().putBoolean("mophoStartNotifications", true).commit();
			FBSession.getSession().logout(app);
			assertNoPollFor(800);

			signIn();
			// Replaying the tap intent through StartupActivity hands the same JSON on to
			// TabbedHomeActivity.
			Robolectric.buildActivity(StartupActivity.class, tap).setup();
			assertEquals(json, started(TabbedHomeActivity.class).getStringExtra("notificationjson"));
		} finally {
			// Destroyed in finally so the service is torn down even when an assertion fails.
			service.destroy();
		}
	}
}
