/*
 * Holds one comment's text, its raw time string and its author, and turns that time into a
 * relative phrase through Android's DateUtils, which is computed once and then cached.
 */
package com.selberix.mopho.models;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Comment {
	public String comment = null;
	public String time = null;
	public User user = new User();
	private String agoString = null;
	private static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The first successful parse is stored in agoString, so later calls return that same phrase
	 * even after time changes. The time string is read as PST with lenient parsing, and the span
	 * is given in minutes.
	 */
	public synchronized String getAgoString() {
		if (agoString != null) {
			return agoString;
		} else {
			dateformat.setTimeZone(TimeZone.getTimeZone("PST"));
			Date d = null;
			try {
				dateformat.setLenient(true);
				d = dateformat.parse(time);
				agoString = (String) DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
			} catch (ParseException e) {
				e.printStackTrace();
				// an unparseable time is not cached
				return "";
			}
			return agoString;
		}
	}

}
