/*
 * Shows notifications as a list of photo and comment rows. populate posts STARTLOADING to a
 * Handler bound to the thread that built this view. That handler starts a worker thread, which
 * fetches notifications through the shared client and posts FINISHEDLOADING or ERRORLOADING back.
 * The handler then refills mophoNotifications and binds a fresh ActivityAdapter. In each row the
 * author name links to a user screen and the last line links to a place or comments screen, while
 * tapping the icon forwards the notification to a handler supplied through
 * setClickCallBackHandler.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.activities.CommentsActivity;
import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.PlaceDetailActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.activities.UserDetailActivity;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.NotificationsApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Comment;
import com.selberix.mopho.models.MophoNotification;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.User;

import java.util.ArrayList;

public class ActivitiesListView extends LinearLayout {
	/**
	 * Kept as a field because ActivityAdapter also inflates its rows through it.
	 */
	private LayoutInflater inflater;

	private ListView listview;
	/**
	 * The same list object is handed to every adapter and refilled in place with clear and addAll.
	 */
	private ArrayList<MophoNotification> mophoNotifications;

	private MophoClient mophoClient;
	/**
	 * Written on the worker thread and read by the handler when FINISHEDLOADING arrives.
	 */
	private NotificationsApiResult napiresult;
	private Handler activityListHandler;
	/**
	 * Target for ACTIVITYCLICKED messages; it stays null until setClickCallBackHandler is called.
	 */
	private Handler callBackHandler;

	public ActivitiesListView(Context context) {
		super(context);
		init();
	}

	public ActivitiesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout is inflated into this view itself, which is why findViewById below can find
		// R.id.list.
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activitieslist, this);

		mophoNotifications = new ArrayList<MophoNotification>();
		listview = (ListView) findViewById(R.id.list);

		// Binds an adapter over the still-empty list, so the list view has an adapter before any
		// fetch finishes.
		ActivityAdapter ai = new ActivityAdapter(getContext(), R.layout.activityrow, mophoNotifications);
		listview.setAdapter(ai);

		// Message codes: STARTLOADING starts the fetch, FINISHEDLOADING shows the result, ERRORLOADING
		// shows the error toast. The
		// worker only posts messages, so the list and adapter are changed only here.
		activityListHandler = new Handler() {
			// Built with the no-argument Handler constructor, so messages are handled on the
			// looper of the thread that created this view.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					// GET NOTIFICATIONS ON THREAD
					case MophoMsg.STARTLOADING : {

						// The network call runs on its own thread, so the handler's thread is not
						// blocked while it waits.
						Thread t = new Thread() {
							public void run() {
								try {
									mophoClient = MophoBaseActivity.getMopho().getMophoClient();
									napiresult = mophoClient.getNotifications();
									// napiresult is written before the message is sent, so FINISHEDLOADING
									// reads the new result.
									sendEmptyMessage(MophoMsg.FINISHEDLOADING);
								} catch (MophoApiException e) {
									e.printStackTrace();
									// sendEmptyMessage resolves to the enclosing Handler, so the
									// error, like the success, is handled on that handler's
									// thread.
									sendEmptyMessage(MophoMsg.ERRORLOADING);
								}
							}
						};
						t.start();

					}
						break;

					// POPULATE NOTIFICATION LIST
					case MophoMsg.FINISHEDLOADING : {

						// Clearing before addAll keeps only the latest fetch, so rows from an
						// earlier populate are not duplicated.
						mophoNotifications.clear();
						mophoNotifications.addAll(napiresult.getItems());
						// A new adapter is bound over the refilled list instead of notifying the
						// old one.
						ActivityAdapter ai = new ActivityAdapter(getContext(), R.layout.activityrow, mophoNotifications);
						listview.setAdapter(ai);
					}
						break;
					case MophoMsg.ERRORLOADING: {

						// On error the previous items remain in the list and are bound again under
						// a fresh adapter.
						MophoBaseActivity.getMopho().getErrorToast().show();

						ActivityAdapter ai = new ActivityAdapter(getContext(), R.layout.activityrow, mophoNotifications);
						listview.setAdapter(ai);
					}
						break;

				}
			}
		};

	}

	public void setClickCallBackHandler(Handler h) {
		this.callBackHandler = h;
	}

	public void populate() {
		// Returns at once; the fetch starts only when the handler processes STARTLOADING.
		activityListHandler.sendEmptyMessage(MophoMsg.STARTLOADING);
	}

	public ArrayList<MophoNotification> getMophoNotifications() {
		return mophoNotifications;
	}

	public void setMophoNotifications(ArrayList<MophoNotification> mophoNotifications) {
		// The replacement list is shown only once the handler or depopulate binds a new adapter,
		// since both read this field.
		this.mophoNotifications = mophoNotifications;
	}

	public void depopulate() {
		// Runs on the caller's thread and empties the shared list right away, then binds an
		// adapter over it.
		mophoNotifications.clear();
		ActivityAdapter ai = new ActivityAdapter(getContext(), R.layout.activityrow, mophoNotifications);
		listview.setAdapter(ai);
	}

	private class ActivityAdapter extends ArrayAdapter<MophoNotification> {

		/**
		 * Placeholder shown while a thumbnail loads, or when a row has no loadable URL.
		 */
		private Bitmap nopic = MophoBaseActivity.getMopho().getNopic();
		private ArrayList<MophoNotification> activities;

		public ActivityAdapter(Context context, int textViewResourceId, ArrayList<MophoNotification> activities) {
			super(context, textViewResourceId, activities);
			this.activities = activities;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// A new row gets a ViewHolder stored as its tag, and a recycled row reuses that holder
			// instead of looking up its views again.
			if (v == null) {
				v = inflater.inflate(R.layout.activityrow, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) v.findViewById(R.id.rowicon);
				holder.t0 = (TextView) v.findViewById(R.id.text0);
				holder.t1 = (TextView) v.findViewById(R.id.text1);
				holder.t2 = (TextView) v.findViewById(R.id.text2);
				holder.t3 = (TextView) v.findViewById(R.id.text3);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Resetting to the placeholder first stops a recycled row from showing the previous
			// row's picture while the new one loads.
			holder.iv.setImageBitmap(nopic);

			final MophoNotification activity = activities.get(position);

			String thumburl = null, ago = null, who = null, what = null, thing = null;
			Comment c = activity.getComment();
			final Photo p = activity.getPhoto();
			User u = null;
			// A photo row takes its thumbnail, time, author and place name from the photo. Any
			// other row is treated as a comment, using the commenter's picture and the quoted
			// comment text.
			if (activity.isPhoto()) {
				thumburl = p.getThumbnailURL();
				ago = p.getAgoString();
				who = p.getUser().getName();
				what = "Posted a photo at:";
				thing = p.getPlace().getName();
				u = p.getUser();
			} else {
				thumburl = c.getUser().getPicUrl();
				ago = c.getAgoString();
				who = c.getUser().getName();
				what = "Posted a comment:";
				thing = "\"" + c.getComment() + "\"";
				u = c.getUser();
			}

			// Captured as a final value so the span's click opens the author of this particular
			// row.
			final String id = u.getId();

			ClickableSpan userspan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent i = new Intent(getContext(), UserDetailActivity.class);
					i.putExtra("userid", id);
					getContext().startActivity(i);
				}

			};

			ClickableSpan thingspan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					// A photo opens the place detail screen with the place as JSON. A comment
					// opens the comments screen with its photo as JSON. Any other kind of
					// notification does nothing.
					if (activity.isPhoto()) {
						Intent pd = new Intent(getContext(), PlaceDetailActivity.class);
						pd.putExtra("placejson", Place.toJson(activity.getPhoto().getPlace()));
						getContext().startActivity(pd);
					} else if (activity.isComment()) {
						Intent i = new Intent(getContext(), CommentsActivity.class);
						i.putExtra("photojson", Photo.toJson(activity.getPhoto()));
						getContext().startActivity(i);
					}
				}

			};

			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends ACTIVITYCLICKED carrying the notification. setClickCallBackHandler must
					// have been called before the icon is tapped.
					Message m = ActivitiesListView.this.callBackHandler.obtainMessage(MophoMsg.ACTIVITYCLICKED, activity);
					ActivitiesListView.this.callBackHandler.sendMessage(m);
				}
			};
			// The listener is replaced on every bind, so a recycled row forwards its current
			// notification, not an older one.
			holder.iv.setOnClickListener(ocl);

			if (who == null) {
				who = "unknown";
			}

			if (thumburl != null && thumburl.startsWith("http://")) {
				URLImageLoader.getBitmapLazy(thumburl, nopic, holder.iv);
			}

			if (holder.t0 != null) {
				// Prints, for example, "5 minutes ago:". If the comment time could not be parsed,
				// getAgoString returns "" and the text is just ":".
				holder.t0.setText(ago + ":");
			}

			if (holder.t1 != null) {
				holder.t1.setText(who);
				// The name view and the user span are passed together to the app's linkify helper.
				MophoBaseActivity.getMopho().linkify(holder.t1, userspan);
			}

			if (holder.t2 != null) {
				holder.t2.setText(what);
			}

			if (holder.t3 != null) {
				holder.t3.setText(thing);
				MophoBaseActivity.getMopho().linkify(holder.t3, thingspan);
			}

			return v;
		}
	}

	/**
	 * Holds one row's views so getView does not repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView t0;
		TextView t1;
		TextView t2;
		TextView t3;
	}
}
