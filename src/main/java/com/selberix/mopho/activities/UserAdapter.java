/*
 * Binds a list of users to rows showing an avatar, the name, and the age and place of the user's
 * first check-in. Row views are recycled, and every text and image is reset on each bind. A place
 * named "unknown" is shown with placeOverride instead, when one is set.
 */
package com.selberix.mopho.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.User;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {
	private List<User> items;
	private Bitmap nopic;
	private String placeOverride;
	public UserAdapter(Context context, int textViewResourceId, List<User> users) {
		super(context, textViewResourceId, users);
		this.items = users;
		nopic = MophoBaseActivity.getMopho().getNopic();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when the list has no recycled view to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.usersrow, null);
		}
		User user = items.get(position);


		List<Photo> checkins = user.getCheckins();




		ImageView iv = (ImageView)v.findViewById(R.id.friendrowicon);

		TextView tt = (TextView)v.findViewById(R.id.friendrowtoptext);

		TextView mt = (TextView) v.findViewById(R.id.friendrowmidtext);
		TextView bt = (TextView) v.findViewById(R.id.friendrowbottomtext);
		if (iv!=null){
			String thumburl = user.getPicUrl();
			if (thumburl!=null && thumburl.startsWith("http://")){
				URLImageLoader.getBitmapLazy(thumburl, nopic, iv);
			}
			else {
				//TODO: probably don't run this if its the same
				iv.setImageBitmap(nopic);
			}
		}
		if (tt != null) {
			tt.setText(user.getName());

		}
		// Only the first check-in in the list is shown.
		if (checkins!=null && checkins.size()>0){
			//includes a separate line in the list for time since photo.

			if (mt != null) {
				if (checkins.get(0)!=null)
					mt.setText(checkins.get(0).getAgoString());
			}
			if (bt != null) {
				if (checkins.get(0)!=null){
					
					String placestr = checkins.get(0).getPlace().getName();
					// For example, with place "unknown" and override "Home" the row reads "to
					// Home"; without an override it reads "to unknown".
					if (placestr.equals("unknown") && placeOverride!=null)
						placestr= placeOverride;
					bt.setText("to " + placestr);
				}
			}


		} else {
			// Resetting both lines keeps a recycled row from showing a previous user's activity.
			mt.setText("no activity.");
			bt.setText("");
		}


		return v;
	}
	public String getPlaceOverride() {
		return placeOverride;
	}
	public void setPlaceOverride(String placeOverride) {
		this.placeOverride = placeOverride;
	}
}
