/*
 * Holds only string constants: key names, plus fixed source ids (FM1 to FM4) and zone ids (201 to
 * 204) for radio tracks. No code here reads or writes any value; other classes refer to these
 * fields so that they share one spelling of each string. Every field is a static final String set
 * from a literal, which makes it a compile-time constant that javac copies into each class using
 * it, so after a value changes every such class must be recompiled to pick it up.
 */
package com.garvolio.garvolioFM.config;

public class SystemStru {
	
	public static final String IDENTITIY = "SYSTEM_PREFERENCE";
	/* 最近播放电台 */
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_SRC_ID_RECENT = "FM1";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_STRING_ID = "radio_road_ids";
	/**
	 * Source ids are not numbered in declaration order: public is FM2, search is FM3 and private
	 * is FM4, so pick them by name rather than by number.
	 */
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_SRC_ID_PUBLIC = "FM2";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_SRC_ID_PRIVATE = "FM4";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_SRC_ID_SEARCH = "FM3";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_SRC_ID_OTHER = "";
	
	
	/**
	 * Zone ids are recent 201, search 202, relative 203 and private 204; recent and private share
	 * their last digit with FM1 and FM4, but search is FM3 against 202, so neither kind of id can
	 * be derived from the other.
	 */
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_ZONE_ID_RECENT = "201";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_ZONE_ID_PRIVATE = "204";
	
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_ZONE_ID_SEARCH = "202";
	public static final String SYSTEM_PREFERENCES_RADIO_TRACK_ZONE_ID_RELATIVE = "203";
	

	
	/* MP 信息 */
	public static final String SYSTEM_PREFERENCES_INSTALL_CODE = "installCode";
	public static final String SYSTEM_PREFERENCES_PRODUCT_CODE = "productCode";
	public static final String SYSTEM_PREFERENCES_CHANNEL_CODE = "channelCode";
	public static final String SYSTEM_PREFERENCES_CLIENT_VERSION = "clientVersion";
	
	
	public static final String SYSTEM_PREFERENCES_RANDOM_NUMBER = "randomNumber";
	
	/* 用户标识 */
	public static final String SYSTEM_PREFERENCES_UID = "uid";
	public static final String SYSTEM_PREFERENCES_SESSION_ID = "sessionId";
	/* Updater */
	public static final String SYSTEM_PREFERENCES_UPDATE_URL = "updateURL";
	public static final String SYSTEM_PREFERENCES_UPDATE_DES = "updateDes";
	public static final String SYSTEM_PREFERENCES_UPDATE_FORCE = "forceUpdate";
	public static final String SYSTEM_PREFERENCES_UPDATE_VER = "updateVer";
	
	//上次退出时间
	public static final String SYSTEM_PREFERENCES_LASTTIME_EXIT_NORMAL = "last_time_exit_normal";
	
	public static final String SYSTEM_PREFERENCES_TIME = "time";
	
	//启动图片地址
	public static final String SYSTEM_PREFERENCES_START_IMAGE_URL = "startImageUrl";

	public static final String SYSTEM_PREFERENCES_SMS = "sms";
	

	
	//是否为多米账号登陆
	public static final String IS_GARVOLIO_ACCOUNT = "is_garvolio_account";
	
	
	//开始运营时间 
	public static final String SYSTEM_PREFERENCES_START_PEROID = "startPeroid";
	
	/**
	 * Both period values keep the spelling of their constant names, "startPeroid" and "endPeroid";
	 * a respelled string would be a different key.
	 */
	public static final String SYSTEM_PREFERENCES_END_PEROID = "endPeroid";
	
	/* 软件推荐参数 */
	public static final String SYSTEM_PREFERENCES_IMSI = "imsi";
	public static final String SYSTEM_PREFERENCES_IMEI = "imei";
	public static final String SYSTEM_PREFERENCES_PHONE_MODEL = "phoneModel";
	public static final String SYSTEM_PREFERENCES_LOGIN_NUMBER = "loginNumber";
	public static final String SYSTEM_PREFERENCES_PHONE_NUMBER = "phoneNumber";
	
	/*私有**/
	public static final String PRIVATE_RADIOID = "100000000";
	
		public static final String SYSTEM_PREFERENCES_DELETE_PROMPT = "delete_prompt";
		
		public static final String SYSTEM_PREFERENCES_LOVE_PROMPT = "love_prompt";
		
		
		/**
		 * The value "sync_listsids" is worded differently from the constant name, so search for
		 * both when tracing where this key is used.
		 */
		public static final String SYTEM_PREFERENCES_SYNC_LISTIDS = "sync_listsids";
		/********************************下载多米客户端相关信息，均为添加属性字段***************************/
		
		//是否有可供下载或者正在下载的任务(Download Task !EXIST? TRUE:FALSE)
		public static final String SYSTEM_PREFERENCES_EXIST_DOWNLOAD_TASK = "download_task_flag";
		//下载对应的多米音乐版本号
		public static final String SYSTEM_PREFERENCES_USE_GARVOLIO_MUSIC_CLIENT_VERSION = "use_garvolio_music_client_version";
		//下载多米音乐的Url
		public static final String SYSTEM_PREFERENCES_URL_DOWNLOAD_GARVOLIO_MUSIC_APK = "url_download_garvolio_music_apk";
		//下载多米音乐的文件名称
		public static final String SYSTEM_PREFERENCES_FILENAME_DOWNLOAD_GARVOLIO_MUSIC_APK = "filename_garvolio_music_apk";
		//选升频率
		public static final String SYSTEM_PREFERENCES_OPTIONAL_UPDATE_AUTO_TIMES = "optional_update_auto_times";
		
		//开始播放电台的系统时间，用来计算播电台时长，需要持久化，以免返回时丢失
		public static final String SYSTEM_PREFERENCES_PLAY_RADIO_START_TIME = "play_radio_start_time";
		
		/**记录最后登录 打开软件登录的帐号*/
		public static final String KEY_LAST_USERNAME = "last_username";
		public static final String KEY_LAST_PASSWORD = "last_passwd";
		
		public static final String KEY_IS_AUTO_LOGIN = "is_auto_login";
		
		public static final String REG_RAMDOM_CODE ="reg_ramdom_code";
		
		/**
		 * This key, "last_client_version", is a separate string from "clientVersion" under
		 * SYSTEM_PREFERENCES_CLIENT_VERSION, so the two name distinct entries.
		 */
		public static final String KEY_LAST_CLIENT_VERSION = "last_client_version";
		
		public static final String KEY_IS_FIRST_ENTER_APP = "is_first_enter_app";
		/*****登录sina */
	    public static final String KEY_IS_LOGIN_SINA = "is_login_sina";
		
	    public static final String RECENT_LISTEN_LIST_VERSION = "recent_listen_list_version";
	    

}
