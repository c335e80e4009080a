/*
 * Lists users taken either from the friends of user or from the users at place; user wins when
 * both are set. populate posts STARTLOADING to usersListHandler, which starts a worker thread. The
 * worker fills userapiresult and posts FINISHEDLOADING or ERRORLOADING back. The users list is one
 * object, created in init and refilled in place; each new adapter gets it, and the click listener
 * indexes it to open UserDetailActivity for the tapped user. setUser or setPlace should be called
 * before populate.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.activities.UserAdapter;
import com.selberix.mopho.activities.UserDetailActivity;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.UsersApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users: the friends of user if set, otherwise the users at place. STARTLOADING fetches,
 * FINISHEDLOADING fills and ERRORLOADING reports an error.
 */
public class UsersListView extends LinearLayout{
	private MophoClient mophoClient;
	private ListView listview;
	private Handler usersListHandler;
	/**
	 * Receives a message with what 1 and the last tapped user as obj when USERCLICKED is handled;
	 * it is set through setCallBackHandler.
	 */
	private Handler callBackHandler;
	
	private List<User> users;
	private User selectedUser;
	private Place place;
	private User user;
	private UsersApiResult userapiresult;
	
	public UsersListView(Context context){
		super(context);
		init();
	}
	public UsersListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	private void init(){
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.userslist, this);
		mophoClient = MophoBaseActivity.getMopho().getMophoClient();
		users = new ArrayList<User>();
		// An empty result means FINISHEDLOADING has something to read even if no fetch has stored
		// one yet.
		userapiresult = new UsersApiResult();
		listview = (ListView) findViewById(R.id.list);
		// An empty adapter shows the list before the first load.
		listview.setAdapter(new UserAdapter(getContext(), R.layout.usersrow, users));
		listview.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
							long arg3) {
						// Kept so getSelectedUser and USERCLICKED can report the last tapped user.
						selectedUser = users.get(pos);

						Intent i = new Intent(getContext(), UserDetailActivity.class);
						i.putExtra("userid", selectedUser.getId());
						getContext().startActivity(i);
					}	
		});
		
		usersListHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case MophoMsg.STARTLOADING:
						Thread populate = new Thread(){
							public void run() {
								try {
									// With neither user nor place set, userapiresult keeps its
									// previous value, FINISHEDLOADING is still posted, and the
									// list is refilled from that older value.
									if(user!=null){
										userapiresult = mophoClient.getFriends(user);
									}
									else if(place!=null){
										userapiresult = mophoClient.getUsers(place);
									}
									usersListHandler.sendEmptyMessage(MophoMsg.FINISHEDLOADING);
								} catch (MophoApiException e) {
									e.printStackTrace();
									usersListHandler.sendEmptyMessage(MophoMsg.ERRORLOADING);
								}
							};
						};
						
						populate.start();
						break;
					case MophoMsg.FINISHEDLOADING:
						// Clearing and refilling the same list keeps the click listener's
						// positions in step with the new adapter.
						users.clear();
						users.addAll(userapiresult.getUsers());
						UserAdapter ua = new UserAdapter(getContext(), R.layout.usersrow, users);
						// The place name override applies only to a place listing; a friends
						// listing, where user is set, gets no override.
						if(user==null && place!=null) ua.setPlaceOverride(place.getName());
						listview.setAdapter(ua);
						break;
					case MophoMsg.ERRORLOADING:
						MophoBaseActivity.getMopho().getErrorToast().show();
						// The adapter is rebuilt over the users the list already holds, so the
						// previous rows stay visible.
						listview.setAdapter(new UserAdapter(getContext(), R.layout.usersrow, users));
						break;
					case MophoMsg.USERCLICKED:
						Message message = callBackHandler.obtainMessage(1, UsersListView.this.selectedUser);
						callBackHandler.sendMessage(message);
						break;
				}
			}
		};
	}

	public User getSelectedUser(){
		return selectedUser;
	}

	/**
	 * Takes precedence over place at the next load.
	 */
	public void setUser(User u){
		user = u;
	}
	public void setPlace(Place place) {
		this.place = place;
	}
	public void setCallBackHandler(Handler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}
	
	public void populate(){
		usersListHandler.sendEmptyMessage(MophoMsg.STARTLOADING);
	}
}
