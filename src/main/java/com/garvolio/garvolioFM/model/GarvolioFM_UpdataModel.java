/*
 * Sends a song-edit request to the server on a background thread. requestUpdataSongs starts a
 * thread that calls userNetWorker. userNetWorker reads the target URL from the preferences store,
 * builds an XML-style body from the song, zid and radio ids, and posts it as UTF-8. The server
 * reply is returned to run() and dropped there, so the caller gets no result and no callback.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.util.Log;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 *
 *  修改歌曲信息
 *         
 */
public class GarvolioFM_UpdataModel {
	
	private static final String TAG = "GarvolioFM_UpdataModel";
	
	/**
	 * Request-type code passed to userNetWorker, and the only value its switch handles.
	 */
	private static final int SONGS_UPDATA = 1;
	
	/**
	 * Returns at once; any failure inside the thread is only printed.
	 */
	public static void requestUpdataSongs(final Context context, final String songId, final String zid, final String radioId) {
		new Thread() {
			public void run() {
				
				userNetWorker(context, SONGS_UPDATA, songId, zid, radioId);
		}
	}.start();
	}
	
	/**
	 * Returns the reply text, or null when the post throws a URISyntaxException or IOException; a
	 * where value with no case posts an empty body.
	 */
	private static String userNetWorker(Context context, int where, String songId, String zid, String radioId) {
		String url = new SharedPreferencesHelper(context, Preferences.MODLES[Preferences.GarvolioCOLLECT])
				.getValue("url");
		StringBuffer postData = new StringBuffer();
		String result = null;
		switch (where) {
			case SONGS_UPDATA :
				// songId, zid and radioId are inserted as given; only the user agent sits inside a
				// CDATA section, and the other tags are sent empty.
				postData.append("<k>gqgj</k>")
						.append("<songid>").append(songId).append("</songid>")
						.append("<dev>").append("<![CDATA["+SystemConfig.getUserAgent()+"]]>").append("</dev>")
						.append("<zid>").append(zid).append("</zid>")
						.append("<zname>").append("").append("</zname>")
						.append("<rw>").append(radioId).append("</rw>")
						.append("<rn>").append("").append("</rn>")
						.append("<ctxw>").append("").append("</ctxw>")
						.append("<ctxs>").append("").append("</ctxs>")
						.append("<ver>").append("").append("</ver>")
						.append("");
				Log.d(TAG, postData.toString());
				break;
		}
		try {
			result = NetWork.httpPost(context, url, "utf-8", postData.toString(), true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
