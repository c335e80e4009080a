/*
 * Stand-in for the Facebook Connect library's session (a sign-in service, not rebuilt here). One
 * stand-in account signs in on the device: its uid is the system property fbconnect.uid (default
 * 100001), and its sign-in is stored in the "fbconnect" preferences until logout.
 */
package com.codecarpet.fbconnect;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FBSession {
	private static FBSession session;
	private static Long uid;
	private static String sessionKey;
	private final FBSessionDelegate delegate;

	private FBSession(FBSessionDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Makes the session that getSession returns from now on; the sign-in is shared by all.
	 */
	public static FBSession getSessionForApplication_getSessionProxy(String apiKey, String sessionProxy, FBSessionDelegate delegate) {
		session = new FBSession(delegate);
		return session;
	}

	public static FBSession getSession() {
		return session;
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("fbconnect", Context.MODE_PRIVATE);
	}

	/**
	 * Takes up the stored sign-in and tells the delegate; false when none is stored.
	 */
	public boolean resume(Context context) {
		SharedPreferences store = store(context);
		if (!store.contains("uid")) {
			uid = null;
			sessionKey = null;
			return false;
		}
		uid = store.getLong("uid", 0);
		sessionKey = store.getString("session_key", null);
		delegate.sessionDidLogin(this, uid);
		return true;
	}

	/**
	 * Signs the stand-in account in, stores it and tells the delegate.
	 */
	void login(Context context) {
		uid = Long.getLong("fbconnect.uid", 100001L);
		sessionKey = UUID.randomUUID().toString();
		store(context).edit().putLong("uid", uid).putString("session_key", sessionKey).commit();
		delegate.sessionDidLogin(this, uid);
	}

	public void logout(Context context) {
		store(context).edit().clear().commit();
		uid = null;
		sessionKey = null;
		delegate.sessionDidLogout(this);
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public Long getUid() {
		return uid;
	}

	public abstract static class FBSessionDelegate {
		public void sessionDidLogin(FBSession session, Long uid) {
		}

		public void sessionDidLogout(FBSession session) {
		}
	}
}
