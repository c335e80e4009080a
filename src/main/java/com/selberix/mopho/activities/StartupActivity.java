/*
 * Drives app startup through Handler messages. BEGIN tries to resume a saved Facebook session; if
 * that fails, SHOWLOGIN reveals the login button a second later. The session delegate posts
 * DIDLOGIN after login, which waits briefly for the network and then authenticates with the Mopho
 * client on a worker thread. PERMISSIONASK opens the publish permission screen only after an
 * interactive login. DONE starts the notification service according to preferences and opens
 * either the camera or the tabbed home screen, and the static flags let onResume decide whether to
 * begin or to finish.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.constants.MophoMsg;
import com.codecarpet.fbconnect.FBLoginButton;
import com.codecarpet.fbconnect.FBPermissionActivity;
import com.codecarpet.fbconnect.FBSession;
import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * Startup is a state machine driven by startupHandler messages: BEGIN, SHOWLOGIN, DIDLOGIN,
 * PERMISSIONASK, then DONE opens the next screen.
 */
public class StartupActivity extends MophoBaseActivity {
	private MophoClient mophoClient;
	/**
	 * Counts DIDLOGIN re-posts while the network is down; reset to 0 in onCreate.
	 */
	private int network_retry;
	private String notificationjson;
	/**
	 * Static, so the value survives this activity being recreated; SHOWLOGIN sets it and DONE
	 * clears it.
	 */
	protected static boolean askpermissionrequired;
	protected static boolean done;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.d(this.getClass().getName(), "back button pressed");
	    }
	    return true;
	}
	private static final String MOPHO_SDCARD_ROOT ="/mopho/";
	private FBLoginButton fbloginButton;
	private FBSession fbSession;
	private Handler startupHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mophoClient = getMopho().getMophoClient();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		//create mopho sdcard directory...
		File f = new File(Environment.getExternalStorageDirectory() + MOPHO_SDCARD_ROOT);
		f.mkdir();
		//if we received a notification, lets act on it.
		notificationjson = getIntent().getStringExtra("notificationjson");
		fbSession = FBSession.getSessionForApplication_getSessionProxy(
				mophoClient.getApiKey(), 
				mophoClient.getLoginProxy(), 
				new FBSession.FBSessionDelegate() {
					@Override
					public void sessionDidLogin(FBSession session, Long uid) {
						super.sessionDidLogin(session, uid);
						Log.d("sessionDidLogin", "login: " + session.getSessionKey() + "/" + uid);
						// startupHandler is assigned further down in onCreate; login attempts only
						// begin from messages on that handler, so it exists by the time this runs.
						startupHandler.sendEmptyMessage(MophoMsg.DIDLOGIN);
					}
					@Override
					public void sessionDidLogout(FBSession session) {
						super.sessionDidLogout(session);
						Log.d("sessionDidLogout", "logout: " + session.getSessionKey());
					}
				});
		getMopho().setFbSession(fbSession);
		setContentView(R.layout.startup);
		fbloginButton = (FBLoginButton)findViewById(R.id.login);
		fbloginButton.setVisibility(View.GONE);
		network_retry = 0;
		// The handler is created on the UI thread, so the worker thread's sendEmptyMessage calls
		// are handled back on that thread.
		startupHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case MophoMsg.BEGIN:
					Log.d("StartupActivity","BEGIN");
					fixLocation();
					// When resume succeeds, nothing is posted here; progress then depends on the
					// delegate posting DIDLOGIN.
					if (!fbSession.resume(getApplicationContext())) {
						startupHandler.sendEmptyMessageDelayed(MophoMsg.SHOWLOGIN, 1000);
					}
					break;
				case MophoMsg.SHOWLOGIN:
					Log.d("StartupActivity","SHOWLOGIN");
					// Marks an interactive login so PERMISSIONASK shows the permission screen; a
					// resumed session leaves it false and goes straight to DONE.
					askpermissionrequired = true;
					fbloginButton.setStyle(FBLoginButton.FBLoginButtonStyle.FBLoginButtonStyleWide);
					fbloginButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					fbloginButton.getAnimation().setDuration(500);
					fbloginButton.setVisibility(View.VISIBLE);
					fbloginButton.setSession(fbSession);
					break;
				case MophoMsg.DIDLOGIN:
					Log.d("StartupActivity","DIDLOGIN");
					fbloginButton.setVisibility(View.GONE);
					// With no network, retries 0, 1 and 2 re-post this message three times, 3 s
					// apart; on the fourth pass the count is 3 and authentication proceeds anyway.
					if ((!getMopho().isNetworkAvailable()) && network_retry<3){
						getMopho().getNetWaitToast().show();
						network_retry++;
						this.sendEmptyMessageDelayed(MophoMsg.DIDLOGIN, 3000);
						break;
					}
					// Inside this Thread, the unqualified sendEmptyMessage resolves to the
					// enclosing Handler, since Thread has no such method.
					new Thread() {
						@Override
						public void run() {
							try {
								mophoClient.authenticate();
								sendEmptyMessage(MophoMsg.PERMISSIONASK);
							} catch (MophoApiException e) {
								// A failed backend authentication logs the Facebook session out
								// and shows the login button again.
								fbSession.logout(getApplicationContext());
								sendEmptyMessage(MophoMsg.SHOWLOGIN);
							}
						}
					}.start();
					break;
				case MophoMsg.PERMISSIONASK:
					Log.d("StartupActivity","PERMISSIONASK");
					if (askpermissionrequired){
						Intent intent = new Intent(StartupActivity.this, FBPermissionActivity.class);
						intent.putExtra("permissions", new String[]{"publish_stream"});
						startActivityForResult(intent, 0);
						// done is set before the permission result arrives, so onResume moves on
						// to DONE unless onActivityResult has already queued it.
						done = true;
					}
					else {
						sendEmptyMessage(MophoMsg.DONE);
					}
					break;
				case MophoMsg.DONE:
					Log.d("StartupActivity","DONE");
					// Clearing the flag means a later resume of a new instance starts from BEGIN
					// only if done is also reset, as the settings logout does.
					askpermissionrequired = false;
					done = true;
					if (getMopho().getPrefs().getBoolean("mophoStartNotifications", true)){
						//start notif service;
						Intent sin = new Intent(getMopho(),NotificationService.class);
						getApplicationContext().startService(sin);
					}
					boolean startcam = getMopho().getPrefs().getBoolean("mophoStartCamera", true);
					// Taken only when the preference allows it and no notification payload
					// arrived; CLEAR_TOP drops activities above the target from the stack.
					if (startcam && notificationjson==null){
						Intent i = new Intent(getApplicationContext(), MophoCamActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("startup", true);
						startActivity(i);
						finish();
					}
					else {
						Intent ci = new Intent(getApplicationContext(), TabbedHomeActivity.class);
						ci.putExtra("notificationjson", notificationjson);
						ci.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(ci);
						finish();
					}

					break;
				}
			}


		};


	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("StartupActivity","ONRESUME:" + askpermissionrequired + " " + done);
		// On the first resume both flags are false, so BEGIN is sent once; afterwards one of the
		// flags blocks it.
		if ((!askpermissionrequired) && (!done)) {
			//allows loading only once.
			startupHandler.sendEmptyMessage(MophoMsg.BEGIN);
		}

		// onActivityResult runs before onResume, so when it has already queued DONE this check
		// keeps a second one from being added.
		if (done && !startupHandler.hasMessages(MophoMsg.DONE)){

			startupHandler.sendEmptyMessage(MophoMsg.DONE);	
		}

	}

	@Override
	protected void reload() {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:

			// Both branches send DONE, so startup continues whatever the permission screen
			// returns.
			if (resultCode == RESULT_FIRST_USER){
				startupHandler.sendEmptyMessage(MophoMsg.DONE);
			}
			else{
				startupHandler.sendEmptyMessage(MophoMsg.DONE);
			}
			break;
		}
	}

}
