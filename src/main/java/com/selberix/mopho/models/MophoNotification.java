package com.selberix.mopho.models;

/**
 * One item of the activity feed: a friend's photo, or a friend's comment together with the photo
 * it was made on. type is "photo" or "comment".
 */
public class MophoNotification {
	protected String id;
	protected String type;
	protected Photo photo;
	protected Comment comment;

	public String getId() {
		return id;
	}

	public boolean isPhoto() {
		return "photo".equals(type);
	}

	public boolean isComment() {
		return "comment".equals(type);
	}

	public Photo getPhoto() {
		return photo;
	}

	public Comment getComment() {
		return comment;
	}
}
