package com.selberix.mopho.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The home screen: tabs Places, Activity and Me. A "notificationjson" extra goes on to the
 * Activity tab, which is then the one selected.
 */
public class TabbedHomeActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhome);
		TabHost tabHost = getTabHost();
		String notificationjson = getIntent().getStringExtra("notificationjson");
		Intent activities = new Intent(this, ActivitiesActivity.class);
		activities.putExtra("notificationjson", notificationjson);
		tabHost.addTab(tabHost.newTabSpec("places").setIndicator("Places").setContent(new Intent(this, PlacesActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("activity").setIndicator("Activity").setContent(activities));
		tabHost.addTab(tabHost.newTabSpec("me").setIndicator("Me").setContent(new Intent(this, MeActivity.class)));
		if (notificationjson != null) {
			tabHost.setCurrentTabByTag("activity");
		}
	}
}
