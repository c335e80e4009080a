/*
 * Shows the signed-in Facebook user's details, with the friends button enabled. On each resume it
 * installs the progress handler and sends BEGIN; the handler then sets a User carrying only the
 * session's uid and populates the view, or does nothing when there is no session. reload
 * repopulates whichever user was set last.
 */
package com.selberix.mopho.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.User;
import com.selberix.mopho.views.UserDetailView;
import com.codecarpet.fbconnect.FBSession;

public class MeActivity extends MophoBaseActivity {
	
	private UserDetailView userDetail;
	private Handler meHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metab);
        
        userDetail = (UserDetailView) findViewById(R.id.userdetailview);
        userDetail.setShowFriendsButton(true);
        
        meHandler = new Handler(){
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch(msg.what){
        			case MophoMsg.BEGIN:
        				if(FBSession.getSession() != null){
        					userDetail.setUser(new User(){
        						{
        							// The numeric uid becomes the string id that User takes.
        							setId(String.valueOf(FBSession.getSession().getUid()));
        						}
        					});
        					userDetail.populate();
        				}
        				break;
        		}
        	}
        };
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	setNetworkProgressHandler(new ProgressSpinnerHandler(MeActivity.this));
    	meHandler.sendEmptyMessage(MophoMsg.BEGIN);
    }

	@Override
	protected void reload() {
		userDetail.populate();
	}
	
}
