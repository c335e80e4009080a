package com.selberix.mopho.models;

/**
 * A check-in: a caption and a photo at a place, posted by a user. time is "yyyy-MM-dd HH:mm:ss"
 * in PST, as the server sends it.
 */
public class Checkin {
	protected String id;
	protected String caption;
	protected String time;
	protected String thumbnail_url;
	protected String image_url;
	protected User user = new User();
	protected Place place = new Place();
	protected Likes likes = new Likes();

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getTime() {
		return time;
	}

	/**
	 * The same relative label a Comment builds from its time.
	 */
	public String getAgoString() {
		Comment c = new Comment();
		c.setTime(time);
		return c.getAgoString();
	}

	public String getThumbnailURL() {
		return thumbnail_url;
	}

	public String getImageURL() {
		return image_url;
	}

	public void setImageURL(String imageURL) {
		this.image_url = imageURL;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public Likes getLikes() {
		return likes;
	}
}
