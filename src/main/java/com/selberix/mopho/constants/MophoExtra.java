/*
 * String keys shared by the code that puts values into an Android Bundle and the code that reads
 * them, so both sides use one spelling per key.
 */
package com.selberix.mopho.constants;

/**
 * Statically shared keys for the Bundle object. 
 */
public class MophoExtra {
	public final static String LNG="lng";
	public final static String LAT="lat";
	public final static String NAME="name";
	public final static String USERNAME="username";
	public final static String USERID="userid";
	public final static String PLACEJSON="placejson";
	public final static String PHOTOJSON="photojson";
	public final static String PHOTOSJSON="photosjson";
	public final static String PLACEID="placeid";
	/**
	 * The stored key is checkin, not fromcheckin, so the constant's name and value differ.
	 */
	public final static String FROMCHECKIN="checkin";
	public final static String INDEX="index";
	public final static String NOTIFICATIONJSON="notificationjson";
	public final static String ORIENTATION="orientation";
	public final static String STARTUP="startup";
}
