/*
 * Builds a user profile panel from the userdetail layout and loads its data off the UI thread.
 * populate posts BEGIN to udHandler, which is bound to the thread that built the view. BEGIN hides
 * the top section, caption and grid, then starts a worker thread that fetches details for user
 * into udar and posts LOADED or ERRORLOADING back. Views are touched only inside the handler's
 * cases, while the worker writes udar and the shared photo stream. setUser must be called before
 * populate and before the history or friends buttons are tapped, because all of these read user.
 */
package com.selberix.mopho.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberix.mopho.activities.FriendListActivity;
import com.selberix.mopho.activities.GridImageAdapter;
import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.MophoCamActivity;
import com.selberix.mopho.activities.PhotoBrowserActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.activities.UserHistoryActivity;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.UserDetailsApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one user's picture, name, latest place and a grid of their checkins. Loading runs through
 * udHandler: BEGIN starts a fetch, LOADED fills the views, ERRORLOADING reports an error and
 * CLEAR clears the grid.
 */
public class UserDetailView extends LinearLayout {
	/**
	 * Null until setUser is called; read by BEGIN's worker thread and by the history and friends
	 * click listeners.
	 */
	private User user;
	
	private ImageView userImage;
	private TextView userName;
	private TextView placeName;
	private GridView picGrid;
	
	/**
	 * Placeholder bitmap handed to every grid adapter, while noone is the fallback shown in
	 * userImage until the user's picture loads.
	 */
	private Bitmap noplace;
	private Bitmap noone;
	private TextView recent;
	private Button postbutton;
	private Button historyButton;
	private Button friendsButton;
	
	private View topview;
	
	private Handler udHandler;
	/**
	 * Set only by a successful fetch on the worker thread, then read by the LOADED case and by
	 * grid item taps.
	 */
	private UserDetailsApiResult udar;
	private MophoClient mophoClient;
	
	/**
	 * False by default, so BEGIN hides the friends button; only BEGIN changes its visibility here,
	 * and only to hide it.
	 */
	private boolean showFriendsButton;

	public UserDetailView(Context context) {
		super(context);
		init();
	}

	public UserDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Inflating with this as the root attaches the layout's children to this LinearLayout, which
	 * is why the findViewById calls that follow can find them.
	 */
	private void init(){
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.userdetail, this);
		mophoClient = MophoBaseActivity.getMopho().getMophoClient();
		
		userImage = (ImageView) findViewById(R.id.userimage);
		userName = (TextView) findViewById(R.id.userdetailname);
		placeName = (TextView) findViewById(R.id.userdetailplace);
		
		picGrid = (GridView) findViewById(R.id.friendpicgridview);
		
		noplace = MophoBaseActivity.getMopho().getNoplace();
		noone = MophoBaseActivity.getMopho().getNoperson();
		recent = (TextView) findViewById(R.id.recentphotos);
		
		postbutton = (Button) findViewById(R.id.checkinbutton);
		historyButton = (Button) findViewById(R.id.historybutton);
		friendsButton = (Button) findViewById(R.id.friendsbutton);
		topview = findViewById(R.id.userdetailtop);
		
		historyButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getContext(), UserHistoryActivity.class);
						// The id is sent under the key "userid"; the context is cast to Activity,
						// so this view must be hosted by an Activity.
						i.putExtra("userid", user.getId());
						((Activity)getContext()).startActivity(i);
					}
		});
		
		friendsButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getContext(), FriendListActivity.class);
						i.putExtra("userid", user.getId());
						getContext().startActivity(i);
					}
		});
		
		postbutton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getContext(), MophoCamActivity.class);
						getContext().startActivity(i);
					}
		});
		
		// An empty adapter gives the grid an adapter before any load has finished.
		picGrid.setAdapter(new GridImageAdapter(getContext(), new ArrayList<Photo>(), noplace));
		
		picGrid.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){	
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
							long arg3) {
						Intent pba = new Intent(getContext(), PhotoBrowserActivity.class);
						// CLEAR_TOP means that if a PhotoBrowserActivity is already on the back
						// stack, the activities above it are removed instead of stacking a new
						// copy.
						pba.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						pba.putExtra("username", udar.getUser().getName());
						// The position indexes the checkins that BEGIN published as the photo
						// stream, the same list the grid was filled from, so tapping the third
						// cell sends index 2.
						pba.putExtra("index", pos);
						getContext().startActivity(pba);
					}
				});
		
		// The anonymous Handler has no Looper argument, so it binds to the looper of the thread
		// running init, normally the UI thread.
		udHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					//populate
					case MophoMsg.BEGIN:
						topview.setVisibility(View.INVISIBLE);
						recent.setVisibility(View.INVISIBLE);
						picGrid.setVisibility(View.INVISIBLE);
						if(!showFriendsButton)
						friendsButton.setVisibility(View.INVISIBLE);
						
						// Inside this Thread, sendEmptyMessage resolves to the enclosing Handler's
						// method, so the result messages are posted back to udHandler.
						Thread populate = new Thread(){
							public void run() {
								try {
									// The client is looked up again on each run, so a client
									// replaced on the shared Mopho object after construction is
									// used.
									mophoClient = MophoBaseActivity.getMopho().getMophoClient();
									udar = mophoClient.userDetails(user);
									// The checkins are published before LOADED is sent, so
									// they are already in place when the grid is filled.
									MophoBaseActivity.setPhotoStream(udar.getUser().getCheckins());
									sendEmptyMessage(MophoMsg.LOADED);
								} catch (MophoApiException e) {
									// The top section, caption and grid stay invisible from BEGIN;
									// only the toast and an empty grid follow.
									sendEmptyMessage(MophoMsg.ERRORLOADING);
									e.printStackTrace();
								}
							};
						};
						
						populate.start();
						break;
					//error
					case MophoMsg.ERRORLOADING:
						MophoBaseActivity.getMopho().getErrorToast().show();
						picGrid.setAdapter(new UserDetailGrid(getContext(), new ArrayList<Photo>(), noplace));
						break;
					//fill
					case MophoMsg.LOADED:
						User u = udar.getUser();
						List<Photo> checkins = u.getCheckins();
						// A user with no checkins gets no fill. The views stay invisible from
						// BEGIN and the grid keeps its previous adapter.
						if(u != null && checkins != null && checkins.size() > 0){
						URLImageLoader.getBitmapLazy(u.getPicUrl(), noone, userImage);
						
						// The place shown is taken from element 0 of the checkins list.
						Photo c = checkins.get(0);
						if(c!=null){
							userName.setText(udar.getUser().getName());
							// An empty place name hides the label; INVISIBLE rather than GONE
							// keeps its space in the layout.
							if(!c.getPlace().getName().equals("")){
								placeName.setText("at " + c.getPlace().getName());
								placeName.setVisibility(View.VISIBLE);
							}
							else {
								placeName.setVisibility(View.INVISIBLE);
							}
						}
						
						recent.setVisibility(View.VISIBLE);
						// The animation is attached before the view becomes visible, so the top
						// section fades in over 750 ms.
						topview.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
						topview.getAnimation().setDuration(750);
						topview.setVisibility(View.VISIBLE);
						picGrid.setAdapter(new UserDetailGrid(getContext(), udar.getUser().getCheckins(), noplace));
						picGrid.setVisibility(View.VISIBLE);
						}
						break;
					//clear
					case MophoMsg.CLEAR:
						// Only the adapter is swapped; visibility is left as it was.
						picGrid.setAdapter(new UserDetailGrid(getContext(), new ArrayList<Photo>(), noplace));
						break;
				}
			}
		};
	}
	
	/**
	 * Only a message is posted here, and the work runs on the handler's thread.
	 */
	public void populate(){
		udHandler.sendEmptyMessage(MophoMsg.BEGIN);
	}
	
	public void depopulate(){
		udHandler.sendEmptyMessage(MophoMsg.CLEAR);
	}
	
	/**
	 * Adds nothing to GridImageAdapter; the error, fill and clear cases build the grid with it,
	 * while init uses GridImageAdapter directly.
	 */
	private static class UserDetailGrid extends GridImageAdapter{
		public UserDetailGrid(Context c, List<Photo> pics, Bitmap stock){
			super(c, pics, stock);
		}
	}

	public User getUser() {
		return user;
	}

	/**
	 * Stores the user only; nothing loads until populate is called.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Only read when BEGIN is handled, so it must be set before populate.
	 */
	public void setShowFriendsButton(boolean b) {
		showFriendsButton = b;
	}
}
