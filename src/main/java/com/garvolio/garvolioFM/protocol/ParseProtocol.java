/*
 * Turns XML responses from the FM radio server into app state. Every public method parses the
 * response text with KXMLparser and rejects it unless the root element is named c. All of them
 * except getBindPhoneNumber then check the status code in srsh/sc before reading any data:
 * parseError maps an ERR code to a table index chosen by error type, and getRequestState decides
 * plain success from the same text. Parsed data goes into process-wide singletons (node, song
 * list, list detail, search and update containers), into SystemConfig and SharedPreferencesHelper
 * settings, or into the recent-radio database, or it leaves as a broadcast intent or Handler
 * message. Callers get a status flag, a message string or a song list back; null means failure in
 * most methods but success in regParse.
 */
package com.garvolio.garvolioFM.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garvolio.garvolioFM.R;
import com.garvolio.garvolioFM.bean.FMChildNodeInfo;
import com.garvolio.garvolioFM.bean.FMListDetailContainer;
import com.garvolio.garvolioFM.bean.FMListDetailInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfo;
import com.garvolio.garvolioFM.bean.FMNodeInfoContainer;
import com.garvolio.garvolioFM.bean.FMSongDetailInfo;
import com.garvolio.garvolioFM.bean.FMSongExpandInfo;
import com.garvolio.garvolioFM.bean.FMSongListContainer;
import com.garvolio.garvolioFM.bean.FMSongListInfo;
import com.garvolio.garvolioFM.bean.FMSongSearchContainer;
import com.garvolio.garvolioFM.bean.FMUpdateInfoData;
import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.db.ListDataResolver;
import com.garvolio.garvolioFM.db.SharedPreferencesHelper;
import com.garvolio.garvolioFM.db.UserData;
import com.garvolio.garvolioFM.util.Constants;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.xmlparse.KXMLparser;
import com.garvolio.garvolioFM.xmlparse.XML;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

public class ParseProtocol {

	/**
	 * Selects the code-to-index table inside parseError; ErrorType_billing has no case there, so
	 * with it parseError yields -1 for every code.
	 */
	private final static int ErrorType_service = 0;
	private final static int ErrorType_user = 1;
	private final static int ErrorType_billing = 2;
	private final static int ErrorType_radio = 3;
	
	private static String TAG = "ParseProtocol";

	/**
	 * All members are static, so an instance holds no state.
	 */
	public ParseProtocol() {

	}

	
	
	/**
	 * get service
	 * 
	 * @param xmlData
	 * @return
	 */
	public static int getService(Context context, String xmlData) {
		
		// A null response, a root not named c and a service error code all end the same way:
		// SERVICE_INFO_ERROR is broadcast and -1 returned. No getRequestState test is made, so a
		// response without srsh still reaches the data steps.
		if (xmlData == null) {
			Intent intent = new Intent(Constants.SERVICE_INFO_ERROR);
    		context.sendBroadcast(intent);
			return -1;
		}
		XML root = KXMLparser.parser(xmlData.getBytes());
		
		// check data format
		if (isDataFormatError(context, root)) {
			Intent intent = new Intent(Constants.SERVICE_INFO_ERROR);
    		context.sendBroadcast(intent);
			return -1;
		}
		
		// check error
		if (parseError(root, context, ErrorType_service) != -1) {
			// With ErrorType_service only codes starting ERR:00, other than ERR:000, count as
			// errors: ERR:001 gives index 0 and lands here, while ERR:051 gives -1 and parsing
			// continues.
			Intent intent = new Intent(Constants.SERVICE_INFO_ERROR);
    		context.sendBroadcast(intent);
			return -1;
		}
		
		// Update details go into the shared FMUpdateInfoData object. fce is optional and becomes
		// an empty string when absent, but url, des and ver are read without null checks, so an
		// upd element has to carry all three.
		FMUpdateInfoData updateInfoData = FMUpdateInfoData.instance();
		XML upd = root.find1stByName("upd");
		if(upd!=null) {
			updateInfoData.setFce(upd.find1stByName("fce") == null ? "" : upd.find1stByName("fce").getText().toString());
			updateInfoData.setUrl(upd.find1stByName("url").getText());
			updateInfoData.setDes(upd.find1stByName("des").getText());
			updateInfoData.setVer(upd.find1stByName("ver").getText());
		}
		
		// Each md entry under mus names its own preferences store by its mn text and saves its url
		// and ver there under the keys url and version.
		XML mds = root.find1stByName("mus");
		if(mds!=null) {
			Vector<XML> md = mds.findByName("md");
			for(int i=0;i<md.size();i++) {
				String modle_name = md.elementAt(i).find1stByName("mn").getText();
				SharedPreferencesHelper sp = new SharedPreferencesHelper(context, modle_name);
				sp.putValue("url", md.elementAt(i).find1stByName("url").getText());
				sp.putValue("version", md.elementAt(i).find1stByName("ver").getText());
				Log.d(TAG, modle_name+":"+md.elementAt(i).find1stByName("url").getText());
			}
		}
		
		// Success is broadcast even when neither upd nor mus is present.
		Intent intent = new Intent(Constants.SERVICE_INFO_SUCCESS);
		context.sendBroadcast(intent);
		
		return 1;
	}

	/**
	 * 预解析，仅获取t和r的值
	 * 
	 * @param xmlData
	 * @return
	 */
	public static boolean preParse(Context context, String xmlData) {
		// Empty input, as DMUtil.isEmpty judges it, returns false without touching any setting.
		if (!DMUtil.isEmpty(xmlData)) {

			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			if (parseError(root, context, ErrorType_user) != -1) {
				return false;
			}

			// check request status
			if (getRequestState(root)) {

				// Only a successful status reaches this point; a bad root, an error index or any
				// other status returns false. A missing t or r element is read as an empty string.
				String time = root.find1stByName("t") == null ? "" : root.find1stByName("t").getText();
				String randomNum = root.find1stByName("r") == null ? "" : root.find1stByName("r").getText();
					
				// Both values are stored before the emptiness test. A response lacking t or r
				// therefore still overwrites the saved value with an empty string, and the method
				// then returns false.
				SystemConfig.setTime(context, time);
				SystemConfig.setRandomNum(context, randomNum);
					
				if (!DMUtil.isEmpty(randomNum) && !DMUtil.isEmpty(time)) {
					return true;
				} else {
					return false;
				}

			}

		}
		return false;
	}
	
	/**
	 * 新的预解析，获取uid
	 * <c><user><uid>4</uid></user ></c>
	 * 
	 * @param xmlData
	 * @return
	 */
	public static boolean newPreParse(Context context, String xmlData) {
		if (!DMUtil.isEmpty(xmlData)) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// The root check repeats isDataFormatError inline. Unlike preParse, no getRequestState
			// test follows: any status that parseError maps to -1 counts as success, including a
			// missing srsh.
			if (null == root || null == root.getName()) {
				return false;
			} else if (!(root.getName()).equals("c")) {
				return false;
			}

			// check error
			if (parseError(root, context, ErrorType_user) == -1) {

				// The user element, its uid child and a non-empty uid text are each required; a
				// missing one returns false and leaves the saved uid unchanged. The uid is trimmed
				// only after the emptiness test.
				XML user = root.find1stByName("user");
				if (null != user) {
					XML uidXml = user.find1stByName("uid");
					if (null != uidXml) {
						String uid = uidXml.getText();
						if (!DMUtil.isEmpty(uid)) {
							uid = uid.trim();
							SystemConfig.setUid(context, uid);
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}


	/**
	 * 登陆
	 * 
	 * @param xmlData
	 * @return
	 */
	public static String loginParse(Context context, String xmlData,String userName) {
		// Returns null for empty input, "otherError" for a bad root or a non-success status, a
		// localized message for a user error code, and "ok" once the session is stored.
		if (!DMUtil.isEmpty(xmlData)) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return "otherError";
			}

			// check error
			int errorId = parseError(root, context, ErrorType_user);
			if (errorId != -1) {
				// errorId indexes R.array.user_err. With ErrorType_user it is one of 1 to 12; for
				// example ERR:022 gives index 12 and ERR:0123 gives index 1.
				String[] arr = context.getResources().getStringArray(R.array.user_err);
				return arr[errorId];
			}
			// check request status
			if (getRequestState(root)) {

				// sid, uid and name are read without null checks, so a success response has to
				// contain all three elements.
				String sid = root.find1stByName("sid").getText();
				String uid = root.find1stByName("uid").getText();
				String name = root.find1stByName("name").getText();
				
				// When the typed userName equals the returned uid, the uid is also stored as the
				// display name and name is ignored; otherwise name is stored. For example, typing
				// u100 with uid u100 stores u100 twice. userName must not be null here.
				if( ! userName.equals(uid) ){
					SystemConfig.setUserLoginInfo(context, sid, uid, name);					
				}else{
					SystemConfig.setUserLoginInfo(context, sid, uid, uid);
				}

				SystemConfig.setUid(context, uid);
				
				return "ok";
			} else {
				return "otherError";
			}
		}
		return null;
	}

	/**
	 * 注册
	 * 
	 * @param xmlData
	 * @return
	 */
	public static ArrayList<String> regParse(Context context, String xmlData) {

		// The result is inverted compared with the other methods: null means registration
		// succeeded and the session was stored. A non-null list means failure and holds either
		// "err", one localized error message, or the name strings from sname.
		ArrayList<String> responseNames = new ArrayList<String>();
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());
			if (null == root || null == root.getName()) {
				responseNames.add("err");
				return responseNames;
			} else if (!(root.getName()).equals("c")) {
				responseNames.add("err");
				return responseNames;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_user);
			if (errorId != -1) {
				// Index 1 comes from codes starting ERR:01 other than ERR:011. With an sname
				// element the list carries each trimmed, non-empty un text instead of a message.
				// If every un is blank or none exists, an empty but non-null list comes back,
				// which still reads as failure.
				if (errorId == 1) {
					XML sname = root.find1stByName("sname");
					if (sname != null) {
						Vector<XML> names = sname.findByName("un");
						for (int i = 0; i < names.size(); i++) {
							String name = names.get(i).getText().trim();
							if (!DMUtil.isEmpty(name)) {
								responseNames.add(name);
							}
						}
					} else {
						String[] arr = context.getResources().getStringArray(R.array.user_err);
						responseNames.add(arr[errorId]);
					}
				} else {
					String[] arr = context.getResources().getStringArray(R.array.user_err);
					responseNames.add(arr[errorId]);
				}
				return responseNames;
			}
			// check request status
			String sid = root.find1stByName("sid").getText();
			// No getRequestState test guards this step: any code that parseError maps to -1
			// reaches it, and sid and user/uid are then read without null checks. The stored
			// display name comes from UserData, not from the response.
			String uid = root.find1stByName("user").find1stByName("uid").getText(); // 用户输入帐号
			SystemConfig.setUserLoginInfo(context, sid, uid, UserData.instance().getLoginName());
			SystemConfig.setUid(context, uid);
			return null;
		}
		// Null input gives the same one-item "err" list as a bad root.
		responseNames.add("err");
		return responseNames;
	}

	/**
	 * 
	 * 是否有错误 <c> <srsh><sc>ERR:000</sc><okn>xx</okn><conn>x</conn></srsh> </c>
	 * 
	 * @param root
	 *            xml数据
	 * @return
	 */
	private static boolean isDataFormatError(Context ctx, XML root) {
		// Returns true for a null tree, for a root without a name, or for a root whose name is not
		// exactly c (case-sensitive). ctx is not consulted.
		boolean res = false;
		if (null == root || null == root.getName()) {
			res = true;
		} else if (!(root.getName()).equals("c")) {
			res = true;
		}
		return res;
	}

	/**
	 * 
	 * 请求是否成功
	 * 
	 * <c> <srsh><sc>ERR:000</sc><okn>xx</okn><conn>x</conn></srsh> </c>
	 * 
	 * @param parent
	 *            xml数据
	 * @return
	 */
	private static boolean getRequestState(XML parent) {
		// Success means the sc text starts with OK in any letter case, or it contains ERR or err
		// and its trimmed upper-case form starts with ERR:000. Examples: OK:done and err:000 give
		// true, ERR:012 gives false, and an empty or missing sc gives false.
		boolean bRet = false;
		String error = "";
		XML xml = new XML();
		xml = parent.find1stByName("srsh").find1stByName("sc");
		if (xml != null)
			error = xml.getText();
		if (!"".equals(error) && (error.substring(0, 2).equalsIgnoreCase("OK"))) {
			bRet = true;
			return bRet;
		}
		// Text that neither starts with OK nor contains ERR or err counts as failure. That
		// includes mixed-case Err:000, which matches neither substring.
		if (!"".equals(error) && ((error.indexOf("ERR") != -1) || (error.indexOf("err") != -1))) {
			if (error.toUpperCase().trim().startsWith("ERR:000")) {
				bRet = true;
				return bRet;
			} else {
				bRet = false;
				return bRet;
			}
		} else {
			bRet = false;
			return bRet;
		}
	}

	/**
	 * <c> <srsh><sc>ERR:000</sc><okn>xx</okn><conn>x</conn></srsh> </c>
	 * 
	 * @return
	 */
	private static int parseError(XML root, Context context, int errorType) {
		// Returns -1 (no error) unless the srsh/sc text contains ERR or err and is longer than 6
		// characters, measured before trimming. So ERR:01, with exactly 6 characters, gives -1,
		// while ERR:012 goes on to the tables.
		int eId = -1;
		XML srsh = root.find1stByName("srsh");
		XML xml = new XML();
		String error = "";
		if (srsh != null) {
			xml = srsh.find1stByName("sc");
			if (xml != null) {
				error = xml.getText();
			}
		}
		if (!"".equals(error) && ((error.indexOf("ERR") != -1) || (error.indexOf("err") != -1))) {
			if (null != error && error.length() > 6) {
				// Upper-casing and trimming happen only after the length test; from here on,
				// err:000 is accepted as success just like ERR:000.
				error = error.toUpperCase().trim();
				if (error.startsWith("ERR:000") || error.startsWith("OK")) {
					eId = -1;
					return eId;
				}

				// For an errorType value with no case below, eId stays -1.
				switch (errorType) {
				// The service table flags only ERR:00 codes. Since ERR:000 already returned -1,
				// codes such as ERR:001 give 0 and anything else, for example ERR:051, gives -1.
				case ErrorType_service:
					if (error.startsWith("ERR:00")) {
						eId = 0;
						break;

					}
					break;

				// Order matters in the user table. The three-digit prefixes ERR:011, ERR:021 and
				// ERR:022 are tested before the broader ERR:01 and ERR:02, so ERR:0115 gives 10
				// while ERR:0123 gives 1. ERR:04 and ERR:00 both give 4, and an unmatched code
				// such as ERR:123 falls back to 9.
				case ErrorType_user:
					if (error.startsWith("ERR:04") || error.startsWith("ERR:00")) {
						eId = 4;
						break;
					}
					if (error.startsWith("ERR:011")) {
						eId = 10;
						break;
					}
					if (error.startsWith("ERR:021")) {
						eId = 11;
						break;
					}
					if (error.startsWith("ERR:022")) {
						eId = 12;
						break;
					}
					if (error.startsWith("ERR:01")) {
						eId = 1;
						break;
					}
					if (error.startsWith("ERR:02")) {
						eId = 2;
						break;
					}
					if (error.startsWith("ERR:03")) {
						eId = 3;
						break;
					}
					if (error.startsWith("ERR:05")) {
						eId = 5;
						break;
					}
					if (error.startsWith("ERR:06")) {
						eId = 6;
						break;
					}
					if (error.startsWith("ERR:07")) {
						eId = 7;
						break;
					}
					if (error.startsWith("ERR:08")) {
						eId = 8;
						break;
					}
					if (error.startsWith("ERR:09")) {
						eId = 9;
						break;
					}
					eId = 9;
					break;

				// The radio table maps ERR:0d, for d from 0 to 8, straight to d. ERR:09 and codes
				// outside the table fall back to 0, so ERR:001 and ERR:123 both give 0.
				case ErrorType_radio:
					if (error.startsWith("ERR:00")) {
						eId = 0;
						break;
					}
					if (error.startsWith("ERR:01")) {
						eId = 1;
						break;
					}
					if (error.startsWith("ERR:02")) {
						eId = 2;
						break;
					}
					if (error.startsWith("ERR:03")) {
						eId = 3;
						break;
					}
					if (error.startsWith("ERR:04")) {
						eId = 4;
						break;
					}
					if (error.startsWith("ERR:05")) {
						eId = 5;
						break;
					}
					if (error.startsWith("ERR:06")) {
						eId = 6;
						break;
					}
					if (error.startsWith("ERR:07")) {
						eId = 7;
						break;
					}
					if (error.startsWith("ERR:08")) {
						eId = 8;
						break;
					}
					eId = 0;
					break;
				}
			}
		}

		return eId;
	}
	
	/**
	 * Returns the text of who/mdn, or an empty string when the input is null, the root is wrong,
	 * or either element is absent. No status code is examined, so an error response that still
	 * carries who/mdn yields its number.
	 */
	public static String getBindPhoneNumber(Context ctx, String xmlData){
		if (xmlData == null) {
			return "";
		}
		XML root = KXMLparser.parser(xmlData.getBytes());

		// check data format
		if (isDataFormatError(ctx, root)) {
			return "";
		}
		
		XML who = root.find1stByName("who");
		if(who != null){
			XML mdn = who.find1stByName("mdn");
			if(mdn != null){
				return mdn.getText().toString();
			}
		}
		return "";
	}	
	
	/**
	 * 初始化主页电台列表及底层列表电台列表
	 * 
	 * @param context
	 * @param xmlData
	 * @param requiredNodeId
	 * @return
	 */
	public static boolean parseFMList(Context context, String xmlData, String requiredNodeId) {
		
		// An empty requiredNodeId fails at once, because it is the key under which the fetched
		// children are filed.
		if (DMUtil.isEmpty(requiredNodeId)) {
			return false;
		}
		
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}
			
			// 判断请求是否失败
			if(!getRequestState(root)){
				// Here the status test runs before parseError. Any ERR text other than ERR:000 is
				// therefore already rejected by getRequestState.
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return false;
			}

			// Without any nd element nothing is stored and false is returned.
			XML ndl = root.find1stByName("nd");
			if (ndl != null) {
				Vector<XML> ndArray = root.findByName("nd");
				int ndSize = ndArray.size();

				// When requiredNodeId is already in FMNodeInfoContainer, its node is reused: the
				// existing child list is kept, the new children are appended to it without a test
				// for ids already present, and its total count is left unchanged. A new node
				// instead gets the nd count as its total; for example 3 nd elements give "3".
				FMNodeInfo rootNodeInfo = FMNodeInfoContainer.instance().getfMNodeInfoMap().get(requiredNodeId);
				ArrayList<FMChildNodeInfo> fMChildInfoList = null;
				if (rootNodeInfo == null) {
					rootNodeInfo = new FMNodeInfo();
					rootNodeInfo.setfMNodeId(requiredNodeId);
					rootNodeInfo.setfMChildTotalCount("" + ndSize);
					fMChildInfoList = new ArrayList<FMChildNodeInfo>();
				} else {
					fMChildInfoList = rootNodeInfo.getfMChildList();
					if (fMChildInfoList == null) {
						fMChildInfoList = new ArrayList<FMChildNodeInfo>();
					}
				}

				// Each nd adds an (id, type) entry to the parent's child list, using empty strings
				// for missing fields. Its full details are then parsed and stored under its own id
				// by parseFMNodeAndSaveToContainer.
				for (int i = 0; i < ndSize; i++) {
					// id, nm, url, rd, cnt
					XML node = ndArray.get(i);
					String fmNodeId = node.find1stByName("id") == null ? "" : node.find1stByName("id").getText().toString();
					String type = node.find1stByName("type") == null ? "" : node.find1stByName("type").getText().toString();
					
					FMChildNodeInfo childNodeinfo = new FMChildNodeInfo();
					childNodeinfo.setFmNodeId(fmNodeId);
					childNodeinfo.setFmNodeType(type);
					fMChildInfoList.add(childNodeinfo);
						
					ParseProtocol.parseFMNodeAndSaveToContainer(node, rootNodeInfo.getfMNodeId());
				}
				
				// The parent is written back last, after every child has been stored, so the map
				// holds it under requiredNodeId with the complete child list.
				rootNodeInfo.setfMChildList(fMChildInfoList);
				FMNodeInfoContainer.instance().getfMNodeInfoMap().put(rootNodeInfo.getfMNodeId(), rootNodeInfo);
				
				return true;
			}

		}
		
		return false;
	}


	/**
	 * 解析各级节点，返回节点对象
	 * 
	 * @param node
	 * @param parentId
	 *            为空时，表明是主页的电台列表
	 * @return
	 */
	private static FMNodeInfo parseFMNodeAndSaveToContainer(XML node, String parentId) {
		// Builds an FMNodeInfo from one nd element, stores it in the shared node map keyed by its
		// id and returns it. A null node returns null and stores nothing.
		Map<String, FMNodeInfo> nodeinfomap = FMNodeInfoContainer.instance().getfMNodeInfoMap();
		FMNodeInfo nodeInfo = null;
		if (null == node) {
			// 如果没有，返回空对象
		} else {
			// Missing id, nm, url, rd, type or cnt children become empty strings.
			String fmNodeId = node.find1stByName("id") == null ? "" : node.find1stByName("id").getText().toString();
			String fMNodeName = node.find1stByName("nm") == null ? "" : node.find1stByName("nm").getText().toString();
			String fMNodeIconUrl = node.find1stByName("url") == null ? "" : node.find1stByName("url").getText().toString();
			String fmNodeDesc = node.find1stByName("rd") == null ? "" : node.find1stByName("rd").getText().toString();
			String fmNodeType = node.find1stByName("type") == null ? "" : node.find1stByName("type").getText().toString();
			String fMChildTotalCount = node.find1stByName("cnt") == null ? "" : node.find1stByName("cnt").getText().toString();
			nodeInfo = new FMNodeInfo();
			// An empty parentId marks a top-level node, which gets the parent id homepage.
			if (DMUtil.isEmpty(parentId)) {
				nodeInfo.setFmParentId("homepage");
			} else {
				nodeInfo.setFmParentId(parentId);
			}

			nodeInfo.setfMNodeId(fmNodeId);
			nodeInfo.setfMNodeName(fMNodeName);
			nodeInfo.setfMNodeIconUrl(fMNodeIconUrl);
			nodeInfo.setFmNodeDesc(fmNodeDesc);
			nodeInfo.setFmNodeType(fmNodeType);
			nodeInfo.setfMChildTotalCount(fMChildTotalCount);

			// 如果该节点有子节点，则继续解析
			XML subNdl = node.find1stByName("nd");
			// Nested nd elements are handled recursively with this node's id as their parent, so
			// each descendant is stored before this node is. A node with an empty id passes an
			// empty parentId down, which turns its children into homepage entries. The final put
			// replaces any node already under the same id, so duplicate ids keep only the last one
			// parsed.
			if (subNdl != null) {
				ArrayList<FMChildNodeInfo> fMChildInfoList = new ArrayList<FMChildNodeInfo>();
				Vector<XML> subNdArray = node.findByName("nd");
				int ndSize = subNdArray.size();

				for (int i = 0; i < ndSize; i++) {
					// id, nm, url, rd, cnt
					XML subNode = subNdArray.get(i);
					String fmSubNodeId = subNode.find1stByName("id") == null ? "" : subNode.find1stByName("id").getText().toString();
					String type = subNode.find1stByName("type") == null ? "" : subNode.find1stByName("type").getText().toString();
					
					FMChildNodeInfo childNodeinfo = new FMChildNodeInfo();
					childNodeinfo.setFmNodeId(fmSubNodeId);
					childNodeinfo.setFmNodeType(type);
					fMChildInfoList.add(childNodeinfo);
					
					// 递归执行当前子节点
					ParseProtocol.parseFMNodeAndSaveToContainer(subNode, nodeInfo.getfMNodeId());
				}
				
				nodeInfo.setfMChildList(fMChildInfoList);
				
			}
			// 如果没有子节点，则不往下解析
			nodeinfomap.put(nodeInfo.getfMNodeId(), nodeInfo);
		}
		return nodeInfo;
	}

	
	/**
	 * 解析关键字搜索
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static boolean parseFMRadioSearch(Context context, String xmlData) {
		// Returns true only when the response has an r element. Each success replaces the single
		// fmsongsearch entry in FMSongSearchContainer, so only the latest search result is kept.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			// The radio table makes any ERR code other than ERR:000 fail here, provided the sc
			// text is longer than 6 characters.
			if (errorId != -1) {
				return false;
			}
			if (!(root.getName()).equals("c")) {
				return false;
			}
			
			// 判断请求是否失败
			if(!getRequestState(root)){
				return false;
			}
			
			FMSongSearchContainer fMSongSearchContainer = FMSongSearchContainer.Instance();
			Map<String, FMSongSearchContainer.FMSearchResultStru> maps = fMSongSearchContainer.getMaps();
			
			// t inside r gives the total count as text. Each v gives one result with rw as its id,
			// rn as its name and n1 as its icon url, and missing fields become empty strings.
			XML dl = root.find1stByName("r");
			ArrayList<FMListDetailInfo> fMListDetailInfoList = null;
			if (dl != null) {
				String count = dl.find1stByName("t") == null ? "" : dl.find1stByName("t").getText().toString();
				Vector<XML> cRoot = dl.findByName("v");
				if (cRoot != null) {
					fMListDetailInfoList = new ArrayList<FMListDetailInfo>();
					int cSize = cRoot.size();
					for (int i = 0; i < cSize; i++) {
						String fmId = cRoot.get(i).find1stByName("rw") == null ? "" : cRoot.get(i).find1stByName("rw").getText().toString();
						String fmName = cRoot.get(i).find1stByName("rn") == null ? "" : cRoot.get(i).find1stByName("rn").getText().toString();
						String fmIconUrl = cRoot.get(i).find1stByName("n1") == null ? "" : cRoot.get(i).find1stByName("n1").getText().toString();

						FMListDetailInfo fDetail = new FMListDetailInfo();
						fDetail.setFMDetailId(fmId);
						fDetail.setFMDetailName(fmName);
						fDetail.setFMDetailIconUrl(fmIconUrl);
						
						fMListDetailInfoList.add(fDetail);
					}
				}
				
				// The version is the first ver element found from the root, or an empty string.
				String version = root.find1stByName("ver") == null ? "" : root.find1stByName("ver").getText().toString();
				
				maps.put("fmsongsearch", new FMSongSearchContainer.FMSearchResultStru(count,fMListDetailInfoList,version));
				
				return true;
			}

		}
		return false;
	}
	
	/**
	 * 获取电台信息、歌曲列表及相关电台
	 * 
	 * @return
	 */
	public static boolean parseFMRadioInfoSongList(Context context, String xmlData) {

		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}
			
			// 判断请求是否失败
			if(!getRequestState(root)){
				return false;
			}
			
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return false;
			}			

			// A response that contains d2 counts as success but stores nothing.
			XML d2 = root.find1stByName("d2");
			if (d2 == null) {
				FMSongListContainer fMSongListContainer = FMSongListContainer.instance();
				Map<String, FMSongListInfo> fMSongListMap = fMSongListContainer.getfMSongListMap();

				// Without a v element the radio id stays "0": the related radios and source id
				// below are then stored under key "0" in a fresh FMSongListInfo, replacing any
				// earlier entry there. A v element without rw uses the empty string as its id.
				XML v = root.find1stByName("v");
				FMSongListInfo fMSongListInfo = null;
				String fmId = "0";
				if (v != null) {

					// rw
					fmId = v.find1stByName("rw") == null ? "" : v.find1stByName("rw").getText().toString();
					// rn
					String fmName = v.find1stByName("rn") == null ? "" : v.find1stByName("rn").getText().toString();
					// rd
					String fmSummy = v.find1stByName("rd") == null ? "" : v.find1stByName("rd").getText().toString();
					// rc
					String fmPopValue = v.find1stByName("rc") == null ? "" : v.find1stByName("rc").getText().toString();
					// n1
					String fmIconURL = v.find1stByName("n1") == null ? "" : v.find1stByName("n1").getText().toString();

					// 通过fmId去map中取值
					Map<String, FMNodeInfo> nodeinfo = FMNodeInfoContainer.instance().getfMNodeInfoMap();
					// A name already known from the node tree overrides the rn text from this
					// response.
					if (nodeinfo.get(fmId) != null) {
						fmName = nodeinfo.get(fmId).getfMNodeName();
					}

					// 通过fmid获取fmSongListInfo
					/** fmSongListInfo字面上为歌曲列表，其实包含了此歌曲列表的各类信息 **/
					if (fMSongListMap.get(fmId) != null) {
						// Reusing the stored FMSongListInfo makes repeated calls for the same
						// radio extend its song list: new songs are appended after the ones it
						// already holds, with no duplicate check.
						fMSongListInfo = fMSongListMap.get(fmId);
					} else {
						fMSongListInfo = new FMSongListInfo();
					}

					// 获取这个列表的歌曲集合
					ArrayList<FMSongDetailInfo> fMSongDetailInfoList = fMSongListInfo.getFMSongList();
					if(fMSongDetailInfoList == null){
						fMSongDetailInfoList = new ArrayList<FMSongDetailInfo>();
					}
					
					// 将fmId和对应的对象存储
					/** fMListDetailInfo中已有FMDetailIconUrl时保留，没有时用服务器返回的 **/
					FMListDetailContainer fMListDetailContainer = FMListDetailContainer.instance();
					Map<String, FMListDetailInfo> fMListDetailInfoMap = fMListDetailContainer.getfMListDetailInfoMap();
					// An existing list-detail entry keeps its icon unless that icon is empty,
					// always takes the new summary, and keeps its name. A new entry takes id,
					// name, summary and icon from this response.
					if (fMListDetailInfoMap.get(fmId) != null) {
						FMListDetailInfo fmRadioInfo = fMListDetailInfoMap.get(fmId);
						if (DMUtil.isEmpty(fmRadioInfo.getFMDetailIconUrl())) {
							fmRadioInfo.setFMDetailIconUrl(fmIconURL);
						}
						fmRadioInfo.setFMDetailSummy(fmSummy);

					} else {
						FMListDetailInfo fmRadioInfo = new FMListDetailInfo();
						fmRadioInfo.setFMDetailId(fmId);
						fmRadioInfo.setFMDetailName(fmName);
						fmRadioInfo.setFMDetailSummy(fmSummy);
						fmRadioInfo.setFMDetailIconUrl(fmIconURL);

						fMListDetailInfoMap.put(fmId, fmRadioInfo);
					}

					fMSongListInfo.setFMRadioId(fmId);
					fMSongListInfo.setFMRadioName(fmName);
					fMSongListInfo.setFMRadioSummy(fmSummy);
					fMSongListInfo.setFMRadioPopValue(fmPopValue);
					fMSongListInfo.setFMRadioIconUrl(fmIconURL);

					// 歌曲集合数据解析
					XML rm = v.find1stByName("rm");
					// Songs are read only when rm holds at least one rmv; k1 and l1 are stored as
					// text in any case once rm exists.
					if (rm != null) {
						// k1---歌曲当前位置
						// l1---歌曲总个数
						String curPosition = rm.find1stByName("k1") == null ? "" : rm.find1stByName("k1").getText().toString();
						String totalCount = rm.find1stByName("l1") == null ? "" : rm.find1stByName("l1").getText().toString();
						fMSongListInfo.setFMSongCurPosition(curPosition);
						fMSongListInfo.setFMSongTotalCount(totalCount);

						XML rmv = rm.find1stByName("rmv");
						if (rmv != null) {
							Vector<XML> rmvList = rm.findByName("rmv");
							int rmvSize = rmvList.size();
							for (int i = 0; i < rmvSize; i++) {
								// w---歌曲ID
								// x---歌曲名称
								// o---歌手名称
								// n2---试听地址URL
								// n3---低品质试听地址URL
								// lo---歌曲时长
								// zz---歌曲专辑ID
								// gs---歌手ID
								XML SongNode = rmvList.get(i);
								// Each rmv becomes one FMSongDetailInfo. Missing fields become
								// empty strings, and no entry is skipped, not even one with an
								// empty song id.
								String songId = SongNode.find1stByName("w") == null ? "" : SongNode.find1stByName("w").getText()
										.toString();
								String songName = SongNode.find1stByName("x") == null ? "" : SongNode.find1stByName("x").getText()
										.toString();
								String songSinger = SongNode.find1stByName("o") == null ? "" : SongNode.find1stByName("o")
										.getText().toString();
								String auditionUrl = SongNode.find1stByName("n2") == null ? "" : SongNode.find1stByName("n2")
										.getText().toString();
								String lowQauditionUrl = SongNode.find1stByName("n3") == null ? "" : SongNode.find1stByName("n3")
										.getText().toString();
								String durationTime = SongNode.find1stByName("lo") == null ? "" : SongNode.find1stByName("lo")
										.getText().toString();
								String albumId = SongNode.find1stByName("zz") == null ? "" : SongNode.find1stByName("zz").getText()
										.toString();
								String singerId = SongNode.find1stByName("gs") == null ? "" : SongNode.find1stByName("gs").getText()
										.toString();

								// 初始化fMSongDetailInfo
								FMSongDetailInfo fMSongDetailInfo = new FMSongDetailInfo();
								fMSongDetailInfo.setFMSongId(songId);
								fMSongDetailInfo.setFMSongName(songName);
								fMSongDetailInfo.setFMSongSinger(songSinger);
								fMSongDetailInfo.setFMSongAuditionUrl(auditionUrl);
								fMSongDetailInfo.setFMSongLQAuditionUrl(lowQauditionUrl);
								fMSongDetailInfo.setFMSongDurationTime(durationTime);
								fMSongDetailInfo.setFMSongAlbumId(albumId);
								fMSongDetailInfo.setFMSongSingerId(singerId);

								fMSongDetailInfoList.add(fMSongDetailInfo);
								
							}
							
							fMSongListInfo.setFMSongList(fMSongDetailInfoList);
							
							// The last song id is taken from the end of the whole accumulated
							// list, which includes songs kept from earlier calls.
							if(fMSongDetailInfoList.size() > 0){
								String lastSongId = fMSongDetailInfoList.get(fMSongDetailInfoList.size() - 1).getFMSongId();
								fMSongListInfo.setFMLastSongIdOfSongList(lastSongId);
							}
							
						}
					}

				}

				// 相关电台
				XML d3 = root.find1stByName("d3");
				// Related radios come from d3: dn gives the title and each v one FMListDetailInfo
				// built from rw, rn, rd and n1.
				if (d3 != null) {
					String relevanceTitle = d3.find1stByName("dn") == null ? "" : d3.find1stByName("dn").getText().toString();
					
					// fMSongListInfo is still null at this point when the response had no v
					// element.
					if(fMSongListInfo == null){
						fMSongListInfo = new FMSongListInfo();
					}
					fMSongListInfo.setFMRelevanceTitle(relevanceTitle);

					// 电台列表----------------解析
					XML rv = d3.find1stByName("v");
					if (rv != null) {
						ArrayList<FMListDetailInfo> rFMListDetailInfoList = new ArrayList<FMListDetailInfo>();
						Vector<XML> rvList = d3.findByName("v");
						int rvlistSize = rvList.size();
						for (int i = 0; i < rvlistSize; i++) {
							XML rvfm = rvList.get(i);
							// rw---电台ID
							// rn---电台名称
							// rd---电台描述
							// n1---电台ICON地址
							String radioId = rvfm.find1stByName("rw") == null ? "" : rvfm.find1stByName("rw").getText().toString();
							String radioName = rvfm.find1stByName("rn") == null ? "" : rvfm.find1stByName("rn").getText().toString();
							String radioSummary = rvfm.find1stByName("rd") == null ? "" : rvfm.find1stByName("rd").getText().toString();
							String radioIconUrl = rvfm.find1stByName("n1") == null ? "" : rvfm.find1stByName("n1").getText().toString();
							
							FMListDetailInfo rFMListDetailInfo = new FMListDetailInfo();
							rFMListDetailInfo.setFMDetailId(radioId);
							rFMListDetailInfo.setFMDetailName(radioName);
							rFMListDetailInfo.setFMDetailSummy(radioSummary);
							rFMListDetailInfo.setFMDetailIconUrl(radioIconUrl);
							
							rFMListDetailInfoList.add(rFMListDetailInfo);
						}
						fMSongListInfo.setFMRelevanceRadioList(rFMListDetailInfoList);
					}
				}
				
				// 电台ID
				String sourceId = root.find1stByName("pid") == null ? "" : root.find1stByName("pid").getText().toString();
				// pid becomes the source id; an absent pid stores an empty string.
				if(fMSongListInfo == null){
					fMSongListInfo = new FMSongListInfo();
				}
				fMSongListInfo.setFMSourceId(sourceId);

				// The song-list map is written under fmId whether or not v, d3 or pid were
				// present.
				fMSongListMap.put(fmId, fMSongListInfo);

				fMSongListContainer.setfMSongListMap(fMSongListMap);
			}
			// true covers every response that passes the checks, including the d2 case that stores
			// nothing.
			return true;
		}
		return false;
	}
	
	/**
	 * 解析最近收听电台列表
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static boolean parseFMHistoryRecentList(Context context, String xmlData) {
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			// Validation order here is root, radio error index, and then success status; a failure
			// at any step returns false before the database is touched.
			if (errorId != -1) {
				return false;
			}
			if (!(root.getName()).equals("c")) {
				return false;
			}

			// 判断同步是否成功
			if(!getRequestState(root))	{
				return false;
			}
			
			// d1 is optional. Without it the database is left untouched, but the version is still
			// saved and true returned.
			XML dtag =  root.find1stByName("d1");
			//取出服务器上的列表
			if(null != dtag){
				// zid is read without a null check once d1 exists, and any value other than "201"
				// returns false before the version is saved.
				String fzid = dtag.find1stByName("zid").getText().toString();
				if(!fzid.equals("201")){
					return false;
				}
				
				// Without any v the stored recent list is left as it is, so a server list with no
				// entries does not clear the database.
				XML vtag = dtag.find1stByName("v");
				if(null != vtag){
					Vector<XML> vRoot = dtag.findByName("v");
					int cSize = vRoot.size();
					ArrayList<FMListDetailInfo> fMListDetailInfoList = new ArrayList<FMListDetailInfo>();
					for (int i = 0; i < cSize; i++) {
						// Each v maps rw, rn, rd and n1 to id, name, summary and icon, and every
						// entry is tagged with the zid as its parent list id.
						String fmId = vRoot.get(i).find1stByName("rw") == null ? "" : vRoot.get(i).find1stByName("rw").getText().toString();
						String fmName = vRoot.get(i).find1stByName("rn") == null ? "" : vRoot.get(i).find1stByName("rn").getText().toString();
						String fmSummy = vRoot.get(i).find1stByName("rd") == null ? "" : vRoot.get(i).find1stByName("rd").getText().toString();
						String fmIconUrl = vRoot.get(i).find1stByName("n1") == null ? "" : vRoot.get(i).find1stByName("n1").getText().toString();

						FMListDetailInfo fDetail = new FMListDetailInfo();
						fDetail.setFMDetailId(fmId);
						fDetail.setFMDetailName(fmName);
						fDetail.setFMDetailSummy(fmSummy);
						fDetail.setFMDetailIconUrl(fmIconUrl);
						fDetail.setFMParentListId(fzid);
						
						fMListDetailInfoList.add(fDetail);
					}
					
					// Rows are kept per user. For an auto-login client, the first entry of the
					// latest saved credentials is used as the user name; otherwise null is passed.
					String userName = null;
					if(SystemConfig.isAutoLoginClient(context)){
						userName = SystemConfig.getLatestUsernamePasswd(context)[0];
					}
					
					// 先删除对应最近收听的数据，然后批量写入数据库
					ListDataResolver.instance(context).deleteAllRecentRadioByUserName(userName);
					// Because the delete runs first, the server list replaces the stored list for
					// this user instead of merging into it.
					ListDataResolver.instance(context).insertBulkRecentRadioUnderUserName(fMListDetailInfoList, userName, true);
				}
				
			}
			
			// The version comes from the first ver in the tree and is saved even when d1 was
			// missing; an absent ver saves an empty string.
			SystemConfig.setRecentListenListVersion(context, root.find1stByName("ver") == null ? "" : root.find1stByName("ver").getText().toString());
			
			return true;
		}
		return false;
	}	
	
	/**
	 * 服务器同步收听历史列表---屏蔽对应的歌曲
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static boolean parseFMSyncRecentListenRadio(Context context, String xmlData) {
		// Only reports whether the server accepted the sync: a c root, no radio error index and a
		// success status give true. Nothing is read or stored.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return false;
			}
			if (!(root.getName()).equals("c")) {
				return false;
			}

			// 判断同步是否成功
			if(!getRequestState(root))	{
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * 专辑和歌手推荐
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static FMSongExpandInfo parseExpandInfoList(Context context,
			String xmlData) {
		
		// Returns null for null input, a bad root, an error index, a non-success status or a
		// response without va.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return null;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return null;
			}
			if (!(root.getName()).equals("c")) {
				return null;
			}

			// 判断同步是否成功
			if(!getRequestState(root))	{
				return null;
			}
			
			//<c><va><s>试听</s><sd /><n /></va><vp><s />
			//<sd /><n /></vp><va><s /><sd /><n /></va>
			//<vp><s /><sd /><n /></vp></c>
			
			//单专辑
			XML rm = root.find1stByName("va");
			// A result exists only when at least one va is present; vp entries on their own are
			// ignored.
			if (rm != null) {
				// s---专辑名称
				// sd---专辑描述
				// n---专辑图片url
				XML rmv = root.find1stByName("va");
				if (rmv != null) {
					Vector<XML> rmvList = root.findByName("va");
					int rmvSize = rmvList.size();
					FMSongExpandInfo songexpand = new FMSongExpandInfo();
					// Every va writes into the same FMSongExpandInfo, so with several va elements
					// only the last one's album name, description and image remain.
					for (int i = 0; i < rmvSize; i++) {
						
						XML SongNode = rmvList.get(i);
						String albumname =  SongNode.find1stByName("s") == null ? "" : SongNode
								.find1stByName("s").getText().toString();
						String albumdescription = SongNode.find1stByName("sd") == null ? ""
								: SongNode.find1stByName("sd").getText().toString();
						String albumImg = SongNode.find1stByName("n") == null ? ""
								:SongNode.find1stByName("n").getText().toString();
						songexpand.setAlbumname(albumname);
						songexpand.setAlbumdescription(albumdescription);
						songexpand.setAlbumimg(albumImg);
					}
					//单歌手
					Vector<XML> singerList = root.findByName("vp");
					// Likewise the last vp sets the singer fields, and with no vp they are left
					// unset.
					int singercount = singerList.size();
					for(int j =0; j < singercount; j++)
					{
					    XML singnode = singerList.get(j);
					    String singername = singnode.find1stByName("s") == null ? ""
								: singnode.find1stByName("s").getText().toString();
					    String singerescription = singnode.find1stByName("sd") == null ? ""
								: singnode.find1stByName("sd").getText().toString();
					    String singerImg = singnode.find1stByName("n") == null ? ""
								: singnode.find1stByName("n").getText().toString();
					    
					    songexpand.setSingername(singername);
					    songexpand.setSingerimg(singerImg);
					    songexpand.setSingerdescription(singerescription);
					}
					
					
					  return songexpand;
				}
			} else {
				return null;
			}
		}
		return null;
		
	}
	
	/**
	 * 举报
	 * <c><srsh><sc>ERR:000</sc><okn>举报成功</okn><conn /></srsh></c>
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static String parseReport(Context context, String xmlData) {
		
		// Returns the raw sc text, such as ERR:000, or an empty string when srsh or sc is missing.
		// null means null input, a bad root or a radio error index. No getRequestState test is
		// made.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return null;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return null;
			}
			
			XML srsh = root.find1stByName("srsh");
			XML xml = new XML();
			String error = "";
			if (srsh != null) {
				xml = srsh.find1stByName("sc");
				if (xml != null) {
					error = xml.getText();
				}
			}
			return error;
		}
		return null;
		
	}
	
	/**
	 * 获取指定歌单的歌曲列表,并保存各歌单的版本号
	 * 
	 * @param context
	 * @param xmlData
	 * @param type
	 * @param mHandler
	 * @return
	 */
	public static ArrayList<FMSongDetailInfo> syncMusicBack(Context context,
			String xmlData, int type, Handler mHandler) {

		// Stays null on bad input, on an error code, and whenever no list with id 1 carries an sc2
		// element; a list with id 1 and blank sc2 gives an empty list.
		ArrayList<FMSongDetailInfo> songsdetail = null;
		
		StringBuffer sRet = new StringBuffer();
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());
			// check data format
			if (isDataFormatError(context, root)) {
				return songsdetail;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return songsdetail;
			}

			XML srsh = root.find1stByName("srsh");
			XML xml = new XML();
			String error = "";
			if (srsh != null) {
				xml = srsh.find1stByName("sc");
				if (xml != null) {
					error = xml.getText();
				}
			}

			// Any ERR text left after parseError passed, other than the success code ERR:000, is
			// sent to the handler as message 0, and null is returned.
			if (mHandler != null && !"".equals(error)
					&& (error.indexOf("ERR") != -1) && !getRequestState(root)) {
				mHandler.sendMessage(mHandler.obtainMessage(0,error));
				return null;
			}

			// Without lis the method returns null and saves no version.
			XML lis = root.find1stByName("lis");
			if (lis != null) {
				// The overall ver is saved as the main version for the current user id.
				XML ver = lis.find1stByName("ver");
				if (ver != null) {
					String syncVer = ver.getText();
					SystemConfig.setMainVersion(context,SystemConfig.getUserId(context), syncVer);
				}

				// Replacement text that readUnKnown uses for empty or unknown album and singer
				// lines below.
				String defaultUnknown = context.getResources().getString(R.string.unknown);

				Vector<XML> liVec = lis.findByName("li");
				XML ln = lis.find1stByName("ln");
				sRet.append(context.getString(R.string.app_sync_result));	//首先加上默认成功前缀
				int addCount = 0;
				int delCount = 0;
				int totalCount = 0;
				if (ln != null) {
					XML an = ln.find1stByName("an");
					XML dn = ln.find1stByName("dn");
					try {
						addCount = Integer.parseInt(an.getText().trim());
						delCount = Integer.parseInt(dn.getText().trim());
						totalCount = addCount + delCount;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				sRet.replace(sRet.indexOf("%d1"), sRet.indexOf("%d1")+3, Integer.toString(totalCount));
				sRet.replace(sRet.indexOf("%d2"), sRet.indexOf("%d2")+3, Integer.toString(addCount));
				sRet.replace(sRet.indexOf("%d3"), sRet.indexOf("%d3")+3, Integer.toString(delCount));
				
				XML sn = lis.find1stByName("sn");
				if (sn != null) {
					XML an = sn.find1stByName("an");
					XML dn = sn.find1stByName("dn");
					try {
						addCount = Integer.parseInt(an.getText().trim());
						delCount = Integer.parseInt(dn.getText().trim());
						totalCount = addCount + delCount;
					} catch (Exception e) {
						
					}
				}
				sRet.replace(sRet.indexOf("%d4"), sRet.indexOf("%d4")+3, Integer.toString(totalCount));
				sRet.replace(sRet.indexOf("%d5"), sRet.indexOf("%d5")+3, Integer.toString(addCount));
				sRet.replace(sRet.indexOf("%d6"), sRet.indexOf("%d6")+3, Integer.toString(delCount));
								
				if (liVec != null) {
					int size = liVec.size();
					StringBuffer songBuffer = null;
					int start = 0, locate = 0;
					FMSongDetailInfo songdetal = null;
					String listids = "";
					// Each li is one song list. Every id other than "1" is appended to listids
					// with a trailing comma, so ids 1, 5 and 7 give "5,7,". Each list's ver is
					// saved as its sub-version for the current user.
					for (int i = 0; i < size; i++) {
						if (songBuffer != null)
							songBuffer.delete(0, songBuffer.length());
						XML li = liVec.get(i);
						if (li != null) {
							String lid = getTextOfXML(li.find1stByName("id"));
							if (!lid.toString().trim().equals("1")) {
								listids += lid.toString().trim() + ",";
							}				
							getTextOfXML(li.find1stByName("nm"));
							String lver = getTextOfXML(li.find1stByName("ver"));
							SystemConfig.setSubVersion(context,
									SystemConfig.getUserId(context),
									lid.toString(), lver);
							getTextOfXML(li.find1stByName("img"));
							getTextOfXML(li.find1stByName("des"));
							XML scXml = li.find1stByName("sc2");
							if(scXml != null){
								// Songs are collected only for the list whose id is 1. The sc2
								// text of any other list is still parsed line by line, but its
								// songs are dropped.
								if (lid.toString().trim().equals("1")) {
									songsdetail = new ArrayList<FMSongDetailInfo>();
								}
								String sc = getTextOfXML(scXml);
								if(!DMUtil.isEmpty(sc)){
									songBuffer = new StringBuffer(sc);
									// 每首歌占11行，逐行读取后删除
									while(songBuffer.indexOf("\n") != -1){
										for(int j = 0; j < 11; j++){
											if(j == 0){				songdetal = new FMSongDetailInfo();					}
											locate = songBuffer.indexOf("\n");
											// A final line with no newline is never read. A song
											// cut short before its id line has no id and is
											// dropped by the check below.
											if(locate == -1){				break;					}
											switch (j) {
											case 0:	//
												break;
											case 1:	//song name
												songdetal.setFMSongName(songBuffer.substring(start, locate));
												break;
											case 2:	//album
												songdetal.setFMSongAlbumId(
														readUnKnown(songBuffer.substring(start, locate).toString(), defaultUnknown));
												break;
											case 3:	//singer
												songdetal.setFMSongSinger(readUnKnown(songBuffer.substring(start, locate).toString(), defaultUnknown));
												break;
											case 4:
												break;
											case 5:
												if(null != songBuffer.substring(start, locate)){
													songdetal.setFMSongAuditionUrl(
															songBuffer.substring(start, locate).toString().trim()
															);
												}else{
													songdetal.setFMSongAuditionUrl(null);
												}
												break;
											case 6:
												if(null != songBuffer.substring(start, locate)){
													songdetal.setFMSongLQAuditionUrl(
															songBuffer.substring(start, locate).toString().trim()	);
												}else{
													songdetal.setFMSongLQAuditionUrl(null);
												}
												break;
											case 7:
												if(null != songBuffer){
													String parse = songBuffer.substring(start, locate).trim();
													// Duration is kept only when the line is all digits,
													// and Integer.parseInt normalizes it, so 0245
													// becomes 245. A non-numeric line leaves the
													// duration unset.
													if (null!=parse  && parse.matches("^\\d+$")) {
														songdetal.setFMSongDurationTime(
																String.valueOf(Integer.parseInt(parse))
																);
													}
												}
												break;
											case 8:
												songdetal.setFMSongId(songBuffer.substring(start, locate));
												break;
											case 9:
												break;
											case 10:
												break;
											default:
												break;
						
											}
											// Deleting through locate+1 removes the line together
											// with its newline, so the next indexOf finds the
											// following line.
											songBuffer.delete(start, locate+1);
										}
										// Songs with a missing or blank id are dropped.
										if(null != songdetal 
												&& null != songdetal.getFMSongId()
												&& ! songdetal.getFMSongId().toString().trim().equals("")
												){
											if (lid.equals("1")) {
												songsdetail.add(songdetal);
												// Collection stops at 50 songs. This early return
												// also skips the sub-versions of later lists and the
												// saving of listids.
												if(songsdetail.size() == 50){
													return songsdetail;
												}
											}
										}
									}
								}
							}
						}
					}
					// listids is saved only when every li has been read without reaching the
					// 50-song limit.
					if (listids != null) {
						SystemConfig.setListIds(context, listids);
					}
				}
			}
		}
		else
		{
            return songsdetail;
		}
		return songsdetail;
	}
	
	//我的最爱列表
	public static ArrayList<FMSongDetailInfo> parseMyFavorList(Context context, String xmlData, int type, Handler mHandler)
	{
		// Returns the songs of the list whose listid is 1, at most 50. With a handler, a failing
		// ERR status is sent as message 0 and null is returned, as in syncMusicBack.
		ArrayList<FMSongDetailInfo> songsdetail = null;
		
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());
			// check data format
			if (isDataFormatError(context, root)) {
				return songsdetail;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return songsdetail;
			}

			XML srsh = root.find1stByName("srsh");
			XML xml = new XML();
			String error = "";
			if (srsh != null) {
				xml = srsh.find1stByName("sc");
				if (xml != null) {
					error = xml.getText();
				}
			}

			if (mHandler != null && !"".equals(error)
					&& (error.indexOf("ERR") != -1) && !getRequestState(root)) {
				mHandler.sendMessage(mHandler.obtainMessage(0,error));
				return null;
			}

			XML list = root.find1stByName("list");
			if (list != null) {

				String defaultUnknown = context.getResources().getString(R.string.unknown);

				// Only listid 1 with a song_cata element is accepted; any other list, or a missing
				// list or song_cata, returns null.
				XML song_cata = list.find1stByName("song_cata");
				String listid = getTextOfXML(list.find1stByName("listid"));
				if(null != song_cata &&
						"1".equals(listid.toString().trim()))
				{
					songsdetail = new ArrayList<FMSongDetailInfo>();
				
					Vector<XML> liVec = song_cata.findByName("song");
					
					
					
					if (liVec != null) {
						int size = liVec.size();
						String listids = "";
						for (int i = 0; i < size; i++) {
							XML li = liVec.get(i);
							if (li != null) {
								FMSongDetailInfo songdetal = new FMSongDetailInfo();
								// Each song element maps id, tt, at, hb, lb, pl and ab to id,
								// name, singer, audition url, low-quality url, duration and album.
								// Missing children become empty strings, and name, singer and
								// album fall back to the unknown text.
								songdetal.setFMSongId(getTextOfXML(li.find1stByName("id")).trim());

								songdetal.setFMSongName(readUnKnown(getTextOfXML(li.find1stByName("tt")).trim(), defaultUnknown));
								songdetal.setFMSongSinger(readUnKnown(getTextOfXML(li.find1stByName("at")).trim(), defaultUnknown));
								songdetal.setFMSongAuditionUrl(getTextOfXML(li.find1stByName("hb")).trim());
								songdetal.setFMSongLQAuditionUrl(getTextOfXML(li.find1stByName("lb")).trim());
								songdetal.setFMSongDurationTime(getTextOfXML(li.find1stByName("pl")).trim());
								songdetal.setFMSongAlbumId(readUnKnown(getTextOfXML(li.find1stByName("ab")).trim(), defaultUnknown));
							
								
								
								// Songs with a blank id are skipped and do not count toward the
								// 50-song limit.
								if(null != songdetal 
										&& null != songdetal.getFMSongId()
										&& ! songdetal.getFMSongId().toString().trim().equals("")
										){
									songsdetail.add(songdetal);
									if(songsdetail.size() == 50){
										return songsdetail;
									}
								}
								
							}
						}
		
						if (listids != null) {
							SystemConfig.setListIds(context, listids);
						}
					}
				}
			}

		}
		return songsdetail;
	}
	
	
	/**
	 * 解析收藏请求的结果
	 * 
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static boolean parseFavor(Context context, String xmlData) {

		// Reports whether the favourite request succeeded: a c root, no radio error index and an
		// OK or ERR:000 status give true. Nothing is stored.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return false;
			}

			if (!(root.getName()).equals("c")) {
				return false;
			}

			// 判断同步是否成功
			if (!getRequestState(root)) 
				return false;			
			return true;
		}
		return false;
	}

	/**
	 * 不在播歌曲列表
	 * 
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static boolean parseSongNotPlayAnymore(Context context, String xmlData) {
		
		// Uses the same acceptance rules as parseFavor and stores nothing; only the boolean
		// reaches the caller.
		if (xmlData != null) {
			XML root = KXMLparser.parser(xmlData.getBytes());

			// check data format
			if (isDataFormatError(context, root)) {
				return false;
			}

			// check error
			int errorId = parseError(root, context, ErrorType_radio);
			if (errorId != -1) {
				return false;
			}

			if (!(root.getName()).equals("c")) {
				return false;
			}

			// 判断同步是否成功
			if (!getRequestState(root)) {
				return false;
			}			
			return true;
		}
		return false;		
	}

	/**
	 * 转换string类型
	 * 
	 * @param in
	 * @return
	 */
	private static String getTextOfXML(XML in) {
		// A missing element yields an empty string, so callers can trim or compare the text
		// without a null check.
		if (null != in) {				return in.getText();			}
		else {  return "";		}
	}
	
	/**
	 * 
	 * 名字为空或未知时返回默认值
	 * 
	 * @param in
	 * @return 名字或默认值
	 */
	private static String readUnKnown(String in,String unknown) {
		String ret;
		// Empty text and the exact placeholders <未知> and <unknown> are replaced by the given
		// default. The comparison is exact, so <Unknown> passes through unchanged.
		if (DMUtil.isEmpty(in)
				|| "<未知>".equals(in)
				|| "<unknown>".equals(in)) {
			ret = unknown;
		}else{
			ret = in;
		}
		return ret;
	}

	
	/**
	 * 获取下载多米音乐apk的url
	 * 
	 * @param context
	 * @param xmlData
	 * @return
	 */
	public static int parseServiceForDownloadGarvolioApkUrl(Context context, String xmlData) {
		// Works like getService for the download address: null input or a bad root broadcasts
		// GET_GARVOLIO_MUSIC_URL_ERROR and returns -1.
		if (xmlData == null) {
			Intent intent = new Intent(Constants.GET_GARVOLIO_MUSIC_URL_ERROR);
    		context.sendBroadcast(intent);
			return -1;
		}
		XML root = KXMLparser.parser(xmlData.getBytes());
		
		// check data format
		if (isDataFormatError(context, root)) {
			Intent intent = new Intent(Constants.GET_GARVOLIO_MUSIC_URL_ERROR);
    		context.sendBroadcast(intent);
			return -1;
		}
		
		// check error
		int nError = parseError(root, context, ErrorType_service);
		// Unlike the other failure paths, a server error code here returns without sending
		// GET_GARVOLIO_MUSIC_URL_ERROR.
		if (nError != -1) {
			return -1;
		}
		
		XML upd = root.find1stByName("upd");
		if(upd != null){
			String  urlStr = upd.find1stByName("url")==null?"":upd.find1stByName("url").getText().toString();
			String  serviceVer = upd.find1stByName("ver")==null?"":upd.find1stByName("ver").getText().toString();
			// An empty or missing url or ver leaves the saved value untouched. The ver text is
			// saved through the apk name setter.
			if(!DMUtil.isEmpty(urlStr))
				SystemConfig.setUrlForDownloadGarvolioMusicApp(context, urlStr);
			if(!DMUtil.isEmpty(serviceVer))
				SystemConfig.setGarvolioMusicApkName(context, serviceVer);
		}
		
		// Success is broadcast even when upd is absent and nothing was saved.
		Intent intent = new Intent(Constants.GET_GARVOLIO_MUSIC_URL_SUCCESS);
		context.sendBroadcast(intent);
		return 1;
	}	
	
}
