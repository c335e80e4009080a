/*
 * Shows one user's details through UserDetailView, which is given a User carrying only the id from
 * the "userid" extra and asked to populate itself. The friends button is hidden, and reload
 * repopulates the same view.
 */
package com.selberix.mopho.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import com.selberix.mopho.models.User;
import com.selberix.mopho.views.UserDetailView;

public class UserDetailActivity extends MophoBaseActivity {
	private UserDetailView userdetail;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdetailactivity);
		userdetail = (UserDetailView)findViewById(R.id.userdetailview);
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));
		userdetail.setShowFriendsButton(false);
		final String userid = getIntent().getStringExtra("userid");
		// A double-brace anonymous User subclass whose only set field is the id; populate fills in
		// the rest.
		userdetail.setUser(new User(){{
			setId(userid);
		}});
		userdetail.populate();
		
	}
	
	
	
	@Override
	protected void reload(){
		userdetail.populate();
	}
	
	

}
