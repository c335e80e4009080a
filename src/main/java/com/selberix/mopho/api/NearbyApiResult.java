package com.selberix.mopho.api;

import com.selberix.mopho.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Places near a point, nearest first.
 */
public class NearbyApiResult {
	public List<Place> items = new ArrayList<Place>();

	public List<Place> getItems() {
		return items;
	}
}
