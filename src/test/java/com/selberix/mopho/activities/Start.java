package com.selberix.mopho.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.codecarpet.fbconnect.FBPermissionActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command of the README, not a test: Robolectric hosts the app as its device. The Mopho
 * server stand-in starts, then StartupActivity, the manifest's launcher, twice: first with no
 * stored sign-in (the login button is clicked), then with the sign-in the first start stored.
 * Each screen reached is printed with the texts it shows. -DstartCamera=false turns the
 * mophoStartCamera preference off; -Dfbconnect.uid chooses who signs in.
 */
public class Start extends MophoTestCase {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getPrefs().edit().putBoolean("mophoStartCamera", !"false".equals(System.getProperty("startCamera"))).commit();
		launch();
		StartupActivity.done = false;
		launch();
	}

	private void launch() throws Exception {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		show(startup);
		if (startup.findViewById(R.id.login).getVisibility() == View.VISIBLE) {
			System.out.println("-- clicking the login button");
			startup.findViewById(R.id.login).performClick();
		}
		Intent next = next();
		if (next.getComponent().getClassName().equals(FBPermissionActivity.class.getName())) {
			show(Robolectric.buildActivity(FBPermissionActivity.class, next).setup().get());
			shadowOf(startup).receiveResult(next, Activity.RESULT_OK, null);
			next = next();
		}
		shadowOf(app).clearNextStartedActivities();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		show(screen);
		if (screen instanceof TabbedHomeActivity) {
			TabHost tabs = ((TabbedHomeActivity) screen).getTabHost();
			Intent tab = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
			Activity content = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			show(content);
		}
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
