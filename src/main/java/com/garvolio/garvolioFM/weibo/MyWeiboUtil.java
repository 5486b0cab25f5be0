package com.garvolio.garvolioFM.weibo;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK, which this project does not have (its host is not in the
 * code). It posts nothing and answers 503, which the share screen shows as a Weibo server error.
 */
public class MyWeiboUtil {

	/**
	 * Both methods return this at once and send nothing, whatever the arguments.
	 */
	static final int UNAVAILABLE = 503;

	public static int updateBlog(Context context, String content, String token, String secret) {
		return UNAVAILABLE;
	}

	public static int upload(Context context, String content, String picPath, String token,
			String secret) {
		return UNAVAILABLE;
	}
}
