/*
 * Serves configuration values from the classpath resource /mmconfig.properties, which the static
 * initializer loads once into a shared Properties. getMMConfig reads only that file.
 * getMMConfigPreferences also stores a usable file value in private SharedPreferences, and falls
 * back to the stored value when the file gives none. getMMConfigManager keeps one instance bound
 * to the application context.
 */
package com.zentezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class MMConfigManager {
	private static final String TAG = "MMConfigManager";
	private static String PREFS_NAME = "com.zentezo.mm.mmconfig";
	private static Properties properties = new Properties();
	Context context = null;

	static {
		try {
			AspLog.v(TAG, "加载 :mmconfig.properties 成功");
			// If loading fails, properties stays empty, so every getMMConfig call returns null.
			properties.load(MMConfigManager.class.getResourceAsStream("/mmconfig.properties"));
		} catch (Exception e) {
			AspLog.v(TAG, "加载 :mmconfig.properties 失败");
			e.printStackTrace();
		}
	}

	private static MMConfigManager configmanager = null;

	public MMConfigManager(Context context) {
		this.context = context;
	}

	private String getPreference(String name) {
		SharedPreferences sp = context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A key that was never stored yields "", not null.
		return sp.getString(name, "");
	}

	private boolean setPreference(String name, String value) {
		SharedPreferences sp = context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();// 获取编辑器
		editor.putString(name, value);
		editor.commit();
		return true;
	}

	public static MMConfigManager getMMConfigManager(Context context) {
		if (configmanager == null) {
			// Keeps the application context, so the static instance holds no reference to the
			// caller's Activity or other short-lived context.
			configmanager = new MMConfigManager(context.getApplicationContext());
		}
		return configmanager;

	}

	public String getMMConfig(String key) {
		String value = null;
		try {
			if (properties != null && properties.get(key) != null) {
				value = (String) properties.get(key);
				AspLog.v(TAG, "getMMConfig:" + key + ":" + value);
			} else {
				AspLog.v(TAG, "getMMConfig: 失败" + key + ":");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			value = null;
		}
		return value;
	}

	public String getMMConfigPreferences(String key) {
		String value = null;
		try {
			if (properties != null && properties.get(key) != null) {
				value = (String) properties.get(key);

			}
			// A value that is blank or "0" after trimming counts as absent: "abc" is saved and
			// returned, while "0" or "  " returns the previously saved value, or "" if none was
			// saved.
			if (value != null && value.trim().length() != 0
					&& !value.trim().equals("0")) {
				setPreference(key, value);
			} else {
				value = getPreference(key);

			}
			AspLog.v(TAG, "getMMConfigPreferences:" + key + ":" +value);
		} catch (Exception ex) {
			ex.printStackTrace();
			value = null;
		}
		return value;
	}
}
