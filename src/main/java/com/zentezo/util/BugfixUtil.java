/*
 * Works around WebView proxy handling on particular devices by reaching into platform internals
 * through reflection. Three nested helpers each pair a device check with a fix. The Samsung
 * multi-APN fix swaps the load data's context for the home launcher's package context. The Android
 * 4.0+ fix sends a built proxy-change intent to WebView's static handler. The HTC G6 fix sets a
 * flag field on the load data. The home launcher package name is looked up once and cached in a
 * static field shared by later calls.
 */
package com.zentezo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.WebView;

import java.util.List;

import org.apache.http.HttpHost;

public final class BugfixUtil {
	private static String TAG = "BugfixUtil";
	/**
	 * Stays null until the first lookup; once set, including to the fallback, it is never cleared.
	 */
	private static String gHomeLauncherPackageName = null;

	// 取系统 Home Launcher 的包名（结果缓存），找不到时退回 com.android.browser
	private static String getHomeLauncherPackageName(Context ctx) {
		String ret;
		if (BugfixUtil.gHomeLauncherPackageName != null) {
			ret = BugfixUtil.gHomeLauncherPackageName;
		} else {
			PackageManager pm = ctx.getPackageManager();

			Intent homeIntent = new Intent();
			homeIntent.setAction("android.intent.action.MAIN");
			homeIntent.addCategory("android.intent.category.HOME");
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
					homeIntent, 0);
			if (resolveInfos != null) {
				// If several activities answer the HOME intent, the first one with activity info
				// in list order wins.
				for (ResolveInfo resolve : resolveInfos) {
					if (resolve.activityInfo != null) {
						BugfixUtil.gHomeLauncherPackageName = resolve.activityInfo.packageName;
						break;
					}
				}
			}
			// A null or empty result caches the fallback too, so the query is not repeated.
			if (BugfixUtil.gHomeLauncherPackageName == null) {
				BugfixUtil.gHomeLauncherPackageName = "com.android.browser";
			}
			ret = BugfixUtil.gHomeLauncherPackageName;
		}
		return ret;
	}

	public static class SamsungMultApn {
		public static boolean isMultApnModel() {
			return NetworkManager.isSamsungMulApn()
					&& Build.BRAND.equals("samsung");
		}

		public static void fixWebViewProxyBug(Context ctx, Object loadUrlData) {
			// 三星多APN(双卡或多卡)手机的代理设置：
			// 若 loadUrlData 的 mContext 不是 Home Launcher 的 Context，
			// 则将其替换为 Home Launcher 包对应的 Context
			Context currentContext = (Context) ReflectHelper.getDeclaredFieldValue(
					loadUrlData, "mContext");
			// Starting from an empty string keeps the comparison below from failing when mContext
			// is null. An empty name never equals the launcher name, so the context is then
			// replaced.
			String currentPackageName = "";
			if (currentContext != null) {
				currentPackageName = currentContext.getPackageName();
			}
			AspLog.i(TAG, "SamsungMultApn fixWebViewProxyBug packagename="
					+ currentPackageName);
			if (!currentPackageName.equals(getHomeLauncherPackageName(ctx))) {
				try {
					Object context = ctx
							.createPackageContext(
									getHomeLauncherPackageName(ctx), 0);
					ReflectHelper.setDeclaredFieldValue(loadUrlData, "mContext",
							context);
				} catch (PackageManager.NameNotFoundException e) {
					AspLog.w(TAG,
							"ensureProxyConfig sendQueue.Context=fail!");
					e.printStackTrace();
				}
			}
			// Set on every call, whether or not the context was replaced.
			System.setProperty("android.com.browser.apn", "cmnet");
		}
	}

	/**
	 * Android 4.0 及以上：通过 WebView.handleProxyBroadcast 通知代理变化
	 */
	public static class GenericV4Later {
		public static boolean isV4Later() {
			return MobileAdapter.getInstance().getVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		}

		public static void fixWebViewProxyBug(Context ctx, HttpHost proxy) {
			Intent proxyintent = new Intent("android.intent.action.PROXY_CHANGE");
			Object apProxy = null;
			if (null != proxy) {
				apProxy = ReflectHelper.newInstance("android.net.ProxyProperties", 
						new Class<?>[]{String.class, int.class, String.class},
						new Object[]{proxy.getHostName(), proxy.getPort(), null});
			}
			// With no proxy, or if the reflective construction gives null, the intent goes out
			// with no "proxy" extra.
			if (null != apProxy) {
				proxyintent.putExtra("proxy", (Parcelable) apProxy);
			}
			ReflectHelper.callStaticMethod(android.webkit.WebView.class,
					"handleProxyBroadcast", new Class<?>[] {Intent.class},
					new Object[] {proxyintent});
		}
	}

	/**
	 * HTC G6 时需要
	 */
	public static class HtcG6 {
		public static boolean isHtcG6(Object loadUrlData) {
			// A non-null read counts as HTC G6. A field holding false is boxed to a non-null
			// Boolean, so it also returns true.
			Object flag = ReflectHelper.getDeclaredFieldValue(loadUrlData,
					"flag_proxy_configured");
			return null != flag;
		}

		public static void fixWebViewProxyBug(Context ctx, Object loadUrlData) {
			// 将 flag_proxy_configured 置为 true
			AspLog.i(TAG, "HtcG6 fixWebViewProxyBug ");
			ReflectHelper.setDeclaredFieldValue(loadUrlData,
					"flag_proxy_configured", true);
		}
	}
}
