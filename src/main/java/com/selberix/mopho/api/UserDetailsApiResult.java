/*
 * Holds the single user of a user-details answer.
 */
package com.selberix.mopho.api;

import com.selberix.mopho.models.User;

public class UserDetailsApiResult {
	public User user;

	public User getUser() {
		return user;
	}
}
