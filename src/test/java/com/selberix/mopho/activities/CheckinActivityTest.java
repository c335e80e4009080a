/*
 * Runs the check-in flow end to end against the test server. It covers the path from the camera to
 * a posted and uploaded photo, choosing or adding a place when none is set, turning portrait shots
 * upright, and keeping the screen after a failed post. Each test starts with storage mounted, the
 * mopho folder made and a user signed in. checkin() writes a 1280x960 JPEG where CheckinActivity
 * reads the shot, then opens the activity.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics makes bitmap decoding and scaling real, so the pixel sizes asserted below come
 * out of loadUpright.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckinActivityTest extends MophoTestCase {
	private File mophodir;

	@Before
	public void mountStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder CheckinActivity uses for the shot, its upload copy and the kept copies.
		mophodir = new File(Environment.getExternalStorageDirectory(), "mopho");
		mophodir.mkdirs();
		signIn();
	}

	private CheckinActivity checkin(Intent intent) throws Exception {
		// Written before the activity starts because onCreate decodes it for the preview;
		// Files.copy fails if the file already exists, so this runs once per test.
		Files.copy(jpeg(1280, 960).toPath(), new File(mophodir, ".mophoimage_full").toPath());
		return Robolectric.buildActivity(CheckinActivity.class, intent).setup().get();
	}

	private BufferedImage uploaded(Place place) throws Exception {
		// Downloads the newest photo at the place from its image URL.
		return ImageIO.read(new URL(client().recentPhotos(place).getPhotos().get(0).getImageURL()));
	}

	@Test
	public void postsTheCameraShotAtThePlace() throws Exception {
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		Intent open = new Intent(app, MophoCamActivity.class).putExtra("startup", true).putExtra("placejson", Place.toJson(cafe));
		MophoCamActivity cam = Robolectric.buildActivity(MophoCamActivity.class, open).setup().get();
		CameraSurfaceView surface = (CameraSurfaceView) cam.findViewById(R.id.camerasurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Surface callbacks are fired by hand; the button then asks for autofocus, and the focus
		// and picture callbacks are invoked directly.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 640, 480);
		cam.findViewById(R.id.cambutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Camera camera = surface.getCamera();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		cam.mPictureCallback.onPictureTaken(Files.readAllBytes(jpeg(1280, 960).toPath()), camera);
		Intent shot = started(CheckinActivity.class);
		// Cleared so that later checks see only the screens opened from here on.
		shadowOf(app).clearNextStartedActivities();
		// A 1280x960 picture is reported as landscape, and the startup flag is passed through.
		assertEquals("landscape", shot.getStringExtra("orientation"));
		assertTrue(shot.getBooleanExtra("startup", false));

		CheckinActivity activity = Robolectric.buildActivity(CheckinActivity.class, shot).setup().get();
		assertEquals("Blue Cafe", ((TextView) activity.findViewById(R.id.locationtext)).getText().toString());
		// 480 wide: 1280x960 is sampled by 2 to 640x480, then scaled by 0.75 to 480x360.
		assertEquals(480, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewimage)).getDrawable()).getBitmap().getWidth());
		((EditText) activity.findViewById(R.id.captionedit)).setText("sunny");
		activity.findViewById(R.id.checkinbutton).performClick();
		Intent detail = started(PlaceDetailActivity.class);
		assertTrue(detail.getBooleanExtra("startup", false));
		assertEquals(cafe.getId(), app.getGson().fromJson(detail.getStringExtra("placejson"), Place.class).getId());

		Photo posted = client().recentPhotos(cafe).getPhotos().get(0);
		assertEquals("sunny", posted.getCaption());
		assertEquals("Ann Lee", posted.getUser().getName());
		// The post is also the newest overall and the first item in BOB's notifications.
		assertEquals(posted.getId(), client().recentPhotos().getPhotos().get(0).getId());
		assertEquals(posted.getId(), as(BOB, () -> client().getNotifications()).getItems().get(0).getPhoto().getId());
		BufferedImage image = uploaded(cafe);
		// Half of 1280x960, which keeps the aspect ratio at 640x480.
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
		assertEquals(cafe.getId(), MophoBaseActivity.getLastPlace(app.getPrefs()).getId());
		// Exactly one kept copy, since the save preference defaults to on.
		assertEquals(1, mophodir.list((dir, name) -> name.startsWith("mopho_")).length);

		PlaceDetailActivity placeDetail = Robolectric.buildActivity(PlaceDetailActivity.class, detail).setup().get();
		// Going back on a detail opened at startup leads to the home screen.
		assertTrue(placeDetail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		started(TabbedHomeActivity.class);
	}

	@Test
	public void cameraCancelsWithoutStorageAndBackAtStartupGoesHome() throws Exception {
		MophoCamActivity cam = Robolectric.buildActivity(MophoCamActivity.class, new Intent().putExtra("startup", true)).setup().get();
		assertTrue(cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		started(TabbedHomeActivity.class);
		assertTrue(cam.isFinishing());

		// With storage removed, the camera shows the toast, cancels and finishes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		cam = Robolectric.buildActivity(MophoCamActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sdcard not detected! unable to save.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
		assertTrue(cam.isFinishing());
	}

	@Test
	public void withoutAPlaceTheListPicksOrAddsOne() throws Exception {
		place("Blue Cafe", 37.77f, -122.41f);
		CheckinActivity activity = checkin(new Intent().putExtra("orientation", "landscape"));
		TextView location = (TextView) activity.findViewById(R.id.locationtext);
		assertEquals("choose a place", location.getText().toString());
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.checkinflipper);
		activity.findViewById(R.id.checkinbutton).performClick();
		// No place is set yet, so check-in shows the places list instead of posting.
		assertEquals(1, flipper.getDisplayedChild());
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitUntil(() -> flipper.getDisplayedChild() == 0);
		assertEquals("Blue Cafe", location.getText().toString());

		activity.findViewById(R.id.chooselocation).performClick();
		((EditText) activity.findViewById(R.id.android_searchplace)).setText("Red Bar");
		activity.findViewById(R.id.addplacebutton).performClick();
		Intent add = started(AddPlaceActivity.class);
		// Opened from a check-in, the add screen carries the checkin extra and, once the place is
		// created, finishes without opening a detail.
		assertTrue(add.getBooleanExtra("checkin", false));
		AddPlaceActivity adding = Robolectric.buildActivity(AddPlaceActivity.class, add).setup().get();
		adding.findViewById(R.id.createplace).performClick();
		waitUntil(() -> adding.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// The result is delivered by hand; onActivityResult then sets Red Bar and returns to the
		// form.
		shadowOf(activity).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		assertEquals("Red Bar", location.getText().toString());
		assertEquals(0, flipper.getDisplayedChild());
		// Choosing and adding places never sent a check-in to the server.
		assertFalse(server.requests.toString().contains("POST checkin"));
	}

	@Test
	public void aPortraitShotIsUploadedUpright() throws Exception {
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		// The last place is used when no placejson is given.
		MophoBaseActivity.setLastPlace(app.getPrefs(), cafe);
		CheckinActivity activity = checkin(new Intent().putExtra("orientation", "portrait"));
		assertEquals("Blue Cafe", ((TextView) activity.findViewById(R.id.locationtext)).getText().toString());
		activity.findViewById(R.id.checkinbutton).performClick();
		assertNotNull(started(PlaceDetailActivity.class));
		BufferedImage image = uploaded(cafe);
		// 1280x960 turned upright is 960x1280, and 360x480 is that scaled by 0.375.
		assertEquals(360, image.getWidth());
		assertEquals(480, image.getHeight());
	}

	@Test
	public void aFailedPostShowsTheErrorAndKeepsTheScreen() throws Exception {
		MophoBaseActivity.setLastPlace(app.getPrefs(), place("Blue Cafe", 37.77f, -122.41f));
		CheckinActivity activity = checkin(new Intent().putExtra("orientation", "landscape"));
		// With the server down the post fails, ERROR shows the "error!" toast, and no other screen
		// opens.
		server.stop();
		activity.findViewById(R.id.checkinbutton).performClick();
		waitUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
