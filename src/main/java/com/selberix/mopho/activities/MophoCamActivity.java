/*
 * Runs a landscape camera screen that takes one photo, saves its bytes to a fixed file on external
 * storage and hands off to CheckinActivity. The shutter button, the picture callback and the
 * storage check all send message codes to one Handler, so every screen change happens on the
 * thread that created it. An orientation sensor listener, active only between onResume and
 * onPause, keeps a flag that is frozen at the moment of the shot and passed on as the orientation
 * extra.
 */
package com.selberix.mopho.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selberix.mopho.constants.MophoMsg;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Landscape-only camera screen. One shot is written to a fixed file on external storage and then
 * passed on to CheckinActivity. Handler codes: PIC = image saved, CANCEL, SNAP = take picture.
 */
public class MophoCamActivity extends Activity {

	protected Handler camHandler;
	protected Camera.PictureCallback mPictureCallback;
	protected CameraSurfaceView surface;
	protected boolean orientation;	// device delivered orientation proximity: true = portait, false = landscape
	/**
	 * Copy of orientation taken when the shutter is pressed, so tilting the device while the
	 * picture is saved does not change what is reported.
	 */
	protected boolean portrait;
	private SensorEventListener sensorlistener;
	private SensorManager sensorman;
	protected ImageButton button;
	/**
	 * True when the startup extra was set. It changes Back handling and is forwarded to
	 * CheckinActivity.
	 */
	private boolean startup;

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In startup mode Back goes to the tabbed home, clearing anything above it, instead of
		// returning to a previous screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && startup) {
			startActivity(new Intent(getApplicationContext(), TabbedHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
    		return true;
		}
        else
        	return super.onKeyDown(keyCode, event);
   }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.mophocamera);
        MophoBaseActivity.fixLocation();
		// Kept final so the handler can forward it unchanged to CheckinActivity.
		final String placejson = getIntent().getStringExtra("placejson");
        surface = (CameraSurfaceView)findViewById(R.id.camerasurface);
        button = (ImageButton)findViewById(R.id.cambutton);
        button.setOnClickListener(new View.OnClickListener() {
			
			// take the picture
			@Override
			public void onClick(View v) {
        		// The click only posts SNAP. The handler then hides the button and triggers the
        		// shot.
        		camHandler.sendEmptyMessage(MophoMsg.SNAP);
			}
		});
        button.setAnimation(AnimationUtils.makeInAnimation(MophoCamActivity.this, false));
        button.getAnimation().setDuration(1000);
        sensorman = (SensorManager) getSystemService(SENSOR_SERVICE);
        startup = getIntent().getBooleanExtra("startup", false);
        
        
        sensorlistener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				// The third orientation value is roll in degrees. Past 25 either way the device
				// counts as landscape, so a roll of 40 or -30 gives false and a roll of 10 gives
				// true.
				if (Math.abs(event.values[2]) > 25) {
					orientation = false;
				} else {
					orientation = true;
				}
			}
			
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        
		};
		
		mPictureCallback = new Camera.PictureCallback() {
			public void onPictureTaken(byte[] imageData, Camera camera) {
				try {
	        		// The path is fixed, and the old file is deleted and recreated so each shot
	        		// replaces the previous image.
	        		File oldfile = new File(Environment.getExternalStorageDirectory() + "/mopho/.mophoimage_full");
					oldfile.delete();
					oldfile.createNewFile();
					FileOutputStream fos = new FileOutputStream(oldfile);
					try {
						fos.write(imageData);
						fos.flush();
					} finally {
						fos.close();
					}
        			// Sent only if the write succeeded; on an exception the error is shown and the
        			// shot is cancelled.
        			camHandler.sendEmptyMessage(MophoMsg.PIC);
				} catch(Throwable t) {
					t.printStackTrace();
					MophoBaseActivity.getMopho().getErrorToast().show();
					// Any throwable, including an IOException when the folder is absent, ends the
					// screen with RESULT_CANCELED via the handler.
					camHandler.sendEmptyMessage(MophoMsg.CANCEL);
				}
        		// The camera is stopped and released after both success and failure, and nulled so
        		// the surface does not reuse a released camera.
        		if (surface.getCamera() != null) {
        			surface.getCamera().stopPreview();
	        		// recycle the camera
					surface.getCamera().release();
					surface.setCamera(null);
        		}
			}
		};
		
		surface.setPictureCallback(mPictureCallback);
		
        // Created in onCreate on the main thread, so messages sent from the picture callback are
        // handled on that thread.
        camHandler = new Handler() {
        	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					case MophoMsg.PIC:
				        String orient;
				        if(portrait)
				        	orient = "portrait";
				        else
				        	orient = "landscape";
						Intent intent = new Intent(MophoCamActivity.this, CheckinActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("orientation", orient);
						intent.putExtra("startup", startup);
						intent.putExtra("placejson", placejson);
						startActivity(intent);
						// Finishing removes the camera from the back stack, so leaving the
						// check-in screen does not reopen it.
						finish();
						break;
					case MophoMsg.CANCEL:
						setResult(RESULT_CANCELED);
						finish();
						break;
					case MophoMsg.SNAP:
						button.setVisibility(View.INVISIBLE);
						// Freezes the sensor reading at shutter time, and PIC later reads portrait
						// rather than the live orientation.
						portrait = orientation;
						surface.snap();
						break;
				}
			}
        	
        };

        // Without mounted storage the image cannot be written, so the screen cancels at once. The
        // message is handled after onCreate returns.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	Toast.makeText(getApplicationContext(), "sdcard not detected! unable to save.", Toast.LENGTH_LONG).show();
        	camHandler.sendEmptyMessage(MophoMsg.CANCEL);
        }
	}


	@Override
	protected void onResume() {
		super.onResume();
		// add listener for the orientation sensor
	    sensorman.registerListener(sensorlistener, sensorman.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
	    // Shows the shutter button again in case an earlier SNAP hid it.
	    button.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onPause() {
		super.onPause();
		sensorman.unregisterListener(sensorlistener);
	}

	
}
