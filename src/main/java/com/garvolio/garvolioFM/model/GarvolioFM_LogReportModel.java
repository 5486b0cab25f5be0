/*
 * Sends three kinds of usage report, for a song play, an abnormal exit and a radio listen, to the
 * address stored under the GarvolioRTL preferences entry. Each method builds a text line that
 * starts with a bracketed report tag followed by pipe-separated key:value fields, appends it to
 * the URL after a question mark, and sends it with NetWork.httpGet. Any exception is caught and
 * printed, and the method then returns null instead of the response text. Every report begins with
 * version, channel, licenceid and device_type in that order, and every report includes the user id
 * from SystemConfig.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;

public class GarvolioFM_LogReportModel {

	private static final String TAG = "GarvolioFM_LogReportModel";

	// 歌曲播放情况结构化日志上报
	public static String musicPlayLogReport(final Context context,
			final String songId, final String songName, final String singer,
			final String fileName, final String songRoadId, 
			final Integer length, double startBuffingTime,
			final Integer curPlayedPosition,
			final Integer blockNums) {
		String response = null;
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioRTL]);
		String url = sharedPreferencesHelper.getValue("url");

		// startup_time is the buffering time cast to int, which drops the fraction: 2.9 becomes 2.
		// connect_type is read from NetWork.getNetTypeName when the report is built.
		StringBuffer xmlBuilder = new StringBuffer()
			.append("<SONG_PLAY>")
			.append("version:").append(SystemConfig.getClientVersion())
			.append("|")
			.append("channel:").append(SystemConfig.getChannelCode())
			.append("|")
			.append("licenceid:").append(SystemConfig.getLC())
			.append("|").append("device_type:")
			.append(SystemConfig.getUserAgent()).append("|")
			.append("play_type:").append("online") // 在线播放
			.append("|")
			.append("uid:").append(SystemConfig.getUserId(context))
			.append("|").append("sid:").append(songId).append("|")
			.append("road_ids:").append(songRoadId).append("|")
			.append("startup_time:").append((int) startBuffingTime)
			.append("|")
			.append("play_time:").append(curPlayedPosition).append("|")
			.append("song_time:").append(length).append("|")
			.append("block_times:").append(blockNums).append("|")
			.append("connect_type:")
			.append(NetWork.getNetTypeName(context))
			.append("|")
			.append("song_name:").append("")
			.append("|")
			.append("singer:").append("")
			.append("|").append("file_name:").append("");

		try {
			String requestUrl = url + "?" + xmlBuilder;
			response = NetWork.httpGet(context, requestUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return  response ;
	}
	

	/**
	 * Reports only the shared identification fields and a fixed error_desc value; it takes no
	 * details of the failure from its caller.
	 */
	public static String exitAbnormalLogReport(final Context context) {
		String response = null;
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioRTL]);
		String url = sharedPreferencesHelper.getValue("url");

		StringBuffer xmlBuilder = new StringBuffer()
			.append("<SOFTWARE_ERROR>")
			.append("version:").append(SystemConfig.getClientVersion())
			.append("|")
			.append("channel:").append(SystemConfig.getChannelCode())
			.append("|")
			.append("licenceid:").append(SystemConfig.getLC())
			.append("|").append("device_type:").append(SystemConfig.getUserAgent()).append("|")
		
			.append("uid:").append(SystemConfig.getUserId(context)).append("|")
			.append("error_desc:").append("1");
		
		try {
			String requestUrl = url + "?" + xmlBuilder;
			response = NetWork.httpGet(context, requestUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reports a radio listen with the caller's location id and road ids placed before uid, which
	 * ends the line.
	 */
	public static String radioListenLogReport(final Context context,
			final String locationId, final String roadIds, final String startListenTime) {
		String response = null;
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioRTL]);
		String url = sharedPreferencesHelper.getValue("url");

		StringBuffer xmlBuilder = new StringBuffer()
			.append("<PV_PLAY>")
			.append("version:").append(SystemConfig.getClientVersion())
			.append("|")
			.append("channel:").append(SystemConfig.getChannelCode())
			.append("|")
			.append("licenceid:").append(SystemConfig.getLC())
			.append("|").append("device_type:").append(SystemConfig.getUserAgent())
			.append("|").append("location_id:").append(locationId).append("|")
			.append("road_ids:").append(roadIds).append("|")
			.append("uid:").append(SystemConfig.getUserId(context));

		try {
			String requestUrl = url + "?" + xmlBuilder;
			response = NetWork.httpGet(context, requestUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response ;
	}
	
}
