/*
 * Models a place by its name, id, coordinates, address, people count and thumbnail URL. It can
 * also be linked to a Venue that fills gaps: the latitude, longitude and address getters fall back
 * to the venue's values when this place's own values are unset. toJson serializes a place through
 * the shared Gson instance.
 */
package com.selberix.mopho.models;

import com.selberix.mopho.activities.MophoBaseActivity;
import com.google.gson.Gson;

/**
 * This class encapsulates and represents a place from Mopho. A "place" has the characteristic that it is uniquely identifiable somehow (an id).
 * This class is a superclass of two more specific places, {@link Venue} and {@link Event}, which extend this class.
 */
public class Place {
	protected String type;
	protected String name;
	protected String id;
	protected float lat;
	protected float lng;
	protected String path;
	protected Address address;
	protected int num_people_here;
	protected String thumbnail_url;
	protected Venue venue;
	protected long lastcheckintime;

	//
	// GETTERS AND SETTERS
	//

	public String getName() {
		// A null name, an empty name and the literal text "null" all read as "unknown", so getName
		// never returns null.
		if (name == null || name.length() < 1 || name.equals("null")) {
			return "unknown";
		} else {
			return name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return thumbnail_url;
	}

	public void setUrl(String url) {
		this.thumbnail_url = url;
	}

	public int getNumPeopleHere() {
		return num_people_here;
	}

	public void setNumPeopleHere(int peopleHere) {
		this.num_people_here = peopleHere;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLat() {

		// Exactly 0 counts as unset. If a venue is attached, the venue's latitude is returned, and
		// that venue may in turn defer to its own venue. Otherwise the result is 0.
		if ((lat == 0) && (venue != null)) {
			return venue.getLat();
		}

		return lat;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getLng() {

		// Uses the same zero-means-unset rule as getLat, here for longitude.
		if ((lng == 0) && (venue != null)) {
			return venue.getLng();
		}
		return lng;
	}

	public Address getAddress() {

		// The venue's address is stored into this place's field, so later calls return that stored
		// object without asking the venue again.
		if ((address == null) && (venue != null)) {
			address = venue.getAddress();
		}

		// Falls back to an empty Address, so getAddress never returns null.
		if (address == null) {
			address = new Address();
		}

		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	//
	// PLACE OBJECT METHODS
	//

	@Override
	public String toString() {
		// Reads the raw fields rather than getName and getAddress, so a missing name prints as
		// "null".
		return this.name + " - " + this.address;
	}

	public String getThumbnailUrl() {
		return this.thumbnail_url;
	}

	public Venue getVenue() {
		return venue;
	}

	public void setVenue(Venue venue) {
		this.venue = venue;
	}

	public long getLastcheckin() {
		return lastcheckintime;
	}

	public void setLastcheckin(long lastcheckin) {
		this.lastcheckintime = lastcheckin;
	}

	public static String toJson(Place place) {
		Gson gson = MophoBaseActivity.getMopho().getGson();
		String json = gson.toJson(place, Place.class);		
		return json;
	}
}
