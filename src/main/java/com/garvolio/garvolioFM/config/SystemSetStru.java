/*
 * Defines the preference key names that SystemConfig reads and writes in SYSTEM_PREFERENCE for the
 * wifi-only, high-quality, network-prompt, sleep-mode and cable-switch settings.
 */
package com.garvolio.garvolioFM.config;

/**
 * 系统参数
 * 
 * 
 */
public class SystemSetStru {
	/**
	 * Note that this value differs from the "SYSTEM_PREFERENCE" file name that SystemConfig passes
	 * to getSharedPreferences.
	 */
	public static final String IDENTITIY = "SYSTEM_SET_PREFERENCE";
	/**
	 * WIFI模式开启
	 */
	public static final String SYSTEM_SET_PREFERENCES_WIFI_ONLY = "wifi_only";
	/**
	 * 线路质量仅高品
	 */
	public static final String SYSTEM_SET_PREFERENCES_HIGH_QUALITY_ONLY = "high_quality_only";
	/**
	 * 是否提示网络连接耗流
	 */
	public static final String SYSTEM_SET_PREFERENCES_TIP_NET = "tip_net";
	/**
	 * 是否启用睡眠模式
	 */
	public static final String SYSTEM_SET_PREFERENCES_SLEEPMODE_ENABLED = "sleepmode_enabled";
	/**
	 * 睡眠模式类型
	 */
	public static final String SYSTEM_SET_PREFERENCES_SLEEPMODE_TYPE = "sleepmode_type";
	/**
	 * 是否启用有线电话静音
	 */
	public static final String SYSTEM_SET_PREFERENCES_ISUseCableSwitch = "isuse_cable_switch";
}
