/*
 * Builds an ad event report as a JSON string when constructed and posts it to the report servers
 * when the thread runs. Each constructor except the string one goes through buildReportJson, which
 * stamps device, channel, date, time and timezone fields and adds one promoter entry per ad item.
 * run hands the payload to reportToServer, which walks the configured URL list until one of them
 * answers.
 */
package com.solsalio.Controller;

import android.content.Context;

import com.solsalio.Public.AppUtils;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.Public.NetworkUtils;
import com.solsalio.ad.AdItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeReportTask extends Thread {
	/**
	 * Fixed at construction, so the report reflects the time and items as they were when the task
	 * was created, not when it runs.
	 */
	private String payload;
	/**
	 * @param reportType 上报的action
	 * @param context 上下文
	 * @param item 广告item项
	 * @param promotionType 广告类型
	 * @param pageLevel  广告所在页面级别
	 * @param actionIndex  上报的action_index
	 */
	public ExchangeReportTask(int reportType, Context context, AdItem item,
								int promotionType, int pageLevel, int actionIndex) {
		// A single item is wrapped in a one-element list, so its action_index comes from the
		// actionIndex argument.
		final List<AdItem> items = new ArrayList<AdItem>();
		items.add(item);
		payload = buildReportJson(context, reportType, actionIndex, pageLevel, promotionType, items, 0);
	}
	
	public ExchangeReportTask(int reportType, Context context, AdItem item,
								int promotionType, int pageLevel, int actionIndex, int adStyle) {
		final List<AdItem> items = new ArrayList<AdItem>();
		items.add(item);
		payload = buildReportJson(context, reportType, actionIndex, pageLevel, promotionType, items, adStyle);
	}

	public ExchangeReportTask(int reportType, Context context, List<AdItem> items,
			int promotionType, int pageLevel, int actionIndex, int adStyle) {
		payload = buildReportJson(context, reportType, actionIndex, pageLevel, promotionType, items, adStyle);
	}
	/**
	 * @param context 上下文
	 * @param reportType 上报的action
	 * @param items 数据队列
	 * @param promotionType 广告类型
	 * @param pageLevel  广告所在页面级别
	 * @param actionIndex  上报的action_index
	 */
	public ExchangeReportTask(Context context, int reportType,
								List<AdItem> items, int promotionType, int pageLevel, int actionIndex) {
		payload = buildReportJson(context, reportType, actionIndex, pageLevel, promotionType, items, 0);
		Logger.debug("tester", "tester " + payload);
	}

	public ExchangeReportTask(String payload) {
		this.payload = payload;
	}

	/**
	 * 在线程中执行上报
	 */
	@Override
	public void run() {
		// Any exception is printed here, so none ends the thread abruptly.
		try {
			reportToServer(payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param payload 上报的json
	 * @return 上报状态
	 */
	private int reportToServer(String payload) {
		// url use to report
		String[] urlList = ExchangeConstants.REPORT_URL_LIST;
		int status = -1; // stands for the request to server status. -1
							// no response, 1 success, 0 failure reported
							// by server. -2 is json parse error
		String result = null;
		// URLs are tried in list order, and the first non-null response stops the loop, so a later
		// URL is contacted only when every earlier one returned null.
		for (int i = 0; i < urlList.length; i++) {
			Logger.info(ExchangeConstants.LOG_TAG,
					"report to " + urlList[i] + ": " + payload);
			result = NetworkUtils.sendPost(payload, urlList[i]);
			Logger.info(ExchangeConstants.LOG_TAG, "report result:" + result);
			
			// if result is not null, stop continued to report
			if (result != null)
				break;
		}
		
		try {
			if (result == null) {
				status = -1;
			} else {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when the success key is absent, which lands in
				// the catch below and gives -2.
				if ("ok".equals(jsonObject.getString("success"))) {
					status = 1;
				} else {
					status = 0;
				}
			}
		} catch (JSONException e) {
			status = -2;
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 获得系统当前时间
	 * @return 时间字符串
	 */
	public static String currentTime() {
		// The pattern puts a single space between the date and the time, and buildReportJson
		// relies on that when it splits the string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public static String buildReportJson(Context context, int reportType, int actionIndex,
												int pageLevel, int promotionType, List<AdItem> items, int adStyle) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("page_level", pageLevel);
			jObj.put("promotion_type", promotionType);
			jObj.put("channel", AppUtils.getChannel(context));
			jObj.put("protocol_version", ExchangeConstants.protocol_version);
			jObj.put("sdk_version", ExchangeConstants.sdk_version);
			// display_style is written only for a nonzero adStyle; the constructors without that
			// argument pass 0, so their reports omit it.
			if(adStyle != 0){
				jObj.put("display_style", adStyle);
			}
			jObj.put("sid", ExchangeConstants.sid);
			jObj.put("device_id", DeviceUtils.getImei(context));
			jObj.put("publisher", DeviceUtils.getAppKey(context));
			String time = currentTime();
			String date = time.split(" ")[0];
			String clock = time.split(" ")[1];
			jObj.put("date", date);
			jObj.put("time", clock);

			// Calendar.getInstance with a locale still uses the device's default time zone.
			Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
			TimeZone zoneinfo = null;
			int timeZone = 8;
			if (calendar != null && (zoneinfo = calendar.getTimeZone()) != null) {
				// Gives whole hours by integer division of the raw offset, which ignores daylight
				// saving: 19800000 ms (UTC+5:30) gives 5. The 8 above remains only when no zone is
				// found.
				timeZone = zoneinfo.getRawOffset() / 3600000;
			}

			jObj.put("timezone", timeZone);
			JSONArray jPromoters = new JSONArray();
			int size = items.size();
			for (int i = 0; i < size; i++) {

				AdItem item = items.get(i);
				JSONObject jPromoterObj = new JSONObject();
				jPromoterObj.put("promoter", item.promoter);
				jPromoterObj.put("category", item.category);
				jPromoterObj.put("landing_type", item.landingType);
				
				// Writes reportType into each caller's AdItem as a side effect before reporting it
				// as action.
				item.rank = reportType;
				jPromoterObj.put("action", item.rank);
				jPromoterObj.put("bid", item.bid);
				
				// With several items each entry gets its own position (0, 1, 2…) and the
				// actionIndex argument is ignored; a single item uses actionIndex.
				if(size > 1)//循环上报
					jPromoterObj.put("action_index", i);
				else
					jPromoterObj.put("action_index", actionIndex);
				jPromoters.put(jPromoterObj);
			}

			jObj.put("promoters", jPromoters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}
}
