/*
 * Shows a user's past places as a list, one row per PastPlace, drawn from the place of its most
 * recent checkin. Both setSelectedUser and populate post BEGIN to hHandler. BEGIN starts a worker
 * thread that calls recentPlaces, stores the result in par and posts LOADED or ERROR back. Views
 * are touched only on the handler's thread. The places field is shared by the LOADED case, which
 * replaces it, and by the item click listener, which maps a tapped position to a place.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.PlaceDetailActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.api.HistoryApiResult;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.PastPlace;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Address;
import com.selberix.mopho.models.Checkin;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places a user has visited. BEGIN fetches them, LOADED fills the list and ERROR shows the
 * error toast.
 */
public class UserHistoryView extends LinearLayout {
	private ListView listView;
	private MophoClient mophoClient;
	private Handler hHandler;
	private HistoryApiResult par;
	/**
	 * Starts empty; LOADED replaces it with the fetched list, which is the same list object handed
	 * to the adapter.
	 */
	private List<PastPlace> places;
	/**
	 * Null until setSelectedUser; it is passed as-is to recentPlaces.
	 */
	private User selectedUser;

	public UserHistoryView(Context c){
		super(c);
		init();
	}
	public UserHistoryView(Context c, AttributeSet attrs){
		super(c, attrs);
		init();
	}

	private void init(){
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.historylist, this);
		listView = (ListView) findViewById(R.id.list);
		mophoClient = MophoBaseActivity.getMopho().getMophoClient();
		places = new ArrayList<PastPlace>();
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
							long arg3) {
						// The tapped position indexes places, the list the current adapter was
						// built from, and that entry's most recent place is sent as JSON under
						// "placejson".
						String placejson = Place.toJson(places.get(pos).getMost_recent().getPlace());
						Intent i = new Intent(getContext(), PlaceDetailActivity.class);
						i.putExtra("placejson", placejson);
						getContext().startActivity(i);
					}	
		});
		
		hHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					//populate the adaptor
					case MophoMsg.BEGIN:
						Thread populate = new Thread(){
							@Override
							public void run() {
								try {
									// par is written before LOADED is posted, so the handler reads
									// the finished result.
									par = mophoClient.recentPlaces(selectedUser);
									sendEmptyMessage(MophoMsg.LOADED);
								} catch (MophoApiException e) {
									e.printStackTrace();
									sendEmptyMessage(MophoMsg.ERROR);
								}
							};
						};
						populate.start();
						break;
					//error
					case MophoMsg.ERROR:
						MophoBaseActivity.getMopho().getErrorToast().show();
						break;
					//fill
					case MophoMsg.LOADED:
						// The list field and the new adapter now share one list, keeping click
						// positions and rows in step.
						places = par.getPlaces();
						listView.setAdapter(new HistoryAdaptor(getContext(), R.layout.userhistoryrow, places));
						break;
				}
			}
		};
	}
	
	/**
	 * Keeps its own reference to the list it was built with, for looking up each row.
	 */
	private class HistoryAdaptor extends ArrayAdapter<PastPlace>{
		private List<PastPlace> places;
		public HistoryAdaptor(Context context, int textViewResourceId,
				List<PastPlace> places) {
			super(context, textViewResourceId, places);
			this.places = places;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			// Recycled rows are reused; a new row is inflated with a null parent only when none is
			// offered.
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.userhistoryrow, null);
			}
			
			Checkin checkin = places.get(position).getMost_recent();
			
			Place place = checkin.getPlace();
			ImageView iv = (ImageView) v.findViewById(R.id.placerowicon);
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			TextView bt = (TextView) v.findViewById(R.id.bottomtext);
			ImageView chevy = (ImageView) v.findViewById(R.id.chevy);
			
			//clear the image, turn on the chevron, and turn on the image
			iv.setImageBitmap(null);
			chevy.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
			
			//load the image
			String thumburl = place.getThumbnailUrl();
			if(thumburl!=null && thumburl.startsWith("http://"))
				URLImageLoader.getBitmapLazy(thumburl, null, iv);
			
			//set the place name
			if(tt !=null && place != null && place.getName() != null)
				tt.setText(place.getName());
			else
				Log.e("XXX:getView", "-- tt place");
			
			//set the street
			Address a = place.getAddress();
			// When the place has no address, the venue's address is used instead.
			if(a==null)
				a = place.getVenue().getAddress();
			if(bt != null && a != null && a.getStreet()!=null)
				bt.setText(a.getStreet());
			else{
				Log.e("XXX:getView", "-- bt place");
				// Blanking the text stops a recycled row from keeping the previous row's street.
				bt.setText("");
			}
			
			return v;
		}
	}

	public User getSelectedUser() {
		return selectedUser;
	}

	public void populate() {
		hHandler.sendEmptyMessage(MophoMsg.BEGIN);
	}
	
	/**
	 * This also starts a fetch, so calling populate afterwards starts a second one.
	 */
	public void setSelectedUser(User selectedUser) {
		this.selectedUser = selectedUser;
		hHandler.sendEmptyMessage(MophoMsg.BEGIN);
	}
}
