/*
 * Parses XML replies from the server for a Sina Weibo login and for reading bound-account info,
 * and writes the values it finds into WeiboConfig and SystemConfig. Both public methods follow the
 * same path. They parse the bytes with KXMLparser, require a root named c, reject the reply when
 * parseErrorWithResult finds a nonzero code under srsh/sc, and then read the res node. Login
 * stores the t node's tok, src and uid and the garvolio node's sid and uid, while bind info stores
 * uid and user from t_info entries. Each returns true only when it reached the data it was meant
 * to save.
 */
package com.garvolio.garvolioFM.protocol;

import android.content.Context;
import android.os.Handler;

import com.garvolio.garvolioFM.config.SystemConfig;
import com.garvolio.garvolioFM.config.WeiboConfig;
import com.garvolio.garvolioFM.util.DMUtil;
import com.garvolio.garvolioFM.xmlparse.KXMLparser;
import com.garvolio.garvolioFM.xmlparse.XML;

import java.util.Vector;

/**
 * SINA微博登录、绑定返回数据解析
 * 
 */
public class ProtocolParseSina {

	/**
	 * 解析SINA登录
	 * 
	 * @param context 用于保存登录数据
	 * @param xmlData 服务器返回的XML
	 * @return 是否解析到多米账号信息
	 */

	public static boolean parseSinaLogin(final Context context,
			String xmlData) {
		boolean ret = false;
		if(!DMUtil.isEmpty(xmlData)) {
			XML root = KXMLparser.parser(xmlData.getBytes());
			if (root == null || root.getName() == null) {
				return ret;
			}
			if (!root.getName().equals("c")) {
				return ret;
			}
			// A nonzero code from the srsh node stops parsing before anything is stored, and this
			// includes the -1 returned for ERR:00, ERR:04 or text without an ERR: prefix.
			if (parseErrorWithResult(null, root, context) != 0) {
				return ret;
			}

			XML resultXML = null;
			// Without a res node nothing is saved and the result stays false.
			if ((resultXML = root.find1stByName("res")) != null) {
				XML xml = resultXML.find1stByName("ed");
				// 有ed节点时，其值须为0才解析登录数据
				if (xml != null) {
					String errorcode = xml.getText();
					if (!DMUtil.isEmpty(errorcode)) {
						try {
							// Non-numeric ed text throws here; it is caught below, so nothing is
							// stored and the method returns false.
							int code = Integer.parseInt(errorcode);
							if (code == 0) {// 成功
								// Calls the private overload, which stores the fields and reports
								// whether a garvolio node was present.
								ret = parseSinaLogin(context, resultXML);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				} else {
					// When the ed node is missing, the reply is treated as successful and parsed
					// directly.
					ret = parseSinaLogin(context, resultXML);
				}
			}
		}
		return ret;
		
	}

	/**
	 * Stores the Weibo credentials from the t node and the account session from the garvolio node.
	 * Every field under a parent that is found gets written, and a missing or blank child is saved
	 * as an empty string, clearing any older value. A missing parent leaves its stored values
	 * untouched.
	 */
	private static boolean parseSinaLogin(Context context, XML resultXML) {
		XML txml = null;
		XML field = null;
		boolean saveToken = false;
		txml = resultXML.find1stByName("t");// 保存SINA登录数据
		if (txml != null) {
			field = txml.find1stByName("tok");// 保存token
			if (field != null) {
				String token = field.getText();
				if (!DMUtil.isEmpty(token)) {
					WeiboConfig.setToken(context, token.trim());
				} else {
					WeiboConfig.setToken(context, "");
				}
			} else {
				WeiboConfig.setToken(context, "");
			}
			field = txml.find1stByName("src");// 保存secret
			if (field != null) {
				String secret = field.getText();
				if (!DMUtil.isEmpty(secret)) {
					WeiboConfig.setSecret(context, secret.trim());
				} else {
					WeiboConfig.setSecret(context, "");
				}
			} else {
				WeiboConfig.setSecret(context, "");
			}
			field = txml.find1stByName("uid");//保存第三方ID
			if (field != null) {
				String otherId = field.getText();
				if (!DMUtil.isEmpty(otherId)) {
					WeiboConfig.setS_Uid(context, otherId.trim());
				} else {
					WeiboConfig.setS_Uid(context, "");
				}
			} else {
				WeiboConfig.setS_Uid(context, "");
			}
		}
		XML duomixml = null;
		// The return value depends only on the presence of the garvolio node, even when its sid and
		// uid children are absent and get saved as empty strings.
		duomixml = resultXML.find1stByName("garvolio"); // 多米账号信息
		if (duomixml != null) {
			field = duomixml.find1stByName("sid");
			if (field != null) {
				String sid = field.getText();
				if (!DMUtil.isEmpty(sid)) {
					SystemConfig.setSessionId(context, sid.trim());
				} else {
					SystemConfig.setSessionId(context, "");
				}
			} else {
				SystemConfig.setSessionId(context, "");
			}
			field = duomixml.find1stByName("uid");
			if (field != null) {
				String duomiuid = field.getText();
				if (!DMUtil.isEmpty(duomiuid)) {
					SystemConfig.setUid(context, duomiuid.trim());
				} else {
					SystemConfig.setUid(context, "");
				}
			} else {
				SystemConfig.setUid(context, "");
			}
			saveToken = true;
		}

		return saveToken;
	}
	
	/**
	 * 解析新浪微博接口返回的数据
	 * 
	 * @param context 用于保存绑定信息
	 * @param xmlData 服务器返回的XML
	 * @return 是否保存了绑定信息
	 */
	public static boolean pareseSinaBindInfo(final Context context,
			String xmlData) {
		boolean ret = false;
		if(!DMUtil.isEmpty(xmlData)) {
			XML root = KXMLparser.parser(xmlData.getBytes());
			if (root == null || root.getName() == null) {
				return ret;
			}
			if (!root.getName().equals("c")) {
				return ret;
			}
			if (parseErrorWithResult(null, root, context) != 0) {
				return ret;
			}

			XML resultXML = null;
			if ((resultXML = root.find1stByName("res")) != null) {
				XML temp = resultXML.find1stByName("ed");
				if (temp != null) {
					// The ed value must be exactly 0 after trimming, and unlike the login path, a
					// missing ed node skips the bind data entirely.
					if ("0".equals(temp.getText().trim())) {
						Vector<XML> xmls = resultXML
								.findByName("t_info");
						// A t_info entry with a missing or empty t, uid or user child is
						// skipped, and when several qualify the last one wins because each
						// overwrites the stored uid and account.
						for (int i = 0; i < xmls.size(); i++) {
							// A missing child becomes an empty string, so the trim calls below
							// never see null.
							String t = xmls.get(i).find1stByName("t") == null ? "" : xmls.get(i).find1stByName("t")
									.getText();
							String uid = xmls.get(i).find1stByName("uid") == null ? "" : xmls.get(i)
									.find1stByName("uid").getText();
							String user = xmls.get(i).find1stByName("user") == null ? "" : xmls.get(i)
									.find1stByName("user").getText();

							t = t.trim();
							uid = uid.trim();
							user = user.trim();

							if (!DMUtil.isEmpty(t) && !DMUtil.isEmpty(uid)
									&& !DMUtil.isEmpty(user)) {
								WeiboConfig.setS_Uid(context, uid);
								WeiboConfig.setWeiboAccount(context, user,
										"");
								ret = true;
							}

						}
					}
				}
			}
		}
		
		return ret;
		
	}

	/**
	 * 处理错误信息
	 * 
	 * @param mHandler 未使用
	 * @param root 返回数据的根节点
	 * @param context 未使用
	 * @return 错误码，0表示无错误
	 */
	private static int parseErrorWithResult(final Handler mHandler, XML root,
			final Context context) {
		// Returns 0 when srsh, sc or its text is absent, so a reply without a status block counts
		// as no error.
		int ret = 0;

		XML resultXML = root.find1stByName("srsh");
		String error = "";
		if (resultXML != null) {
			XML errorXML = resultXML.find1stByName("sc");
			if (errorXML != null) {
				error = errorXML.getText();
			}
		}
		if (!"".equals(error)) {
			// Either case of the marker passes because the text is upper-cased before decoding;
			// for example, "err:01:x" becomes "ERR:01:X" and yields 1.
			if (error.indexOf("ERR") != -1 || error.indexOf("err") != -1) {
				// Text of six characters or fewer, such as "ERR:1", is ignored and gives 0.
				if (error != null && error.length() > 6) {
					ret = parseErrorCode(error.toUpperCase().trim());
				}
			}
		}
		return ret;
	}

	/**
	 * 解析错误信息
	 * 
	 * @param error 错误字符串
	 * @return 错误码，无法识别时为-1
	 */
	private static int parseErrorCode(String error) {

		// Starts at -1, which is returned for blank text and for any text not starting with ERR:.
		int eNum = -1;

		if (DMUtil.isEmpty(error)) {
			return eNum;
		}

		if (error.startsWith("ERR:")) {
			error = error.substring(error.indexOf("ERR:"));
			error = error.toUpperCase().trim();

			// Codes 00 and 04 map to -1, each listed prefix maps to its own number, and any other
			// ERR: text falls back to 6. The trailing colon in each prefix keeps "ERR:021:" from
			// matching "ERR:02:", so the order of these checks does not change the result.
			if (error.startsWith("ERR:04:")
					|| error.startsWith("ERR:00:")) {
				eNum = -1;
			} else if (error.startsWith("ERR:01:")) {
				eNum = 1;
			} else if (error.startsWith("ERR:021:")) {
				eNum = 21;
			} else if (error.startsWith("ERR:022:")) {
				eNum = 22;
			} else if (error.startsWith("ERR:02:")) {
				eNum = 2;
			} else if (error.startsWith("ERR:03:")) {
				eNum = 3;
			} else if (error.startsWith("ERR:05:")) {
				eNum = 5;
			} else if (error.startsWith("ERR:09:")) {
				eNum = 9;
			} else if (error.startsWith("ERR:011:")) {
				eNum = 11;
			} else if (error.startsWith("ERR:06:")) {
				eNum = 6;
			} else if (error.startsWith("ERR:07:")) {
				eNum = 7;
			} else if (error.startsWith("ERR:08:")) {
				eNum = 8;
			} else if (error.startsWith("ERR:16:")) {
				eNum = 16;
			} else if (error.startsWith("ERR:13:")) {
				eNum = 13;
			} else if (error.startsWith("ERR:12:")) {
				eNum = 12;
			} else if (error.startsWith("ERR:14:")) {
				eNum = 14;
			} else if (error.startsWith("ERR:10:")) {
				eNum = 10;
			} else if (error.startsWith("ERR:500:")) {
				eNum = 500;
			} else if (error.startsWith("ERR:604:")) {
				eNum = 604;
			} else if (error.startsWith("ERR:603:")) {
				eNum = 603;
			} else if (error.startsWith("ERR:403:")) {
				eNum = 403;
			} else if (error.startsWith("ERR:921:")) {
				eNum = 921;
			} else if (error.startsWith("ERR:922:")) {
				eNum = 922;
			} else if (error.startsWith("ERR:923:")) {
				eNum = 923;
			} else if (error.startsWith("ERR:924:")) {
				eNum = 924;
			} else if (error.startsWith("ERR:925:")) {
				eNum = 925;
			} else if (error.startsWith("ERR:926:")) {
				eNum = 926;
			} else if (error.startsWith("ERR:927:")) {
				eNum = 927;
			} else {
				eNum = 6;
			}
		}
		return eNum;
	}

}
