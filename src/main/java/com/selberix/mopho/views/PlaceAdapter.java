/*
 * Builds list rows for places, each showing a thumbnail, the place name and its street. Rows are
 * reused from convertView when one is given. Any failure while filling a row is caught and
 * printed, and it leaves that row disabled instead of breaking the list.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Address;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.Venue;

import java.util.ArrayList;

public class PlaceAdapter extends ArrayAdapter<Place> {
    private ArrayList<Place> items;
    private Bitmap nopic;

    /**
     * Fetched once in the constructor and reused for every inflated row.
     */
    LayoutInflater vi;

    public PlaceAdapter(Context context, int textViewResourceId, ArrayList<Place> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        // Holds the placeholder image from getNoplace, shown until a thumbnail loads.
        this.nopic = MophoBaseActivity.getMopho().getNoplace();
        this.vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = vi.inflate(R.layout.placerow, null);
        }

        try {
            Place place = items.get(position);
            ImageView iv = (ImageView) v.findViewById(R.id.placerowicon);
            TextView tt = (TextView) v.findViewById(R.id.toptext);
            TextView bt = (TextView) v.findViewById(R.id.bottomtext);
            ImageView chevy = (ImageView) v.findViewById(R.id.chevy);

            // set some defaults, even on null.
            iv.setImageBitmap(this.nopic);
            // Re-enabled because a recycled row may have been disabled by an earlier failure in
            // the catch below.
            v.setEnabled(true);
            chevy.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);

            String thumburl = place.getThumbnailUrl();
            if (thumburl != null && thumburl.startsWith("http://")) {
                URLImageLoader.getBitmapLazy(thumburl, this.nopic, iv);
            }

            // Place.getName already turns a missing name into "unknown".
            if (tt != null && place != null && place.getName() != null) {
                tt.setText(place.getName());
            } else {
                Log.e("XXX:getView", "-- tt place");

            }

            Address a = place.getAddress();
            if (a == null) {
                Venue venue = place.getVenue();
                if (venue != null) {
                    a = place.getVenue().getAddress();
                }
            }

            if (bt != null && a != null && a.getStreet() != null) {
                bt.setText(a.getStreet());
            } else {
                Log.e("XXX:getView", "-- bt place");
                // Cleared so a recycled row does not keep an earlier place's street.
                bt.setText("");

            }
        } catch (Throwable t) {
            t.printStackTrace();
            v.setEnabled(false);
        }
        // Returned even after a failure, so the list always receives a view for this position.
        return v;
    }
}
