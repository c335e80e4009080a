/*
 * Checks the user detail screen for the signed-in user (MeActivity) and for another user. It
 * covers the name and latest place shown, the photo grid, and which screen each button opens.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

public class UserDetailActivityTest extends MophoTestCase {

	@Test
	public void meShowsMyCheckinsAndOpensHistoryFriendsAndPhotos() throws Exception {
		signIn();
		// Red Bar is checked in second, so it is the newest check-in and the screen shows "at Red
		// Bar".
		photo(ME, place("Blue Cafe", 37.77f, -122.41f), "first");
		photo(ME, place("Red Bar", 37.78f, -122.42f), "second");

		MeActivity activity = Robolectric.buildActivity(MeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.friendpicgridview);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.userdetailname)).getText().toString());
		assertEquals("at Red Bar", ((TextView) activity.findViewById(R.id.userdetailplace)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.friendsbutton).getVisibility());

		// Position 1 is the older photo, "first", because the grid lists newest first.
		// PhotoBrowserActivity gets index 1, and the shared photo stream holds that photo at the
		// same index.
		grid.performItemClick(null, 1, 1);
		assertEquals(1, started(PhotoBrowserActivity.class).getIntExtra("index", -1));
		assertEquals("first", MophoBaseActivity.getPhotoStream().get(1).getCaption());
		activity.findViewById(R.id.historybutton).performClick();
		// The history and friends buttons pass the shown user's id, here ME.
		assertEquals(ME, started(UserHistoryActivity.class).getStringExtra("userid"));
		activity.findViewById(R.id.friendsbutton).performClick();
		assertEquals(ME, started(FriendListActivity.class).getStringExtra("userid"));
		activity.findViewById(R.id.checkinbutton).performClick();
		started(MophoCamActivity.class);
	}

	@Test
	public void anotherUserHasNoFriendsButton() throws Exception {
		signIn();
		photo(BOB, place("Blue Cafe", 37.77f, -122.41f), "bobs");
		Intent open = new Intent(app, UserDetailActivity.class).putExtra("userid", BOB);
		UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, open).setup().get();
		waitUntil(() -> ((TextView) activity.findViewById(R.id.userdetailname)).getText().toString().equals("Bob Ray"));
		assertEquals("at Blue Cafe", ((TextView) activity.findViewById(R.id.userdetailplace)).getText().toString());
		// For another user the friends button is INVISIBLE, not GONE, so it still takes its space.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.friendsbutton).getVisibility());
	}
}
