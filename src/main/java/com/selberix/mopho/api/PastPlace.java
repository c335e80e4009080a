package com.selberix.mopho.api;

import com.selberix.mopho.models.Checkin;

/**
 * One place of a user's history, told by the user's most recent check-in there.
 */
public class PastPlace {
	public Checkin most_recent;

	public Checkin getMost_recent() {
		return most_recent;
	}
}
