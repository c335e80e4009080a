/*
 * Shows one user's history through UserHistoryView, selected by the "userid" extra, with a
 * progress spinner during network work. A button on the same screen opens the camera activity.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selberix.mopho.models.User;
import com.selberix.mopho.views.UserHistoryView;

public class UserHistoryActivity extends MophoBaseActivity {
	private UserHistoryView userHistory;
	private Button postbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userhistory);
		
		
		final String userid = getIntent().getStringExtra("userid");
		
		postbutton = (Button) findViewById(R.id.checkinbutton);
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));
		
		postbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the launch from startup, no "startup" extra is passed to the camera
				// activity here.
				Intent i = new Intent(UserHistoryActivity.this,MophoCamActivity.class);
				startActivity(i);
				
			}
		});
		userHistory = (UserHistoryView)findViewById(R.id.userhistoryview);
		// A double-brace anonymous User subclass carrying only the id from the intent.
		userHistory.setSelectedUser(new User(){{
			setId(userid);
		}});
		
	}

	@Override
	protected void reload() {
		// setSelectedUser in onCreate loads the history first; reload loads it again.
		userHistory.populate();
		
	}

}
