/*
 * Stores and reads session strings in the shared preferences file named by WeiboStru.WEIBO_DATA,
 * opened in mode 0 (private to the app) on every call. Each setter writes one value and commits it
 * synchronously; each getter falls back to "" when the key has never been written.
 */
package com.garvolio.garvolioFM.config;

import android.content.Context;
import android.content.SharedPreferences;

public class WeiboConfig {

	public static void setToken(Context pContext, String token) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		session.edit().putString(WeiboStru.SINA_TOKEN, token).commit();
	}

	public static void setWeiboAccount(Context pContext, String sinaName,
			String sinaPwd) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		session.edit().putString(WeiboStru.SINA_ACCOUNT, sinaName).commit();
		// Each line opens its own editor and commits, so the account and the password entry are
		// written in two separate disk commits rather than one atomic edit.
		session.edit().putString(WeiboStru.SINA_PASSWD, "").commit();
	}

	public static void setSecret(Context pContext, String secret) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		session.edit().putString(WeiboStru.SINA_SECRET, secret).commit();
	}

	public static void setS_Uid(Context pContext, String s_uid) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		session.edit().putString(WeiboStru.SINA_S_UID, s_uid).commit();
	}

	public static String getToken(Context pContext) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		return session.getString(WeiboStru.SINA_TOKEN, "");
	}

	public static String getSecret(Context pContext) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		return session.getString(WeiboStru.SINA_SECRET, "");
	}

	/**
	 * Returns a two-element array, the account at index 0 and the stored password entry at index
	 * 1, each "" when absent.
	 */
	public static String[] getWeiBoAccount(Context pContext) {
		SharedPreferences session = pContext.getSharedPreferences(
				WeiboStru.WEIBO_DATA, 0);
		String account = session.getString(WeiboStru.SINA_ACCOUNT, "");
		String passwd = session.getString(WeiboStru.SINA_PASSWD, "");
		return new String[] { account, passwd };
	}

}
