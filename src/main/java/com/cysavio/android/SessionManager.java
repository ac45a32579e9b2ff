/*
 * Stores the login flag and the user id in a private preferences file, so the session survives a
 * restart. createLoginSession writes both values, isLoggedIn reads the flag, and getUserDetails
 * returns the id under the key that callers read.
 */
package com.cysavio.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the signed-in user's id in SharedPreferences, so that the session survives a restart.
 */
public class SessionManager {

	private static final String PREF_NAME = "CysavioSession";
	private static final String IS_LOGIN = "IsLoggedIn";
	private static final String KEY_USERID = "demo_userid";

	private final SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String id) {
		// commit() writes synchronously, so isLoggedIn is true as soon as this returns.
		pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_USERID, id).commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// The id is null when no one has signed in. The map key is "demo_userid", the key that
		// callers look up.
		user.put(KEY_USERID, pref.getString(KEY_USERID, null));
		return user;
	}
}
