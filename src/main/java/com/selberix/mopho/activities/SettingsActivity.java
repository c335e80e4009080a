/*
 * Shows the app's preference screen from an XML resource and copies stored values into its widgets
 * on create and on every resume. It also reacts to three interactions. The login entry logs out of
 * the Facebook session, clears cached notification and place state, and returns to the startup
 * screen. Changing the poll interval sends a start request to NotificationService. Toggling
 * notifications starts or stops that service and enables or disables the interval list to match.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.codecarpet.fbconnect.FBSession;

public class SettingsActivity extends PreferenceActivity {
	private Preference fbookLoginToggle;
	private CheckBoxPreference fbookPublishToggle;
	private CheckBoxPreference saveImageToggle;
	private CheckBoxPreference mophoStartCameraToggle;
	private CheckBoxPreference mophoNotificationsToggle;
	private ListPreference mophoPollIntervalList;
	private SharedPreferences prefs;
	private boolean fbookLogin;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The casts below assume each key names a preference of that exact type in
		// R.xml.preferences; the keys are the same ones loadPreferences reads back from
		// SharedPreferences.
		fbookLoginToggle = findPreference("fbookLoginToggle");
		fbookPublishToggle = (CheckBoxPreference)findPreference("fbookPublishToggle");
		saveImageToggle = (CheckBoxPreference)findPreference("mophoSaveImageToggle");
		mophoStartCameraToggle = (CheckBoxPreference)findPreference("mophoStartCamera");
		mophoNotificationsToggle = (CheckBoxPreference)findPreference("mophoStartNotifications");
		mophoPollIntervalList = (ListPreference)findPreference("mophoNotificationInterval");
		loadPreferences();
		fbookLoginToggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				FBSession.getSession().logout(getApplicationContext());
				//clear cached notification and place state
				SharedPreferences.Editor e = prefs.edit();
				// Storing null for a key in a SharedPreferences editor removes it, so later reads
				// of these two keys fall back to their defaults.
				e.putString("notification_last", null);
				e.putString("mopholastplace", null);
				e.commit();
				// Without this reset, StartupActivity.onResume would see done still true and jump
				// straight to DONE instead of starting again from BEGIN.
				StartupActivity.done = false;
				Intent i = new Intent(getApplicationContext(),StartupActivity.class);
				startActivity(i);
				// Finishing keeps the settings screen off the back stack once the user has logged
				// out.
				finish();
				return true;
			}
		});
		mophoPollIntervalList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//restart notif service
				Intent sin = new Intent(getApplicationContext(),NotificationService.class);
				getApplicationContext().startService(sin);
				return true;
			}
		});
		mophoNotificationsToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				Intent sin = new Intent(getApplicationContext(),NotificationService.class);
				// For a CheckBoxPreference the new value arrives as a Boolean, so both branches
				// below cover every case.
				if (!(Boolean)newValue){
					//stop notif service
					getApplicationContext().stopService(sin);
					mophoPollIntervalList.setEnabled(false);
				}
				else if ((Boolean)newValue){
					//start notif service;
					getApplicationContext().startService(sin);
					mophoPollIntervalList.setEnabled(true);	
				}
				return true;
			}
		});
		
	}
	private void loadPreferences(){
		// A missing key counts as logged in; only then is the title switched to "logout",
		// otherwise the XML title stays.
		fbookLogin = prefs.getBoolean("fbookLoginToggle", true);
		if (fbookLogin){
			fbookLoginToggle.setTitle("logout");
			fbookLoginToggle.setSummary("you are connected to facebook");
		}
		fbookPublishToggle.setChecked(prefs.getBoolean("fbookPublishToggle", true));
		saveImageToggle.setChecked(prefs.getBoolean("mophoSaveImageToggle", true));
		mophoStartCameraToggle.setChecked(prefs.getBoolean("mophoStartCamera",true));
		mophoNotificationsToggle.setChecked(prefs.getBoolean("mophoStartNotifications", true));
		// This only ever disables the list; it is enabled again by the notifications toggle
		// listener.
		if (!mophoNotificationsToggle.isChecked()){
			mophoPollIntervalList.setEnabled(false);
		}
	}
	/**
	 * Reloading on resume picks up values that were changed while this screen was in the
	 * background.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
	}

}
