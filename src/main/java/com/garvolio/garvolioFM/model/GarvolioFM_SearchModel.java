/*
 * Runs a radio search on a worker thread. The thread posts an rsearch request with the
 * HTML-escaped keywords to the GarvolioRADIO address, hands the response to
 * ParseProtocol.parseFMRadioSearch, and broadcasts RADIO_SEARCH_SUCCESS or RADIO_SEARCH_ERROR.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.Constants;

import java.io.IOException;
import java.net.URISyntaxException;

public class GarvolioFM_SearchModel {

	private static String getResultXml(final Context context, final String keywords,
			int page, int count) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<k>");
		buffer.append("rsearch");
		buffer.append("</k>");
		buffer.append("<v1>");
		// user input is escaped so it cannot break the request XML
		buffer.append(keywords == null ? null : TextUtils.htmlEncode(keywords));
		buffer.append("</v1>");
		buffer.append("<pn>");
		buffer.append(String.valueOf(page));
		buffer.append("</pn>");
		buffer.append("<np>");
		buffer.append(String.valueOf(count));
		buffer.append("</np>");
		buffer.append("<pid>");
		buffer.append("");
		buffer.append("</pid>");

		String result = "";
		

				SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
						context, Preferences.MODLES[Preferences.GarvolioRADIO]);
				String url = sharedPreferencesHelper.getValue("url");

				// The two failures give different results: a malformed URL leaves result as the
				// empty string, while an IOException sets it to null.
				try {
					result = NetWork.httpPost(context, url, "utf-8", buffer
							.toString(), true);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					result = null;
				}

		return result;
	}

	public static void requestReadioSearch(final Context context,
			final String keywords) {
		new Thread() {
			public void run() {
				Looper.prepare();

				// Always asks for page 0 with 20 results per page. A null result goes straight to
				// the error broadcast without parsing, but an empty string is still handed to the
				// parser.
				String result = getResultXml(context, keywords, 0, 20);
				Boolean resultBoolean = false;
				if (result != null) {
					resultBoolean = ParseProtocol.parseFMRadioSearch(context,
							result);
				}
				if (result != null && resultBoolean) {
					Intent intent = new Intent(Constants.RADIO_SEARCH_SUCCESS);
					context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Constants.RADIO_SEARCH_ERROR);
					context.sendBroadcast(intent);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
}
