/*
 * Holds the user list of a users or friends answer; the list starts empty.
 */
package com.selberix.mopho.api;

import com.selberix.mopho.models.User;

import java.util.ArrayList;
import java.util.List;

public class UsersApiResult {
	public List<User> users = new ArrayList<User>();

	public List<User> getUsers() {
		return users;
	}
}
