/*
 * Names the preferences file and the five keys under which WeiboConfig stores its session values.
 */
package com.garvolio.garvolioFM.config;

public class WeiboStru {

	public static String WEIBO_DATA = "weibo_data";

	public static final String SINA_TOKEN = "sina_token";

	public static final String SINA_SECRET = "sina_secret";

	public static final String SINA_S_UID = "sina_s_uid";
	
	public static final String SINA_ACCOUNT = "sina_account";
	
	public static final String SINA_PASSWD = "sina_passwd";
}
