package com.selberix.mopho.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Drives the activity's progress bar. Calls post messages, so show, update and hide may be called
 * from any thread that reaches this handler.
 */
public class ProgressSpinnerHandler extends Handler{

	private static final int MSG_SHOW 		= 0;
	private static final int MSG_HIDE 		= 1;
	private static final int MSG_UPDATE 	= 2;
	
	private Activity activity;
	private int progress;
	
	private boolean connected=true;
	
	private ProgressSpinnerHandler() {/*Prevent null instantiation*/}
	public ProgressSpinnerHandler(Activity a) {
		activity = a;
		progress = 0;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// After MSG_HIDE, updates or shows that are still queued are ignored until show() is
		// called again.
		if(activity!=null&&connected) {
			switch(msg.what) {
				case MSG_SHOW:{
					MophoBaseActivity.showProgressBar(activity);
				}break;
				case MSG_HIDE:{
					connected=false;
					MophoBaseActivity.hideProgressBar(activity);
				}break;
				case MSG_UPDATE:{
					MophoBaseActivity.updateProgressBar(activity, progress);
				}break;
			}
		}
	}
	
	/** Displays the progress bar */
	public void show() {
		// A hide still queued from the last cycle would hide this one.
		removeMessages(MSG_HIDE);
		progress = 0;
		connected=true;
		sendEmptyMessage(MSG_SHOW);
	}
	
	/** Hides the progress bar */
	public void hide() {
		// For example, progress 3000 becomes 9000, then update() adds 1000 to show 10000 before
		// the hide 200 ms later. show() starts the next cycle from 0.
		progress = Math.max(9000, progress);//Jump to at least 9000 before hiding
		update();
		sendEmptyMessageDelayed(MSG_HIDE, 200);
	}
	
	/** Update the progress bar */
	public void update() {
		progress += 1000;
		sendEmptyMessage(MSG_UPDATE);
	}
}
