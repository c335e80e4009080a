/*
 * Shows one place, decoded with Gson from the JSON in the "placejson" extra and handed to the
 * place detail view. The view is populated on each resume and on reload, and depopulated on pause.
 * A "startup" extra changes what the back key does.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selberix.mopho.models.Place;
import com.selberix.mopho.views.PlaceDetailView;
import com.google.gson.Gson;

public class PlaceDetailActivity extends MophoBaseActivity {

	private PlaceDetailView placedetail;
	private Gson gson;
	private boolean startup;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean back=false;
			// When started with startup true, back opens the tabbed home activity with clear-top
			// and finishes this one, consuming the key; otherwise back works as usual.
			if(startup) {
				startActivity(new Intent(this,TabbedHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				back=true;
				finish();
		    }
			if(back)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placedetailactivity);
		
		placedetail = (PlaceDetailView) findViewById(R.id.placedetailview);
		gson = getMopho().getGson();
		setNetworkProgressHandler(new ProgressSpinnerHandler(this));
		
		// The extra defaults to false when it is absent.
		startup=getIntent().getBooleanExtra("startup", false);
		
		String placejson=getIntent().getStringExtra("placejson");
		Place p = gson.fromJson(placejson, Place.class);
		placedetail.setSelectedPlace(p);
	}
	
	/** Repopulates the place detail view. */
	@Override
	protected void reload() {
		placedetail.populate();
	}
	

	
	@Override 
	protected void onPause() {
		super.onPause();
		// Paired with populate() in onResume.
		placedetail.depopulate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		placedetail.populate();
	}
}
