/*
 * Holds a place's street, city and state; toString joins the parts that are present into one line,
 * which the place tests compare.
 */
package com.selberix.mopho.models;

public class Address {
	protected String street;
	protected String city;
	protected String state;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * One address line, "street, city, state", leaving out the parts that are missing.
	 */
	@Override
	public String toString() {
		StringBuilder line = new StringBuilder();
		for (String part : new String[] { street, city, state }) {
			if (part != null && part.length() > 0) {
				// The separator goes only before the second and later parts: a null street with
				// "San Francisco" and "CA" gives "San Francisco, CA", and empty strings are
				// skipped like null.
				line.append(line.length() > 0 ? ", " : "").append(part);
			}
		}
		return line.toString();
	}
}
