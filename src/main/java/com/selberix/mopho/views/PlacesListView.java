/*
 * Finds places near the device and lists them, filtered by the text in the search box. populate,
 * setSearchText and the keyboard action on the search box each queue STARTLOADING. That step
 * refreshes the last-place header from preferences, chooses between search box and post button,
 * and starts a worker thread. The worker resolves a location, queries nearby places and stores the
 * result in nar before sending FINISHEDLOADING, which copies the items into places and rebuilds
 * the list adapter. Row clicks and the add button reach the host only through callBackHandler,
 * which the host must set before either is used.
 */
package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.activities.AddPlaceActivity;
import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.MophoCamActivity;
import com.selberix.mopho.activities.PlaceDetailActivity;
import com.selberix.mopho.activities.ProgressSpinnerHandler;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.NearbyApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists places near the device, with a search box and a header for the last place checked into.
 * Selections (PLACECLICKED) and new-place intents (PLACEADDCLICKED) go to callBackHandler.
 * STARTLOADING, FINISHEDLOADING and ERRORLOADING are internal: search, results and failure.
 */
public class PlacesListView extends LinearLayout {

    /**
     * Written by the loading thread and read on the handler's thread when FINISHEDLOADING arrives.
     */
    private NearbyApiResult nar;
    /**
     * Reloaded from preferences on every STARTLOADING; used by the header's click listener and as
     * a location fallback in getLocation.
     */
    private Place lastplace;
    /**
     * The one list behind the adapter; row clicks index into it by position, and FINISHEDLOADING
     * clears and refills it in place rather than replacing it.
     */
    private ArrayList<Place> places;

    private ListView listView;
    private EditText searchEdit;
    private Button postButton;
    private ImageButton searchButton;
    private ImageButton addButton;

    private View youratnow;
    private ImageView atnowthumb;
    private TextView atnowplace;
    private TextView atnowaddress;

    private Handler placeListHandler;
    /**
     * Set by the host; PLACECLICKED and PLACEADDCLICKED call methods on it, so it has to be set
     * before a row or the add button is clicked.
     */
    private Handler callBackHandler;
    private Place selectedPlace;
    private MophoClient mophoClient;
    private ProgressSpinnerHandler spinHandler;

    /**
     * When true, STARTLOADING shows the post button unless the search box is already visible; when
     * false, the new-place intent carries checkin=true.
     */
    private boolean showpostbutton;

    public PlacesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlacesListView(Context context) {
        super(context);
        init();
    }

    void init() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.placeslist, this);
        listView = (ListView)findViewById(R.id.list);
        searchEdit = (EditText)findViewById(R.id.android_searchplace);
        postButton = (Button)findViewById(R.id.checkinbutton);
        addButton =  (ImageButton)findViewById(R.id.addplacebutton);
        searchButton = (ImageButton)findViewById(R.id.searchbutton);

        youratnow = findViewById(R.id.youratnow);
        atnowthumb = (ImageView)findViewById(R.id.atnowthumb);
        atnowplace = (TextView)findViewById(R.id.atnowplace);
        atnowaddress = (TextView)findViewById(R.id.atnowaddress);

        mophoClient = MophoBaseActivity.getMopho().getMophoClient();
        places = new ArrayList<Place>();


        // The place is stored before the message is queued, and PLACECLICKED passes it to the host
        // as the message object.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedPlace = places.get(pos);
                placeListHandler.sendEmptyMessage(MophoMsg.PLACECLICKED);
            }
        });

        // Any editor action, such as the keyboard's done key, reloads with the current text;
        // returning true consumes the event, and the keyboard is then hidden.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                placeListHandler.sendEmptyMessage(MophoMsg.STARTLOADING);
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                return true;
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                placeListHandler.sendEmptyMessage(MophoMsg.PLACEADDCLICKED);
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When the box is hidden, showSearchButton queues a runnable that reveals it; the
                // pressed and selected states are set either way.
                if (!isSearchModeEnabled()) {
                    showSearchButton();
                } else {
                    searchEdit.getVisibility();
                }
                searchEdit.setPressed(true);
                searchEdit.setSelected(true);
                // Posted after showSearchButton's task, so the box is visible when it takes focus.
                placeListHandler.post(new Runnable() {
                    public void run() {
                        searchEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEdit, 0);
                    }
                });
            }
        });

        postButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MophoCamActivity.class);
                getContext().startActivity(i);
            }
        });

        // One listener is shared by every part of the header; it reads lastplace at click time, so
        // it opens whatever place the latest STARTLOADING loaded.
        OnClickListener ocl = new OnClickListener(){
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PlaceDetailActivity.class);
                i.putExtra("placejson", Place.toJson(lastplace));
                getContext().startActivity(i);
           }
        };

        atnowaddress.setOnClickListener(ocl);
        atnowthumb.setOnClickListener(ocl);
        atnowplace.setOnClickListener(ocl);
        youratnow.setOnClickListener(ocl);
        postButton.setText("Post Photo");

        // Created with the no-argument constructor, so messages are handled on the looper of the
        // thread that constructs this view.
        placeListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MophoMsg.PLACECLICKED: // selectedPlace
                        Message m = callBackHandler.obtainMessage(MophoMsg.PLACECLICKED, selectedPlace);
                        callBackHandler.sendMessage(m);
                        break;

                    case MophoMsg.PLACEADDCLICKED: // createNewPlace
                        // The intent is not started here; it is handed to the host as the message
                        // object. lat and lng come from two separate getLocation calls, and the
                        // current search text is passed as the proposed name.
                        Intent i = new Intent(getContext(), AddPlaceActivity.class);
                        i.putExtra("lat", String.valueOf(getLocation().getLatitude()));
                        i.putExtra("lng", String.valueOf(getLocation().getLongitude()));
                        i.putExtra("name", searchEdit.getText().toString());

                        if (!showpostbutton) {
                            i.putExtra("checkin", true);
                        }
                        Message am = callBackHandler.obtainMessage(MophoMsg.PLACEADDCLICKED, i);
                        callBackHandler.sendMessage(am);
                        break;

                    case MophoMsg.STARTLOADING: // populate
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        lastplace = MophoBaseActivity.getLastPlace(prefs);
                        // With showpostbutton true and the box hidden, the post button is shown;
                        // in every other case the box is shown. Once the box is visible, later
                        // loads keep it visible, because isSearchModeEnabled is then true.
                        if (showpostbutton && !isSearchModeEnabled()) {
                            searchEdit.setVisibility(GONE);
                            postButton.setVisibility(VISIBLE);
                        } else {
                            searchEdit.setVisibility(VISIBLE);
                            postButton.setVisibility(GONE);
                        }
                        if (lastplace != null) {
                            youratnow.setVisibility(VISIBLE);
                            // The header thumbnail is loaded lazily with no default bitmap.
                            URLImageLoader.getBitmapLazy(lastplace.getThumbnailUrl(), null, atnowthumb);
                            atnowplace.setText(lastplace.getName());
                            atnowaddress.setText(lastplace.getAddress().toString());
                        } else {
                            youratnow.setVisibility(GONE);
                        }

                        // The location lookup and the nearby query run off the UI thread. The
                        // result returns via the nar field and FINISHEDLOADING.
                        new Thread() {
                            public void run() {
                                try {

                                    // The Place only holds the coordinates; they pass through
                                    // float before nearbyPlaces receives them.
                                    Place p = new Place();

                                    Location loc = getLocation();
                                    p.setLat((float) loc.getLatitude());
                                    p.setLng((float) loc.getLongitude());

                                    // The search text is read when the thread runs, not when
                                    // STARTLOADING was queued.
                                    String q = searchEdit.getText().toString();
                                    nar = mophoClient.nearbyPlaces(p.getLat(), p.getLng(), q);
                                    placeListHandler.sendEmptyMessage(MophoMsg.FINISHEDLOADING);
                                } catch (MophoApiException e) {
                                    e.printStackTrace();
                                    placeListHandler.sendEmptyMessage(MophoMsg.ERRORLOADING);
                                }catch (Throwable t){
                                    t.printStackTrace();
                                    placeListHandler.sendEmptyMessage(MophoMsg.ERRORLOADING);
                                }
                            }

                        }.start();
                        break;

                    case MophoMsg.FINISHEDLOADING:
                        // The list is refilled in place and a new adapter is set, so positions
                        // from row clicks match the items now shown.
                        places.clear();
                        places.addAll(nar.getItems());
                        listView.setAdapter(new PlaceAdapter(getContext(), R.layout.placerow, places));
                        break;

                    case MophoMsg.ERRORLOADING:
                        MophoBaseActivity.getMopho().getErrorToast().show();
                        // The adapter is rebuilt over the unchanged list, so the previous results
                        // stay visible after the error toast.
                        listView.setAdapter(new PlaceAdapter(getContext(), R.layout.placerow, places));

                        break;
                }
            }
        };
    }


    public void populate(){
        placeListHandler.sendEmptyMessage(MophoMsg.STARTLOADING);
    }

    /**
     * Walks the enabled providers from last to first and takes the first non-null last known fix;
     * for providers [a, b, c] it checks c, then b, then a. If every fix is null, it uses
     * lastplace's coordinates, or the fixed pair below when there is no last place, so it never
     * returns null.
     */
    private Location getLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location loc = null;

        for (int i=providers.size()-1; i>=0; i--) {
            loc = lm.getLastKnownLocation(providers.get(i));
            if (loc != null) break;
        }

        if(loc == null){
            Log.d("mophogps", "no location found.. faking.");
            if(lastplace!=null){
                loc = new Location("lastplacegps");
                loc.setLatitude(lastplace.getLat());
                loc.setLongitude(lastplace.getLng());
            }else {
                loc = new Location("fakegps");
                loc.setLatitude( 37.77187793516318);
                loc.setLongitude(-122.438667134566);
            }
        }
        return loc;
    }


    public Handler getCallBackHandler() {
        return callBackHandler;
    }

    public void setCallBackHandler(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    /**
     * The text is set before STARTLOADING is queued, so the worker thread that STARTLOADING starts
     * reads the new text.
     */
    public void setSearchText(String text){
        searchEdit.setText(text);
        placeListHandler.sendEmptyMessage(MophoMsg.STARTLOADING);

    }

    public void setShowPostButton(boolean showpostbutton) {
        this.showpostbutton = showpostbutton;
    }

    public ProgressSpinnerHandler getProgressSpinHandler() {
        return spinHandler;
    }

    public void setProgressSpinHandler(ProgressSpinnerHandler spinHandler) {
        this.spinHandler = spinHandler;
    }

    /**
     * Depends on current visibility, so it still returns false after showSearchButton is called
     * until its queued runnable has run.
     */
    public boolean isSearchModeEnabled(){
        return searchEdit.getVisibility() == VISIBLE;
    }

    /**
     * Posted to the handler, so the switch runs after messages already queued; the box slides out
     * and the button slides in.
     */
    public void showPostButton(){
        placeListHandler.post(new Runnable() {
            public void run() {
                searchEdit.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                searchEdit.setVisibility(GONE);
                postButton.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                postButton.setVisibility(VISIBLE);
            }
        });

    }

    /**
     * The reverse of showPostButton: the box slides in and the button slides out, also on the
     * handler's thread.
     */
    public void showSearchButton(){
        placeListHandler.post(new Runnable() {
            public void run() {
                searchEdit.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                searchEdit.setVisibility(VISIBLE);
                postButton.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                postButton.setVisibility(GONE);
            }
        });

    }

    /**
     * Clears the box on the handler's thread; it does not start a new load.
     */
    public void clearSearch(){
        placeListHandler.post(new Runnable(){
            public void run() {
                searchEdit.setText(null);
            }
        });
    }

}
