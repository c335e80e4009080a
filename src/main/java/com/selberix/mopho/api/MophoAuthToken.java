package com.selberix.mopho.api;

/*
 * a singleton container for the current auth token
 */
public class MophoAuthToken {
	/**
	 * This field is static, so one token is shared by the whole process. It is null before
	 * setToken and after invalidate.
	 */
	protected static String token;
	
	private MophoAuthToken(){};
	
	public static String getToken(){
		return token;
	}
	
	public static void setToken(String token){
		MophoAuthToken.token = token;
	}
	
	public static void invalidate(){
		MophoAuthToken.token = null;
	}
}
