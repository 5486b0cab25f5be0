/*
 * Static device and app queries used to describe the phone and this install: screen metrics and
 * orientation, CPU and GPU strings, telephony, network and location values, package and manifest
 * data, and a JSON summary built from several of them. It keeps process-wide state: a lazily built
 * set of installed package names and the byte count of the last compression. The last request time
 * is saved and read back through one SharedPreferences file. It uses the same pattern as
 * formatDate and parseDate, so those methods must stay in step.
 */
package com.solsalio.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.Deflater;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class DeviceUtils {
	/**
	 * Null until cacheInstalledPackages runs. getInstalledPackages fills it on first use and then
	 * keeps returning the same set, so packages installed later are missing until it is rebuilt.
	 */
	private static Set<String> installedPackages = null;

	/**
	 * Total deflated bytes from the most recent compressString call. It is reset to zero at the
	 * start of each call and shared by all callers.
	 */
	public static int compressedBytes = 0;

	/**
	 * Charset used to encode text before compression.
	 */
	static String charsetName = "utf-8";

	public static int dpToPx(int dpValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer, e.g. 11 dp
		// at density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int percentOfScreenHeight(Context context, float pct) {
		float h = context.getResources().getDisplayMetrics().heightPixels;
		// pct is a fraction, not a percentage: 0.25 of an 800-pixel height gives 200.
		return Math.round(h * pct);
	}

	/**
	 * Argument order does not matter. The result is the absolute difference in whole seconds with
	 * leftover milliseconds dropped, so dates 1.9 s apart give 1.
	 */
	public static int secondsBetween(Date date1, Date date2) {
		Date early = null;
		Date late = null;
		if (date1.after(date2)) {
			early = date2;
			late = date1;
		} else {
			early = date1;
			late = date2;
		}
		return (int) ((late.getTime() - early.getTime()) / 1000);
	}

	/**
	 * Same first-line parsing as AppUtils.readCpuInfo, but errors go through Logger.
	 */
	public static String readCpuInfo() {
		FileReader fstream = null;
		String cpuInfo = null;
		try {
			fstream = new FileReader("/proc/cpuinfo");
			if (fstream != null) {
				try {
					BufferedReader in = new BufferedReader(fstream, 1024);
					cpuInfo = in.readLine();
					in.close();
					fstream.close();
				} catch (IOException e) {
					Logger.error(ExchangeConstants.LOG_TAG, "Could not read from file /proc/cpuinfo", e);
				}
			}
		} catch (FileNotFoundException e) {
			Logger.error(ExchangeConstants.LOG_TAG, "Could not open file /proc/cpuinfo", e);
		}
		if (cpuInfo != null) {
			int start = cpuInfo.indexOf(':') + 1;
			cpuInfo = cpuInfo.substring(start).trim();
		}
		return cpuInfo;
	}

	public static String withVersionPrefix(String fileName) {
		return ExchangeConstants.banben + fileName;
	}

	public static String formatDate(Date date) {
		final String format = "yyyy-MM-dd HH:mm:ss";
		// The pattern uses 24-hour time and the default locale and time zone. parseDate and
		// getLastRequestTime rely on this exact pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static void saveLastRequestTime(Context context, Date value) {
		// Writes to the same preferences file and key that getLastRequestTime reads. commit writes
		// synchronously before returning.
		SharedPreferences prefs = context.getSharedPreferences("exchange_last_request_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("last_request_time", formatDate(value));
		// Commit the edits.
		editor.commit();
	}

	public static boolean isChineseLocale(Context context) {
		Locale loc = context.getResources().getConfiguration().locale;
		// Exact match on the locale string, so only zh_CN passes, while zh_TW or a plain zh
		// returns false.
		return loc.toString().equals("zh_CN");
	}

	public static boolean hasPermission(Context context, String permission) {
		int perm = context.getPackageManager().checkPermission(permission, context.getPackageName());
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// A package counts as installed only if getPackageInfo succeeds, and
			// NameNotFoundException means it is absent.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static String[] readGpuInfo(GL10 gl) {
		String[] gpuInfo = {};
		try {
			String vendor = gl.glGetString(GL10.GL_VENDOR);
			String renderer = gl.glGetString(GL10.GL_RENDERER);
			gpuInfo = new String[] { vendor, renderer };
		} catch (Exception e) {
			Logger.error(ExchangeConstants.LOG_TAG, "Could not read gpu infor:", e);
		}
		return gpuInfo;
	}

	public static void cacheInstalledPackages(Context context) {
		Set<String> apps = new HashSet<String>();
		// Flag 0 asks only for basic package info. The set keeps names only.
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			apps.add(p.packageName);
		}
		installedPackages = apps;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Deflates the UTF-8 bytes of src in 8192-byte chunks until the deflater reports finished,
	 * appending each chunk to the output. end() then releases the deflater's native memory.
	 */
	public static byte[] compressString(String src) throws IOException {
		compressedBytes = 0;
		Deflater compresser = new Deflater();
		compresser.setInput(src.getBytes(charsetName));
		compresser.finish();
		byte[] buf = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (!compresser.finished()) {
			int got = compresser.deflate(buf);
			compressedBytes += got;
			bos.write(buf, 0, got);
		}
		compresser.end();
		return bos.toByteArray();
	}

	/**
	 * Returns null when parsing fails, including when formatedDate is null, because every
	 * exception is swallowed.
	 */
	public static Date parseDate(String formatedDate) {
		final String format = "yyyy-MM-dd HH:mm:ss";
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(formatedDate);
		} catch (Exception e) {

		}
		return date;
	}

	public static Set<String> getInstalledPackages(Context context) {
		if (installedPackages == null) {
			cacheInstalledPackages(context);
		}
		return installedPackages;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Fills the object step by step. If any step throws, the exception is logged and the keys
	 * added so far are returned.
	 */
	public static JSONObject buildDeviceInfoJson(Context context) {
		JSONObject deviceInfo = new JSONObject();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceInfo.put("device_key", tm.getDeviceId());
			try {
				deviceInfo.put("app_version",
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				deviceInfo.put("app_version", "unknown");
			}
			deviceInfo.put("os_version", Build.VERSION.RELEASE);

			Configuration config = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(), config);
			if (config.locale != null) {
				deviceInfo.put("country", config.locale.getCountry());
				deviceInfo.put("language", config.locale.toString());
				// The time zone is the default zone's raw offset in whole hours by integer
				// division, so 28800000 ms gives 8 and a 5:30 offset truncates to 5. Daylight
				// saving is not included, and the locale argument does not choose the zone.
				deviceInfo.put("timezone", Calendar.getInstance(config.locale).getTimeZone().getRawOffset() / 3600000);
			}

			// Latitude and longitude are written as fixed zeros.
			deviceInfo.put("lat", 0.0);
			deviceInfo.put("lng", 0.0);
			String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// Splitting the formatted current time on its single space yields the date part, then
			// the time part.
			String date = curTime.split(" ")[0];
			String time = curTime.split(" ")[1];
			deviceInfo.put("date", date);
			deviceInfo.put("time", time);
		} catch (Exception ex) {
			Logger.error("error", ex.getMessage());
		}
		return deviceInfo;
	}

	public static String getAppKey(Context context) {
		String appKey = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// Returns null when the key is absent or the lookup throws, and both cases are
				// logged.
				String keyString = appInfo.metaData.getString("UMENG_APPKEY");
				if (keyString != null) {
					appKey = keyString;
				} else {
					Logger.info(ExchangeConstants.LOG_TAG,
							"Could not read EXCHANGE_APPKEY meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			Logger.info(ExchangeConstants.LOG_TAG,
					"Could not read EXCHANGE_APPKEY meta-data from AndroidManifest.xml.", e);
		}
		return appKey;
	}

	public static String getVersionCode(Context context) {
		String versionCode = "unknown";
		try {
			// Stays "unknown" when the package info cannot be found.
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static Date getLastRequestTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("exchange_last_request_time", Context.MODE_PRIVATE);
		// Without a saved value, a fixed default timestamp is parsed, so callers get a date even
		// before the first save.
		String result = prefs.getString("last_request_time", "2011-01-01 00:00:00");
		return parseDate(result);
	}

	/**
	 * Returns "Unknown" when there is no telephony service or the query throws. Otherwise it
	 * returns whatever getDeviceId gives, which can be null.
	 */
	public static String getImei(Context context) {
		String imei;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				Logger.warn(ExchangeConstants.LOG_TAG, "No IMEI.");
				imei = "Unknown";
			} else {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "Unknown";
		}
		return imei;
	}

	public static String getOperatorName(Context context) {
		String operatorName;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				operatorName = "Unknown";
			} else {
				operatorName = tm.getNetworkOperatorName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			operatorName = "Unknown";
		}
		return operatorName;
	}

	public static String getScreenResolution(Context context) {
		String resolution;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);

			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Reported as height then width, e.g. "800*480" for a screen 480 pixels wide and 800
			// high.
			resolution = String.valueOf(screenHeight) + "*" + String.valueOf(screenWidth);
		} catch (Exception e) {
			e.printStackTrace();
			resolution = "Unknown";
		}
		return resolution;
	}

	// 0 for networkType, 1 for detailed network type
	public static String[] getNetworkType(Context context) {
		// Slot 1 stays "Unknown" unless a connected mobile network supplies its subtype name.
		// Wi-Fi is checked first and wins when both are connected.
		String[] networkType = new String[2];
		networkType[0] = "Unknown";
		networkType[1] = "Unknown";
		if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			networkType[0] = "Unknown";
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				networkType[0] = "Unknown";
			} else {
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
					networkType[0] = "Wi-Fi";
				} else {
					NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
						networkType[0] = "2G/3G";
						networkType[1] = ni.getSubtypeName();
					}
				}
			}
		}
		return networkType;
	}

	public static double[] getLocation(Context context) {
		// Defaults to latitude 0 and longitude 0 when LocationHelper returns no location.
		double[] location = { 0, 0 };
		LocationHelper locHelper = new LocationHelper(context);
		Location loc = locHelper.getLocation();
		if (loc != null) {
			location[0] = loc.getLatitude();
			location[1] = loc.getLongitude();
		}
		return location;
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null ? ni.isConnectedOrConnecting() : false;
		} catch (Exception e) {
			// A failed query counts as available, while a missing active network counts as
			// unavailable.
			return true;
		}
	}
}
