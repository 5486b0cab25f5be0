package com.garvolio.garvolioFM.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称读写一个 SharedPreferences 文件，如各模块的 url 和 version。
 */
public class SharedPreferencesHelper {

	private SharedPreferences sp;

	public SharedPreferencesHelper(Context c, String name) {
		sp = c.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	public static SharedPreferencesHelper instance(Context c, String name) {
		// A new helper each call; the platform hands back the same preferences object for the same
		// name.
		return new SharedPreferencesHelper(c, name);
	}

	/** The stored value, or null when none is stored. */
	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously on the caller's thread; a null value removes the key.
		sp.edit().putString(key, value).commit();
	}
}
