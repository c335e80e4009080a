/*
 * A Place whose type is set to "venue" when it is constructed.
 */
package com.selberix.mopho.models;

public class Venue extends Place {

	public Venue() {
		super();
		type = "venue";
	}
}
