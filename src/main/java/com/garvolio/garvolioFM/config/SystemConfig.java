/*
 * Holds app-wide static configuration and wraps SharedPreferences access for session, login,
 * playback, sync and update settings. initChannleAndLC reads the channel code and lc from the
 * td.txt asset and then sets channelType from resource arrays, so it must run before channelType
 * is read, or the default NO_AD stays. Most getters and setters open the private
 * "SYSTEM_PREFERENCE" file on each call and pair one key with a fixed default. Sync versions live
 * in separate files named by MAINVERSION and SUBVERSION, and list ids live in a file named after
 * the stored uid. The telephony helpers read device identifiers, and most of them return a single
 * space in place of an empty value.
 */
package com.garvolio.garvolioFM.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.db.UserDataResolver;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemConfig {

	private static final String TAG = "SystemConfig";

	/** 友盟广告 */
	private static final int UM_AD = 0;
	/** 有广告 */
	private static final int HAS_AD = 1;
	/** 无任何广告 */
	private static final int NO_AD = 2;

    /**
     * Stays NO_AD until initChannleAndLC assigns one of the three constants, checking NO_AD first,
     * then UM_AD, and falling back to HAS_AD.
     */
    public static int channelType = SystemConfig.NO_AD;
	
	/**
	 * Static fields are initialised in textual order, so productCode reads custom's value at class
	 * load; assigning custom later does not change productCode.
	 */
	public static String custom = "";
	/** 版本信息 */
	public static String clientVersion = "DMFM2.3.0.00_A1.6";
	public static String garvolioMusicClientVersion = "DMFM_TO_DM_ANDROID";
	/** 渠道号 */
	public static String channelCode = "TG60000";
	/* lc信息 */
	public static String lc = "";
	public static final boolean tianwangLogo = false;
	/** 产品编号 */
	public static String productCode = "garvolioFM" + custom;

	/**
	 * These name separate preference files, not keys. setMainVersion and getMainVersion use
	 * MAINVERSION, and the sub-version pair uses SUBVERSION, which keeps these entries out of
	 * SYSTEM_PREFERENCE.
	 */
	public static String MAINVERSION = "syncversion";
	public static String SUBVERSION = "subversion";
	
	/**
	 * Reads the first two lines of the td.txt asset. A non-blank first line, trimmed, replaces
	 * channelCode, and a non-blank second line replaces lc; otherwise the compiled defaults stay.
	 * Any exception is printed and swallowed, and classification below still runs with whatever
	 * channelCode holds.
	 */
	public static void initChannleAndLC(Context cr){
		InputStream in = null;
		BufferedReader br = null;
		try {
            in = cr.getAssets().open("td.txt");  
            br = new BufferedReader(new InputStreamReader(in));
            String tmp = br.readLine();
            if(!DMUtil.isEmpty(tmp)){
            	// Trimming before the length test means a line of only spaces leaves channelCode
            	// unchanged instead of setting it to blanks.
            	tmp = tmp.trim();
            	if(tmp.length()>0){
    	            SystemConfig.channelCode = tmp;
                }
            }
            
            // For a one-line asset, this second readLine yields null because the stream has ended.
            tmp = br.readLine();
            if(!DMUtil.isEmpty(tmp)){
            	tmp = tmp.trim();
            	if(tmp.length()>0){
                   SystemConfig.lc = tmp;	
            	}
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
 		   if(in!=null){
 			   try {
					in.close();
					br.close();
					in = null;
					br = null;
				} catch (IOException e) {
					
				}
 		   }
        }
		// The order of these tests sets precedence. A code listed in both no_ads_chnanel and
		// use_umeng_ads_channel becomes NO_AD, and a code listed in neither becomes HAS_AD.
		if (isSpecialChnanel(cr)) {
			channelType = NO_AD;
		} else if (isUseUmengAds(cr)) {
			channelType = UM_AD;
		} else {
			channelType = HAS_AD;
		}
	}

	/**
	 * Returns the TelephonyManager device id, or a single space when DMUtil.isEmpty reports it
	 * empty.
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String enterimei = tm.getDeviceId();
		return DMUtil.isEmpty(enterimei) ? " " : enterimei;
	}
	
	/**
	 * Unlike getImei, this returns the device id without the space substitution, so callers may
	 * receive null or an empty string.
	 */
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Returns the subscriber id, with a single space standing in when it is empty.
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String enterimsi = tm.getSubscriberId();

		return DMUtil.isEmpty(enterimsi) ? " " : enterimsi;
	}

	/**
	 * 获取客户端信息
	 * 
	 * @return
	 */
	public static String getUserAgent() {
		// Produces "<manufacturer> <model>" from the Build constants, joined by one space.
		String useragent = Build.MANUFACTURER + " " + Build.MODEL;
		return DMUtil.isEmpty(useragent) ? " " : useragent;
	}
	
	/**
	 * 用于无线网络设置跳转兼容
	 * 
	 * @return
	 */
	public static boolean isSupportJumpToWirelessSetting() {
		// Hard-coded to false, whatever the device or stored settings.
		return false;					//是否启动跳转无线网络设置信息
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The number is fetched again on the next line only in the non-empty case; an empty result
		// becomes a single space.
		String result = tm.getLine1Number();
		result = DMUtil.isEmpty(result) ? " " : tm.getLine1Number();
		return result;
	}

	public static String getClientVersion() {
		return clientVersion;
	}

	public static String getChannelCode() {
		return channelCode;
	}
	
	public static String getLC() {
		return lc;
	}


	public static String getProductCode() {
		return productCode;
	}

	/**
	 * 是否是特殊渠道 如果是返回true 否则返回false
	 * 
	 * @return
	 */
	public static Boolean isSpecialChnanel(Context context) {
		boolean ret = false;
		// Linear search of the no_ads_chnanel array for an exact, case-sensitive contentEquals
		// match with channelCode. For example, "TG60000" gives true only if that exact string is
		// an element. An empty array or a null channelCode yields false, and the result is
		// returned boxed.
		String[] array = context.getResources().getStringArray(
				R.array.no_ads_chnanel);
		int size = array.length;
		String channel_id = SystemConfig.getChannelCode();
		if (channel_id != null) {
			for (int i = 0; i < size; i++) {
				if (channel_id.contentEquals(array[i])) {
					ret = true;
					break;
				}
				ret = false;
			}
			return ret;
		}
		return ret;
	}

	/**
	 * 返回是否使用集成友盟广告
	 * @param context
	 * @return
	 */
	public static Boolean isUseUmengAds(Context context) {
		boolean ret = false;
		// Uses the same exact-match search as isSpecialChnanel, against use_umeng_ads_channel.
		// initChannleAndLC consults it only after the no-ads test has failed.
		String[] array = context.getResources().getStringArray(
				R.array.use_umeng_ads_channel);
		int size = array.length;
		String channel_id = SystemConfig.getChannelCode();
		if (channel_id != null) {
			for (int i = 0; i < size; i++) {
				if (channel_id.contentEquals(array[i])) {
					ret = true;
					break;
				}
				ret = false;
			}
			return ret;
		}
		return ret;
	}
	
	/**
	 * 返回是否是恩变渠道
	 * @param context
	 * @return
	 */
	public static Boolean isEbenChnanel(Context context) {
		boolean ret = false;
		// Uses the same exact-match search against eben_chnanel. initChannleAndLC does not call
		// it, so it has no effect on channelType.
		String[] array = context.getResources().getStringArray(
				R.array.eben_chnanel);
		int size = array.length;
		String channel_id = SystemConfig.getChannelCode();
		if (channel_id != null) {
			for (int i = 0; i < size; i++) {
				if (channel_id.contentEquals(array[i])) {
					ret = true;
					break;
				}
				ret = false;
			}
			return ret;
		}
		return ret;
	}
	
	public static String getGarvolioMusicClientVersion() {
		return garvolioMusicClientVersion;
	}
		

	/**
	 * Writes the "uid" key that getUid and getUserId read. commit() writes synchronously on the
	 * calling thread, and its boolean result is ignored here and in the other setters.
	 */
	public static void setUid(Context c, String uid) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		if (pref_sys != null) {
			Editor edit = pref_sys.edit();
			edit.putString("uid", uid);
			edit.commit();
		}
	}

	
	/**
	 * Returns the raw stored uid, defaulting to "0". That same value names the preference file
	 * used by setListIds and getListIds.
	 */
	public static String getUid(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		return session.getString("uid", "0");

	}
	
	public static String getInstallCode(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		// Returns a fixed default until setInstallCode has stored a generated value.
		return session.getString("installCode", "123456");
	}
	
	public static String getTime(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		return session.getString("time", " ");
	}
	
	public static String getRandomNum(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		return session.getString(
				 "randomNumber", " ");
	}
	
	public static String getRegRamdomCode(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		return session.getString("reg_ramdom_code", "-1");
	}

	public static String getSessionId(Context c) {
		 SharedPreferences session = c.getSharedPreferences("SYSTEM_PREFERENCE"
					, Activity.MODE_PRIVATE);
		return session.getString("sessionId", " ");
	}

	/**
	 * 是否是自动登录
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isAutoLoginClient(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// The flag is stored as an int by setAutoLoginClient. Both -1 (never written) and 0 map to
		// false; 1 or any other value maps to true.
		int status = session.getInt(
				"is_auto_login", -1);
		return ((status == -1 || status == 0) ? false : true);
	}

	/**
	 * Returns a two-element array with the user name at index 0 and the password at index 1. Each
	 * element is an empty string if nothing was stored.
	 */
	public static String[] getLatestUsernamePasswd(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		String userName = session.getString(
				"last_username", "");
		String passwd = session.getString(
				"last_passwd", "");
		return new String[] { userName, passwd };
	}

	public static String getRecentListenListVersion(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getString(
				"recent_listen_list_version",
				"000000");
	}

	/**
	 * wifi是否只能启用
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isWifiOnly(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getBoolean(
				SystemSetStru.SYSTEM_SET_PREFERENCES_WIFI_ONLY, false);
	}

	/**
	 * 是否只能播放高品
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isHighQualityOnly(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getBoolean(
				SystemSetStru.SYSTEM_SET_PREFERENCES_HIGH_QUALITY_ONLY, false);
	}

	/**
	 * 是否提示启用2g3g
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isTipNet(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Defaults to true, so a fresh install reports the network prompt as enabled until false
		// is stored.
		return session.getBoolean(
				SystemSetStru.SYSTEM_SET_PREFERENCES_TIP_NET, true);
	}

	/**
	 * 是否使能睡眠模式
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isSleepmodeEnabled(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getBoolean(
				SystemSetStru.SYSTEM_SET_PREFERENCES_SLEEPMODE_ENABLED, false);
	}

	/**
	 * 睡眠模式类型
	 * 
	 * @param c
	 * @return
	 */
	public static int getSleepmodeType(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// A stored type is ignored while sleep mode is disabled. For example, a stored type of 2
		// with sleepmode_enabled false returns -1, and -1 is also returned when enabled but no
		// type is stored.
		return (SystemConfig.isSleepmodeEnabled(c) ? session.getInt(
				SystemSetStru.SYSTEM_SET_PREFERENCES_SLEEPMODE_TYPE, -1) : -1);
	}

	/**
	 * 上次退出是否正常标记
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isLastTimeExitNormal(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Defaults to true, so a missing flag counts as a normal previous exit.
		return session.getBoolean(
				"last_time_exit_normal", true);
	}

	/**
	 * 播放电台开始时间
	 * 
	 * @param c
	 * @return
	 */
	public static String getPlayRadioStartTime(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session
				.getString(
						"play_radio_start_time",
						"00000000 00:00:00");
	}

	/**
	 * 获取电台线路歌曲ids获取
	 * 
	 * @param c
	 * @return
	 */
	public static String getRadioPlayTrackIds(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getString(
				"radio_road_ids",
				"0.000.000000000:00");
	}

	/**
	 * 是否启用有线网络接听电话静音
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isUseCableSwitch(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Defaults to true until setUseCableSwitch stores a value.
		return session.getBoolean(
				SystemSetStru.SYSTEM_SET_PREFERENCES_ISUseCableSwitch, true);
	}

	/**
	 * 设置是否启用有线网络接听电话静音
	 * 
	 * @param c
	 */
	public static void setUseCableSwitch(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean(SystemSetStru.SYSTEM_SET_PREFERENCES_ISUseCableSwitch,
				b);
		edit.commit();
	}

	/**
	 * Each call overwrites installCode with a new DMUtil.complementRandomNum(6) value, so a second
	 * call replaces the code that getInstallCode returned before.
	 */
	public static void setInstallCode(Context c) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		if (pref_sys != null) {
			Editor editor = pref_sys.edit();
			String ramdomNum = DMUtil.complementRandomNum(6);
			editor.putString("installCode",
					ramdomNum);
			editor.commit();
		}
	}
	
	public static void setTime(Context c, String t) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("time", t)
				.commit();
	}
	
	public static void setRandomNum(Context c, String r) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("randomNumber", r)
				.commit();
	}
	public static void setRegRamdomCode(Context c,String code){
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("reg_ramdom_code", code)
				.commit();
	}

	public static void setSessionId(Context c, String sid) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("sessionId", sid)
				.commit();
	}
	

	public static void setAutoLoginClient(Context c, boolean isAuto) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		// Stores 1 or 0 as an int to match the getInt read in isAutoLoginClient; SharedPreferences
		// throws ClassCastException when a boolean is read with getInt.
		if (isAuto)
			edit.putInt("is_auto_login", 1);
		else
			edit.putInt("is_auto_login", 0);
		edit.commit();
	}

	/**
	 * Both values go through one editor and one commit, so the name and password are written
	 * together.
	 */
	public static void setLatestUserLoginInfo(Context c, String userName,
			String pwd) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putString("last_username", userName);
		edit.putString("last_passwd", pwd);
		edit.commit();
	}
	
	
	/**
	 * 用户登录后回调的信息
	 * 
	 * @param c
	 *            上下文环境
	 * @param sid 
	 *            sid会话id              
	 * @param uid
	 *            用户ID
	 * @param loginName
	 *            用户名
	 */
	public static void setUserLoginInfo(Context c ,String sid,String uid,String loginName){
		//进行本地用户信息存储
		SystemConfig.setSessionId(c, sid);
		UserData.instance().setUserId(c, uid);
		
		// Only the UserData copy is lower-cased. saveUserData below receives loginName in its
		// original case, and it receives a null loginName too.
		if(loginName != null)
		    UserData.instance().setLoginName(loginName.toLowerCase());
		
		// The session id and user id are stored before this save, and NetWork.resetHeader is
		// called last, after all of them.
		UserDataResolver.instance(c).saveUserData(uid, loginName);
		
		//在此处发起重置表头请求
		NetWork.resetHeader();
	}

	public static void setRecentListenListVersion(Context c, String version) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit()
				.putString(
						"recent_listen_list_version",
						version).commit();
	}

	public static void setWifiOnly(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean(SystemSetStru.SYSTEM_SET_PREFERENCES_WIFI_ONLY, b);
		edit.commit();
	}

	public static void setHighQualityOnly(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean(SystemSetStru.SYSTEM_SET_PREFERENCES_HIGH_QUALITY_ONLY,
				b);
		edit.commit();
	}

	/**
	 * 获取用户uid
	 * 
	 * @param c
	 * @return
	 */
	public static String getUserId(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		String userId = session.getString("uid",
				"0");
		// Unlike getUid, this maps a null, empty or "0" uid to a single space. For example, a
		// fresh install gets "0" from getUid but " " here.
		return ((userId == null) || (userId.equals("")) || (userId.equals("0")) ? " "
				: userId);
	}
	
	
	public static void setMainVersion(Context c,String lid,String version){
		SharedPreferences sp = c.getSharedPreferences(MAINVERSION,Activity.MODE_PRIVATE);
		// The key is the list id itself in the MAINVERSION file, and getMainVersion returns "0"
		// for ids never stored.
		sp.edit().putString(lid, version).commit();
	}
	public static String getMainVersion(Context c,String lid){
		SharedPreferences  sp= c.getSharedPreferences(MAINVERSION,Activity.MODE_PRIVATE);
	    return sp.getString(lid, "0");	
	}
	
	public static void setSubVersion(Context c,String mainversion,String lid,String version){
		SharedPreferences sp = c.getSharedPreferences(SUBVERSION,Activity.MODE_PRIVATE);
		// The key is mainversion and lid concatenated with no separator. For example, "3" and "12"
		// give the key "312", and getSubVersion must build the same key to find it.
		sp.edit().putString(mainversion+""+lid, version).commit();
	}
	public static String getSubVersion(Context c,String mainversion,String lid){
		SharedPreferences sp = c.getSharedPreferences(SUBVERSION,Activity.MODE_PRIVATE);
		return sp.getString(mainversion+""+lid,"");
	}	
	
	public static void setSleepmodeState(Context c, boolean b) {
		// A null Context makes this a no-op instead of a NullPointerException.
		if (c != null) {
			SharedPreferences session = c.getSharedPreferences(
					"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
			Editor edit = session.edit();
			edit.putBoolean(
					SystemSetStru.SYSTEM_SET_PREFERENCES_SLEEPMODE_ENABLED, b);
			edit.commit();
		}
	}

	/**
	 * 设置睡眠模式具体类型
	 * 
	 * @param c
	 */
	public static void setSleepmodeType(Context c, int type) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putInt(SystemSetStru.SYSTEM_SET_PREFERENCES_SLEEPMODE_TYPE, type);
		edit.commit();
	}

	/**
	 * 设置上次是否正常退出
	 * 
	 * @param c
	 */
	public static void setLastTimeExitNormalFlag(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean("last_time_exit_normal",
				b);
		edit.commit();
	}

	public static void setPlayRadioStartTime(Context c, String timeString) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString(
				"play_radio_start_time",
				timeString).commit();
	}
	
	public static void setListIds(Context c, String lids) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				SystemConfig.getUid(c), Activity.MODE_PRIVATE);
		pref_sys.edit().putString(
				"sync_listsids",
				lids).commit();
	}
	public static String getListIds(Context c){
		SharedPreferences pref_sys = c.getSharedPreferences(
				SystemConfig.getUid(c), Activity.MODE_PRIVATE);
		// Reads from the file of whatever uid is stored now, so changing the uid changes which
		// list comes back; returns an empty string when none is stored.
		return pref_sys.getString("sync_listsids","");
	}
	

	public static void setRadioPlayTrackIds(Context c, String roadIdsString) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("radio_road_ids", roadIdsString).commit();
	}
	
	/**
	 * 设置用户删除该收藏列表再次确认提示标记；
	 * @param c
	 */
	public static void setDeletePrompt(Context c, String flag) {
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		sp.edit().putString("delete_prompt",
				flag).commit();
	}
	
	public static String getDeletePrompt(Context c){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Defaults to "y" until a flag has been stored; getLovePrompt uses the same default.
		return sp.getString("delete_prompt","y");
	}
	
	/**
	 * 设置用户取消收藏列表再次确认提示标记；
	 * @param c
	 */
	public static void setLovePrompt(Context c, String flag) {
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		sp.edit().putString("love_prompt",
				flag).commit();
	}
	
	public static String getLovePrompt(Context c){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return sp.getString("love_prompt","y");
	}
	
	/**
	 * 设置用户删除短登录列表再次确认提示标记
	 * @param c
	 * @param uid
	 * @param flag
	 */
	public static void setDeleteLoginPrompt(Context c,String uid,String flag){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// The key is the uid argument itself in SYSTEM_PREFERENCE, which is the same key
		// setLoveLoginPrompt writes. Both flags therefore share one entry per uid, and the last
		// write wins.
		sp.edit().putString(uid,
				flag).commit();
	}
	
	public static String getDeleteLoginPrompt(Context c,String uid){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Returns "y" for any uid with no stored flag.
		return sp.getString(uid,"y");
	}
	
	/**
	 * 设置用户取消短期列表再次确认提示标记
	 * @param c
	 * @param uid
	 * @param flag
	 */
	public static void setLoveLoginPrompt(Context c,String uid,String flag){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		sp.edit().putString(uid,
				flag).commit();
	}
	public static String getLoveLoginPrompt(Context c,String uid){
		SharedPreferences sp = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return sp.getString(uid,"y");
	}
	
	
	public static boolean isExistDownloadTask(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Defaults to false until setDownloadTaskFlag stores a value.
		return session.getBoolean(
				"download_task_flag", false);
	}

	public static void setDownloadTaskFlag(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean("download_task_flag",
				b);
		edit.commit();
	}
	
	public static boolean isUseGarvolioMusicClientVersion(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getBoolean(
				"use_garvolio_music_client_version", false);
	}
	
	public static void SetUseGarvolioMusicClientVersionFlag(Context c, boolean b) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		Editor edit = session.edit();
		edit.putBoolean("use_garvolio_music_client_version",
				b);
		edit.commit();
	}
	
	public static void setUrlForDownloadGarvolioMusicApp(Context c, String url) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("url_download_garvolio_music_apk", url)
				.commit();
	}
	
	public static String getUrlForDownloadGarvolioMusicApp(Context c) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Returns a compiled default until setUrlForDownloadGarvolioMusicApp stores a value.
		return pref_sys.getString("url_download_garvolio_music_apk",
				"http://downloads.example/A16/GF60001/DM2.6.0.00_A1.6_(GF60001).apk");
	}
	
	public static void setGarvolioMusicApkName(Context c, String name) {
		SharedPreferences pref_sys = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		pref_sys.edit().putString("filename_garvolio_music_apk", name)
				.commit();
	}
	
	public static String getGarvolioMusicApkDefaultName(Context c) {
		// Returns a fixed name whatever Context is passed.
		return "garvolioMusic.apk";
	}
	
	public static void setOptionalUpdateAutoTipTimes(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		// Works as a read-increment-write counter. Starting from the default 0, the first call
		// stores 1 and the next stores 2.
		int times = session.getInt(
				"optional_update_auto_times", 0);

		Editor edit = session.edit();
		edit.putInt("optional_update_auto_times",
				(times +1));
		edit.commit();
	}
	
	public static int getOptionalUpdateAutoTipTimes(Context c) {
		SharedPreferences session = c.getSharedPreferences(
				"SYSTEM_PREFERENCE", Activity.MODE_PRIVATE);
		return session.getInt(
				"optional_update_auto_times", 0);
	}
	

}
