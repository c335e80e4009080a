/*
 * Runs a started, unbound service that polls the server for notifications on a java.util.Timer and
 * posts the newest one to the status bar. Each onStartCommand replaces the timer and reschedules
 * the poll with the interval read from preferences, after a 30-second initial wait. A run is
 * skipped while a MophoBaseActivity is in the foreground, when the Facebook session cannot be
 * resumed, or when notifications are switched off. Otherwise the first item's id is stored as the
 * since marker for the next request.
 */
package com.selberix.mopho.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.NotificationsApiResult;
import com.selberix.mopho.models.MophoNotification;
import com.codecarpet.fbconnect.FBSession;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that periodically polls for new notifications and posts them to the status bar.
 */
public class NotificationService extends Service {

	private static final String LOGTAG = "MophoNotificationService";
	public static final String INTENT_NOTIFICATIONJSON = "notificationjson";

    /**
     * Defaults to one hour in milliseconds. startService replaces it with the
     * mophoNotificationInterval preference.
     */
    private long polldelay = 60 * 60 * 1000;
    /**
     * Thirty seconds before the first poll after each start.
     */
    private long initdelay = 30 * 1000;
	private Timer timer;
	private FBSession fbSession;



	private SharedPreferences prefs;
    private NotificationManager notifymanager;
	private MophoClient mophoClient;
	private Gson gson;
    private MophoApplication mopho;


    @Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so no binder is offered.
		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mopho = ((MophoApplication)getApplicationContext());
		notifymanager = mopho.getNotificationManager();
		mophoClient = mopho.getMophoClient();
		prefs = mopho.getPrefs();
		gson = mopho.getGson();

		timer = new Timer();

		fbSession = FBSession.getSessionForApplication_getSessionProxy(mophoClient.getApiKey(), mophoClient.getLoginProxy(), new FBSession.FBSessionDelegate() {
			public void sessionDidLogin(FBSession session, Long uid) {
			 super.sessionDidLogin(session, uid);
			}
			public void sessionDidLogout(FBSession session) {
				super.sessionDidLogout(session);
			}
		});
		
        Log.w(LOGTAG, "mopho notification service created");
	}

	
    private void startService() {
        // The preference holds milliseconds as a string, so "1800000" polls every 30 minutes. When
        // it is missing, the current value is kept.
        polldelay = Long.parseLong(prefs.getString("mophoNotificationInterval", String.valueOf(polldelay)));
        Log.e(LOGTAG, "setting notifications interval to: " + polldelay);
        timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// ui present, don't run
					if(mopho.isUiPresent()) {
						Log.d(LOGTAG, "skipping run, ui present");
						return;
					}
					// fb session not present, don't run
					if(!fbSession.resume(getApplicationContext()))
						Log.d(LOGTAG, "skipping run, no facebook session");
					else {
						// check the user's preference
						if(!prefs.getBoolean("mophoStartNotifications", true)) {
							Log.d(LOGTAG, "skipping run, user has changed preferences to no notifications");
							return;
						}

						// The id saved by the previous run is passed as since, and it is null on
						// the first poll.
						String since = prefs.getString("notification_last", null);
						NotificationsApiResult nar = mophoClient.getNotifications(since);
						// a result with no item list ends this run, not the timer's thread
						if(nar.getItems() == null)
							return;

						Log.d(LOGTAG, "starting run on: " + nar.getItems().size() + " notifications");

						// The first item's id becomes the marker for the next poll.
						if(nar.getItems() != null && nar.getItems().size() > 0 && nar.getItems().get(0) != null) {
							SharedPreferences.Editor e = prefs.edit();
							e.putString("notification_last", nar.getItems().get(0).getId());
							e.commit();
						}
						
						int count = 0;
						Notification notification = null;
						for(MophoNotification mn : nar.getItems()) {
							String txt = null;
							// count reaches 2 on the second item, so only the first item is
							// posted, always under notification id 1, replacing any earlier one.
							if(++count > 1)
								break;
							if(mn.isPhoto()) {
								txt = mn.getPhoto().getUser().getName() + " posted a photo at ";
								txt += mn.getPhoto().getPlace().getName();
							}
							if(mn.isComment()) {
								txt = mn.getComment().getUser().getName();
								txt += " posted a comment!";
							}

	            			long now = System.currentTimeMillis();
							Intent notificationIntent = new Intent(getApplicationContext(), StartupActivity.class);
							notificationIntent.putExtra(INTENT_NOTIFICATIONJSON, gson.toJson(mn, MophoNotification.class));
							// A unique action keeps this PendingIntent from matching an earlier
							// one, because extras are ignored when intents are compared. Each tap
							// therefore carries this notification's JSON.
							notificationIntent.setAction("" + now);
							Log.d(LOGTAG, "notification sent for: " + mn.getId());
							PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
							notification = new Notification(R.drawable.mopho_ico_launcher_48x48, txt, now);
							notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
							notification.setLatestEventInfo(getApplicationContext(), "mopho", txt, contentIntent);
							notifymanager.notify(count, notification);
						}
					}
				} catch (MophoApiException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

            }, initdelay, polldelay);
    }

   
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(LOGTAG, "mopho notification service stopped");
        // Removes posted notifications as well as stopping the polling.
        notifymanager.cancelAll();
        timer.cancel();
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.w(LOGTAG, "onStartCommand: " + intent);
    	// A cancelled Timer rejects new tasks, so a fresh one is built before startService
    	// schedules on it. This also drops any schedule left from an earlier start.
    	timer.cancel();
        timer = new Timer();
    	startService();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts polling.
        return START_STICKY;
    }
    

}
