package com.garvolio.garvolioFM.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.provider.Settings;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.net.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公共工具方法。
 */
public class DMUtil {

	private static final String TAG = "DMUtil";

	/** True for null or "" (a blank text is not empty). */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Lower-case hex MD5 of the UTF-8 text; used as a cache file name. */
	public static String getMd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 16 digest bytes give 32 hex characters.
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the bitmap as PNG to path/fileName, making the folders as needed. */
	public static void saveBitMapToLocal(Bitmap bmp, String path, String fileName) {
		File dir = new File(path);
		// A folder or write failure is only logged; the caller is not told.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.d(TAG, "cannot make " + path);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// PNG is lossless, so the quality argument has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A random number of the given count of digits, padded with leading zeros. */
	public static String complementRandomNum(int digits) {
		int bound = (int) Math.pow(10, digits);
		// The result always has exactly digits characters: with 4, a draw of 42 becomes "0042".
		return String.format("%0" + digits + "d", new Random().nextInt(bound));
	}

	/** "lac,cid" of the GSM cell, or " " when it is not known. */
	public static String getGsmCellLocation(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cell = tm == null ? null : tm.getCellLocation();
			if (cell instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) cell;
				return gsm.getLac() + "," + gsm.getCid();
			}
		} catch (SecurityException e) {
			Log.d(TAG, e.getMessage());
		}
		// A single space, not "", so isEmpty treats the unknown value as present.
		return " ";
	}

	/** "latitude,longitude" of the last GPS fix, or " " when there is none. */
	public static String getGPS(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc != null) {
				return loc.getLatitude() + "," + loc.getLongitude();
			}
		} catch (SecurityException e) {
			Log.d(TAG, e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.getMessage());
		}
		// A single space, not "", so isEmpty treats the unknown value as present.
		return " ";
	}

	/** The current time, as the app writes times elsewhere. */
	public static String getSystemFormatData() {
		// A new formatter per call, as SimpleDateFormat is not thread-safe; the default locale and
		// time zone apply.
		return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
	}

	/** Free bytes on the internal storage. */
	public static long getAvailableInnerSpace() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** URL-encodes the text (UTF-8), which also makes it safe inside XML. */
	public static String encode(String s) {
		try {
			// Spaces become "+", not "%20".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RSA (PKCS#1 v1.5) with the public key in Preferences, in blocks as long as the key allows;
	 * the result is hex.
	 */
	public static String RSApkSina(Context context, String plain) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
					new BigInteger(Preferences.PUBLIC_KEY_N, 16), new BigInteger(Preferences.PUBLIC_KEY_E, 16)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 takes 11 bytes of each block: a 1024-bit key gives 128 - 11 = 117 plain
			// bytes per block, each turning into 256 hex characters. Empty text gives "".
			int block = (new BigInteger(Preferences.PUBLIC_KEY_N, 16).bitLength() + 7) / 8 - 11;
			byte[] data = plain.getBytes("UTF-8");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < data.length; i += block) {
				sb.append(toHex(cipher.doFinal(data, i, Math.min(block, data.length - i))));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's registration token: its IMEI, IMSI and install code, RSA-encrypted. */
	public static String RSAReg(Context context) {
		return RSApkSina(context, "imei=" + SystemConfig.getImei(context) + "&imsi="
				+ SystemConfig.getImsi(context) + "&ic=" + SystemConfig.getInstallCode(context));
	}

	/**
	 * DES (ECB, PKCS5) of the password; the key is the first 8 characters of the MD5 of the
	 * prelogin time and random number. The result is hex.
	 */
	public static String DES(Context context, String time, String random, String passwd) {
		try {
			// The first 8 hex characters are 8 ASCII bytes, exactly a DES key's length; both sides
			// must use the same time and random text.
			byte[] key = getMd5(time + random).substring(0, 8).getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return toHex(cipher.doFinal(passwd.getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes to two digits: -1 becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The one network dialog on screen, kept so that a returning connection can dismiss it. */
	private static AlertDialog netDialog;
	private static boolean netDialogWifiOnly;

	/** No network: tells so and offers the system's network settings. */
	public static void PopUpCheckNetWorkSettingDialog(Context context) {
		showNetDialog(context, R.string.network_net_error_when_enter_app, Settings.ACTION_WIRELESS_SETTINGS, false);
	}

	/** "Wi-Fi only" is set and there is no Wi-Fi: tells so and offers the Wi-Fi settings. */
	public static void PopUpCheckWifiOnlyLimitNetUseDialog(Context context) {
		showNetDialog(context, R.string.network_no_connect_because_wifionly, Settings.ACTION_WIFI_SETTINGS, true);
	}

	private static void showNetDialog(final Context context, int message, final String action, boolean wifiOnly) {
		// One dialog at a time: the same kind already showing stays as is; the other kind is
		// replaced.
		if (netDialog != null && netDialog.isShowing()) {
			if (netDialogWifiOnly == wifiOnly) {
				return;
			}
			netDialog.dismiss();
		}
		netDialogWifiOnly = wifiOnly;
		netDialog = new AlertDialog.Builder(context).setTitle(R.string.tip).setMessage(message)
				.setPositiveButton(R.string.setting_rightnow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// NEW_TASK lets this start from a context that is not an activity.
						context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton(R.string.cancel, null).create();
		netDialog.show();
	}

	/** Dismisses the network dialog once the connection it asked for is there. */
	public static void checkAndDismissNetDialog(Context context) {
		// A Wi-Fi-only dialog waits for Wi-Fi; the other one goes with any connection.
		if (netDialog != null && netDialog.isShowing() && NetWork.isNetworkerConnect(context)
				&& (!netDialogWifiOnly || NetWork.isWifiNetConnect(context))) {
			netDialog.dismiss();
			netDialog = null;
		}
	}

	/** Screen width in pixels. */
	public static int getWindowswidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The lower part of the picture mirrored and faded out, height pixels high (the album's shadow). */
	public static Bitmap createReflectedImage(Bitmap src, int height) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		// A height of 0 or less means a quarter of the picture, and no height exceeds the picture:
		// 200 rows high with 0 gives the bottom 50.
		height = Math.min(height > 0 ? height : src.getHeight() / 4, src.getHeight());
		Matrix matrix = new Matrix();
		// Flips vertically, so the picture's bottom row becomes the reflection's top row.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, src.getHeight() - height, width, height, matrix, false);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(reflection, 0, 0, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, height, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection scaled by the gradient's alpha: 0x70 at the top fading to 0
		// at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, height, paint);
		return out;
	}

	/** 1 when the package is installed, else 0. */
	public static int isInstallByread(Context context, String packageName, int flags) {
		try {
			context.getPackageManager().getPackageInfo(packageName, flags);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The app's versionName. */
	public static String getApplicationVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** Deletes the files in a directory (not its subdirectories). */
	public static void clearDirFiles(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing path or one that is not a directory.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/** A song id as it goes into a share link: a numeric id in base 36, any other id as it is. */
	public static String DMSIDEncode(String songId) {
		try {
			// songId must not be null; surrounding spaces are dropped. "12345" becomes "9ix";
			// "-35" becomes "-z".
			return Long.toString(Long.parseLong(songId.trim()), 36);
		} catch (NumberFormatException e) {
			return songId;
		}
	}
}
