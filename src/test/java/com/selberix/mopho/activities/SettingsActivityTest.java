/*
 * Works the SettingsActivity preferences by calling their listeners directly. Turning the
 * notification checkbox off stops NotificationService and disables the interval list. Turning it
 * on, or picking a new interval, starts the service. The logout entry ends the session, clears the
 * stored notification time and last place, and returns to StartupActivity, which then shows its
 * login view.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.codecarpet.fbconnect.FBSession;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends MophoTestCase {

	@Test
	public void logoutClearsTheSessionAndNotificationsStartAndStopTheService() throws Exception {
		signIn();
		// Seeds both prefs so that logout can be seen to remove them.
		app.getPrefs().edit().putString("notification_last", "5").putString("mopholastplace", "{}").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		CheckBoxPreference notifications = (CheckBoxPreference) settings.findPreference("mophoStartNotifications");
		ListPreference interval = (ListPreference) settings.findPreference("mophoNotificationInterval");
		// With nothing stored, the interval list shows its default value.
		assertEquals("3600000", interval.getValue());
		notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(interval.isEnabled());
		notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, true);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(interval.isEnabled());
		// Picking a new interval starts the service once more.
		interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "900000");
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Preference logout = settings.findPreference("fbookLoginToggle");
		assertEquals("logout", logout.getTitle());
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		// resume returning false shows that no saved session is left to restore.
		assertFalse(FBSession.getSession().resume(app));
		assertEquals(null, app.getPrefs().getString("notification_last", null));
		assertEquals(null, app.getPrefs().getString("mopholastplace", null));
		started(StartupActivity.class);
		assertTrue(settings.isFinishing());
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Moves the main looper 1100 ms forward, so whatever StartupActivity schedules within that
		// time has run before the login view is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, startup.findViewById(R.id.login).getVisibility());
	}
}
