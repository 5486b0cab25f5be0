package com.garvolio.garvolioFM.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garvolio.garvolioFM.config.UserStru;
import com.garvolio.garvolioFM.util.DMUtil;

import java.util.ArrayList;

/**
 * 已登录过的用户（duomiusers 表），一个 uid 一行，最近登录的在前。
 */
public class UserDataResolver {

	private static UserDataResolver userDataResolver = null;

	private ContentResolver contentResolver;

	private UserDataResolver(Context cxt) {
		contentResolver = cxt.getContentResolver();
	}

	public static synchronized UserDataResolver instance(Context cxt) {
		if (userDataResolver == null) {
			// The application context keeps the singleton from holding an activity alive.
			userDataResolver = new UserDataResolver(cxt.getApplicationContext());
		}
		return userDataResolver;
	}

	/** Stores the user as the latest one, replacing an earlier row of the same uid. */
	public void saveUserData(String uid, String loginName) {
		// Without a uid nothing is stored; a null login name is stored as it comes.
		if (DMUtil.isEmpty(uid)) {
			return;
		}
		// Deleting first keeps one row per uid and makes the reinserted row the newest.
		contentResolver.delete(UserStru.CONTENT_URI, UserStru.KEY_USER_ID + "=?", new String[] { uid });
		ContentValues values = new ContentValues();
		values.put(UserStru.KEY_USER_ID, uid);
		values.put(UserStru.KEY_LOGIN_NAME, loginName);
		contentResolver.insert(UserStru.CONTENT_URI, values);
	}

	public int getUserTotalCount() {
		Cursor cur = contentResolver.query(UserStru.CONTENT_URI, null, null, null, null);
		// A failed query counts as no users.
		if (cur == null) {
			return 0;
		}
		int count = cur.getCount();
		cur.close();
		return count;
	}

	public ArrayList<UserData> getUserInfoList() {
		ArrayList<UserData> list = new ArrayList<UserData>();
		Cursor cur = contentResolver.query(UserStru.CONTENT_URI, null, null, null,
				UserStru.DEFAULT_SORT_ORDER);
		if (cur == null) {
			return list;
		}
		while (cur.moveToNext()) {
			// Column positions come from UserStru and must follow its table layout.
			list.add(new UserData(cur.getString(UserStru.IDX_KEY_USER_ID), cur.getString(UserStru.IDX_LOGIN_NAME)));
		}
		cur.close();
		return list;
	}
}
