package com.solsalio.Public;

import android.os.Environment;

/**
 * Settings of the exchange SDK. The host app may change the non-final ones before the first
 * request. The system property "exchange.server" (e.g. "http://127.0.0.1:8089/") points the ad
 * list, icons, downloads and reports at another server.
 */
public class ExchangeConstants {
	public static final String LOG_TAG = "exchange";

	/** The ad list is posted to the first base URL that answers; relative icon and app paths are read under BASE_URL_LIST[0]. */
	public static String SERVER = System.getProperty("exchange.server", "http://ex.solsalio.com/");
	/**
	 * Both lists are built from SERVER when the class loads. The system property must be set
	 * before that, and assigning SERVER later leaves both lists unchanged.
	 */
	public static String[] BASE_URL_LIST = { SERVER };
	public static String[] REPORT_URL_LIST = { SERVER + "report" };

	/** Must end with "/": file names are appended to it. */
	public static String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/exchange/cache/";
	/** null: the channel is read from the UMENG_CHANNEL meta-data. */
	public static String CHANNEL = null;
	public static String sid = null;
	public static String protocol_version = "1.0";
	public static String sdk_version = "1.0";
	public static String banben = "1.0_";

	public static boolean DATA_COMPRESS = false;
	public static boolean DEBUG_MODE = false;
	public static boolean ONLY_CHINESE = false;
	public static boolean USE_SCROLL_VIEW_LANDSCAPE = false;
	public static boolean USE_SIMPLE_DIALOG = false;
	public static boolean show_progress_wheel = true;
	public static boolean show_size = true;
	public static boolean full_screen = false;
	public static boolean blur_switcher = false;
	public static boolean handler_auto_expand = true;
	public static boolean sortInstalledApp = true;
	public static boolean filterInstalledApp = false;

	public static int TAG_HEIGHT = 30;
	public static boolean TAG_HEIGHT_WRAP = false;
	public static int CONTAINER_LIST_COUNT = 3;
	public static int CONTAINER_HEIGHT = 50;
	/** true: an embedded list keeps the height its parent gives it. */
	public static boolean CONTAINER_AUTOEXPANDED = true;
	public static int DRAWER_LIST_COUNT_VERTICAL = 5;
	public static int DRAWER_LIST_COUNT_HORIZEN = 3;
	public static int CURTAIN_PEARL_COUNT_VERTICAL = 5;
	public static int CURTAIN_PEARL_COUNT_HORIZEN = 3;
	/**
	 * Alpha from 0 (clear) to 255 (opaque).
	 */
	public static int banner_alpha = 255;

	/** Placeholder icons; filled by ResourceIds on first use when left null. */
	public static int[] sample_appIcon = null;
}
