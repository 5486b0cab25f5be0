/*
 * Runs the account requests on their own new threads: service info, pre-login with login,
 * automatic login, registration, two kinds of pre-registration, feedback reports and a
 * service-info fetch under an alternate version flag. Most of them go through userNetWorker, which
 * picks the URL and builds an XML-style body by request type, then returns the raw reply or null.
 * ParseProtocol turns that reply into a result. Results reach the UI only as broadcast intents
 * named by Constants actions, so callers must listen for those. Login and registration also write
 * shared state in UserData, SystemConfig and FMSongListContainer, and login syncs the favourites
 * table through a content provider.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.SystemStru;
import com.garvolio.garvolioFM.db.LoveListResolver;
import com.garvolio.garvolioFM.db.LoveListenRadioStru;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ParseProtocol;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

/**
 * 注册，登录，预登录，获取服务器信息，意见反馈
 */
public class GarvolioFM_UserModel {
    private static final String TAG = "GarvolioFM_UserModel";

    /**
     * Request-type codes that choose the URL and the body in userNetWorker.
     */
    public static final int PREREGISTER = 1;
    public static final int REGISTER = 2;
    public static final int PRELOGIN = 3;
    public static final int LOGIN = 4;
    public static final int FINDINFO = 5;
    public static final int CHANGEINFO = 6;
    public static final int SERVICEINFO = 7;
    public static final int NEW_PREREGISTER = 8;
    
    /**
     * Holds a registration outcome until it is turned into a broadcast; names is set only for
     * codes -1 and -2.
     */
    public static class RegResultWraper{
    	public int resultCode;//注册成功： 0；该log被占用的用户里面的第一个：-1；log出错：-2;网络错误：-3        
        public ArrayList<String> names;//如果log错误，此列表中含所有的log
       
    }
    
    /**
     * The version flag is cleared before the post, and the reply goes to ParseProtocol.getService
     * even when it is null.
     */
    public static void requestServiceInfo(final Context context) {

        new Thread() {
            public void run() {
                // Gives the thread a message queue while the reply is parsed; quit is called
                // before loop, so loop returns at once instead of blocking the thread.
                Looper.prepare();
                // 获取服务器信息前，强制不使用多米音乐客户端版本号
                SystemConfig.SetUseGarvolioMusicClientVersionFlag(context, false);
                String str = userNetWorker(context, SERVICEINFO, null, null);
                ParseProtocol.getService(context, str);
                Thread.currentThread().interrupt();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }
    
    /**
     * 功能：登录
     * 
     * 参数：userName,passwd 用户名、密码
     * 
     */
    public static void requestLogin(final Context context, final String userName, final String passwd) {

        new Thread() {
            public void run() {
                // Credentials go into UserData before any check, so they stay set even when this
                // attempt fails.
                UserData.instance().setLoginName(userName.toLowerCase());

                UserData.instance().setPasswd(passwd);

                try {
                    // With no connection the thread sends PRE_LOGIN_ERROR with the generic network
                    // message and ends. An exception from the check itself is only printed, and
                    // the flow goes on.
                    if (!(NetWork.isNetworkerConnect(context))) {
                        Intent intent = new Intent(Constants.PRE_LOGIN_ERROR);
                        String networkerror = context.getResources().getString(R.string.app_net_error);
                        intent.putExtra("prelogin error reason", networkerror);
                        context.sendBroadcast(intent);
                        return;
                    }
                } catch (Exception e1) {

                    e1.printStackTrace();
                }

                // 预登录
                String str_prelogin = null;
                // Pre-login must succeed before login is tried. An exception from the request or
                // from its parsing ends the attempt with PRE_LOGIN_ERROR.
                try {
                    str_prelogin = userNetWorker(context, PRELOGIN, null, null);
                    ParseProtocol.preParse(context, str_prelogin);
                } catch (Exception e) {

                    e.printStackTrace();
                    Intent intent = new Intent(Constants.PRE_LOGIN_ERROR);
                    String networkerror = context.getResources().getString(R.string.reglg_login_error_net);
                    intent.putExtra("prelogin error reason", networkerror);
                    context.sendBroadcast(intent);

                    return;
                }

                String str;
                // An empty pre-login reply, or one containing "ERR", also counts as a failure.
                if ((DMUtil.isEmpty(str_prelogin))
                
                        || (str_prelogin.contains("ERR"))) {
                    Intent intent = new Intent(Constants.PRE_LOGIN_ERROR);

                    String networkerror = context.getResources().getString(R.string.reglg_login_error_net);

                    intent.putExtra("prelogin error reason", networkerror);
                    context.sendBroadcast(intent);

                    return;
                }

                // 登录
                str = userNetWorker(context, LOGIN, userName.toLowerCase(), passwd);

                if (str == null) {
                    Intent intent = new Intent(Constants.LOGIN_ERROR);

                    String networkerror = context.getResources().getString(R.string.reglg_login_error_net);

                    intent.putExtra("login error reason", networkerror);
                    context.sendBroadcast(intent);
                    return;
                }

                // loginParse yields "ok", "otherError" or some other string, and that other string
                // is forwarded as the error reason.
                String result = ParseProtocol.loginParse(context, str, userName.toLowerCase());
                Intent intent;
                if (result.equals("ok")) {
                    // On success the credentials are saved and auto-login is turned on before the
                    // favourites are synced.
                    SystemConfig.setLatestUserLoginInfo(context, userName.toLowerCase(), passwd);
                    SystemConfig.setAutoLoginClient(context, true);
                    // Whether this uid already has rows in the local favourites table decides
                    // which sync branch runs below.
                    Cursor cursor = context.getContentResolver().query(
                            Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"), null, "userid=? ",
                            new String[] {SystemConfig.getUid(context)}, null);
                    Vector<String> vector = new Vector<String>();
                    int localVersion = Integer.parseInt(SystemConfig.getMainVersion(
                            context, SystemConfig.getUid(context)));
                    
                    // Makes sure the shared song-list map holds a private-radio entry, so the
                    // later setFMSongList calls on it have a target.
                    if (FMSongListContainer.instance().getfMSongListMap().get(SystemStru.PRIVATE_RADIOID) == null) {
                    	FMSongListInfo privateRadio = new FMSongListInfo();
                    	privateRadio.setFMSongList(new ArrayList<FMSongDetailInfo>());
                    	Map<String, FMSongListInfo> map = FMSongListContainer.instance().getfMSongListMap();
                    	
                		map.put(SystemStru.PRIVATE_RADIOID, privateRadio);
                		FMSongListContainer.instance().setfMSongListMap(map);
                    	
                    }
                    // In this branch local rows exist. Their song ids are collected, the cursor is
                    // closed, and the server favourites are fetched and parsed with 0 as the third
                    // argument.
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor != null && cursor.moveToNext()) {
                            vector.add(cursor.getString(LoveListenRadioStru.IDX_KEY_SONG_ID));
                        }
                        cursor.close();

                        String xmlStr = GarvolioFM_CollectModel.getFavor(context, null);

                        ArrayList<FMSongDetailInfo> tempSongList = ParseProtocol.parseMyFavorList(context, xmlStr,
                                0, null);


                        if (tempSongList != null) {
                            // An empty server list clears both the in-memory private list and this
                            // uid's local rows.
                            if (tempSongList.size() == 0) {
                                FMSongListInfo li = FMSongListContainer.instance().getfMSongListMap().get(
                                        SystemStru.PRIVATE_RADIOID);
                                if (li != null) {
                                    li.setFMSongList(new ArrayList<FMSongDetailInfo>());
                                    context.getContentResolver().delete(
                                            Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"),
                                            "userid=? ", new String[] {SystemConfig.getUid(context)});
                                }
                            } else {

                                // A non-empty list replaces the local rows in three steps: delete
                                // them, insert the new ones through SYNC_DB, then reload the
                                // playable songs from the database into the private radio entry.
                                context.getContentResolver().delete(
                                        Uri.parse("content://com.garvolio.garvolioFM.db/love_song_radio"),
                                        "userid=? ", new String[] {SystemConfig.getUid(context)});
                                // 将数据保存到本地数据库
                                LoveListResolver.SYNC_DB(context, tempSongList);
                                // 更新驱动层数据

                                FMSongListContainer.instance().getfMSongListMap()
                                        .get(SystemStru.PRIVATE_RADIOID)
                                        .setFMSongList(LoveListResolver.queryPlayableSongsByUid(context, SystemConfig.getUid(context)));
                            }
                        }

                    } else {
                        // In this branch there are no local rows. The list is parsed with 1 as the
                        // third argument, and only a non-empty result is saved and loaded into
                        // memory.
                        if (cursor != null) {
                            cursor.close();
                        }
                        String xmlStr = GarvolioFM_CollectModel.getFavor(context, null);
                        ArrayList<FMSongDetailInfo> songlist = ParseProtocol.parseMyFavorList(context, xmlStr, 1,
                                null);
                        if (songlist != null && songlist.size() > 0) {
                            // 将数据保存到本地数据库
                            LoveListResolver.SYNC_DB(context, songlist);
                            // 更新驱动层数据
                            FMSongListContainer c = FMSongListContainer.instance();
                            Map<String, FMSongListInfo> map = c.getfMSongListMap();

                            FMSongListInfo li = map.get(SystemStru.PRIVATE_RADIOID);
                            if (c != null && map != null && li != null) {
                                li.setFMSongList(LoveListResolver.queryPlayableSongsByUid(context,
                                        SystemConfig.getUid(context)));
                            }
                            // songlist is already known to be non-null here, so the private list
                            // is loaded from the database a second time.
                            if (songlist != null) {
                                FMSongListContainer.instance().getfMSongListMap()
                                        .get(SystemStru.PRIVATE_RADIOID)
                                        .setFMSongList(LoveListResolver.queryPlayableSongsByUid(context,
                                                SystemConfig.getUid(context)));
                            }
                        }
                    }

                    // LOGIN_SUCCESS is sent only after the favourites sync, so listeners see the
                    // synced list.
                    intent = new Intent(Constants.LOGIN_SUCCESS);

                    context.sendBroadcast(intent);

                } else if (result.equals("otherError")) {
                    // "otherError" is replaced by the generic login-error string from resources.
                    intent = new Intent(Constants.LOGIN_ERROR);

                    String loginerror = context.getResources().getString(R.string.reglg_login_error);

                    intent.putExtra("login error reason", loginerror);
                    context.sendBroadcast(intent);
                } else {
                    intent = new Intent(Constants.LOGIN_ERROR);
                    intent.putExtra("login error reason", result);
                    context.sendBroadcast(intent);
                }
            }

        }.start();
    }
    /**
	 * 功能：注册
	 * 参数：userName,passwd 用户名、密码
	 * 输出：注册成功： 0；该log被占用的用户里面的第一个：-1；log出错：-2; 网络错误：-3
	 */
    public static void requestRegister(final Context context, final String userName, final String passwd) {

        // Registration reports through REGISTER_SUCCESS or REGISTER_ERROR. The error extra is
        // always an ArrayList of strings.
        new Thread() {
            public void run() {

                try {
                    // Same connection check as login, but it sends PRE_REGISTER_ERROR, and an
                    // exception from the check is only printed.
                    if (!(NetWork.isNetworkerConnect(context))) {
                        Intent intent = new Intent(Constants.PRE_REGISTER_ERROR);
                        {

                            String networkerror = context.getResources().getString(R.string.app_net_error);

                            intent.putExtra("preregister error reason", networkerror);
                        }
                        context.sendBroadcast(intent);
                        return;
                    }
                } catch (Exception e1) {

                    e1.printStackTrace();
                }

                try {
                    RegResultWraper wraper = new RegResultWraper();
                    // 注册
                    String str = userNetWorker(context, REGISTER, userName.toLowerCase(), passwd);
                    if (str == null) {

                        wraper.resultCode = -3;
                    } else {
                        UserData.instance().setLoginName(userName);
                        UserData.instance().setPasswd(passwd);
                        // regParse returns null on success and a list of names on failure. More
                        // than one name gives -2, while one name or an empty list gives -1. For
                        // example, three names yield -2.
                        ArrayList<String> namelist = ParseProtocol.regParse(context, str);
                        if (namelist != null) {// 注册失败
                            if (namelist.size() > 1) {
                                wraper.resultCode = -2;
                            } else {

                                wraper.resultCode = -1;
                            }
                            wraper.names = namelist;
                        } else {
                            wraper.resultCode = 0;
                            // Only a successful registration saves the lower-cased credentials and
                            // turns on auto-login.
                            SystemConfig.setLatestUserLoginInfo(context, userName.toLowerCase(), passwd);
                            SystemConfig.setAutoLoginClient(context, true);
                        }
                    }
                    // Codes -1 and -2 both send the names list. Code -3 sends a one-element list
                    // holding the network-error message.
                    if (wraper.resultCode == 0) {
                        Intent intent = new Intent(Constants.REGISTER_SUCCESS);
                        context.sendBroadcast(intent);
                    } else if (wraper.resultCode == -1) {
                        Intent intent = new Intent(Constants.REGISTER_ERROR);
                        intent.putExtra("register error reason", wraper.names);
                        context.sendBroadcast(intent);
                    } else if (wraper.resultCode == -2) {
                        Intent intent = new Intent(Constants.REGISTER_ERROR);
                        intent.putExtra("register error reason", wraper.names);
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(Constants.REGISTER_ERROR);
                        {
                            String regerror = context.getResources().getString(R.string.reglg_regist_error_net);
                            intent.putExtra("register error reason", new ArrayList<String>(Arrays.asList(regerror)));
                        }
                        context.sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    // Any exception in the register flow, such as one from parsing, is reported
                    // the same way as a network failure.
                    Intent intent = new Intent(Constants.REGISTER_ERROR);
                    {
                        String regerror = context.getResources().getString(R.string.reglg_regist_error_net);
                        intent.putExtra("register error reason", new ArrayList<String>(Arrays.asList(regerror)));
                    }
                    context.sendBroadcast(intent);
                }
            }
        }.start();
    }

    public static void requestReport(final String type, final String content, final Context context) {
        new Thread() {
            public void run() {
                // Posts straight to the report URL instead of going through userNetWorker; type
                // and content are inserted as given.
                String url = new SharedPreferencesHelper(context, Preferences.MODLES[Preferences.GarvolioREPORT])
                        .getValue("url");

                String str = null;
                StringBuffer postData = new StringBuffer();
                postData.append("<k>report</k><r><t>").append(type).append("</t><z>").append(content).append("</z></r>");

                try {
                    str = NetWork.httpPost(context, url, "utf-8", postData.toString(), true);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // parseReport receives null when the post threw.
                String result = ParseProtocol.parseReport(context, str);

                Intent intent;
                // Success means the parsed result contains "ok" or "OK". Otherwise a result longer
                // than 7 characters sends its text from index 7 on as errorReason; for example, a
                // 12-character result sends its last 5 characters. A null or shorter result sends
                // FEEDBACK_SUBMIT_ERROR with no reason.
                if (result != null && (result.toString().contains("ok") || result.toString().contains("OK"))) {
                    intent = new Intent(Constants.FEEDBACK_SUBMIT_SUCCESS);
                    context.sendBroadcast(intent);
                } else if (result != null && result.toString().length() > 7) {
                    intent = new Intent(Constants.FEEDBACK_SUBMIT_ERROR);
                    intent.putExtra("errorReason", result.toString().substring(7));
                    context.sendBroadcast(intent);
                } else {
                    intent = new Intent(Constants.FEEDBACK_SUBMIT_ERROR);
                    context.sendBroadcast(intent);
                }

            }
        }.start();
    }

    // 预注册，目前用于统计使用次数用。
    public static void requestPreRegister(final Context context) {
        new Thread() {
            public void run() {
                try {
                    // Sends WELCOME_FINISH_USAGE_STATISTICS whether online or not; the result is
                    // false when offline and comes from preParse otherwise. An exception after the
                    // check means no broadcast at all.
                    if (NetWork.isNetworkerConnect(context)) {
                        String str = userNetWorker(context, PREREGISTER, null, null);
                        Boolean result = ParseProtocol.preParse(context, str);

                        Intent intent = new Intent(Constants.WELCOME_FINISH_USAGE_STATISTICS);
                        intent.putExtra("result", result);
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(Constants.WELCOME_FINISH_USAGE_STATISTICS);
                        intent.putExtra("result", false);
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }.start();
    }

    // 新版预注册
    public static void requestNew_PreRegister(final Context context) {
        new Thread() {
            public void run() {
                try {
                    // Offline, the new pre-registration is skipped with no broadcast. Online, its
                    // parsed result is discarded.
                    if (!(NetWork.isNetworkerConnect(context))) {
                        return;
                    }
                    String str = userNetWorker(context, NEW_PREREGISTER, null, null);
                    Boolean.valueOf(ParseProtocol.newPreParse(context, str));

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * 功能：自动登录
     * 
     * 参数：userName,passwd 用户名、密码
     * 
     */
    public static void requestAutoLogin(final Context context, final String userName, final String passwd) {

        new Thread() {
            public void run() {
                // Auto-login follows the same steps as requestLogin. Each failure sends
                // AUTO_LOGIN_ERROR with no reason extra, and success sends no broadcast and skips
                // the favourites sync.
                UserData.instance().setLoginName(userName.toLowerCase());

                UserData.instance().setPasswd(passwd);

                try {
                    if (!(NetWork.isNetworkerConnect(context))) {
                        Intent intent = new Intent(Constants.AUTO_LOGIN_ERROR);
                        context.sendBroadcast(intent);
                        return;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // 预登录
                String str_prelogin = null;
                try {

                    str_prelogin = userNetWorker(context, PRELOGIN, null, null);
                    ParseProtocol.preParse(context, str_prelogin);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Constants.AUTO_LOGIN_ERROR);
                    context.sendBroadcast(intent);
                    return;
                }

                if ((DMUtil.isEmpty(str_prelogin)) || (str_prelogin.contains("ERR"))) {
                    // 预登录失败
                    Intent intent = new Intent(Constants.AUTO_LOGIN_ERROR);
                    context.sendBroadcast(intent);
                    return;
                }

                // 登录
                String str;
                str = userNetWorker(context, LOGIN, userName.toLowerCase(), passwd);

                if (str == null) {
                    // 网络错误，自动登录失败
                    Intent intent = new Intent(Constants.AUTO_LOGIN_ERROR);
                    context.sendBroadcast(intent);
                    return;
                }

                // Unlike requestLogin, loginParse gets the name as passed, not lower-cased.
                String result = ParseProtocol.loginParse(context, str, userName);
                Intent intent;
                if (result.equals("ok")) {

                    SystemConfig.setLatestUserLoginInfo(context, userName.toLowerCase(), passwd);
                    SystemConfig.setAutoLoginClient(context, true);
                    
                    // 上次未正常退出时上报日志
                    if (!SystemConfig.isLastTimeExitNormal(context)) {
                    	GarvolioFM_LogReportModel.exitAbnormalLogReport(context);
                    }
                    SystemConfig.setLastTimeExitNormalFlag(context, false);

                } else {
                    // 登录失败
                    intent = new Intent(Constants.AUTO_LOGIN_ERROR);
                    context.sendBroadcast(intent);
                }
            }

        }.start();
    }

    /**
	 * 按请求类型组装数据并提交到服务器
	 * 
	 * 输出：服务器返回的数据，连接出错时为 null
	 */
	private static String userNetWorker(final Context context, final int where, final String userName, final String passwd) {
		StringBuffer postData = new StringBuffer();
		String url;
		// Every request type except SERVICEINFO takes its URL from the user preferences module;
		// SERVICEINFO uses Constants.getUrl().
		if (where != SERVICEINFO) {
			url = new SharedPreferencesHelper(context, Preferences.MODLES[Preferences.GarvolioUSER])
					.getValue("url");
		}
		else {
			url = Constants.getUrl();
		}

		// A where value with no case here, such as FINDINFO or CHANGEINFO, leaves the body empty,
		// and the empty body is still posted.
		switch (where) {
			case PRELOGIN : {
				postData.append("<k>prelogin</k>");
				postData.append("<imsi>");
				postData.append(SystemConfig.getImsi(context));
				postData.append("</imsi>");
				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");
				postData.append("<ic>");
				postData.append(SystemConfig.getInstallCode(context));
				postData.append("</ic>");
				break;
			}
			case REGISTER : {
			    
				// rc is DMUtil.RSApkSina applied to a query string of uid, name and password. The
				// name is also sent as given in the em tag, and sc comes from DMUtil.RSAReg.
				String asc = DMUtil.RSApkSina(context, "uid=" + SystemConfig.getUid(context) + "&name="
								+ userName + "&passwd=" + passwd);
				postData.append("<k>addregister</k>");
				postData.append("<imsi>");
				postData.append(SystemConfig.getImsi(context));
				postData.append("</imsi>");
				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");
				postData.append("<em>" + userName + "</em>");
				postData.append("<ic>");
				postData.append(SystemConfig.getInstallCode(context));
				postData.append("</ic>");
				postData.append("<rc>");
				postData.append(asc);
				postData.append("</rc>");
				postData.append("<sc>");
				postData.append(DMUtil.RSAReg(context));
				postData.append("</sc>");
				break;
			}
			case NEW_PREREGISTER: {
				postData.append("<k>addpreregister</k>");
				postData.append("<imsi>");
				postData.append(SystemConfig.getImsi(context));
				postData.append("</imsi>");
				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");
				postData.append("<ic>");
				postData.append(SystemConfig.getInstallCode(context));
				postData.append("</ic>");
				postData.append("<rc>");
				// rc here is built from the time and random-number values kept in SystemConfig
				// instead of user credentials.
				postData.append(DMUtil.RSApkSina(context, "T=" + SystemConfig.getTime(context) + "&R="
						+ SystemConfig.getRandomNum(context)));
				postData.append("</rc>");
				break;
			}
			case PREREGISTER : {
				postData.append("<k>preregister</k>");
				postData.append("<imsi>");
				postData.append(SystemConfig.getImsi(context));
				postData.append("</imsi>");
				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");
				postData.append("<ic>");
				postData.append(SystemConfig.getInstallCode(context));
				postData.append("</ic>");
				break;
			}
			case LOGIN : {
				// lc is DMUtil.DES applied to the SystemConfig time, the random number and the
				// password, and the password is not added to the body as given. sls and gls are
				// sent as single spaces in this request.
				String lc = DMUtil.DES(context, SystemConfig.getTime(context),
										SystemConfig.getRandomNum(context), passwd);
				postData.append("<k>userlogin</k>");
				postData.append("<sls>");

				postData.append(" ");
				postData.append("</sls>");
				postData.append("<gls>");

				postData.append(" ");
				postData.append("</gls>");
				// 参数
				postData.append("<imsi>");
				postData.append(SystemConfig.getImsi(context));
				postData.append("</imsi>");
				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");
				postData.append("<ic>");
				postData.append(SystemConfig.getInstallCode(context));
				postData.append("</ic>");
				postData.append("<lc>");
				postData.append(lc);
				postData.append("</lc>");
				postData.append("<un>");
				postData.append(userName);
				postData.append("</un>");

				break;
			}
			case SERVICEINFO : {
				postData.append("<k>serviceinfo</k>");
				postData.append("<sls>");
				// Only SERVICEINFO fills sls and gls, using the DMUtil cell-location and GPS
				// lookups. It sends the IMEI but no IMSI or install code.
				String sls = DMUtil.getGsmCellLocation(context);

				postData.append(sls);
				postData.append("</sls>");
				postData.append("<gls>");
				String gls = "";
				gls = DMUtil.getGPS(context);
				postData.append(gls);
				postData.append("</gls>");

				postData.append("<imei>");
				postData.append(SystemConfig.getImei(context));
				postData.append("</imei>");

				break;
			}
			
		}
		String xmlStr = null;
		try {
			// Both exception types are printed and leave xmlStr null, which the callers treat as a
			// network failure.
			xmlStr = NetWork.httpPost(context, url, "utf-8", postData.toString(), true);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlStr;
	}
    
    /**
     * 功能：获取下载多米音乐的 apk包的地址信息
     */
    public static void requestGarvolioApkDownloadUrl(final Context context) {
        new Thread() {
            public void run() {
            	// 请求期间采用多米音乐客户端版本号
            	SystemConfig.SetUseGarvolioMusicClientVersionFlag(context, true);
            	NetWork.resetHeader();
                String str = userNetWorker(context, SERVICEINFO, null, null);
                // 请求完成后恢复标志位
                SystemConfig.SetUseGarvolioMusicClientVersionFlag(context, false);
                NetWork.resetHeader();
                ParseProtocol.parseServiceForDownloadGarvolioApkUrl(context, str);
            }
        }.start();
    }

   
}
