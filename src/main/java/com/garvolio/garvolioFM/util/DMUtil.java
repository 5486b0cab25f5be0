package com.garvolio.garvolioFM.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;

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
		if (!dir.exists() && !dir.mkdirs()) {
			Log.d(TAG, "cannot make " + path);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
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
		return " ";
	}

	/** The current time, as the app writes times elsewhere. */
	public static String getSystemFormatData() {
		return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
	}

	/** Free bytes on the internal storage. */
	public static long getAvailableInnerSpace() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/** URL-encodes the text (UTF-8), which also makes it safe inside XML. */
	public static String encode(String s) {
		try {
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
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
