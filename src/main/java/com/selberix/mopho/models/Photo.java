/*
 * A Checkin that adds comment and favorite counts, and a helper that serializes a photo to JSON
 * with the app-wide Gson instance.
 */
package com.selberix.mopho.models;

import com.selberix.mopho.activities.MophoBaseActivity;
import com.google.gson.Gson;

public class Photo extends Checkin {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at -1 until setCommentCount is called, so callers can tell it apart from a real zero.
	 */
	protected int comment_count = -1;
	public int getCommentCount() {
		return comment_count;
	}

	public void setCommentCount(int commentCount) {
		this.comment_count = commentCount;
	}

	protected int favorite_count = -1;	
	public int getFavoriteCount() {
		return favorite_count;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favorite_count = favoriteCount;
	}
	
	public Photo() {
	}
	
	public static String toJson (Photo p) {
		Gson gson = MophoBaseActivity.getMopho().getGson();
		String json = gson.toJson(p, Photo.class);		
		return json;
	}	
}
