/*
 * Holds app-wide objects that activities reach through getters: a Gson with a fixed date format,
 * three default bitmaps, three reusable toasts, the default preferences, a pooled HTTP client and
 * the MophoClient. onCreate builds all of them; the Facebook session field stays null until
 * setFbSession is called. fixLocation uses locMan, which is set at the end of onCreate. The class
 * also offers a network check, a one-shot location fix and a helper that turns a TextView's whole
 * text into one link.
 */
package com.selberix.mopho.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.selberix.mopho.api.MophoClient;
import com.codecarpet.fbconnect.FBSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dalvik.system.VMRuntime;

import org.acra.CrashReportingApplication;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class MophoApplication extends CrashReportingApplication {
	
	protected LocationManager locMan;
	protected LocationListener locListener;
	protected Gson gson;
	protected Bitmap nopic;
	protected Bitmap noperson;
	protected Bitmap noplace;
	protected MophoClient mophoClient;
	protected Toast updateToast;
	protected Toast errorToast;
	protected Toast netWaitToast;
	protected FBSession fbSession;
	protected DefaultHttpClient httpClient;
	protected NotificationManager notifymanager;
	protected SharedPreferences prefs;
	/**
	 * Starts false; changed only through setUiPresent.
	 */
	protected boolean uiPresent = false;
	
	public void onCreate(){
		super.onCreate();
		// JSON dates are read and written with the pattern yyyy-MM-dd HH:mm:ss, which carries no
		// time zone.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		nopic = BitmapFactory.decodeResource(getResources(), R.drawable.blank_photo);
		noperson = BitmapFactory.decodeResource(getResources(), R.drawable.null_photo_2);
		noplace = BitmapFactory.decodeResource(getResources(), R.drawable.place_null_75x75);
		// Each toast is made once here and reused, so repeated show calls go to the same Toast
		// object.
		updateToast = Toast.makeText(getApplicationContext(), "updating...", Toast.LENGTH_LONG);
		errorToast = Toast.makeText(getApplicationContext(), "error!", Toast.LENGTH_LONG);
		netWaitToast = Toast.makeText(getApplicationContext(), "waiting for network..", Toast.LENGTH_LONG);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		notifymanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Only plain http on port 80 is registered, so the pooled client can open http connections
		// only.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        
        HttpParams params = new BasicHttpParams();
        // Caps the pool at 3 connections in total, shared by every thread that uses httpClient.
        params.setParameter("http.conn-manager.max-total", 3);
        
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
        		params, schemeRegistry);
        
        httpClient = new DefaultHttpClient(cm, new BasicHttpParams());
        // Timeouts are in milliseconds: a read waits up to 16000 ms (16 s) for data and a connect
        // up to 8000 ms (8 s).
        httpClient.getParams().setParameter("http.socket.timeout", 16000);
        httpClient.getParams().setParameter("http.connection.timeout", 8000);
        httpClient.getParams().setParameter("http.useragent", "mopho-android");
		
		mophoClient = MophoClient.getInstance(this);
		
		try{
			// Asks the VM for an 8000000-byte (about 8 MB) minimum heap; any RuntimeException is
			// swallowed, so startup goes on without it.
			VMRuntime.getRuntime().setMinimumHeapSize(8000000);
		}catch(RuntimeException e){
		}
		
		locListener = new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				Log.d(getClass().getSimpleName(), "location fixed: " + location);
				// Unregisters itself after the first fix; since fixLocation registers this one
				// listener for both requests, removing it stops updates from both.
				locMan.removeUpdates(this);
			}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};
		locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * True only when there is an active network and it reports itself available; no active network
	 * gives false.
	 */
	public boolean isNetworkAvailable(){
		boolean value = false;
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = manager.getActiveNetworkInfo();
	    if(info != null && info.isAvailable()){
	    	value = true;
	    }
	    return value;
	}
	
	/**
	 * Requests updates into locListener from the best enabled low-power, no-cost provider for fine
	 * accuracy, then again for coarse accuracy, skipping either request when no provider matches.
	 * The minimum interval is 5 * 60 * 1000 = 300000 ms, five minutes; the minimum distance is 500
	 * m for fine and 1000 m for coarse.
	 */
	public void fixLocation(){
		Criteria fine = new Criteria();
		fine.setPowerRequirement(Criteria.POWER_LOW);
		fine.setAltitudeRequired(false);
		fine.setBearingRequired(false);
		fine.setCostAllowed(false);
		fine.setSpeedRequired(false);
		fine.setAccuracy(Criteria.ACCURACY_FINE);
		String finegps = locMan.getBestProvider(fine, true);
		if(finegps != null){
			locMan.requestLocationUpdates(locMan.getBestProvider(fine, true), 5 * 60 * 1000, 500, locListener);
		}
		
		Criteria coarse = new Criteria();
		coarse.setPowerRequirement(Criteria.POWER_LOW);
		coarse.setAltitudeRequired(false);
		coarse.setBearingRequired(false);
		coarse.setCostAllowed(false);
		coarse.setSpeedRequired(false);
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		String coarsegps = locMan.getBestProvider(coarse, true);
		if(coarsegps != null){
			locMan.requestLocationUpdates(coarsegps, 5 * 60 * 1000, 1000, locListener);
		}
	}
	
	/**
	 * Turns the view's whole current text into one span of cs: the text is set again as SPANNABLE
	 * so getText can be cast to Spannable, and LinkMovementMethod lets the span receive taps.
	 * Empty text gets a span from 0 to 0.
	 */
	public void linkify(TextView placeText, ClickableSpan cs){
		placeText.setMovementMethod(LinkMovementMethod.getInstance());
		placeText.setText(placeText.getText(), TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) placeText.getText();
		str.setSpan(cs, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public LocationManager getLocMan() {
		return locMan;
	}

	public void setLocMan(LocationManager locMan) {
		this.locMan = locMan;
	}

	public LocationListener getLocListener() {
		return locListener;
	}

	public void setLocListener(LocationListener locListener) {
		this.locListener = locListener;
	}

	public Gson getGson() {
		return gson;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

	public Bitmap getNopic() {
		return nopic;
	}

	public void setNopic(Bitmap nopic) {
		this.nopic = nopic;
	}

	public Bitmap getNoperson() {
		return noperson;
	}

	public void setNoperson(Bitmap noperson) {
		this.noperson = noperson;
	}

	public MophoClient getMophoClient() {
		return mophoClient;
	}

	public void setMophoClient(MophoClient mophoClient) {
		this.mophoClient = mophoClient;
	}

	public Toast getUpdateToast() {
		return updateToast;
	}

	public void setUpdateToast(Toast updateToast) {
		this.updateToast = updateToast;
	}

	public Toast getErrorToast() {
		return errorToast;
	}

	public void setErrorToast(Toast errorToast) {
		this.errorToast = errorToast;
	}

	public Toast getNetWaitToast() {
		return netWaitToast;
	}

	public void setNetWaitToast(Toast netWaitToast) {
		this.netWaitToast = netWaitToast;
	}

	public Bitmap getNoplace() {
		return noplace;
	}

	public void setNoplace(Bitmap noplace) {
		this.noplace = noplace;
	}

	public FBSession getFbSession() {
		return fbSession;
	}

	public void setFbSession(FBSession fbSession) {
		this.fbSession = fbSession;
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public NotificationManager getNotificationManager() {
		return notifymanager;
	}

	public void setNotifymanager(NotificationManager notifymanager) {
		this.notifymanager = notifymanager;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getFormId() {
	    return "YOUR_ACRA_FORM_KEY";
	}

	public boolean isUiPresent() {
		return uiPresent;
	}

	public void setUiPresent(boolean uiPresent) {
		this.uiPresent = uiPresent;
	}
	
}
