/*
 * Posts a favor request of type unlike that carries one song id to the GarvolioCOLLECT address. It
 * returns the raw response text, or null when the URL is malformed or the post throws an
 * IOException.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;

import java.io.IOException;
import java.net.URISyntaxException;

public class GarvolioFM_SyncModel {
	
	public static String requestSongNotPlayAnymore(final Context context, final String songId){
		StringBuffer xmlBuilder = new StringBuffer();
		
		xmlBuilder.append("<k>").append("favor").append("</k>")
		.append("<w>").append(songId).append("</w>")
		.append("<type>").append("unlike").append("</type>");
		// result starts as null and is replaced only by a completed post.
		String result = null;
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioCOLLECT]);
		String url = sharedPreferencesHelper.getValue("url");
		try {
			result = NetWork.httpPost(context, url, "utf-8", xmlBuilder
					.toString(), true);
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return result;
	}

}
