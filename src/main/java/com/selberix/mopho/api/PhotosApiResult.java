/*
 * Holds the photo list that a photos answer is read into; the list starts empty.
 */
package com.selberix.mopho.api;

import com.selberix.mopho.models.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotosApiResult {
	public List<Photo> photos = new ArrayList<Photo>();

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
