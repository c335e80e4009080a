package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.codecarpet.fbconnect.FBLoginButton;
import com.codecarpet.fbconnect.FBPermissionActivity;
import com.codecarpet.fbconnect.FBSession;
import com.selberix.mopho.api.MophoAuthToken;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupActivityTest extends MophoTestCase {

	private ActivityController<StartupActivity> start() {
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// idleFor advances the main looper's clock by 1100 ms and runs every task due by then,
		// delayed ones included, so work startup posts with a delay has run before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return startup;
	}

	@Test
	public void signsInThenOpensCameraAndLaterResumesTheStoredSession() throws Exception {
		ActivityController<StartupActivity> controller = start();
		StartupActivity startup = controller.get();
		FBLoginButton login = (FBLoginButton) startup.findViewById(R.id.login);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("Connect with Facebook", login.getText().toString());

		login.performClick();
		Intent permission = started(FBPermissionActivity.class);
		assertNotNull(MophoAuthToken.getToken());
		assertTrue(server.requests.get(0).startsWith("POST auth"));
		assertTrue(server.requests.get(0).contains("uid=" + ME));

		// the permission screen covered startup, which gets its result as it comes back to the front
		controller.pause().stop();
		shadowOf(startup).receiveResult(permission, Activity.RESULT_OK, null);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After the permission result, exactly one service and one activity are started:
		// NotificationService, and the camera with startup=true. The two null checks make sure
		// nothing else was queued.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(started(MophoCamActivity.class).getBooleanExtra("startup", false));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());

		// stored sign-in, camera off: no button, straight to the home tabs
		StartupActivity.done = false;
		// Dropping the in-memory token makes the second start obtain one again from the stored
		// sign-in, as the last assertion shows.
		MophoAuthToken.invalidate();
		app.getPrefs().edit().putBoolean("mophoStartCamera", false).commit();
		startup = start().get();
		started(TabbedHomeActivity.class);
		assertEquals(View.GONE, startup.findViewById(R.id.login).getVisibility());
		assertNotNull(MophoAuthToken.getToken());
	}

	@Test
	public void failedAuthenticationLogsOutAndShowsTheButtonAgain() throws Exception {
		// FBSession's login reads this property; with uid 999 the auth request is expected to be
		// refused. The finally block clears it so other tests get the default uid.
		System.setProperty("fbconnect.uid", "999");
		try {
			StartupActivity startup = start().get();
			startup.findViewById(R.id.login).performClick();
			// Waits for both the auth request and the button coming back, instead of checking
			// right after the click.
			waitUntil(() -> !server.requests.isEmpty() && startup.findViewById(R.id.login).getVisibility() == View.VISIBLE);
			assertTrue(server.requests.get(0).startsWith("POST auth"));
			assertEquals(null, MophoAuthToken.getToken());
			// resume gives false because the stub's logout cleared the stored "fbconnect"
			// preferences.
			assertFalse(FBSession.getSession().resume(app));
			assertEquals(null, shadowOf(app).getNextStartedActivity());
		} finally {
			System.clearProperty("fbconnect.uid");
		}
	}
}
