/*
 * Shows a flipper holding two views: an activity stream of notifications (child 0) and an
 * everybody grid (child 1). A tab image switches between the two views, and a button opens the
 * camera screen. Each resume sends STARTLOADING to a handler that picks the view and populates
 * only that one, while each pause depopulates both. Taps in the stream come back as messages that
 * open either the photo browser or the comments screen.
 */
package com.selberix.mopho.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.MophoNotification;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.views.ActivitiesListView;
import com.selberix.mopho.views.EverybodyGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesActivity extends MophoBaseActivity {
  /**
   * These are child indexes inside the flipper, so they must follow the order of the views in the
   * activitiesstab layout.
   */
  private static final int ACTIVITY_STREAM_VIEW = 0;
  private static final int EVERYBODY_GRID_VIEW = 1;
  protected Gson gson;
  private ViewFlipper viewFlipper;
  private Button postbutton;
  private ImageView minitab;
  private EverybodyGridView egrid;
  private ActivitiesListView activitiesList;
  private Handler activitiesHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activitiesstab);
    viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
    egrid = (EverybodyGridView) findViewById(R.id.egrid);
    activitiesList = (ActivitiesListView) findViewById(R.id.activitieslist);
    postbutton = (Button) findViewById(R.id.checkinbutton);
    minitab = (ImageView) findViewById(R.id.minitab);
    gson = getMopho().getGson();
    postbutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(ActivitiesActivity.this, MophoCamActivity.class));
      }
    });

    minitab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips to the other child and populates only the newly shown view, switching the tab
        // drawable so it names the visible one.
        if (viewFlipper.getDisplayedChild() == ActivitiesActivity.EVERYBODY_GRID_VIEW) {
          minitab.setImageDrawable(getResources().getDrawable(
              R.drawable.friendsselected));
          viewFlipper.setDisplayedChild(ActivitiesActivity.ACTIVITY_STREAM_VIEW);
          activitiesList.populate();
        } else {
          viewFlipper.setDisplayedChild(ActivitiesActivity.EVERYBODY_GRID_VIEW);
          egrid.populate();
          minitab.setImageDrawable(getResources().getDrawable(
              R.drawable.everybodyselected));
        }
      }
    });

    // ACTIVITYCLICKED means a notification in the list was tapped. A photo opens the browser and a
    // comment opens the comments screen; any other kind is ignored.
    activitiesList.setClickCallBackHandler(new Handler() {
      @Override
      public void handleMessage(Message message) {
        MophoNotification n = (MophoNotification) message.obj;
        // notification clicked in the activity list
        if(message.what == MophoMsg.ACTIVITYCLICKED){
          if(n.isPhoto()){
            // Every notification adds its photo in list order, so the browser can page through the
            // whole stream. index is the position of the tapped photo, found by id: ids A, B, C
            // with B tapped gives 1. With no match index stays 0, and with repeated ids the last
            // match wins.
            List<Photo> photos = new ArrayList<Photo>();
            int i = 0;
            int index = 0;
            for(MophoNotification mn : activitiesList.getMophoNotifications()){
              photos.add(mn.getPhoto());
              if(mn.getPhoto().getId().equals(n.getPhoto().getId())){
                index = i;
              }
              i++;
            }
            Intent pba = new Intent(getApplicationContext(),PhotoBrowserActivity.class);
            pba.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pba.putExtra("index", index);
            // The list goes through a static setter on MophoBaseActivity rather than the intent,
            // and the index extra points into it.
            MophoBaseActivity.setPhotoStream(photos);
            startActivity(pba);
            return;
          }
          if(n.isComment()){
            Intent i = new Intent(getApplicationContext(),CommentsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("photojson", Photo.toJson(n.getPhoto()));
            startActivity(i);
            return;
          }
        }
      }
    });

    activitiesHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what){
        // sent on resume: pick the view to show
        case MophoMsg.STARTLOADING: 
          // The view is chosen from the launching intent on every resume, not from the last
          // toggle. Returning here resets to the grid unless the intent carries notificationjson,
          // in which case system notifications are cleared too.
          String notification = getIntent().getStringExtra("notificationjson");
          if(notification != null){
            viewFlipper.setDisplayedChild(ACTIVITY_STREAM_VIEW);
            if(ActivitiesActivity.getMopho().getNotificationManager() != null){
              ActivitiesActivity.getMopho().getNotificationManager().cancelAll();
            }
            minitab.setImageDrawable(getResources().getDrawable(R.drawable.friendsselected));
            activitiesList.populate();    
          }else{
            viewFlipper.setDisplayedChild(EVERYBODY_GRID_VIEW);
            minitab.setImageDrawable(getResources().getDrawable(R.drawable.everybodyselected));
            egrid.populate();
          };
          break;
        }
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    setNetworkProgressHandler(new ProgressSpinnerHandler(this));
    // The message is queued, so the view is chosen after onResume returns.
    activitiesHandler.sendEmptyMessage(MophoMsg.STARTLOADING);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }


  @Override
  protected void reload(){
    // Refreshes just the visible child, using the same index test as the tab toggle.
    if (viewFlipper.getDisplayedChild() == ActivitiesActivity.EVERYBODY_GRID_VIEW) {
      egrid.populate();
    } else {
      activitiesList.populate();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Both views are emptied whatever is shown; onResume repopulates one of them through
    // STARTLOADING.
    egrid.depopulate();
    activitiesList.depopulate();
  }
}
