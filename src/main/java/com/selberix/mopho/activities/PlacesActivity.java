/*
 * Lists places and reacts to them. The list reports taps through pHandler: PLACECLICKED opens the
 * selected place's detail, and PLACEADDCLICKED starts the add-place Intent the list supplies. A
 * successful add returns through onActivityResult and opens the new place's detail. Back first
 * leaves search mode before leaving the activity.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.views.PlacesListView;

public class PlacesActivity extends MophoBaseActivity {

	private PlacesListView placeList;
	private Handler pHandler;

	
	@Override
    public void onBackPressed() {
		// In search mode, back clears the search, brings back the post button and repopulates the
		// full list instead of closing the activity.
		if(placeList.isSearchModeEnabled()) {
			placeList.clearSearch();
			placeList.showPostButton();
			placeList.populate();
		}else {
			super.onBackPressed();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.placestab);
	    placeList = (PlacesListView)findViewById(R.id.placeslistview);
	    placeList.setShowPostButton(true);
	    fixLocation();
	    // Receives callbacks from the list. PLACECLICKED opens the selected place. PLACEADDCLICKED
	    // carries a ready add-place Intent in msg.obj, started with request code ACTIVITY_ADDPLACE.
	    pHandler = new Handler() {
	    	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case MophoMsg.PLACECLICKED:{//startPlaceDetail
					Intent pd = new Intent(PlacesActivity.this, PlaceDetailActivity.class);
					pd.putExtra("placejson", Place.toJson(placeList.getSelectedPlace()));
					startActivity(pd);
				}break;
				case MophoMsg.PLACEADDCLICKED:{//checkin
					Intent i=(Intent)msg.obj;
					startActivityForResult(i,MophoMsg.ACTIVITY_ADDPLACE);
				}break;
				}
			}
	    	
	    };
	    //handles place selection and check-in callbacks from the list
	    placeList.setCallBackHandler(pHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new spinner handler is attached on every resume, before the list is repopulated.
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));
		placeList.populate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the add-place request is handled; its "placejson" extra is
		// passed unchanged to PlaceDetailActivity.
		if(requestCode==MophoMsg.ACTIVITY_ADDPLACE&&resultCode==RESULT_OK) {
			String placejson=data.getStringExtra("placejson");
			Intent pd=new Intent(this,PlaceDetailActivity.class);
			pd.putExtra("placejson", placejson);
			startActivity(pd);
		}
	}
	
	

	@Override
	protected void reload() {
		// Calls fixLocation before populate, the same order as onCreate.
		fixLocation();
		placeList.populate();
	}
}
