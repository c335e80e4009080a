/*
 * Lists users in a UsersListView, either those tied to a user id passed as "userid" or those tied
 * to a place passed as JSON under "placejson", and refills the list on every resume.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;

import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.User;
import com.selberix.mopho.views.UsersListView;

public class FriendListActivity extends MophoBaseActivity {
	
	private UsersListView userslist;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.userslistactivity);
        
        Intent caller = getIntent();
        final String userid = caller.getStringExtra("userid");
        String placejson = caller.getStringExtra("placejson");
        
        setNetworkProgressHandler(new ProgressSpinnerHandler(FriendListActivity.this));
        
        userslist = (UsersListView) findViewById(R.id.userslistview);
        
        // A user id wins when both extras are given; with neither, the view gets no user or place
        // before populate runs.
        if(userid != null){
        	userslist.setUser(new User() {
        		{
        			setId(userid);
        		}
        	});
        }else if(placejson != null){
        	Place place = getMopho().getGson().fromJson(placejson, Place.class);
        	userslist.setPlace(place);
        }
    }

	@Override
	protected void reload() {
		
	}

	@Override
	public void onResume(){
		super.onResume();
		userslist.populate();
	}

}
