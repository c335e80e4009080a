/*
 * Hosts the live camera preview and takes a picture on demand. The surface callbacks drive the
 * camera's life: creation opens it and starts the preview, a change applies automatic settings the
 * device lists, and destruction stops and releases it. snap focuses first and then shoots, passing
 * the JPEG to the callback set through setPictureCallback.
 */
package com.selberix.mopho.activities;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	private SurfaceHolder holder;
	protected Camera.AutoFocusCallback autofocuscallback;
	private Camera.PictureCallback pictureCallback;
	private Camera camera;

	public CameraSurfaceView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers let the camera feed frames straight into the surface, which older Android
		// releases require for a preview.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraSurfaceView(Context context, AttributeSet as) {
		super(context, as);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs after surfaceCreated, so camera must have opened there. Each setting below is
		// applied only when the device lists it as supported, and a null list counts as
		// unsupported.
		Camera.Parameters parameters = camera.getParameters();

		try {
			List<Integer> pictureFormats = parameters
					.getSupportedPictureFormats();
			if ((pictureFormats != null)
					&& (pictureFormats.contains(ImageFormat.JPEG))) {
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setJpegQuality(90);
			}
		} catch (RuntimeException e) {
			// A RuntimeException from the format query is only logged, and the remaining settings
			// are still applied.
			Log.d("CameraSurfaceViewer", "welcome emulator user.");
		}

		List<String> flashModes = parameters.getSupportedFlashModes();
		if ((flashModes != null)
				&& (flashModes.contains(parameters.FLASH_MODE_AUTO))) {
			parameters.setFlashMode(parameters.FLASH_MODE_AUTO);
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		if ((focusModes != null)
				&& (focusModes.contains(parameters.FOCUS_MODE_AUTO))) {
			parameters.setFocusMode(parameters.FOCUS_MODE_AUTO);
		}

		List<String> whiteBalanceModes = parameters.getSupportedWhiteBalance();
		if ((whiteBalanceModes != null)
				&& (whiteBalanceModes.contains(parameters.WHITE_BALANCE_AUTO))) {
			parameters.setWhiteBalance(parameters.WHITE_BALANCE_AUTO);
		}

		List<String> bandingModes = parameters.getSupportedAntibanding();
		if ((bandingModes != null)
				&& (bandingModes.contains(parameters.ANTIBANDING_AUTO))) {
			parameters.setAntibanding(parameters.ANTIBANDING_AUTO);
		}

		List<String> sceneModes = parameters.getSupportedSceneModes();
		if ((sceneModes != null)
				&& (sceneModes.contains(parameters.SCENE_MODE_AUTO))) {
			parameters.setSceneMode(parameters.SCENE_MODE_AUTO);
		}

		// When Build.DEVICE equals this name, the picture is set to portrait and the saved JPEG is
		// rotated 90 degrees.
		if (Build.DEVICE.equals("sholes")) {
			parameters.set("orientation", "portrait");
			parameters.setRotation(90);
		}

		camera.setParameters(parameters);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// On an IOException the camera stays open and is released in surfaceDestroyed.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Setting camera to null lets a later surfaceCreated open it again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void snap() {
		// now is captured so the focus callback can log how many milliseconds autofocus took.
		final long now = System.currentTimeMillis();
		autofocuscallback = new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				Log.e("!!! onAutoFocus", "" + (System.currentTimeMillis() - now));
				Log.e("!!! onAutoFocus", "" + success);
				// Both branches shoot, so the picture is taken even if focus fails. Only the JPEG
				// slot gets a callback, and it is null unless setPictureCallback was called first.
				if (success)
					camera.takePicture(null, null, pictureCallback);
				else
					camera.takePicture(null, null, pictureCallback);
			}
		};
		// Needs an open camera, so the surface must exist when snap is called.
		camera.autoFocus(autofocuscallback);
	}

	public Camera.PictureCallback getPictureCallback() {
		return pictureCallback;
	}

	public void setPictureCallback(Camera.PictureCallback pictureCallback) {
		this.pictureCallback = pictureCallback;
	}
}
