/*
 * Binds one place into a detail panel and loads that place's recent photos on a worker thread.
 * Callers set the place first, then call populate, which only queues BEGIN; the work runs later on
 * pdHandler's thread. BEGIN wires the buttons and text, then queues LOADPLACEDETAIL with a new
 * load count. The worker posts LOADED back with that count, and results whose count is no longer
 * current are ignored. depopulate queues CLEAR, which advances the count so a photo load still in
 * flight is discarded when it returns.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberix.mopho.activities.FriendListActivity;
import com.selberix.mopho.activities.GridImageAdapter;
import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.MophoCamActivity;
import com.selberix.mopho.activities.PhotoBrowserActivity;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.PhotosApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Address;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one place's name, address and thumbnail, plus a grid of its recent photos. All UI work
 * runs through pdHandler messages: BEGIN binds the place, LOADPLACEDETAIL starts the photo load,
 * LOADED shows the photos, CLEAR clears the grid and ERRORLOADING reports a failure.
 */
public class PlaceDetailView extends LinearLayout {

    /**
     * Read by BEGIN, by the button listeners when they are clicked and by the worker thread, so
     * replacing it after populate changes what later clicks and fetches use.
     */
    private Place selectedPlace;
    /**
     * Assigned only by a LOADED message whose count is current, and read by the grid's item click
     * listener.
     */
    private PhotosApiResult placePhotos;
    /** Counts photo loads; BEGIN and CLEAR start a new count, so an older load's result is dropped. */
    private int photoLoad;

    private GridView placeGrid;
    private TextView placeName;
    private TextView placeAddress;
    private Button mapbutton;
    private Button peoplebutton;
    private Button postbutton;
    private ImageView placeImage;

    private MophoClient mophoClient;
    private Bitmap nopic;


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this view; worker threads send their results back through it so grid and text changes happen
     * on that thread.
     */
    private Handler pdHandler;

    public PlaceDetailView(Context context) {
        super(context);
        init();
    }

    public PlaceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view and looks up its children, then takes the shared client
     * and default bitmap from the app object; the handler is created here, so populate and
     * depopulate need init to have run.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.placedetail,this);

        placeName = (TextView)findViewById(R.id.placedetailname);
        placeAddress = (TextView)findViewById(R.id.placedetailaddress);
        placeGrid = (GridView)findViewById(R.id.placepicgridview);

        postbutton = (Button)findViewById(R.id.checkinbutton);
        mapbutton = (Button)findViewById(R.id.mapbutton);
        placeImage = (ImageView)findViewById(R.id.placeimage);
        peoplebutton = (Button)findViewById(R.id.peoplebutton);

        // Used as the default image for the place thumbnail and for every grid adapter created
        // below.
        nopic = MophoBaseActivity.getMopho().getNoplace();
        mophoClient = MophoBaseActivity.getMopho().getMophoClient();

        pdHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch(msg.what){

                    case MophoMsg.BEGIN:
                        postbutton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(getContext(), MophoCamActivity.class);
                                i.putExtra("placejson", Place.toJson(selectedPlace));
                                getContext().startActivity(i);
                            }
                        });
                        // Clearing first matters when BEGIN runs again for another place: after a
                        // place with 3 people the listener is set, and for a following place with
                        // 0 it is removed, so the button shows " 0 people here" and opens nothing.
                        peoplebutton.setOnClickListener(null);
                        if (selectedPlace.getNumPeopleHere() > 0){
                            peoplebutton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent i = new Intent(getContext(), FriendListActivity.class);
                                    i.putExtra("placejson", Place.toJson(selectedPlace));
                                    getContext().startActivity(i);
                                }
                            });
                        }

                        // For lat 1.5 and lng -2.25 the URI is "geo:1.5,-2.25"; a
                        // RuntimeException, such as no activity able to handle the intent, is
                        // logged instead of ending the app.
                        mapbutton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    String geouri = "geo:" + selectedPlace.getLat() + "," + selectedPlace.getLng();
                                    Uri uri = Uri.parse(geouri);
                                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (RuntimeException re){
                                    Log.e("placedetailview", re.getMessage());
                                }
                            }
                        });

                        placeGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int pos, long l) {
                                Intent pba = new Intent(getContext(), PhotoBrowserActivity.class);
                                pba.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The photo list is handed over statically before the browser
                                // starts, so the "index" extra refers to this place's photos. Grid
                                // items exist only after LOADED, so placePhotos is set by the
                                // time one is clicked.
                                MophoBaseActivity.setPhotoStream(placePhotos.getPhotos());
                                pba.putExtra("index", pos);
                                getContext().startActivity(pba);
                            }
                        });

                        placeName.setText(selectedPlace.getName());
                        peoplebutton.setText(" " + selectedPlace.getNumPeopleHere() + " people here");

                        // The thumbnail is fetched lazily, with nopic passed as the default
                        // bitmap.
                        URLImageLoader.getBitmapLazy(selectedPlace.getThumbnailUrl(), nopic, placeImage);

                        // The venue's address takes precedence over the place's own; setText runs
                        // only when one of them is non-null.
                        Address a;
                        if(selectedPlace.getVenue()!=null){
                            a = selectedPlace.getVenue().getAddress();
                        } else {
                            a = selectedPlace.getAddress();
                        }
                        if(a!=null){
                            placeAddress.setText(a.toString());
                        }

                        // The photo fetch is queued as a separate message so the name, address and
                        // buttons are drawn first. It carries this populate's load count.
                        this.sendMessage(obtainMessage(MophoMsg.LOADPLACEDETAIL, ++photoLoad, 0));
                        break;

                    case MophoMsg.LOADPLACEDETAIL:
                        // The grid is emptied before the fetch starts, so the previous place's
                        // photos are not shown while this one loads.
                        placeGrid.setAdapter(new PlaceDetailGridImageAdapter(getContext(), new ArrayList<Photo>(),nopic));

                        // The network call runs off the UI thread. The result is passed back
                        // with this load's count in LOADED, or ERRORLOADING on an API error.
                        final int load = msg.arg1;
                        // The thread captures the count from this message, so its reply names the
                        // load it belongs to even if photoLoad moves on. ERRORLOADING carries no
                        // count, so it is handled whichever load sent it.
                        new Thread(){
                            public void run(){
                                try{
                                    sendMessage(obtainMessage(MophoMsg.LOADED, load, 0, mophoClient.recentPhotos(selectedPlace)));
                                }catch (MophoApiException e) {
                                    sendEmptyMessage(MophoMsg.ERRORLOADING);
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;

                    case MophoMsg.LOADED:
                        // Example: populate for place A sends count 1, depopulate moves photoLoad
                        // to 2, populate for place B sends 3; A's LOADED arrives with 1, which is
                        // not 3, so it is ignored.
                        if (msg.arg1 != photoLoad)
                            break;
                        placePhotos = (PhotosApiResult) msg.obj;

                        // The fade-in is attached with a 500 ms duration before the new adapter is
                        // set, so the photos appear with it.
                        placeGrid.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                        placeGrid.getAnimation().setDuration(500);
                        placeGrid.setAdapter(new PlaceDetailGridImageAdapter(getContext(), placePhotos.getPhotos(),nopic));
                        break;

                    case MophoMsg.CLEAR: // deSelectedPlace
                        // Advancing the count makes any pending LOADED stale; selectedPlace itself
                        // is left unchanged.
                        photoLoad++;
                        placeGrid.setAdapter(new PlaceDetailGridImageAdapter(getContext(),new ArrayList<Photo>(),nopic));

                        break;

                    case MophoMsg.ERRORLOADING:
                        // The error toast comes from the app object, and the grid is reset to an
                        // empty adapter.
                        MophoBaseActivity.getMopho().getErrorToast().show();
                        placeGrid.setAdapter(new PlaceDetailGridImageAdapter(getContext(),new ArrayList<Photo>(),nopic));
                        break;

                }
            }
        };
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    /**
     * Must be called before populate, because BEGIN dereferences selectedPlace.
     */
    public void setSelectedPlace(Place selectedPlace) {
        this.selectedPlace = selectedPlace;
    }

    /**
     * Returns at once; name, address and buttons are set only when BEGIN is handled.
     */
    public void populate() {
        pdHandler.sendEmptyMessage(MophoMsg.BEGIN);
    }

    public void depopulate() {
        pdHandler.sendEmptyMessage(MophoMsg.CLEAR);
    }

    /**
     * Adds nothing to GridImageAdapter; the constructor passes the photo list and default bitmap
     * through.
     */
    private static class PlaceDetailGridImageAdapter extends GridImageAdapter {
        public PlaceDetailGridImageAdapter(Context context, List<Photo> pics, Bitmap stock) {
            super(context, pics, stock);
        }
    }

}
