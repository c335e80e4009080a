/*
 * Checks both modes of FriendListActivity. Given a userid extra, it lists that user's friends with
 * their latest check-in; given a placejson extra, it lists the users who posted at that place.
 * Each row is flattened to its three text fields joined by " | ", so one string comparison covers
 * a whole row.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendListActivityTest extends MophoTestCase {

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.friendrowtoptext)).getText() + " | " + ((TextView) row.findViewById(R.id.friendrowmidtext)).getText()
				+ " | " + ((TextView) row.findViewById(R.id.friendrowbottomtext)).getText();
	}

	@Test
	public void listsFriendsAndPeopleHereAndOpensOne() throws Exception {
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		// BOB and the signed-in user both post at the cafe, so the place mode finds two people. CY
		// posts nothing, which gives the second friend row "no activity." and an empty bottom
		// text.
		photo(BOB, cafe, "bobs");
		photo(ME, cafe, "mine");

		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, new Intent().putExtra("userid", ME)).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bob Ray | 0 minutes ago | to Blue Cafe", row(list, 0));
		assertEquals("Cy Dunn | no activity. | ", row(list, 1));
		// Position 0 is BOB's row, so the started UserDetailActivity gets BOB's id.
		list.performItemClick(null, 0, 0);
		assertEquals(BOB, started(UserDetailActivity.class).getStringExtra("userid"));

		Intent here = new Intent().putExtra("placejson", Place.toJson(cafe));
		FriendListActivity people = Robolectric.buildActivity(FriendListActivity.class, here).setup().get();
		ListView users = (ListView) people.findViewById(R.id.list);
		waitUntil(() -> users.getAdapter().getCount() == 2);
		// Only the name part is compared, split back off the joined row text.
		assertEquals("Ann Lee", row(users, 0).split(" \\| ")[0]);
		assertEquals("Bob Ray", row(users, 1).split(" \\| ")[0]);
	}
}
