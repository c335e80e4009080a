/*
 * Holds a total like count and a boolean flag named you, each with a getter and a setter.
 */
package com.selberix.mopho.models;

public class Likes {
	protected boolean you;

	public boolean isYou() {
		return you;
	}

	public void setYou(boolean you) {
		this.you = you;
	}

	protected int total_liked;

	public int getTotal() {
		return total_liked;
	}

	public void setTotalLiked(int totalLiked) {
		total_liked = totalLiked;
	}

}
