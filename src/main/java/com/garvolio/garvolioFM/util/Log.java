package com.garvolio.garvolioFM.util;

import com.garvolio.garvolioFM.config.Preferences;

/**
 * 调试日志：Preferences.DEBUG 打开时写入 android.util.Log；消息可以为 null。
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Preferences.DEBUG) {
			// String.valueOf writes a null message as "null".
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}
}
