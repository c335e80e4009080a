package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selberix.mopho.models.Place;
import com.selberix.mopho.views.PlacesListView;

public class PlacesActivity extends MophoBaseActivity {

	private PlacesListView placeList;
	private Handler pHandler;

	
	@Override
    public void onBackPressed() {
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
	    // Receives callbacks from the list. 17 opens the selected place. 28 carries a ready
	    // check-in Intent in msg.obj, started with request code 7.
	    pHandler = new Handler() {
	    	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 17:{//startPlaceDetail
					Intent pd = new Intent(PlacesActivity.this, PlaceDetailActivity.class);
					pd.putExtra("placejson", Place.toJson(placeList.getSelectedPlace()));
					startActivity(pd);
				}break;
				case 28:{//checkin
					Intent i=(Intent)msg.obj;
					startActivityForResult(i,7);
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
		// A fresh spinner handler is installed on every resume.
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));
		placeList.populate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful check-in (request 7) returns placejson; that place's detail screen
		// opens next.
		if(requestCode==7&&resultCode==RESULT_OK) {
			String placejson=data.getStringExtra("placejson");
			Intent pd=new Intent(this,PlaceDetailActivity.class);
			pd.putExtra("placejson", placejson);
			startActivity(pd);
		}
	}
	
	

	@Override
	protected void reload() {
		fixLocation();
		placeList.populate();
	}
}
