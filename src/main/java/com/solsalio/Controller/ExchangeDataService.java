package com.solsalio.Controller;

import android.content.Context;
import android.os.Message;

import com.solsalio.Public.AppUtils;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.NetworkUtils;
import com.solsalio.ad.AdItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the ad list for its keywords from the exchange server and hands it to a listener on the
 * calling (UI) thread: STATUS_SUCCESS with the list, or STATUS_FAIL with null after one retry.
 */
public class ExchangeDataService {
	/** 1: the server may fill the list up with ads of other keywords. */
	public int autofill = 1;
	public int displayStyle = 0;
	public int page_index = 0;
	public boolean pagination = false;
	private String keywords = "";
	private Context context;

	public ExchangeDataService() {
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void requestDataAsyn(Context context, ExchangeDataRequestListener listener) {
		// Kept for the install checks and the request; those use the context of the latest call.
		this.context = context;
		// The Loader is made on this thread, so its handler answers here; this thread needs a
		// Looper.
		new Loader(new DataReceivedForwarder(this, listener), 0).start();
	}

	/** Moves the apps that are installed already to the end of the list. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void sortInstalledApp(List list) {
		List<AdItem> installed = new ArrayList<AdItem>();
		// Both groups keep their order: [A, B installed, C] becomes [A, C, B].
		for (Iterator<AdItem> it = list.iterator(); it.hasNext();) {
			AdItem item = it.next();
			if (item.appPackageName != null && DeviceUtils.isPackageInstalled(item.appPackageName, context)) {
				installed.add(item);
				it.remove();
			}
		}
		list.addAll(installed);
	}

	/** Drops the apps that are installed already. */
	@SuppressWarnings("rawtypes")
	void filterInstalledApp(List list) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			AdItem item = (AdItem) it.next();
			// Items without a package name are kept.
			if (item.appPackageName != null && DeviceUtils.isPackageInstalled(item.appPackageName, context)) {
				it.remove();
			}
		}
	}

	String buildRequestJson() throws Exception {
		JSONObject json = DeviceUtils.buildDeviceInfoJson(context);
		json.put("keywords", keywords);
		json.put("autofill", autofill);
		// Without pagination, page_index is left out entirely.
		if (pagination) {
			json.put("page_index", page_index);
		}
		json.put("channel", AppUtils.getChannel(context));
		json.put("publisher", DeviceUtils.getAppKey(context));
		json.put("device_id", DeviceUtils.getImei(context));
		json.put("resolution", DeviceUtils.getScreenResolution(context));
		json.put("access", DeviceUtils.getNetworkType(context)[0]);
		json.put("carrier", DeviceUtils.getOperatorName(context));
		json.put("sdk_version", ExchangeConstants.sdk_version);
		json.put("protocol_version", ExchangeConstants.protocol_version);
		// The sid from the last reply is sent back.
		json.put("sid", ExchangeConstants.sid);
		return json.toString();
	}

	/**
	 * Loads one list in its own thread; the handler is made on the creating thread, which gets the
	 * answer. With a null listener the list is loaded and dropped.
	 */
	class Loader extends Thread {
		final ExchangeDataRequestListener listener;
		final ExchangeDataService service = ExchangeDataService.this;
		private final int delay;
		private final InstalledAppHandler handler;

		/** @param delay milliseconds to wait before the request */
		Loader(ExchangeDataRequestListener listener, int delay) {
			this.listener = listener;
			this.delay = delay;
			// The handler binds to the looper of the thread that creates the Loader.
			handler = new InstalledAppHandler(this);
		}

		@Override
		public void run() {
			// Obtained up front so a message goes out on every path; obj stays null on failure.
			Message msg = handler.obtainMessage();
			try {
				// A delay of 0 sends at once.
				sleep(delay);
				String request = buildRequestJson();
				// URLs are tried in order and only a null reply moves on; bad JSON ends the loop
				// through the catch without trying the rest.
				for (String url : ExchangeConstants.BASE_URL_LIST) {
					String result = NetworkUtils.sendPost(request, url);
					if (result != null) {
						JSONObject json = new JSONObject(result);
						if (json.has("sid")) {
							// The sid is kept before the list is parsed, even if parsing then
							// fails.
							ExchangeConstants.sid = json.getString("sid");
						}
						JSONArray promoters = json.getJSONArray("promoters");
						List<AdItem> list = new ArrayList<AdItem>();
						for (int i = 0; i < promoters.length(); i++) {
							list.add(AdItem.fromJson(promoters.getJSONObject(i)));
						}
						msg.obj = list;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}
}
