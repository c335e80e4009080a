package com.selberix.mopho.api;

import com.selberix.mopho.models.MophoNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class NotificationsApiResult.
 */
public class NotificationsApiResult {
	public List<MophoNotification> items;

	/**
	 * Instantiates a new notifications api result.
	 */
	public NotificationsApiResult() {
		this.items = new ArrayList<MophoNotification>();
	}

	/**
	 * Gets the items.
	 *
	 * @return the items
	 */
	public List<MophoNotification> getItems() {
		return items;
	}

	/**
	 * Sets the items.
	 *
	 * @param items the new items
	 */
	public void setItems(List<MophoNotification> items) {
		this.items = items;
	}
	
	
}
