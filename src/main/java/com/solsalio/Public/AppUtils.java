/*
 * Static helpers for app-level queries and actions: permission checks, GPU and CPU description
 * strings, and the distribution channel, which is read once from manifest meta-data and then
 * cached. It also launches another app or a URL, formats file sizes for display and computes an
 * MD5 hex digest. Most failures are logged or printed and turned into empty, null or false results
 * rather than thrown.
 */
package com.solsalio.Public;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import javax.microedition.khronos.opengles.GL10;

import com.solsalio.View.resources.StringIds;

public class AppUtils {

	public static boolean hasPermission(Context context, String permission) {
		int perm = context.getPackageManager().checkPermission(permission, context.getPackageName());
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns an empty array if either GL query throws, otherwise two entries, vendor then
	 * renderer, and either entry can itself be null.
	 */
	public static String[] readGpuInfo(GL10 gl) {
		String[] gpuInfo = {};
		try {
			String vendor = gl.glGetString(GL10.GL_VENDOR);
			String renderer = gl.glGetString(GL10.GL_RENDERER);
			gpuInfo = new String[] { vendor, renderer };
		} catch (Exception e) {
			Log.e(ExchangeConstants.LOG_TAG, "Could not read gpu infor:", e);
		}
		return gpuInfo;
	}

	/**
	 * Only the first line of /proc/cpuinfo is read, and the text after its first colon is returned
	 * trimmed, so "Processor : ARMv7" gives "ARMv7". With no colon, indexOf gives -1 and the whole
	 * line is kept. Returns null if the file cannot be opened or read.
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
					Log.e(ExchangeConstants.LOG_TAG, "Could not read from file /proc/cpuinfo", e);
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(ExchangeConstants.LOG_TAG, "Could not open file /proc/cpuinfo", e);
		}
		if (cpuInfo != null) {
			int start = cpuInfo.indexOf(':') + 1;
			cpuInfo = cpuInfo.substring(start).trim();
		}
		return cpuInfo;
	}

	public static String getChannel(Context context) {
		String channel = "";
		// Once the cache is set, even to an empty string when no meta-data value was found, every
		// later call returns it without another lookup.
		if (ExchangeConstants.CHANNEL != null) {
			channel = ExchangeConstants.CHANNEL;
		} else {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					Object ch = appInfo.metaData.get("UMENG_CHANNEL");
					if (null != ch) {
						String tmpChannel = ch.toString();
						if (tmpChannel != null) {
							channel = tmpChannel;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ExchangeConstants.CHANNEL = channel;
		}
		return channel;
	}

	public static void launchApp(Context context, String pkgName) {
		Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (newIntent != null) {
			context.startActivity(newIntent);
		}
	}

	/**
	 * Uses decimal units, not 1024-based ones: 1500 rounds to "2K" and 2500000 gives "2.5M".
	 * Rounding happens inside the kilobyte branch, so 999999 yields "1000K". The result is
	 * prefixed with the localized size label and a colon.
	 */
	public static String formatFileSize(Context context, long size) {
		String sizeText;
		if (size < 1000) {
			sizeText = (int) size + "B";
		} else if (size < 1000000) {
			long kilobytes = Math.round((float) size / 1000.0);
			sizeText = kilobytes + "K";
		} else if (size < 1000000000) {
			DecimalFormat decimalFormat = new DecimalFormat("#0.0");
			sizeText = decimalFormat.format(((float) size) / 1000000.0) + "M";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			sizeText = decimalFormat.format(((float) size) / 1000000000.0) + "G";
		}
		return context.getString(StringIds.getSize(context)) + ":" + sizeText;
	}

	public static boolean isNullOrEmpty(String value) {
		return (value == null || value.equals(""));
	}

	/**
	 * Returns false when startActivity throws, for instance when no activity can handle the URL.
	 */
	public static boolean openUrl(Context context, String url) {
		try {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(webIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String md5Hash(String src) {
		if (src == null) {
			return null;
		} else {
			try {
				byte[] bytes = src.getBytes();

				// Produces 32 uppercase hex characters. src.getBytes() uses the platform default
				// charset, so the same text can hash differently if that default differs.
				MessageDigest algorithm = MessageDigest.getInstance("MD5");
				algorithm.reset();
				algorithm.update(bytes);
				byte messageDigest[] = algorithm.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					hexString.append(String.format("%02X", messageDigest[i]));
				}
				return hexString.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return src.replaceAll("[^[a-z][A-Z][0-9][.][_]]", "");
			}
		}
	}
	
}
