/*
 * Builds the XML requests for the sina account operations, posts them, and hands back the raw
 * response text for ProtocolParseSina to parse. unforceBindSina and getBindInfo are thin wrappers:
 * each calls requestSina with a request kind, then parses the reply. requestSina reads the session
 * id and server url from stored settings, and picks the operation name and arguments by the tag.
 * It puts the credentials, combined into one query-style string run through DMUtil.RSApkSina, into
 * a cry element. It posts through NetWork.httpPost and then clears NetWork's shared request
 * header.
 */
package com.garvolio.garvolioFM.model;

import android.content.Context;
import android.util.Log;

import com.garvolio.garvolioFM.config.Preferences;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.net.NetWork;
import com.garvolio.garvolioFM.protocol.ProtocolParseSina;
import com.garvolio.garvolioFM.util.DMUtil;

public class GarvolioFM_WeiboModel {
	
	private static final String TAG = "GarvolioFM_WeiboModel";
	
	/**
	 * Request kinds passed as the tag of requestSina. Each one selects the operation name written
	 * in nm and the arguments written in arg. FORCE_BIND_SINA and UNFORCE_BIND_SINA both send
	 * sina_login and differ only in the bind value, 1 versus 0.
	 */
	public static final int SINA_LOGIN = 1;
	public static final int SINA_ONE_KEY_REGISTER = 2;
	public static final int SINA_BIND_INFO = 3;
	public static final int SINA_REMOVE_BIND = 4;
	public static final int SINA_ADD_INFO = 5;
	public static final int FORCE_BIND_SINA = 6; //强制绑定新浪微博
	public static final int UNFORCE_BIND_SINA = 7; //非强制绑定新浪微博
	
	public static boolean unforceBindSina(Context context, String name, String pwd, String uid) {
		boolean result = false;
		try {	
			String xmlStr = requestSina(context, UNFORCE_BIND_SINA, name, pwd, uid);
			// The stored account is written only when the parser reports success. Any exception
			// from the request or the parse is logged and leaves the result false.
			result = ProtocolParseSina.parseSinaLogin(context,xmlStr);
			if(result)
				WeiboConfig.setWeiboAccount(context, name, pwd);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	//获取微博的绑定信息
	public static boolean getBindInfo(Context context, String uid) {
		// This path has no try block, so a null reply from requestSina (a failed post) is passed
		// straight to the parser.
		String xmlStr = requestSina(context,SINA_BIND_INFO,null,null, uid);
		return ProtocolParseSina.pareseSinaBindInfo(context,xmlStr);
	}
	/**
	 * 请求数据
	 * 
	 * @param tag
	 *          请求协议类型
	 * @param uid
	 *          用户uid
	 * @param name
	 *          新浪微博登录名称
	 * @param password
	 *          新浪微博登录密码
	 *          
	 */
	public static String requestSina(Context context, int tag,String name,String password, String uid){
		String msg;
		String xmlStr = null;
		//获取session
		String sessionPid = SystemConfig.getSessionId(context);
		// The target url comes from the GarvolioBLOG entry of Preferences.MODLES, stored under the
		// key url.
		String url = new SharedPreferencesHelper(context, Preferences.MODLES[Preferences.GarvolioBLOG]).getValue("url");
		StringBuilder requestBuffer=new StringBuilder();
		
		//---协议请求-----------------------------------
		msg="<me><nm>openid</nm>";
		requestBuffer.append(msg);
		
		//---参数-----------------------------------
		msg="<fc>";
		requestBuffer.append(msg);
		
		// The tag decides the operation name, the session text and whether a cry or bind element
		// is added. Any tag not listed adds nothing here.
		switch (tag) {
		case SINA_LOGIN://用户登录
			// Login uses the uid parameter as well as name and password. For example, name a,
			// password b and uid 7 give "name=a&password=b&uid=7" before encryption.
			String str = "name=" + name + "&password=" + password + "&uid=" + uid;
			password = DMUtil.RSApkSina(context, str);
			msg="<nm>sina_login</nm>";
			requestBuffer.append(msg);
			
			// Login always sends a single space as the session, whatever session id is stored.
			msg="<arg><ses> </ses>";
			requestBuffer.append(msg);
			
			msg="<cry>" + password + "</cry>";
			requestBuffer.append(msg);
			
			msg="<bind> </bind>";
			requestBuffer.append(msg);
			break;
		case SINA_ONE_KEY_REGISTER: //一键注册
			msg="password=" + password;
			password = DMUtil.RSApkSina(context, msg);
			
			msg="<nm>sina_reg</nm>";
			requestBuffer.append(msg);
			
			// Registration sends an empty ses element when no session is stored, while the later
			// cases send a single space.
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? "" : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			
			msg="<cry>" + password + "</cry>";
			requestBuffer.append(msg);
			
			msg="<bind>" + 1 + "</bind>";
			requestBuffer.append(msg);
			break;
		case SINA_BIND_INFO: //获得绑定信息
			msg="<nm>bind_info</nm>";
			requestBuffer.append(msg);
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? " " : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			break;
		case SINA_REMOVE_BIND: //解除绑定
			msg="<nm>remove_bind</nm>";
			requestBuffer.append(msg);
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? " " : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			msg="<t>" + 1 + "</t>";
			requestBuffer.append(msg);
			break;
		case SINA_ADD_INFO: //追加新浪信息
			// A missing uid becomes an empty value, so "uid=&name=a&password=b" is what gets
			// encrypted.
			msg="uid="+ (DMUtil.isEmpty(uid) ? "" : uid) + "&name=" + name + "&password=" + password;
			password = DMUtil.RSApkSina(context, msg);
			
			msg="<nm>add_info</nm>";
			requestBuffer.append(msg);
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? " " : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			msg="<cry>" + password + "</cry>";
			requestBuffer.append(msg);
			break;
		case FORCE_BIND_SINA: //强制绑定
			msg="name=" + name + "&password=" + password;
			password = DMUtil.RSApkSina(context,msg);
			
			msg="<nm>sina_login</nm>";
			requestBuffer.append(msg);
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? " " : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			msg="<cry>" + password + "</cry>";
			requestBuffer.append(msg);
			msg="<bind>" + 1 + "</bind>";
			requestBuffer.append(msg);
			break;
		case UNFORCE_BIND_SINA:
			// With name a and password b this encrypts "name=a&password=b" and builds sina_login
			// with the session, the cry value and bind 0, which is the only difference from
			// FORCE_BIND_SINA.
			msg="name=" + name + "&password=" + password;
			password = DMUtil.RSApkSina(context,msg);
			
			msg="<nm>sina_login</nm>";
			requestBuffer.append(msg);
			msg="<arg><ses>"+ (DMUtil.isEmpty(sessionPid) ? " " : sessionPid) + "</ses>";
			requestBuffer.append(msg);
			msg="<cry>" + password + "</cry>";
			requestBuffer.append(msg);
			msg="<bind>" + 0 + "</bind>";
			requestBuffer.append(msg);
			break;
		default:
			break;
		}
		// The imsi element and the closing arg, fc and me tags are appended after every case, so
		// each branch must leave arg open.
		requestBuffer.append("<imsi>");
		requestBuffer.append(SystemConfig.getImsi(context));
		requestBuffer.append("</imsi>");
		requestBuffer.append("</arg>");
		
		requestBuffer.append("</fc>");
		requestBuffer.append("</me>");
		
		try {
			// flag is true, so the post is sent on mobile networks as well as wifi. httpPost wraps
			// this body in its own header before sending.
			xmlStr = NetWork.httpPost(context, url,"utf-8",requestBuffer.toString(),true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Reached only when the post did not throw. It makes the next request rebuild the header
		// from current settings.
		NetWork.resetHeader();
		return xmlStr;
	}
}
