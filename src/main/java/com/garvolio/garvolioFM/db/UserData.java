package com.garvolio.garvolioFM.db;

import android.app.Activity;
import android.content.Context;

import com.garvolio.garvolioFM.config.UserStru;

/**
 * 用户信息：instance() 是当前用户；UserDataResolver 读出的每一行也是一个 UserData。
 */
public class UserData {

	private static UserData userData = null;

	private String userId;
	private String loginName;
	private String passwd;

	public UserData() {
	}

	public UserData(String userId, String loginName) {
		this.userId = userId;
		this.loginName = loginName;
	}

	public static synchronized UserData instance() {
		// Created lazily once; the rows from UserDataResolver are separate objects and never this
		// one.
		if (userData == null) {
			userData = new UserData();
		}
		return userData;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/** Keeps the uid and stores it in UserStru.USERDATA_PREFERENCES. */
	public void setUserId(Context c, String userId) {
		this.userId = userId;
		// Only the uid is persisted; the login name and password live in memory only. commit
		// writes before returning.
		c.getSharedPreferences(UserStru.USERDATA_PREFERENCES, Activity.MODE_PRIVATE).edit()
				.putString(UserStru.KEY_USER_ID, userId).commit();
	}
}
