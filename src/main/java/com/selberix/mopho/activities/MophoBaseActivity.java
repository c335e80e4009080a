/*
 * Base class for the app's screens. It adds a Settings, Reload and Home options menu and turns on
 * the window's progress features. It keeps one process-wide reference to the MophoApplication,
 * captured in the first onCreate, which the static helpers use. onResume and onPause set the
 * application's UI-present flag, which the notification service checks before polling. The auth
 * token is carried across instance-state saves, and the last checked-in place is kept in
 * preferences as JSON with a two-hour lifetime.
 */
package com.selberix.mopho.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.selberix.mopho.api.MophoAuthToken;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;

import java.util.List;
import java.util.Random;

public abstract class MophoBaseActivity extends ActivityGroup {

	private static final int MENU_SETTINGS = 0;
	private static final int MENU_RELOAD = 2;
	private static final int MENU_HOME = 3;

	/**
	 * Set by the first subclass onCreate and shared by every static helper, so getMopho returns
	 * null and fixLocation or setNetworkProgressHandler cannot work until some screen has been
	 * created.
	 */
	private static MophoApplication mophoApplication = null;
	/**
	 * Held in a static field, so one list is shared by all screens and outlives any single
	 * activity.
	 */
	private static List<Photo> photostream = null;

	
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SETTINGS, 0, "Settings");
        menu.add(0, MENU_RELOAD, 0, "Reload");
        menu.add(0, MENU_HOME, 0, "Home");
        return true;
    }
	
    
    // menu event mode selector
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retbool = true;
        Intent intent = null;
        switch (item.getItemId()) {
            case MENU_SETTINGS:
            	intent = new Intent(getApplicationContext(), SettingsActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
                break;
            case MENU_HOME:
            	intent = new Intent(getApplicationContext(), TabbedHomeActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
                break;
            case MENU_RELOAD:
            	reload();
                break;
            default:
                // Unknown ids return false so the framework can offer the item to other handlers.
                retbool = false;
                break;
        }
        return retbool;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before a content view is set, so subclasses need to
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if(mophoApplication == null)
			mophoApplication = (MophoApplication)getApplication();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag lets NotificationService's timer poll while no screen of the app is in
		// the foreground.
		getMopho().setUiPresent(false);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The token lives in a static holder, so it is written into the bundle to outlive the
		// process being recreated.
		outState.putString("mophoauthtoken", MophoAuthToken.getToken());
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MophoAuthToken.setToken(savedInstanceState.getString("mophoauthtoken"));
		// The session is resumed only after the token is back, and this relies on mophoApplication
		// having been set in onCreate, which runs before onRestoreInstanceState.
		mophoApplication.getFbSession().resume(getApplicationContext());
	}



	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	protected void onResume() {
		super.onResume();
		getMopho().setUiPresent(true);
	}



	@Override
	public void onLowMemory() {
		super.onLowMemory();
		URLImageLoader.clearCaches();
	}



	/**
	 * Called from the Reload menu item, and each concrete screen supplies its own refresh.
	 */
	protected abstract void reload();
	
	
	public static void showProgressBar(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Starts the bar at a random point from 200 to 499 out of 10000: nextInt(500)
				// gives 0 to 499 and Math.max lifts anything lower to 200, so 120 becomes 200 and
				// 350 stays 350.
				activity.setProgress(Math.max(200 , new Random(System.currentTimeMillis()).nextInt(500)));
				activity.setProgressBarVisibility(true);
				activity.setProgressBarIndeterminateVisibility(true);
			}
		});
	}

	
	public static void hideProgressBar(Activity activity) {
		// 10000 is the top of the window progress range, which marks the bar complete so it is
		// taken down.
		updateProgressBar(activity, 10000);
	}

	
	public static void updateProgressBar(final Activity activity, int progress) {
		// Values above 10000 are cut to 10000, so 12000 becomes 10000, while smaller values pass
		// unchanged.
		final int clampedProgress = (progress > 10000) ? 10000 : progress;
		// Posted to the UI thread so worker and network threads can call these helpers.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.setProgress(clampedProgress);
			}
		});
	}

	
    public static void setNetworkProgressHandler(ProgressSpinnerHandler progressSpinnerHandler) {
    	mophoApplication.getMophoClient().setProgressSpinHandler(progressSpinnerHandler);
    }

    
    public static void fixLocation() {
    	mophoApplication.fixLocation();
    }

                
    public static Place getLastPlace(SharedPreferences prefs) {
		String mopholastplace = prefs.getString("mopholastplace", null);
		Place lastplace = null;
		if (mopholastplace != null) {
			lastplace = getMopho().getGson().fromJson(mopholastplace, Place.class);
			// A check-in three hours ago gives about 10800000 ms, above 7200000, so the place is
			// dropped and the stored string overwritten with null.
			if (System.currentTimeMillis() - lastplace.getLastcheckin() > 7200000) {
				// more that 2 hours since we checked in here
				lastplace = null;
				// clear the old place
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("mopholastplace", null);
				editor.commit();
			}
		}
    	return lastplace;
    }
    

    public static void setLastPlace(SharedPreferences prefs, Place place) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stamping the check-in time before serializing is what lets getLastPlace expire the entry
		// later.
		place.setLastcheckin(System.currentTimeMillis());
		String json = Place.toJson(place);
		editor.putString("mopholastplace", json);
		editor.commit();
    }


    
    public static MophoApplication getMopho() {
		return mophoApplication;
	}


	public static List<Photo> getPhotoStream() {
		return photostream;
	}

	
	public static void setPhotoStream(List<Photo> photos) {
		photostream = photos;
	}
	

}
