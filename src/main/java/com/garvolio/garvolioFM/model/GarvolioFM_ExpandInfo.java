/*
 * Fetches extended information for one song by posting a short XML request that carries the song
 * id to the GarvolioMUSIC server address, then passes the response text to
 * ParseProtocol.parseExpandInfoList to build an FMSongExpandInfo.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;

import com.garvolio.garvolioFM.bean.FMSongExpandInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;

import java.io.IOException;
import java.net.URISyntaxException;

public class GarvolioFM_ExpandInfo {
	/**
	 * Returns the response body, or the empty string if the URL is malformed or the post throws an
	 * IOException, because result starts empty and is replaced only when the post completes.
	 */
	private static String getRequestXml(final Context context,
			final String songId) {
		StringBuffer xml = new StringBuffer();
		xml.append("<k>mext</k><w>").append(songId).append("</w>");
		String result = "";
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioMUSIC]);
		String url = sharedPreferencesHelper.getValue("url");
		try {

			result = NetWork.httpPost(context, url, "utf-8", xml.toString(),
					true);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns whatever the parser produces, so a null from the parser reaches the caller as null.
	 */
	public static FMSongExpandInfo parseSongExpandInfo(final Context context,final String songId) {
		String xmldata = getRequestXml(context, songId);
		FMSongExpandInfo fmsongs = ParseProtocol
				.parseExpandInfoList(context, xmldata);
		if (fmsongs != null) {
			return fmsongs;
		}
		return null;
	}

}
