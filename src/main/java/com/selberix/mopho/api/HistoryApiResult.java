/*
 * Wraps a list of PastPlace entries; it starts empty, and the public field or setter can replace
 * it.
 */
package com.selberix.mopho.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Result holding a user's past places.
 *
 */
public class HistoryApiResult {

	public List<PastPlace> places;
	
	public HistoryApiResult(){
		this.places = new ArrayList<PastPlace>();
	}
	
	public List<PastPlace> getPlaces() {
		return places;
	}

	public void setPlaces(List<PastPlace> places) {
		this.places = places;
	}

	
}
