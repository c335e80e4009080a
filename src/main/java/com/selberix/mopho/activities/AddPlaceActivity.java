/*
 * Lets the user name and save a new place at coordinates passed in the intent, showing a static
 * map of that point that is fetched on a background thread. One UI-thread handler sequences the
 * work: message 0 shows the map, ADDPLACE shows a progress dialog and starts a worker that builds
 * the Place and sends it through the client, and FINISHED or ERROR dismiss the dialog and close
 * the screen. The checkin extra changes the exit: back cancels with a result, and success returns
 * the place to the caller instead of opening its detail screen.
 */
package com.selberix.mopho.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.models.Address;
import com.selberix.mopho.models.Place;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AddPlaceActivity extends MophoBaseActivity {
  private ImageView map;
  private Drawable mapDrawable;
  private ProgressDialog progressDialog;

  private TextView nametext;
  private TextView streettext;
  private TextView citytext;
  private TextView statetext;
  private Button savebutton;


  private Place newplace;
  private MophoClient mophoClient;
  private boolean fromCheckin;

  private Handler handler;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // When launched for a checkin, back reports RESULT_CANCELED and the key is consumed by
    // returning true; otherwise default handling applies.
    if(keyCode == KeyEvent.KEYCODE_BACK && fromCheckin){
      setResult(RESULT_CANCELED);
      finish();
    }else{
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.addplace);
    map = (ImageView) findViewById(R.id.map);
    nametext = (TextView) findViewById(R.id.name);
    savebutton = (Button) findViewById(R.id.createplace);
    streettext = (TextView)findViewById(R.id.street);
    statetext = (TextView)findViewById(R.id.state);
    citytext = (TextView)findViewById(R.id.city);
    
    mophoClient = getMopho().getMophoClient();
    final String lat = getIntent().getStringExtra("lat");
    final String lng = getIntent().getStringExtra("lng");
    final String name = getIntent().getStringExtra("name");
    // lat and lng must be strings that Float.valueOf can parse, since the save worker converts
    // them.
    fromCheckin = getIntent().getBooleanExtra("checkin",false); 
    // Started once the handler below is set, as it reports the loaded map.
    Thread mapThread = new Thread() {
      @Override
      public void run() {
        try {
          // Requests a 450x200 map at zoom 17 centred on the point, with one red marker there, and
          // reads the URL's content as an InputStream.
          InputStream is = (InputStream) new URL(
              "http://maps.google.com/maps/api/staticmap?center="
                  + lat
                  + ","
                  + lng
                  + "&size=450x200&zoom=17&sensor=true&markers=size:medium|color:red|"
                  + lat
                  + ","
                  + lng
              ).getContent();
          // The drawable is built here but applied only on the UI thread through message 0. If the
          // request throws, no message is sent and the map stays empty.
          mapDrawable = Drawable.createFromStream(is, "src name");
          is.close();
          handler.sendEmptyMessage(0);
        } catch (MalformedURLException e1) {
          e1.printStackTrace();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    };
    
    // Message codes: ADDPLACE starts the save, FINISHED means it succeeded, ERROR means it failed.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) { 
        switch (msg.what) {
        case 0: // static map loaded
          // createFromStream returns null when the data cannot be decoded, and the view is then
          // left unchanged.
          if (mapDrawable != null) 
            map.setImageDrawable(mapDrawable);
          break;
        // adding the place failed
        case MophoMsg.ERROR:
          progressDialog.dismiss();
          setResult(RESULT_CANCELED);
          finish();
          break;
        case MophoMsg.FINISHED:
          progressDialog.dismiss();
          Intent i = new Intent(AddPlaceActivity.this,PlaceDetailActivity.class);
          // The intent opens the detail screen only outside a checkin, but it is handed back as
          // the result in both modes, so a checkin caller can read placejson.
          i.putExtra("placejson", Place.toJson(newplace));
          if(!fromCheckin)
          startActivity(i);
          setResult(RESULT_OK,i);
          finish();
          break;
        case MophoMsg.ADDPLACE:
          // The dialog is shown on the UI thread before the worker starts; FINISHED and ERROR both
          // dismiss it.
          progressDialog = ProgressDialog.show(AddPlaceActivity.this, "adding place", "please wait...", true);
          new Thread(){
            @Override
            public void run() {
              // Runs off the UI thread, reading the current field values into a new Place that
              // FINISHED later serializes.
              newplace = new Place();
              newplace.setLat(Float.valueOf(lat));
              newplace.setLng(Float.valueOf(lng));
              newplace.setName(nametext.getText().toString());
              Address address = new Address();
              address.setCity(citytext.getText().toString());
              address.setStreet(streettext.getText().toString());
              address.setState(statetext.getText().toString());
              newplace.setAddress(address);

              try {
                // Only MophoApiException leads to ERROR.
                mophoClient.addPlace(newplace);
                handler.sendEmptyMessage(MophoMsg.FINISHED);
              } catch (MophoApiException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MophoMsg.ERROR);
              }
            }
          }.start();
          break;
        }
      }
    };
    mapThread.start();
    nametext.setText(name);
    savebutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.sendEmptyMessage(MophoMsg.ADDPLACE);
      }
    });
  }
  @Override
  protected void reload() {
  }
}
