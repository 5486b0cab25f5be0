/*
 * Collects the app's shared constants: event names, numeric ids grouped by purpose in nested
 * interfaces, and the server address. Each event name in the top block is a literal prefix
 * followed by SystemConfig.custom, so builds with different values of that field use different
 * names for the same event. The nested AppWidgetAction strings carry no suffix. The int groups are
 * independent, so equal numbers in different groups do not clash. Within each group the values are
 * distinct, which lets a switch over a message, dialog or notification id pick exactly one case.
 */
package com.garvolio.garvolioFM.util;

import com.garvolio.garvolioFM.config.SystemConfig;

public class Constants{
	
	/*--------------------------------- Public Variables -------------------------------*/
	
	public static final String OfficialChannelRootId = "homepage";
	
	/**
	 * Holds an application package name rather than a web address, despite the URL_ prefix.
	 */
	public static final String URL_GARVOLIO_APP_PACKAGE_NAME = "com.garvolio.android";
	/**
	 * These fixed addresses take no SystemConfig.custom suffix, unlike the event names below, so
	 * they are the same in every build.
	 */
	public static final String URL_RETRIEVAL_LOGIN_PASSWORD = "http://www.fmradio.example/findpwd.php";
	public static final String URL_TECENT_QQAPP = "http://sd.3g.qq.com/g/s?aid=index&g_f=990118";
	
	/**
	 * A sender and a receiver match only when both use these constants. Comparing against the bare
	 * literal text does not match once the suffix is appended. Requests here mostly come as
	 * SUCCESS/ERROR pairs, so a listener registers both names to learn how a request ended.
	 */
	public static final String PRE_LOGIN_SUCCESS = "PRE_LOGIN_SUCCESS" + SystemConfig.custom;
	public static final String PRE_LOGIN_ERROR = "PRE_LOGIN_ERROR" + SystemConfig.custom;
	public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS" + SystemConfig.custom;
	public static final String LOGIN_ERROR = "LOGIN_ERROR" + SystemConfig.custom;
	/**
	 * LONGIN_CANCEL's value begins with LOGIN_CANCEL, while LONGIN_SUCCESSED keeps LONGIN in its
	 * value. Use the constants rather than retyping either string.
	 */
	public static final String LONGIN_CANCEL = "LOGIN_CANCEL" + SystemConfig.custom;
	public static final String LONGIN_SUCCESSED = "LONGIN_SUCCESSED" + SystemConfig.custom;
	public static final String AUTO_LOGIN_ERROR = "AUTO_LOGIN_ERROR" + SystemConfig.custom;
	public static final String PRE_REGISTER_SUCCESS = "PRE_REGISTER_SUCCESS" + SystemConfig.custom;
	public static final String PRE_REGISTER_ERROR = "PRE_REGISTER_ERROR" + SystemConfig.custom;
	public static final String REGISTER_SUCCESS = "REGISTER_SUCCESS" + SystemConfig.custom;
	public static final String REGISTER_ERROR = "REGISTER_ERROR" + SystemConfig.custom;
	/**
	 * Three separate names let a listener tell a timeout from an interrupted connection and from
	 * no connection at all.
	 */
	public static final String NETWORK_CONNECTION_TIME_OUT = "NETWORK_CONNECTION_TIME_OUT" + SystemConfig.custom;
	public static final String NETWORK_CONNECTION_INTERRUPT = "NETWORK_CONNECTION_INTERRUPT" + SystemConfig.custom;
	public static final String NETWORK_NONE_CONNECTION = "NETWORK_NONE_CONNECTION" + SystemConfig.custom;
	public static final String SERVICE_INFO_SUCCESS = "SERVICE_INFO_SUCCESS" + SystemConfig.custom;
	public static final String SERVICE_INFO_ERROR = "SERVICE_INFO_ERROR" + SystemConfig.custom;
	public static final String OFFICIAL_RADIO_LIST_SUCCESS = "OFFICIAL_RADIO_LIST_SUCCESS" + SystemConfig.custom;
	public static final String OFFICIAL_RADIO_LIST_ERROR = "OFFICIAL_RADIO_LIST_ERROR" + SystemConfig.custom;
	public static final String OFFICIAL_HOMEPAGE_SUCCESS = "OFFICIAL_HOMEPAGE_SUCCESS" + SystemConfig.custom;
	public static final String OFFICIAL_HOMEPAGE_ERROR = "OFFICIAL_HOMEPAGE_ERROR" + SystemConfig.custom;
	public static final String RADIO_SONG_LIST_SUCCESS = "RADIO_SONG_LIST_SUCCESS" + SystemConfig.custom;
	public static final String RADIO_SONG_LIST_ERROR = "RADIO_SONG_LIST_ERROR" + SystemConfig.custom;
	public static final String MUSICCHANNELPAGE_JUMPTO_PLAYPAGE = "MUSICCHANNELPAGE_JUMPTO_PLAYPAGE"
			+ SystemConfig.custom;
	public static final String RADIO_SEARCH_SUCCESS = "RADIO_SEARCH_SUCCESS" + SystemConfig.custom;
	/**
	 * The value's text is not spelled like the field name, so only this constant matches it, not a
	 * string rebuilt from the name.
	 */
	public static final String RADIO_SEARCH_ERROR = "RADIO_SEARCH_ERROE" + SystemConfig.custom;
	/**
	 * The value is in lower case, as is PLAYVIEW_SONGID_CHANGE, unlike the other names in this
	 * block. Matching is exact and case-sensitive.
	 */
	public static final String RADIO_SEARCH_BACKPLAYER = "radio_search_backplayer" + SystemConfig.custom;
	public static final String RADIO_RECENT_LIST_SUCCESS = "RADIO_RECENT_LIST_SUCCESS" + SystemConfig.custom;
	public static final String RADIO_RECENT_LIST_ERROR = "RADIO_RECENT_LIST_ERROR" + SystemConfig.custom;
	public static final String MYPRIVATEPAGE_RECENT_JUMPTO_PLAYPAGE = "MYPRIVATEPAGE_RECENT_JUMPTO_PLAYPAGE"
			+ SystemConfig.custom;
	public static final String COMMON_JUMPTO_MYPRIVATEPAGE = "COMMON_JUMPTO_MYPRIVATEPAGE" + SystemConfig.custom;
	public static final String RECENT_LISTEN_RADIO_SYNC_SUCCESS = "RECENT_LISTEN_RADIO_SYNC_SUCCESS"
			+ SystemConfig.custom;
	public static final String RECENT_LISTEN_RADIO_SYNC_ERROR = "RECENT_LISTEN_RADIO_SYNC_ERROR" + SystemConfig.custom;
	public static final String PLAYVIEW_SONGID_CHANGE = "playview_songid_change" + SystemConfig.custom;
	public static final String RADIO_EXPAND_INFO = "RADIO_EXPAND_INFO" + SystemConfig.custom;
	public static final String UPDATE_PLAYLIST = "UPDATE_PLAYLIST" + SystemConfig.custom;
	public static final String SERVICE_REFRESH_PLAYERVIEW = "SERVICE_REFRESH_PLAYERVIEW" + SystemConfig.custom;
	public static final String SERVICE_REFRESH_CURRENTPOSITION = "SERVICE_REFRESH_CURRENTPOSITION" + SystemConfig.custom;
	public static final String SERVICE_REFRESH_DURATION = "SERVICE_REFRESH_DURATION" + SystemConfig.custom;
	public static final String SERVICE_REQUEST_MORE_SONGS = "SERVICE_REQUEST_MORE_SONGS" + SystemConfig.custom;
	public static final String PLAYER_PLAY_NEXT = "PLAYER_PLAY_NEXT" + SystemConfig.custom;
	public static final String PLYAER_UPDATA_CURRENT = "PLYAER_UPDATA_CURRENT" + SystemConfig.custom;
	public static final String DEVICES_NOSPACE = "DEVICES_NOSPACE" + SystemConfig.custom;
	public static final String ALL_PLAY_DONE = "ALL_PLAY_DONE" + SystemConfig.custom;
	public static final String PRIVATE_LIST_PLAYDONE = "PRIVATE_LIST_PLAYDONE" + SystemConfig.custom;
	/**
	 * PLAYER_BUFFERING, PLAYER_BUFFERING_OK and PLAYER_PRE_PLAY share names with ints in
	 * PlayMessageId. These are event strings and those are handler message codes, and nothing here
	 * converts one into the other.
	 */
	public static final String PLAYER_BUFFERING = "PLAYER_BUFFERING" + SystemConfig.custom;
	public static final String PLAYER_BUFFERING_OK = "PLAYER_BUFFERING_OK" + SystemConfig.custom;
	public static final String PLAYER_PRE_PLAY = "PLAYER_PRE_PLAY" + SystemConfig.custom;
	public static final String REFRESH_LOGIN_LOVE_BUTTON = "REFRESH_LOGIN_LOVE_BUTTON" + SystemConfig.custom;
	public static final String REFRESH_PALY_PAUSE_BUTTON = "REFRESH_PLAY_PAUSE_BUTTON" + SystemConfig.custom;
	public static final String FEEDBACK_SUBMIT_SUCCESS = "FEEDBACK_SUBMIT_SUCCESS" + SystemConfig.custom;
	public static final String FEEDBACK_SUBMIT_ERROR = "FEEDBACK_SUBMIT_ERROR" + SystemConfig.custom;
	/**
	 * Several names here also exist as MTHdrMessageId ints, for example
	 * WELCOME_FINISH_USAGE_STATISTICS as 3 and DUOMIFM_QUIT_APP as 24. The string and the int are
	 * separate values that merely share a name.
	 */
	public static final String WELCOME_FINISH_USAGE_STATISTICS = "WELCOME_FINISH_USAGE_STATISTICS" + SystemConfig.custom;
	public static final String GET_GARVOLIO_MUSIC_URL_ERROR = "GET_GARVOLIO_MUSIC_URL_ERROR" + SystemConfig.custom;
	public static final String GET_GARVOLIO_MUSIC_URL_SUCCESS = "GET_GARVOLIO_MUSIC_URL_SUCCESS" + SystemConfig.custom;
	public static final String DUOMIFM_QUIT_APP = "DUOMIFM_QUITAPP" + SystemConfig.custom;
	public static final String DUOMIFM_QUIT_ACTIVITY = "DUOMIFM_QUITACTIVITY" + SystemConfig.custom;
	public static final String DUOMIFM_CHANGED_ACCOUNT = "DUOMIFM_CHANGED_ACCOUNT" + SystemConfig.custom;
	
	/**
	 * The ids are distinct, and 1 is not assigned. A new activity can take 1 or 8 without
	 * clashing.
	 */
	public interface activityId{
		int GarvolioFM_id = 0;
		int GarvolioFM_About_id = 2;
		int GarvolioFM_Feedback_id = 3;
		int GarvolioFM_ReLogin_id = 4;
		int GarvolioFM_Setting_id = 5;
		int GarvolioFM_SongInfo_id = 6;
		int GarvolioFM_cross_selling_id = 7;
	}
	
	/**
	 * Two keys, 1 and 2, told apart only by value; 0 belongs to neither.
	 */
	public interface D3_ROTATE{
		int KEY_FIRST_INVERSE = 1;
		int KEY_SECOND_INVERSE = 2;
	}
	
	/**
	 * The ids start at 1 and are distinct. On Android, posting a notification with an id already
	 * shown replaces that notification, so each kind keeps its own slot.
	 */
	public interface NotificationID{
		int MEDIAPLAY = 1;
		int DOWNLOAD = 2;
		int UPDATE = 3;
	}
	
	/**
	 * Ids 0 through 7, each used once. They are independent of CustomDialogId, which reuses 0
	 * through 5.
	 */
	public interface DialogID{
		int MUSICCHANNEL_GET_SONGLIST_TIPS = 0;
		int MUSICSEARCH_GET_SONGLIT_TIPS = 1;
		int MUSICPRIVATE_SYNC_RECENT_TIPS = 2;
		int FEEDBACK_SUBMITTING_TIPS = 3;
		int LOGIN_TIPS = 4;
		int REGISTER_TIPS = 5;
		int SETTING_SLEEPMODE_DIALOG = 6;
		int MUSICCHANNEL_GET_LISTNODE_TIPS = 7;
	}
	
	/**
	 * Same order as the first four AppWidgetAction strings: play 0, delete 1, like 2, next 3. A
	 * new action should keep the two lists aligned.
	 */
	public interface AppWidgetHandlerID{
		int HANDLER_WIDGET_PLAY = 0;
		int HANDLER_WIDGET_DELETE = 1;
		int HANDLER_WIDGET_LIKE = 2;
		int HANDLER_WIDGET_NEXT = 3;
	}
	
	/**
	 * Ids 0 through 5, each used once. Five names describe how many buttons the dialog shows.
	 */
	public interface CustomDialogId{
		int BOTH_BUTTON_DIALOG = 0;
		int SINGLE_BUTTON_DIALOG = 1;
		int SINA_BIND_DIALOG = 2;
		int SINA_SHARE_DIALOG = 3;
		int THREE_BUTTON_DIALOG = 4;
		int NONE_BUTTON_DIALOG = 5;
	}
	
	/**
	 * These actions have no SystemConfig.custom suffix, so they are identical across builds,
	 * unlike the top-level event names.
	 */
	public interface AppWidgetAction{
		String PLAY_WIDGETACTION = "PLAY_WIDGETACTION";
		String DELETE_WIDGETACTION = "DELETE_WIDGETACTION";
		String LIKE_WIDGETACTION = "LIKE_WIDGETACTION";
		String NEXT_WIDGETACTION = "NEXT_WIDGETACTION";
		
		String OPEN_APP_WIDGETACTION = "OPEN_APP_WIDGETACTION";
		
		/**
		 * One WIDGET_TO_PLAYVIEW_ name for each of the four widget actions above, in the same
		 * order.
		 */
		String WIDGET_TO_PLAYVIEW_PLAY = "WIDGET_TO_PLAYVIEW_PLAY";
		String WIDGET_TO_PLAYVIEW_DELETE = "WIDGET_TO_PLAYVIEW_DELETE";
		String WIDGET_TO_PLAYVIEW_LIKE = "WIDGET_TO_PLAYVIEW_LIKE";
		String WIDGET_TO_PLAYVIEW_NEXT = "WIDGET_TO_PLAYVIEW_NEXT";
	}
	
	/**
	 *  当前服务器域名
	 */
	public static String getUrl(){
		// The address ends in "/", so callers append only the relative path. The garvolio.server
		// setting points it at another machine, such as the stand-in in stubs/.
		return System.getProperty("garvolio.server", "http://serinfo.fmradio.example/serviceinfo/");
	}
	
	/**
	 * Ids 0 through 6, each used once.
	 */
	public interface PlayMessageId{
		int PLAYER_SET_DATA = 0;
		int PLAYER_SET_TIME = 1;
		int PLAYER_SEEK_DATA = 2;
		int PLAYER_NET_ERROR = 3;
		int PLAYER_BUFFERING = 4;
		int PLAYER_BUFFERING_OK = 5;
		int PLAYER_PRE_PLAY = 6;
	}
	
	/**
	 * Two ids, 0 and 1, one for each list whose radio icons are fetched.
	 */
	public interface ASyncMessageId{
		int MUSICCHANNEL_GET_RADIO_ICONS = 0;
		int RECENT_LISTEN_LIST_GET_RADIO_ICONS = 1;
	}
	
	/**
	 * The values cover -1 through 37, each exactly once, so the next free value is 38.
	 */
	public interface MTHdrMessageId{
		/**
		 * The only negative id here.
		 */
		int WELCOME_INIT = -1;
		int WELCOME_START_REFRESH_INFO = 0;
		/**
		 * Declared out of numeric order; 26 sits between 25 and 27 in the sequence.
		 */
		int ANDROID_NETWORK_CONNECTIVITY_CHANGE = 26;
		
		int NETWORK_UNAVAILABLE = 1;

		int WELCOME_FINISH_GET_SERVICE_INFO = 2;
		int WELCOME_FINISH_USAGE_STATISTICS = 3;
		int WELCOME_FINISH_AUTO_LOGIN = 4;
		int WELCOME_FINISH_GET_OFFICIAL_HOMEPAGE = 5;

		int MUSICCHANNEL_RADIO_FRESH_ICONS = 6;
		int OFFICIAL_START_GET_NODEINFO = 7;
		int MUSICCHANNEL_FINISH_GET_RADIO_SONGLIST = 8;
		int MAINPANEL_CHANGE_TO_SHOW_PLAYPAGE = 9;
		
		int IRADIO_SEARCH = 10;

		int FINISH_GET_RECENT_LISTEN_LIST = 11;
		int RECENT_LISTEN_LIST_FRESH_ICONS = 12;
		int MAINPANEL_CHANGE_TO_SHOW_MYPRIVATEPAGE = 13;
		
		int RECENT_LISTEN_RADIO_FINISH_SYNC = 14;
		int FEEDBACK_SUBMIT_FINISH = 15;
		int SERVICE_REFRESH_PLAYERVIEW = 16;
		int LONG_CANCEL = 17;
		int LONG_SUCCESSED = 18;
		int SERVICE_REQUEST_MORE_SONGS = 19;
		int SLEEPMODE_STOP_PLAY = 20;
		int SLEEPMODE_QUIT_APP = 21;
		int SLEEPMODE_TIMING_STOP_PLAY = 22;
		int SLEEPMODE_TIMING_QUIT_APP = 23;
		int DUOMIFM_QUIT_APP = 24;
		int UPDATE_PLAYLIST = 25;
		
		int REFRESH_LOGIN_LOVE_BUTTON = 27;
		
		int DEVICES_NOSPACE = 28;
		int SERVICE_REFRESH_CURRENTPOSITION  = 29;
		int PRIVATE_LIST_PLAYDONE = 30;
		
		int GOBACK_TO_REINIT_STATE = 31;
		int CHANGE_TO_ACTIVITY = 32;
		
		int RADIO_SEARCH_FRESH_ICONS = 33;
		int RADIO_SEARCH_INIT_ICONS = 34;
		int OFFICIAL_RADIO_LIST_FINISH_GET = 35;
		
		int HISTORY_START_GET_RADIO_SONGLIST = 36;
		int OFFICIAL_RADIO_LIST_REFRESH_CONTENT = 37;
	}

}
