/*
 * Drives the activity screen against seeded data: one photo by the signed-in user, one by BOB, and
 * a comment on the first photo. The test checks the everyone grid shown at start, then switches to
 * the friends list with the minitab button. It taps each row icon and link and the check-in
 * button, and checks which screen each one starts and with what extras.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivitiesActivityTest extends MophoTestCase {

	/**
	 * Fires the first clickable span of the text view, as a tap on that link would; the text must
	 * be Spannable and hold at least one span.
	 */
	static void clickLink(View row, int id) {
		TextView text = (TextView) row.findViewById(id);
		((Spannable) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
	}

	@Test
	public void showsEverybodyThenFriendsActivityAndOpensWhatIsTapped() throws Exception {
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		Checkin mine = photo(ME, cafe, "mine");
		Checkin bobs = photo(BOB, cafe, "bobs");
		comment(CY, mine, "great shot");

		ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
		GridView grid = (GridView) activity.findViewById(R.id.everyoneimagegrid);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// Child 1 of the flipper is the everyone grid, which is shown at start.
		assertEquals(1, flipper.getDisplayedChild());
		View cell = grid.getAdapter().getView(1, null, grid);
		// Only mine was commented, so the cell at index 1 is mine, placed after BOB's newer photo.
		assertEquals("1", ((TextView) cell.findViewById(R.id.commentcount)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.backdrop).getVisibility());

		activity.findViewById(R.id.minitab).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The comment, added last, is the first row, and BOB's photo is the second.
		View comment = list.getAdapter().getView(0, null, list);
		View photo = list.getAdapter().getView(1, null, list);
		assertEquals("Cy Dunn", ((TextView) comment.findViewById(R.id.text1)).getText().toString());
		assertEquals("\"great shot\"", ((TextView) comment.findViewById(R.id.text3)).getText().toString());
		assertEquals("Bob Ray", ((TextView) photo.findViewById(R.id.text1)).getText().toString());
		assertEquals("Posted a photo at:", ((TextView) photo.findViewById(R.id.text2)).getText().toString());
		assertEquals("Blue Cafe", ((TextView) photo.findViewById(R.id.text3)).getText().toString());

		photo.findViewById(R.id.rowicon).performClick();
		// The browser gets the tapped row as its index, and the photo stream follows the rows: the
		// commented photo at 0 and BOB's at 1.
		assertEquals(1, started(PhotoBrowserActivity.class).getIntExtra("index", -1));
		assertEquals(bobs.getId(), MophoBaseActivity.getPhotoStream().get(1).getId());
		assertEquals(mine.getId(), MophoBaseActivity.getPhotoStream().get(0).getId());
		comment.findViewById(R.id.rowicon).performClick();
		String photojson = started(CommentsActivity.class).getStringExtra("photojson");
		assertEquals(mine.getId(), app.getGson().fromJson(photojson, Photo.class).getId());
		// The name link opens the user, the place link opens the place detail, and the comment
		// text opens the comments screen.
		clickLink(photo, R.id.text1);
		assertEquals(BOB, started(UserDetailActivity.class).getStringExtra("userid"));
		clickLink(photo, R.id.text3);
		assertTrue(started(PlaceDetailActivity.class).getStringExtra("placejson").contains("Blue Cafe"));
		clickLink(comment, R.id.text3);
		started(CommentsActivity.class);
		activity.findViewById(R.id.checkinbutton).performClick();
		started(MophoCamActivity.class);

		// The same button switches back to the grid.
		activity.findViewById(R.id.minitab).performClick();
		assertEquals(1, flipper.getDisplayedChild());
	}
}
