/*
 * Shows the saved camera shot as a preview, lets the user pick or add a place, and posts the shot
 * with a caption. Every screen event goes through checkinHandler on the main thread. The places
 * list and the add-place result set place, and the check-in button sends POST. A background thread
 * then makes the server calls in order (check in, upload a scaled copy, publish) and answers with
 * POSTED or ERROR. The shot file must exist before onCreate, because the preview is decoded there.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selberix.mopho.api.CheckinApiResult;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.Upload;
import com.selberix.mopho.views.PlacesListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Posts the camera's shot at a place with a caption. The place is the one given as "placejson",
 * else the last place, else one chosen from the nearby list on the flipper's second child.
 * Handler codes: PLACECLICKED, PLACEADDCLICKED, POST, POSTED and ERROR.
 */
public class CheckinActivity extends MophoBaseActivity {
	/**
	 * Appended as a string to the external storage path, so it needs a slash at both ends.
	 */
	private static final String MOPHO_SDCARD_ROOT = "/mopho/";
	/**
	 * Child indices of the flipper: the caption form and the places list.
	 */
	private static final int FORM_VIEW = 0;
	private static final int PLACES_VIEW = 1;

	private ImageView preview;
	private EditText captionedit;
	private TextView locationtext;
	private ViewFlipper flipper;
	private PlacesListView placesList;
	private Handler checkinHandler;
	private MophoClient mophoClient;
	private File mophodir;
	/**
	 * The full-size shot, read for the preview, for the scaled upload copy and for the kept copy.
	 */
	private File shot;
	private Place place;
	private boolean portrait;
	private boolean startup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin);
		preview = (ImageView) findViewById(R.id.previewimage);
		captionedit = (EditText) findViewById(R.id.captionedit);
		locationtext = (TextView) findViewById(R.id.locationtext);
		flipper = (ViewFlipper) findViewById(R.id.checkinflipper);
		placesList = (PlacesListView) findViewById(R.id.placeslistview);
		mophoClient = getMopho().getMophoClient();
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));

		mophodir = new File(Environment.getExternalStorageDirectory() + MOPHO_SDCARD_ROOT);
		shot = new File(mophodir, ".mophoimage_full");
		// Any value other than "portrait", including no value, leaves the shot unrotated.
		portrait = "portrait".equals(getIntent().getStringExtra("orientation"));
		// Passed on to PlaceDetailActivity after a successful post.
		startup = getIntent().getBooleanExtra("startup", false);
		String placejson = getIntent().getStringExtra("placejson");
		if (placejson != null) {
			place = getMopho().getGson().fromJson(placejson, Place.class);
		} else {
			place = getLastPlace(getMopho().getPrefs());
		}
		showPlace();
		// Trace for a 1280x960 landscape shot: fitScale gives 0.375, sampling by 2 decodes
		// 640x480, and the 0.75 matrix scale yields a 480x360 preview.
		preview.setImageBitmap(loadUpright(480, 480));

		checkinHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MophoMsg.PLACECLICKED: // a place was picked from the list
					place = (Place) msg.obj;
					showPlace();
					flipper.setDisplayedChild(FORM_VIEW);
					break;
				case MophoMsg.PLACEADDCLICKED: // add a place; it comes back in onActivityResult
					startActivityForResult((Intent) msg.obj, MophoMsg.ACTIVITY_ADDPLACE);
					break;
				case MophoMsg.POST:
					final String caption = captionedit.getText().toString();
					// Caption and place are read here on the main thread, so a place picked after
					// the tap does not change the post already running.
					final Place at = place;
					new Thread() {
						@Override
						public void run() {
							try {
								CheckinApiResult result = mophoClient.checkinToPlace(caption, at);
								Upload upload = result.getUploads().get(0);
								File scaled = new File(mophodir, ".mophoimage_upload");
								// The first upload slot gives the largest width and height the
								// server takes; the copy is written as JPEG at quality 85 before
								// it is uploaded.
								Bitmap upright = loadUpright(upload.max_dimensions.get(0), upload.max_dimensions.get(1));
								OutputStream out = new FileOutputStream(scaled);
								upright.compress(Bitmap.CompressFormat.JPEG, 85, out);
								out.close();
								mophoClient.uploadPhoto(upload, scaled);
								// Publishing needs the checkin from the first call, so the three
								// calls must run in this order; tags are sent empty.
								mophoClient.publishPhoto(result.getCheckin(), new ArrayList<String>());
								if (getMopho().getPrefs().getBoolean("mophoSaveImageToggle", true)) {
									// The full, unscaled shot is kept under a time-stamped name
									// unless the mophoSaveImageToggle preference is false.
									copy(shot, new File(mophodir, "mopho_" + System.currentTimeMillis() + ".jpg"));
								}
								// This sendEmptyMessage is the enclosing Handler's, so POSTED and
								// ERROR are handled back on the thread that created it.
								sendEmptyMessage(MophoMsg.POSTED);
							} catch (MophoApiException e) {
								e.printStackTrace();
								sendEmptyMessage(MophoMsg.ERROR);
							} catch (IOException e) {
								e.printStackTrace();
								sendEmptyMessage(MophoMsg.ERROR);
							}
						}
					}.start();
					break;
				case MophoMsg.POSTED:
					// Saved so that a later check-in with no placejson starts at this place.
					setLastPlace(getMopho().getPrefs(), place);
					Intent i = new Intent(CheckinActivity.this, PlaceDetailActivity.class);
					i.putExtra("placejson", Place.toJson(place));
					i.putExtra("startup", startup);
					startActivity(i);
					// Finishing removes this screen, so going back from the detail does not return
					// to the form.
					finish();
					break;
				case MophoMsg.ERROR:
					// The form is left as it was, so the user can tap check-in again.
					getMopho().getErrorToast().show();
					break;
				}
			}
		};
		// The places list reports picks and add requests through this handler.
		placesList.setCallBackHandler(checkinHandler);

		findViewById(R.id.chooselocation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPlaces();
			}
		});
		findViewById(R.id.checkinbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no place yet the list comes first.
				if (place == null) {
					showPlaces();
				} else {
					checkinHandler.sendEmptyMessage(MophoMsg.POST);
				}
			}
		});
	}

	private void showPlace() {
		locationtext.setText(place == null ? "choose a place" : place.getName());
	}

	private void showPlaces() {
		flipper.setDisplayedChild(PLACES_VIEW);
		placesList.populate();
	}

	/**
	 * Decodes the shot scaled down to fit maxWidth x maxHeight as it stands upright: turned 90
	 * degrees when it was taken in portrait. Decoding skips pixels by powers of two first.
	 */
	private Bitmap loadUpright(int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shot.getPath(), options);
		float scale = fitScale(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while the remaining scale would still be at most 1, so decoding
		// never falls below the target size; with 0.375 it stops at 2, since 0.375*2*2 is 1.5.
		while (scale * options.inSampleSize * 2 <= 1) {
			options.inSampleSize *= 2;
		}
		Bitmap sampled = BitmapFactory.decodeFile(shot.getPath(), options);
		// Recomputed from the decoded size, because sampling rounds the dimensions.
		scale = fitScale(sampled.getWidth(), sampled.getHeight(), maxWidth, maxHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (portrait) {
			matrix.postRotate(90);
		}
		// Filtering smooths the downscale, and the rotation turns a portrait shot upright.
		return Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);
	}

	/**
	 * Returns at most 1, so small images are never enlarged. In portrait, width and height are
	 * swapped because the image is turned 90 degrees afterwards: 1280x960 into 480x480 gives
	 * min(480/960, 480/1280) = 0.375.
	 */
	private float fitScale(int width, int height, int maxWidth, int maxHeight) {
		if (portrait) {
			return Math.min(1f, Math.min((float) maxWidth / height, (float) maxHeight / width));
		}
		return Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
	}

	/**
	 * Copies byte for byte in 8 KB blocks until read reports the end of the stream.
	 */
	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A place added from the list comes back as placejson; it becomes the current place and
		// the form is shown again.
		if (requestCode == 7 && resultCode == RESULT_OK) {
			place = getMopho().getGson().fromJson(data.getStringExtra("placejson"), Place.class);
			showPlace();
			flipper.setDisplayedChild(FORM_VIEW);
		}
	}

	@Override
	protected void reload() {
		// Refreshes the nearby places list.
		placesList.populate();
	}
}
