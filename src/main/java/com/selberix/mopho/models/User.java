package com.selberix.mopho.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A Mopho user; the id is the Facebook uid as a string. checkins are newest first.
 */
public class User {
	protected String id;
	protected String name;
	protected String pic_url;
	protected List<Photo> checkins = new ArrayList<Photo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPicUrl() {
		return pic_url;
	}

	public List<Photo> getCheckins() {
		return checkins;
	}
}
