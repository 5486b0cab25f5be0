/*
 * Requests radio lists, a radio's song list, the recent-listen history and the recent-listen sync
 * from the server. Each response goes through ParseProtocol, and the outcome is reported by
 * broadcasting an Intent with a success or error action from Constants. Most public methods start
 * a new worker Thread so the caller returns at once, while requestFMRadioInfoSongListNoThread and
 * requestSyncRecentListenListOneByOne do the same work on the calling thread. Two private helpers
 * build and post the XML body: sendRadioListRequest uses the GarvolioRadioList address, and
 * userNetWorker picks its body by a request-type constant and uses the GarvolioRADIO address, or
 * GarvolioCOLLECT for the sync type. The song-list requests share the FMSongListContainer
 * singleton's map, keyed by radio id.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.Constants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

public class GarvolioFM_ListModel {
	private static final String TAG = "GarvolioFM_ListModel";
	/**
	 * Request-type selectors passed to userNetWorker, whose switch builds a different XML body for
	 * each of these four values.
	 */
	public static final int FM_LIST_INFO = 1;
	public static final int FM_HISTORY_RADIO_LIST_RESENT_GET = 3;
	public static final int FM_RESENT_LISTEN_RADIO_SYNC = 4;
	public static final int FM_MUSICE_LIST_INFO = 2;

	/**
	 * Default number of songs asked for in one song-list request, used by userNetWorker whenever
	 * the given count is 1 or less.
	 */
	private static final int SONG_COUNT_ONCE_TIME_REQUIRE = 30;

	public static class RegResultWraper {
		public int resultCode;
		public ArrayList<String> names;
	}

	/**
	 * Posts a radiolist request for the fixed id homepage with level 1, start 0 and child count 0.
	 * It broadcasts OFFICIAL_HOMEPAGE_SUCCESS only when a response arrived and parseFMList
	 * accepted it.
	 */
	public static void requestHomepage(final Context context) {

		new Thread() {
			public void run() {
				// Each worker thread prepares a Looper before sending broadcasts and quits it
				// before Looper.loop(), so loop() returns and the thread ends.
				Looper.prepare();
				
				String xmlData = sendRadioListRequest(context, 
						"homepage", 1, 0, 0);
				Boolean result = ParseProtocol.parseFMList(context, xmlData,
						"homepage");
				if (xmlData != null && result) {
					Intent intent = new Intent(
							Constants.OFFICIAL_HOMEPAGE_SUCCESS);
					context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Constants.OFFICIAL_HOMEPAGE_ERROR);
					context.sendBroadcast(intent);
				}
				Thread.currentThread().interrupt();
				Looper.myLooper().quit();
				Looper.loop();
				
			}
		}.start();

	}

	/**
	 * Writes the four arguments into the body in the order id, lvl, sp, rc and posts it. Returns
	 * null when the URL is malformed or the post throws an IOException, because xmlData is
	 * assigned only on success.
	 */
	private static String sendRadioListRequest(final Context context, final String radioListId,
			final Integer levelCount, final Integer startPosition,
			final Integer childCount) {
		StringBuffer xmlBuilder = new StringBuffer();
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioRadioList]);
		String url = sharedPreferencesHelper.getValue("url");
		xmlBuilder.append("<k>radiolist</k><id>").append(radioListId).append(
				"</id><lvl>").append(levelCount).append("</lvl><sp>").append(
				startPosition).append("</sp><rc>").append(childCount).append(
				"</rc>");
		String xmlData = null;
		try {
			xmlData = NetWork.httpPost(context, url, "utf-8", xmlBuilder
					.toString(), true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * Follows the same flow as requestHomepage for any list node. The success broadcast carries
	 * the requested id under nodeId so receivers can tell which node loaded, while the error
	 * broadcast carries no id.
	 */
	public static void requestListInfo(final Context context, final String radioListId,
			final Integer levelCount, final Integer startPosition,
			final Integer childCount) {
		new Thread() {
			public void run() {
				Looper.prepare();
				String xmlData = sendRadioListRequest(context, radioListId,
						levelCount, startPosition, childCount);
				Boolean result = ParseProtocol.parseFMList(context, xmlData,
						radioListId);

				if (xmlData != null && result) {
					Intent intent = new Intent(
							Constants.OFFICIAL_RADIO_LIST_SUCCESS);
					intent.putExtra("nodeId", radioListId);
					context.sendBroadcast(intent);
				} else {
					Intent intent = new Intent(Constants.OFFICIAL_RADIO_LIST_ERROR);
					context.sendBroadcast(intent);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * The synchronized lock covers only the cache eviction and the thread start on the calling
	 * thread. The network work in run happens after this method returns and is not serialized.
	 * startIndex is unboxed in the comparisons, so it must not be null.
	 */
	public synchronized static void requestFMRadioInfoSongList(
			final Context context, final String zid, final String radioId,
			final Integer startIndex, final Integer startSongId,
			final Integer count) {
		
		FMSongListContainer fMSongListContainer = FMSongListContainer
				.instance();
		Map<String, FMSongListInfo> fMSongListMap = fMSongListContainer
				.getfMSongListMap();
        
		FMSongListInfo radioSonglistInfo = fMSongListMap.get(radioId);
		// A request from index 0 starts the list over, so any cached list for this radio is
		// removed before the new one is fetched; requests for later pages leave the cached entry
		// in place.
		if (radioSonglistInfo != null
				&& radioSonglistInfo.getFMSongList() != null && startIndex == 0) {
			fMSongListMap.remove(radioId);
		} 
		new Thread() {
			public void run() {
				Looper.prepare();
				String xmlData = userNetWorker(context,
						FM_MUSICE_LIST_INFO, zid, radioId, startIndex,
						startSongId, count);
				// When no response arrives for a later page, result stays false, none of the
				// branches below fires, and that failure sends no broadcast.
				Boolean result = false;
				if (xmlData != null) {
					result = ParseProtocol.parseFMRadioInfoSongList(context,
							xmlData);
				} else { // 如果没有数据,直接向用户返回网络错误
					if (startIndex == 0){ // 首次获取播放列表如果出现错误才告知用户
					    Intent intent = new Intent(Constants.RADIO_SONG_LIST_ERROR);
						context.sendBroadcast(intent);
						// This early return also skips the Looper quit and loop calls below; the
						// thread still ends because loop is never entered.
						return;
					}
				}

				if (result && startIndex == 0) {
					// 当且仅当首次获取播放列表的时候,才发送广播信息给FM播放界面更新UI

					Intent intent = new Intent(
							Constants.RADIO_SONG_LIST_SUCCESS);
					intent.putExtra("zIdAndRadioId", new String[] { zid,
							radioId });
					context.sendBroadcast(intent);

				} else if (result && startIndex != 0) {
					// 如果是不首次下载则发送信号通知主线程去下载更多的内容,发送广播通知FM播放界面判断是否需要切换界面到非正在加载状态

					Intent intent = new Intent(
							Constants.SERVICE_REQUEST_MORE_SONGS);
					// The extra holds zid, radioId and the next index as text; for startIndex 2
					// the array is {zid, radioId, "3"}.
					intent.putExtra("radioMoreInfo", new String[] { zid,
							radioId, Integer.toString(startIndex + 1) });
					context.sendBroadcast(intent);

				} else if (startIndex == 0) {
					// 首次获取播放列表如果出现错误才告知用户
					Intent intent = new Intent(Constants.RADIO_SONG_LIST_ERROR);
					context.sendBroadcast(intent);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Runs the same eviction, request, parse and broadcast steps as requestFMRadioInfoSongList,
	 * but on the caller's thread, so it blocks for the whole network round trip. Because it shares
	 * the class lock, it also holds off the other variant's eviction step until it finishes.
	 */
	public synchronized static void requestFMRadioInfoSongListNoThread(
			final Context context, final String zid, final String radioId,
			final Integer startIndex, final Integer startSongId,
			final Integer count) {
		
		FMSongListContainer fMSongListContainer = FMSongListContainer
				.instance();
		Map<String, FMSongListInfo> fMSongListMap = fMSongListContainer
				.getfMSongListMap();
		
		FMSongListInfo radioSonglistInfo = fMSongListMap.get(radioId);
		if (radioSonglistInfo != null
				&& radioSonglistInfo.getFMSongList() != null && startIndex == 0) {
			fMSongListMap.remove(radioId);
		}
		
		String xmlData = userNetWorker(context, FM_MUSICE_LIST_INFO,
				zid, radioId, startIndex, startSongId, count);
		Boolean result = false;
		if (xmlData != null) {
			result = ParseProtocol
					.parseFMRadioInfoSongList(context, xmlData);
		} else { // 如果没有数据,直接向用户返回网络错误
			if (startIndex == 0){ // 首次获取播放列表如果出现错误才告知用户
				Intent intent = new Intent(
						Constants.RADIO_SONG_LIST_ERROR);
				context.sendBroadcast(intent);
				return;
			}
		}

		if (result && startIndex == 0) {
			// 当且仅当首次获取播放列表的时候,才发送广播信息给FM播放界面更新UI
			Intent intent = new Intent(Constants.RADIO_SONG_LIST_SUCCESS);
			intent.putExtra("zIdAndRadioId",
					new String[] { zid, radioId });
			context.sendBroadcast(intent);

		} else if (result && startIndex != 0) {
			// 如果是不首次下载则发送信号通知主线程去下载更多的内容,发送广播通知FM播放界面判断是否需要切换界面到非正在加载状态
			Intent intent = new Intent(
					Constants.SERVICE_REQUEST_MORE_SONGS);
			intent.putExtra("radioMoreInfo", new String[] { zid,
					radioId, Integer.toString(startIndex + 1) });
			context.sendBroadcast(intent);
		} else if (startIndex == 0) {
			// 首次获取播放列表如果出现错误才告知用户
			Intent intent = new Intent(Constants.RADIO_SONG_LIST_ERROR);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * Asks for the recent-listen list with type rrecent; that branch of userNetWorker does not use
	 * the null and -1 arguments. Success depends only on parseFMHistoryRecentList, which receives
	 * xmlData even when it is null.
	 */
	public static void requestHistoryListRecent(final Context context) {
		new Thread() {
			public void run() {
				Looper.prepare();
				String xmlData = userNetWorker(context,
						FM_HISTORY_RADIO_LIST_RESENT_GET, null, null, -1, -1, -1);
				Boolean result = ParseProtocol.parseFMHistoryRecentList(
						context, xmlData);
				if (result) {
					Intent intent = new Intent(Constants.RADIO_RECENT_LIST_SUCCESS);
					context.sendBroadcast(intent);

				} else {
					Intent intent = new Intent(Constants.RADIO_RECENT_LIST_ERROR);
					context.sendBroadcast(intent);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Both outcome broadcasts carry the radio id under radioId so a receiver can match the result
	 * to the radio that was synced.
	 */
	public static void requestSyncRecentListenRadio(final Context context, final String zid,
			final String radioId) {
		new Thread() {
			public void run() {
				Looper.prepare();
				String xmlData = userNetWorker(context,
						FM_RESENT_LISTEN_RADIO_SYNC, zid, radioId, -1, -1, -1);
				Boolean result = ParseProtocol.parseFMSyncRecentListenRadio(
						context, xmlData);
				if (result) {
					Intent intent = new Intent(
							Constants.RECENT_LISTEN_RADIO_SYNC_SUCCESS);
					intent.putExtra("radioId", radioId);
					context.sendBroadcast(intent);

				} else {
					Intent intent = new Intent(
							Constants.RECENT_LISTEN_RADIO_SYNC_ERROR);
					intent.putExtra("radioId", radioId);
					context.sendBroadcast(intent);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Synchronous form of the sync request: it returns the parser's verdict directly and sends no
	 * broadcast, leaving any per-radio iteration and threading to the caller.
	 */
	public static Boolean requestSyncRecentListenListOneByOne(final Context context, final String zid,
			final String radioId) {
			String xmlData = userNetWorker(context,
					FM_RESENT_LISTEN_RADIO_SYNC, zid, radioId, -1, -1, -1);
			return ParseProtocol.parseFMSyncRecentListenRadio(
					context, xmlData);
	}

	/**
	 * Builds the body for the given request type and posts it, returning the response text, or
	 * null when the URL is malformed or the post throws an IOException. A type outside the four
	 * constants matches no case, so an empty body is posted to the GarvolioRADIO address.
	 */
	private static String userNetWorker(final Context context, int type, String zid,
			String radioId, final Integer startIndex, final Integer startSongId,
			final Integer count) {
		StringBuffer xmlBuilder = new StringBuffer();
		String xmlData = null;
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, Preferences.MODLES[Preferences.GarvolioRADIO]);
		String url = sharedPreferencesHelper.getValue("url");

		switch (type) {
		case FM_LIST_INFO:
			xmlBuilder.append("<k>rlst</k><t>rhome</t>");
			break;
		case FM_HISTORY_RADIO_LIST_RESENT_GET:
			xmlBuilder.append("<k>rlst</k><t>rrecent</t>");
			break;
		case FM_MUSICE_LIST_INFO:
			// Counts of 1 or less fall back to the default page size: count -1 asks for 30 songs,
			// and count 20 asks for 20.
			int requireCount = count > 1 ? count : SONG_COUNT_ONCE_TIME_REQUIRE;
			xmlBuilder.append("<k>").append("rdetail").append("</k>").append(
					"<zid>").append(zid).append("</zid>").append("<t>").append(
					"r").append("</t>").append("<v1>").append(radioId).append(
					"</v1>").append("<f>").append(startIndex).append("</f>")
					.append("<mid>").append(startSongId).append("</mid>")
					.append("<g>").append(requireCount).append("</g>").append(
							"<pid>").append("").append("</pid>");

			break;
		case FM_RESENT_LISTEN_RADIO_SYNC:
			// the recent-listen sync goes to its own server address
			sharedPreferencesHelper = new SharedPreferencesHelper(context,
					Preferences.MODLES[Preferences.GarvolioCOLLECT]);
			url = sharedPreferencesHelper.getValue("url");
			// The ver field carries the recent-listen list version kept by SystemConfig, read
			// again on each request.
			xmlBuilder.append("<k>").append("pdgj").append("</k>").append(
					"<dev>").append("android").append("</dev>")
					.append("<zid>").append(zid).append("</zid>").append(
							"<zname>").append("  ").append("</zname>").append(
							"<rw>").append(radioId).append("</rw>").append(
							"<ctxw>").append(" ").append("</ctxw>").append(
							"<ctxs>").append(" ").append("</ctxs>").append(
							"<ver>").append(
							SystemConfig.getRecentListenListVersion(context))
					.append("</ver>");
			break;
		}

		try {
			xmlData = NetWork.httpPost(context, url, "utf-8", xmlBuilder
					.toString(), true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	
}
