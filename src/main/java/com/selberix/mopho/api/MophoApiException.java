package com.selberix.mopho.api;

/**
 * Thrown by Mopho API requests in the event of some kind of failure. This could be a failed login, server error, timeout, etc.
 */
public class MophoApiException extends Exception {
	/**
	 * Values for getErrorType. The one-argument constructor always uses ERRORUNSPECIFIED (0), and
	 * the two-argument one stores any int without checking it.
	 */
	public static final int ERRORTIMEOUT = 1;
	public static final int ERRORAUTH = 2;
	public static final int ERRORSERVER = 3;
	public static final int ERRORUNSPECIFIED = 0;
	private final String error;
	private final int type;
	
	/**
	 * Instantiates a new mopho api exception.
	 *
	 * @param error the error string
	 */
	public MophoApiException(String error) {
		this.error = error;
		this.type = ERRORUNSPECIFIED;
	}
	
	/**
	 * Instantiates a new mopho api exception.
	 *
	 * @param error the error string
	 * @param type the error type
	 */
	public MophoApiException(String error, int type) {
		this.error = error;
		this.type = type;
	}
	
	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return error;
	}
	
	/**
	 * Gets the error type.
	 *
	 * @return the error type
	 */
	public int getErrorType() {
		return type;
	}
}
