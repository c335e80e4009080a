package com.selberix.mopho.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selberix.mopho.activities.GridImageAdapter;
import com.selberix.mopho.activities.MophoBaseActivity;
import com.selberix.mopho.activities.PhotoBrowserActivity;
import com.selberix.mopho.activities.ProgressSpinnerHandler;
import com.selberix.mopho.activities.R;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.api.PhotosApiResult;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * EverybodyGridView is used to encapsulate the grid of photos shown in the Everybody tab. This class is not a fragment or anything
 * Android supported. This class simply encapsulates the functionality to populate things. Populating it requires a network call to get the most
 * recent photo stream.
 */
public class EverybodyGridView extends LinearLayout {

    private Bitmap nopic;
    private Handler ehandler;
    private GridView gridview;
    private MophoClient mophoClient;
    private PhotosApiResult photos;
    private ProgressSpinnerHandler progressHandler;

    public EverybodyGridView(Context context) {
        super(context);
        init();
    }

    public EverybodyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.everybodygrid, this);

        mophoClient = MophoBaseActivity.getMopho().getMophoClient();
        this.photos = new PhotosApiResult();

        this.gridview = (GridView) this.findViewById(R.id.everyoneimagegrid);
        this.nopic = MophoBaseActivity.getMopho().getNopic();
        // The grid starts empty until populate() is called.
        this.gridview.setAdapter(new EveryBodyGridImageAdapter(getContext(), new ArrayList<Photo>(), nopic));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent pba = new Intent(getContext(), PhotoBrowserActivity.class);
                // Only the grid position goes into the Intent. No photo data is sent with it.
                pba.putExtra("index", pos);
                getContext().startActivity(pba);
            }
        });

        // Codes: BEGIN fetches on a worker thread, LOADED shows the stream, ERRORLOADING shows the
        // error toast, CLEAR empties the grid. Each state binds a new adapter.
        ehandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // GET PHOTO STREAM ON THREAD
                    case MophoMsg.BEGIN: {

                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    // photos is set before LOADED is sent, so the handler reads the
                                    // new result. The list is also stored through setPhotoStream.
                                    photos = mophoClient.recentPhotos();
                                    MophoBaseActivity.setPhotoStream(photos.getPhotos());
                                    sendEmptyMessage(MophoMsg.LOADED);
                                } catch (MophoApiException e) {
                                    // On failure photos keeps its earlier value and the grid stays
                                    // as it was.
                                    sendEmptyMessage(MophoMsg.ERRORLOADING);
                                    e.printStackTrace();
                                }
                            }
                        };
                        t.start();

                    }
                    break;

                    // POPULATE PHOTO STREAM
                    case MophoMsg.LOADED: {
                        gridview.setAdapter(new EveryBodyGridImageAdapter(getContext(), photos.getPhotos(), nopic));
                    }
                    break;

                    // ERROR
                    case MophoMsg.ERRORLOADING: {
                        MophoBaseActivity.getMopho().getErrorToast().show();
                    }
                    break;

                    // DEPOPULATE PHOTO STREAM
                    case MophoMsg.CLEAR: {
                        // Binds a fresh empty list, so the fetched photos object itself is left
                        // unchanged.
                        gridview.setAdapter(new EveryBodyGridImageAdapter(getContext(), new ArrayList<Photo>(), nopic));
                    }
                    break;

                }
            }
        };

    }

    public void populate() {
        ehandler.sendEmptyMessage(MophoMsg.BEGIN);
    }

    // /////////////////////
    // SETTERS AND GETTERS
    // ///////////////////

    public void depopulate() {
        ehandler.sendEmptyMessage(MophoMsg.CLEAR);
    }

    public void setProgressHandler(ProgressSpinnerHandler handler) {
        this.progressHandler = handler;
    }

    public Handler getProgressHandler() {
        return this.progressHandler;
    }

    // ////////////////////
    // PRIVATE CLASSES
    // ////////////////////

    private static class EveryBodyGridImageAdapter extends GridImageAdapter {

        public EveryBodyGridImageAdapter(Context c, List<Photo> pics, Bitmap stock) {
            super(c, pics, stock);
        }
    }
}
