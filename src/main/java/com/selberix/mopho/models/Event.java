/*
 * A Place whose type is set to "event" when it is constructed.
 */
package com.selberix.mopho.models;

public class Event extends Place {

    public Event() {
	super();
	type = "event";
    }
}
