/*
 * Drives CommentsActivity against the local server. BOB's photo, with one comment by CY, is seeded
 * through the shared client and opened by passing its JSON as the photojson extra. The test checks
 * the header and the first row, then posts through the edit box with the enter key. It follows a
 * row's user name to UserDetailActivity, and finally stops the server to see that a failed post
 * leaves the list unchanged and shows an error toast.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentsActivityTest extends MophoTestCase {

	/**
	 * Builds a fresh row view from the adapter with no convertView, so it reads the adapter's data
	 * rather than whatever the ListView has laid out so far.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Sends a full enter press, down then up, so whichever of the two events the activity listens
	 * for fires.
	 */
	private static void enter(EditText edit, String text) {
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void listsCommentsAndPostsOne() throws Exception {
		signIn();
		Checkin bobs = photo(BOB, place("Blue Cafe", 37.77f, -122.41f), "bobs");
		comment(CY, bobs, "great shot");
		// The photo is read back from recentPhotos, so it carries the server's fields; the Checkin
		// returned by the seed call is not what the activity gets.
		Photo photo = client().recentPhotos().getPhotos().get(0);
		Intent open = new Intent(app, CommentsActivity.class).putExtra("photojson", Photo.toJson(photo));

		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.commentlist);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bob Ray", ((TextView) activity.findViewById(R.id.username)).getText().toString());
		assertEquals("bobs", ((TextView) activity.findViewById(R.id.caption)).getText().toString());
		assertEquals("great shot", row(list, 0, R.id.commenttext));
		assertEquals("Cy Dunn", row(list, 0, R.id.usernametext));

		EditText edit = (EditText) activity.findViewById(R.id.commentedit);
		// A blank entry goes first; the POST count at the end shows that it sent nothing.
		enter(edit, "");
		enter(edit, "lovely");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("lovely", row(list, 1, R.id.commenttext));
		assertEquals("Ann Lee", row(list, 1, R.id.usernametext));
		// A successful post empties the edit box.
		assertEquals("", edit.getText().toString());
		assertEquals(2, client().recentComments(photo).getComments().size());

		View name = list.getAdapter().getView(0, null, list).findViewById(R.id.usernametext);
		name.performClick();
		assertEquals(CY, started(UserDetailActivity.class).getStringExtra("userid"));

		// With the server stopped, the post fails: the list keeps its two rows, and only the two
		// earlier POSTs are in the log.
		server.stop();
		enter(edit, "lost");
		waitUntil(() -> "error!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		// the seeded comment and "lovely": the blank one sent nothing
		assertEquals(2, server.requests.stream().filter(r -> r.startsWith("POST comments")).count());
	}
}
