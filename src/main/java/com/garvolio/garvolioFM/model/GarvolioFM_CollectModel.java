/*
 * Sends favourites requests to the server address stored under the GarvolioSYNC preferences entry:
 * one call lists the favourites, and two add or remove one song by id. Each public method builds a
 * small XML body by string concatenation, posts it as UTF-8 with NetWork.httpPost, and returns the
 * raw response text without parsing it. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.os.Handler;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;

import java.io.IOException;

public class GarvolioFM_CollectModel {
	public static String TAG = "GarvolioFM_CollectModel";

	/**
	 * Asks for the list with the fixed values 0 in sp and 1000 in cn, and a single space in ps.
	 * Returns null on any failure: an IOException leaves xmlData unassigned, and any other
	 * exception sets ret to -1.
	 */
	public static String getFavor(final Context context, final Handler handler) {
		Integer ret = 0;
		StringBuffer xmlBuilder = new StringBuffer();
		String xmlData = null;
		xmlBuilder.append("<k>getfavor</k><cl>");
		xmlBuilder.append("<pv>1</pv>");
		xmlBuilder.append("</cl><s>");
		xmlBuilder.append("<sp>");
		xmlBuilder.append(0);
		xmlBuilder.append("</sp><cn>");
		xmlBuilder.append(1000);
		xmlBuilder.append("</cn>");
		xmlBuilder.append("</s><ps>");
		xmlBuilder.append(" ");
		xmlBuilder.append("</ps>");
		try {
			// The URL is read from preferences on each call, so a changed address takes effect on
			// the next request.
			SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
					context, Preferences.MODLES[Preferences.GarvolioSYNC]);
			String url = sharedPreferencesHelper.getValue("url");
			xmlData = NetWork.httpPost(context, url, "utf-8",
					xmlBuilder.toString(), true);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return (ret == -1 ? null : xmlData);
	}

	public static String addFavor(final Context context,
			final String songId) {
		Integer ret = 0;
		StringBuffer xmlBuilder = new StringBuffer();
		String xmlData = null;
		xmlBuilder.append("<k>addfavor</k>");
		xmlBuilder.append("<cl><pv>1</pv></cl>");
		// addFavor and delFavor build identical bodies apart from the command in k, and the song
		// id goes between the id tags exactly as passed.
		xmlBuilder.append("<s><id>").append(songId).append(
				"</id></s>");
		xmlBuilder.append("<ps> ").append("</ps>");
		try {
			SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
					context, Preferences.MODLES[Preferences.GarvolioSYNC]);
			String url = sharedPreferencesHelper.getValue("url");
			xmlData = NetWork.httpPost(context, url, "utf-8",
					xmlBuilder.toString(), true);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return (ret == -1 ? null : xmlData);
	}

	public static String delFavor(final Context context,
			final String songId) {
		Integer ret = 0;
		StringBuffer xmlBuilder = new StringBuffer();
		String xmlData = null;
		xmlBuilder.append("<k>delfavor</k>");
		xmlBuilder.append("<cl><pv>1</pv></cl>");
		xmlBuilder.append("<s><id>").append(songId).append(
				"</id></s>");
		xmlBuilder.append("<ps> ").append("</ps>");
		try {
			SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
					context, Preferences.MODLES[Preferences.GarvolioSYNC]);
			String url = sharedPreferencesHelper.getValue("url");
			xmlData = NetWork.httpPost(context, url, "utf-8",
					xmlBuilder.toString(), true);
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return (ret == -1 ? null : xmlData);
	}

}
