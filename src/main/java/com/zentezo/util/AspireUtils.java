/*
 * Static helpers used across the app: walking a DOM tree by tag path and reading its text,
 * big-endian byte/short/int and hex conversions, stream reading, gzip and file writing,
 * classifying asset/raw/file/http URLs, and reaching hidden Android platform classes
 * (SystemProperties, NetworkUtils, FileUtils, ActivityManagerNative, WebView internals) through
 * ReflectHelper. The only shared state is the pair of zoom-density fields, which
 * setWebViewDefaultZoomFar fills lazily and then reuses. A phone number stored by savePhoneNumber
 * goes into SharedPreferences and is read back first by getPhone. Many helpers catch their own
 * exceptions and return null, -1, false or a partial result instead of throwing.
 */
package com.zentezo.util;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 不知道什么东西就都这个吧。。。。。
 */
public class AspireUtils {
	private static final String TAG = "AspireUtils";

    public static final String ASSET_BASE = "file:///android_asset/";

    /**
     * Starts with FILE_BASE, so isFileUrl must exclude it explicitly for raw URLs not to count as
     * file URLs.
     */
    public static final String RAW_BASE = "file:///android_raw/";

    /**
     * Also the start of ASSET_BASE and RAW_BASE, which is why isFileUrl checks both of those after
     * matching this prefix.
     */
    public static final String FILE_BASE = "file://";
    
    /**
     * Cached WebSettings$ZoomDensity class, set on the first successful setWebViewDefaultZoomFar
     * call and static, so it is reused by every later call.
     */
    private static Class zoomDensityClass;
    /**
     * Cached FAR constant of that enum, found by name once and then reused.
     */
    private static Enum zoomDensityFar;
    
    /**
     * 文件权限定义
     */
    public static final int S_IRWXU = 00700;   //开启所有者读写和执行权限
    /**
     * The leading 0 makes these octal literals, so 00400 is 256 in decimal; combine them with |
     * for setPermissions, e.g. S_IRUSR|S_IWUSR|S_IRGRP is 0640 (416).
     */
    public static final int S_IRUSR = 00400;   //开启所有者读权限。
    public static final int S_IWUSR = 00200;   //开启所有者写权限。
    public static final int S_IXUSR = 00100;   //开启所有者执行权限。
	  public static final int S_IRWXG = 00070;   //开启组读写和执行权限
    public static final int S_IRGRP = 00040;   //开启组读权限。
    public static final int S_IWGRP = 00020;   //开启组写权限。
    public static final int S_IXGRP = 00010;   //开启组执行权限。
    public static final int S_IRWXO = 00007;   //开启其它用户读写和执行权限
    public static final int S_IROTH = 00004;   //开启其它用户读权限。
    public static final int S_IWOTH = 00002;   //开启其它用户写权限。
    public static final int S_IXOTH = 00001;   //开启其它用户执行权限。
    
    /**
     * 取子节点
     * @param parent
     * @param names
     * @return
     */
    public static Node getNode(Node parent, String[] names) {
    	// A null or empty path gives null; parent itself must be non-null because names[0] is
    	// compared with its name.
    	if(names == null || names.length < 1) {
    		return null;
    	}
    	int n = names.length;
    	// names[0] must name parent itself; each later name is searched only among the children of
    	// the previous hit and the first matching child wins. For {"root","a","b"} on
    	// <root><a><b/></a></root> the b node is returned; a single-name path returns parent.
    	if(names[0].equals(parent.getNodeName())) {
    		Node tempNode = parent;
    		NodeList nodes = tempNode.getChildNodes();
    		for (int i = 1; i < n; i++) {
    			boolean hit = false;
    			for (int j = 0; j < nodes.getLength(); j++) {
    				tempNode = nodes.item(j);
    				if(names[i].equals(tempNode.getNodeName())) {
    					hit = true;
    					nodes = tempNode.getChildNodes();
    					break;
    				}
    			}
    			// One missing level ends the whole search with null.
    			if(!hit) {
    				return null;
    			}
    		}
    		return tempNode;
    	} else {
    		AspLog.e("getNode", "tags[0]=" + names[0] + " nodename=" + parent.getNodeName());
    		return null;
    	}
    }

    /**
     * 取节点的值，节点本身无值时取其第一个文本子节点的值
     * @param n
     * @return
     */
    public static String getNodeValue(Node n) {
    	// Element nodes have a null node value in DOM, so the fallback takes the first TEXT_NODE
    	// child only; for <a>x<b/>y</a> it returns "x", and CDATA children are not of that type
    	// and are skipped.
    	String val = n.getNodeValue(); 
    	if (val == null) { // it looks like we need to get the text child node
    		for (Node tmp = n.getFirstChild(); tmp != null; tmp = tmp.getNextSibling()) {
    			if (tmp.getNodeType() == Node.TEXT_NODE) {
    				return tmp.getNodeValue();
    			}
    		}
    		return null; // Whatever we were looking for, it's not here
    	}
    	return val;
    }
    
    /**
     * 4字节数组(高位在前)转整型
     * @param b
     * @param offset
     * @return
     */
    public static int bytes4ToInt(byte[] b, int offset) {
    	// High byte first: {0x12,0x34,0x56,0x78} gives 0x12345678. Masking with 0xff stops a
    	// negative byte such as (byte)0x80 from sign-extending to 0xFFFFFF80 before the shift.
    	// offset+3 must be inside the array.
    	int int1 = (b[offset + 0] & 0xff) << 24;
		int int2 = (b[1 + offset] & 0xff) << 16;
		int int3 = (b[2 + offset] & 0xff) << 8;
		int int4 = b[3 + offset] & 0xff;
		return (int4 | int3 | int2 | int1);
    }
    
    /**
     * Reverse of shortToBytes2: {0x12,0x34} gives 0x1234, and {0xFF,0xFE} gives -2 because the
     * final cast keeps only 16 bits.
     */
    public static short byte2ToShort(byte[] b, int offset) {
    	short lowByte = (short) ((b[1 + offset] & 0xff));
		short highByte = (short) ((b[offset + 0] & 0xff) << 8);
		return (short) (highByte | lowByte);
    }
    
    /**
     * 短型转byte数组
     * @param value
     * @return
     */
    public static byte[] shortToBytes2(short value) {
    	// High byte first: 0x1234 gives {0x12,0x34}. For -2 the masks give 0xFF00 and 0xFE, so the
    	// result is {0xFF,0xFE}, which byte2ToShort turns back into -2.
    	byte[] result = new byte[2];
    	short lowByte = (short) (value & 0xff);
        short highByte = (short) (value & 0xff00);
        result[1] = (byte) lowByte;
        result[0] = (byte) (highByte >> 8);

        return result;
    }
    
    /**
     * 整型转byte数组
     * @param value
     * @return
     */
    public static byte[] intToBytes4(int value) {
    	// Reverse of bytes4ToInt: 0x12345678 gives {0x12,0x34,0x56,0x78}. The top byte uses the
    	// long mask 0xff000000L, so for -1 it yields 0xFF000000L and the shift gives 0xFF.
    	byte[] result = new byte[4];
    	int int1 = value & 0xff;
        int int2 = value & 0xff00;
        int int3 = value & 0xff0000;
        long int4 = value & 0xff000000L;
        result[3] = (byte) int1;
        result[2] = (byte) (int2 >> 8);
        result[1] = (byte) (int3 >> 16);
        result[0] = (byte) (int4 >> 24);

        return result;
    }
    
    // 将字节数组转换为字符串
    public static String byte2hex(byte[] b) {
    	// Two lowercase hex digits per byte, high nibble first: {0x0A,0xFF} gives "0aff"; an empty
    	// array gives "".
    	StringBuilder sBuilder = new StringBuilder();
    	String temp = "";
    	for (int i = 0; i < b.length; i++) {
    		// & 0xFF maps a negative byte to 0..255, so (byte)0xFF becomes "ff" rather than
    		// "ffffffff".
    		temp = Integer.toHexString(b[i] & 0xFF);
    		if (temp.length() == 1) {
    			// 得到一位的进行补0操作
    			sBuilder.append("0");
    		}
    		sBuilder.append(temp);
    	}

    	return sBuilder.toString();
    }
    
    // 将字符串转换为字节数组
    public static byte[] hex2byte(String inHex) {
    	// Works on whole pairs only, so an odd trailing character is dropped ("abc" gives {0xab});
    	// a pair that fails to parse becomes 0 ("zz01" gives {0x00,0x01}); a null string throws
    	// NullPointerException.
    	int hexlen = inHex.length();
    	byte[] result;
    	int len = hexlen / 2;
    	result = new byte[len];
    	for (int i = 0; i < len; i++) {
    		int pos = i * 2;
    		try {
    			result[i] = (byte) (Integer.parseInt(inHex.substring(pos, pos + 2), 16) & 0xFF);
    		} catch (NumberFormatException e) {
    			// 非法字符按0处理
    			result[i] = 0x00;
    		}
    	}
    	return result;
    }

    /**
     * 从流中尽量读满缓冲区
     * @param is
     * @param buffer
     * @return 读到的字节数，一个字节都没读到时返回-1
     */
    public static int fillBytes(InputStream is, byte[] buffer) {
    	// Keeps reading because one read may return fewer bytes than asked. It stops when the
    	// buffer is full, at end of stream or on IOException, returning the count so far, or -1
    	// only when nothing at all was read; an empty buffer returns 0 without reading.
    	int len = buffer.length;
    	int total = 0;
    	while (len > total) {
    		try {
    			int read = is.read(buffer, total, len - total);
    			if (read < 0) {
    				return total == 0 ? -1 : total;
    			}
    			total += read;
    		} catch (IOException e) {
    			e.printStackTrace();
    			return total == 0 ? -1 : total;
    		}
    	}
    	return total;
    }

    /**
     * 执行压缩动作
     * @param in
     * @return
     */
    public static byte[] gZip(byte[] in) {
    	// finish() must run before toByteArray so the remaining compressed data and the gzip
    	// trailer are in out; on any exception b is still null and null is returned.
    	byte[] b = null;
    	try {
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		GZIPOutputStream gzip = new GZIPOutputStream(out);
    		gzip.write(in);
    		gzip.finish();
    		gzip.close();
    		b = out.toByteArray();
    		out.close();
    		return b;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return b;
    }


    public static String getCurrTime() {
    	// Fourteen digits of local time (year, month, day, 24-hour hour, minute, second) with no
    	// separators; the locale only affects digit formatting.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.SIMPLIFIED_CHINESE);
    	return sdf.format(new Date());
    }
    
    /**
     * Calls the hidden android.os.SystemProperties.set by reflection; whatever it returns is
     * discarded.
     */
    public static void setSystemProperty(String key, String value) {
    	ReflectHelper.callStaticMethod("android.os.SystemProperties", "set", 
    			new Class[]{String.class, String.class}, new Object[]{key, value});
    }
    
    public static String getSystemProperty(String key, String defaultValue) {
    	Object value = ReflectHelper.callStaticMethod("android.os.SystemProperties", "get", 
    			new Class[]{String.class}, new Object[]{key});
    	// A null result from the reflective call yields defaultValue.
    	return value != null? (String)value : defaultValue;
    }
    
    /**
     * 取本机电话号码：先取已保存的号码，再取SubscriberId，都取不到就取mac地址
     * @param context
     * @return
     */
    public static String getPhone(Context context) {
      	// Lookup order: saved number, then subscriber ID, then MAC address, then a fixed string of
      	// twelve zeros, so the result is never null. isEmpty also treats the text "null" as
      	// missing at each step.
      	String subscriber = getSavedPhoneNumber(context);
        AspLog.v(TAG, "NetworkManager.getSubscriberId=" + subscriber);
        if (isEmpty(subscriber)) {
        		subscriber = NetworkManager.getSubscriberId(context);
        }
        // The subscriber value "1234567890" is handled like an empty one and replaced by the MAC
        // address.
        if (isEmpty(subscriber) || subscriber.equals("1234567890")) {
        	subscriber = NetworkManager.getMACaddress(context);
        }
        
        if(isEmpty(subscriber)) {
        	subscriber = "000000000000";
        }
    	// Commas and spaces are removed from whichever source won, including a saved number.
    	subscriber = subscriber.replace(",", "");
    	subscriber = subscriber.replace(" ", "");
    	AspLog.i(TAG, "getPhone=" + subscriber);
    	return subscriber;
    }
    
    /**
     * 存电话号码
     * @param context
     * @param phoneNumber
     */
    public static void savePhoneNumber(Context context, String phoneNumber) {
    	// Same preference file and key that getSavedPhoneNumber reads, so a number saved here
    	// takes priority in getPhone; commit() writes synchronously and its boolean result is
    	// ignored.
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.zentezo.mm.unathnumber", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sharedPreferences.edit();
		et.putString("phoneNumber",phoneNumber);
		et.commit();
    }
    
    private static String getSavedPhoneNumber(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.zentezo.mm.unathnumber", Context.MODE_PRIVATE);
    	// Defaults to "" when nothing was saved, which isEmpty in getPhone treats as missing.
    	return sharedPreferences.getString("phoneNumber", "");
    }


    /**
     * 方法主要功能描述.
     * 
     * addHostRoute(). 为android系统添加路由条目.
     * 
     * @param host 域名 
     * @param score
     * @return 返回true时说明路由添加成功.
     * @exception 无
     */
    public static boolean addHostRoute(String host, int score) {
    	Object result = ReflectHelper.callStaticMethod("android.net.NetworkUtils", "addHostRoute", 
    			new Class<?>[]{String.class, int.class}, new Object[]{host, Integer.valueOf(score)});
    	// The hidden NetworkUtils.addHostRoute returns an int; 0 maps to true, and any other value
    	// or a null reflective result maps to false.
    	return result != null? ((Integer)result).intValue() == 0 : false;
    }
    
    /**
     * 检查代理机制是否可用
     * 
     * @return boolean true屏蔽这种机制，false使用这个机制
     */
    public static boolean needLocalProxy(Context context) {
    	// Returns false only when the internal android.webkit.Network singleton, its mRequestQueue
    	// and that queue's mProxyHost field can all be reached; any missing link returns true.
    	// ensureProxyConfig acts only on false.
    	Object wkNet = ReflectHelper.callStaticMethod("android.webkit.Network", "getInstance", 
    			new Class<?>[]{Context.class}, new Object[]{context});
    	if(wkNet == null) {
    		return true;
    	} else {
    		Object requestQueue = ReflectHelper.getDeclaredFieldValue(wkNet, "mRequestQueue");
    		if(requestQueue == null) {
    			return true;
    		} else {
    			boolean result = true;
    	        Class<?> cls = requestQueue.getClass();
    	        try {
    	            Field mProxyHost = cls.getDeclaredField("mProxyHost");
    	            mProxyHost.setAccessible(true);
    	            Object proxy = mProxyHost.get(requestQueue);
    	            // Reaching here means the field exists and is readable; its value, even null,
    	            // is only logged and does not change the result.
    	            result = false;
    	            AspLog.w(TAG, "**** needLocalProxy proxy=" + proxy);
    	        } catch (NoSuchFieldException e) {
    	            result = true;
    	            e.printStackTrace();
    	        } catch (Exception e) {
    	            result = true;
    	            e.printStackTrace();
    	        }
    	        return result;
    		}
    	}
    }

    /**
     * 代理机制可用时，将WebView的代理设置为指定的host，host为null时清除代理
     * 
     * @param val 代理host
     */
    public static void ensureProxyConfig(Context context, HttpHost val) {
    	// Turns off WebView's platform data-state and proxy notifications, then re-fetches the
    	// same request queue that needLocalProxy probed, since that method returns only a boolean.
    	if(!needLocalProxy(context)) {
    		WebView.disablePlatformNotifications();
    		Object wkNet = ReflectHelper.callStaticMethod("android.webkit.Network", "getInstance", 
    				new Class<?>[]{Context.class}, new Object[]{context});
    		Object mRequestQueue = ReflectHelper.getDeclaredFieldValue(wkNet, "mRequestQueue");
            Object proxyHost = ReflectHelper.getDeclaredFieldValue(mRequestQueue,
    				"mProxyHost");
    		// A null val clears the proxy; a non-null val is written only when HttpHost.equals
    		// (scheme, host and port) reports a change.
    		if(val == null) { // 禁用代理
    			ReflectHelper.setDeclaredFieldValue(mRequestQueue, "mProxyHost", val);
    		} else {
        		if(!val.equals(proxyHost)) {
        			ReflectHelper.setDeclaredFieldValue(mRequestQueue, "mProxyHost", val);
        		}
    		}
    		// After the field is written, each BugfixUtil device check runs independently, so more
    		// than one adjustment can apply; the last one receives val rather than the queue.
    		if(BugfixUtil.HtcG6.isHtcG6(mRequestQueue)) {
    			BugfixUtil.HtcG6.fixWebViewProxyBug(context, mRequestQueue);
    		}
    		if(BugfixUtil.SamsungMultApn.isMultApnModel()) {
    			BugfixUtil.SamsungMultApn.fixWebViewProxyBug(context, mRequestQueue);
    		}
    		if(BugfixUtil.GenericV4Later.isV4Later()) {
    			BugfixUtil.GenericV4Later.fixWebViewProxyBug(context, val);
    		}
    	}
    }
    
    public static InputStream openAssetFile(Context context, String url) throws IOException {
		AssetManager assets = context.getAssets();
        InputStream stream;
        int offset = url.indexOf('?');
        if (offset > 0) {
            stream = assets.open(stripAnchor(url.substring(
                    ASSET_BASE.length(), offset)));
        } else {
            stream = assets.open(stripAnchor(url.substring(ASSET_BASE.length())));
        }
		return  stream;
    } 
    
    /**
     * Copies the asset named by the asset URL cacheFileName to filePath only when that file does
     * not exist yet, so an existing copy is never refreshed. filePath needs a parent directory,
     * since getParentFile() is dereferenced.
     */
    public static void ensureCachedFileExist(Context context, String filePath, String cacheFileName) {
    	File cacheFile = new File(filePath);
    	if (!cacheFile.getParentFile().exists()) {
    		cacheFile.getParentFile().mkdirs(); // 创建所有父级目录
    	}
    	// 不存在则拷贝过去
    	if (!cacheFile.exists()) {
    		InputStream inputStream = null;
			try {
				inputStream = openAssetFile(context, cacheFileName);
	    		cacheFile.createNewFile();
	    		// If copying fails, saveInputStreamToFile deletes the partial file, so a later
	    		// call tries again; IOExceptions here are only logged.
	    		AspireUtils.saveInputStreamToFile(inputStream, cacheFile);
			} catch (IOException e) {
				e.printStackTrace();
				AspLog.e(TAG, "ensureCachedFileExist file=" + cacheFileName
						+ " fail! reason=" + e.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
    	}
    }

    /**
     * 打包名MD5后返回近32位的字符串
     * @param pkgName
     * @return
     */
    public static String packageNameMD5(String pkgName) {
  	  // Each digest byte is appended with toHexString and no padding, so a byte below 0x10 adds
  	  // one character (0x05 gives "5"), and the 16-byte MD5 yields 16 to 32 characters. Bytes use
  	  // the platform default charset. On an exception, whatever was built so far is returned.
  	  StringBuilder builder = new StringBuilder();
  	  try {
  	       
  	      MessageDigest md = MessageDigest.getInstance("MD5");
  	      md.update(pkgName.getBytes());
  	      byte[] b = md.digest();
  	      for (int i = 0; i < b.length; i++) {
  	    	  builder.append(Integer.toHexString(b[i] & 0xFF));
  	      }
  	      AspLog.d(TAG, "pkgNameMD5=" + builder);
  	  } catch (Exception e) {
  		  e.printStackTrace();
  	  }
		return builder.toString(); // 返回近32位的字符串
  }
    
    public static boolean isFileUrl(String url) {
        return url != null
                && url.startsWith(FILE_BASE) && !url.startsWith(ASSET_BASE)
                && !url.startsWith(RAW_BASE);
    }

    public static boolean isAssetUrl(String url) {
        return url != null && url.startsWith(ASSET_BASE);
    }

    public static boolean isRawUrl(String url) {
        return url != null && url.startsWith(RAW_BASE);
    }
    
    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
    
    public static boolean isUrlString(String url) {
    	// True for any of the four schemes above; null gives false because each test checks for
    	// null.
    	return (isAssetUrl(url) || isRawUrl(url) || isFileUrl(url) || isHttpUrl(url));
    }
    
    public static String stripAnchor(String url) {
        // Everything from the first '#' is dropped, so "a.html#top" gives "a.html" and a URL with
        // no '#' comes back unchanged; null throws.
        int anchorIndex = url.indexOf('#');
        if (anchorIndex != -1) {
            return url.substring(0, anchorIndex);
        }
        return url;
    }
    
    /**
     * 将InputStream保存为文件
     * @param inputStream
     * @param to
     */
    public static void saveInputStreamToFile(InputStream inputStream, File to) {
		// Copies in 8 KB chunks until read returns 0 or less. On any exception the partial file is
		// deleted; failures are only logged. The input stream is left open for the caller to
		// close, as ensureCachedFileExist does.
		AspLog.i(TAG, "saveInputStreamToFile to file=" + to.getPath());
		FileOutputStream out = null;
		try { 
			byte[] temp = new byte[8 * 1024];
			out = new FileOutputStream(to);
			int len = -1;
			while ((len = inputStream.read(temp, 0, temp.length)) > 0) {
				out.write(temp, 0, len);
			}
			out.flush();
		} catch (Exception e) { // 如果发生异常，必须删除文件，不然会影响以后的使用
			AspLog.e(TAG, "saveInputStreamToFile to file=" + to.getPath() 
					+ " fail,reason=" + e.getMessage());
			e.printStackTrace();
			to.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				AspLog.i(TAG, "saveInputStreamToFile to file=" + to.getPath() 
						+ " close fail,reason=" + e.getMessage());
			}
		}
	}

    /**
     * 将字符串写入文件
     * @param content
     * @param filePath
     * @param overwrite true时先删除已有文件，否则追加
     */
    public static void saveString2File(String content, String filePath, boolean overwrite) {
    	// The stream is always opened in append mode; overwriting works by deleting the existing
    	// file first, so the write then goes into a new empty file. Text is encoded with the
    	// platform default charset, and errors are only logged. filePath needs a parent directory.
    	FileOutputStream fos = null;
    	OutputStreamWriter writer = null;
    	try {
    		File file = new File(filePath);
    		if (!file.getParentFile().exists()) {
    			file.getParentFile().mkdirs();
    		}
    		if (overwrite && file.exists()) {
    			file.delete();
    		}
    		fos = new FileOutputStream(file, true);
    		writer = new OutputStreamWriter(fos);
    		writer.write(content);
    		writer.flush();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (fos != null) {
    			try {
    				fos.close();
    			} catch (IOException e) {
    			}
    		}
    		if (writer != null) {
    			try {
    				writer.close();
    			} catch (IOException e) {
    			}
    		}
    	}
    }
    
    public static boolean isFilenameSafe(File file) {
    	// Hidden android.os.FileUtils.isFilenameSafe via reflection; a null result maps to false.
    	Object ret = ReflectHelper.callStaticMethod("android.os.FileUtils", "isFilenameSafe", 
    			new Class[]{File.class}, new Object[]{file});
    	return ret != null? ((Boolean) ret).booleanValue() : false;
    }
    /**
     * 方法主要功能描述.
     * 
     * copyToFile(). 保存资源到文件.
     * @param inputStream
     * @param fileName
     * @return 
     * @exception 无
     */
    public static boolean copyToFile(InputStream inputStream, File fileName) {
    	Object ret = ReflectHelper.callStaticMethod("android.os.FileUtils", "copyToFile", 
    			new Class[]{InputStream.class, File.class}, new Object[]{inputStream, fileName});
    	// Same pattern for the hidden FileUtils.copyToFile: a null result from the reflective call
    	// maps to false.
    	return ret != null ? ((Boolean) ret).booleanValue() : false;
    }
    
    /**
     * 方法主要功能描述.
     * 
     * setPermissions(). 设置文件权限.
     * 
     * @param file
     * @param mode 详见FileUtils.java
     * @param uid
     * @param gid
     * @return 0-代表成功
     * @exception 无
     */
    public static int setPermissions(String file, int mode, int uid, int gid) {
    	Object ret = ReflectHelper.callStaticMethod("android.os.FileUtils", "setPermissions", 
    			new Class[]{String.class, int.class, int.class, int.class}, 
    			new Object[]{file, Integer.valueOf(mode), Integer.valueOf(uid), Integer.valueOf(gid)});
    	// mode is logged in octal, so 416 appears as "640". The return is the platform's code (0
    	// for success), or -1 when the reflective call gave null.
    	AspLog.w(TAG, "setPermissions file=" + file + ",mode=" + Integer.toOctalString(mode) + ",ret=" 
    	+ ((ret != null && ((Integer)ret).intValue() == 0)? "success" : "fail")
		+ ",code=" + ret);
    	return ret != null? ((Integer)ret).intValue() : -1;
    }
    
    /**
     * 将当前Activity所在的进程置为前台进程
     * @param aToken--当前Activity的IBinder，为null时使用新建的Binder
     * @param pid -- 当前Activity的pid
     * @param isForeground -- true为设置为前台进程，false为后台进程
     */
    public static void setProcessForeground(IBinder aToken, int pid, boolean isForeground) {
    	// If the reflective lookup of ActivityManagerNative.getDefault() gives null, nothing
    	// happens. A null token is replaced with a fresh Binder. The log shows this process's own
    	// pid, not the pid argument.
    	Object activityManager = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "getDefault", null, null);
    	if(activityManager != null) {
    		if(aToken == null) {
    			aToken = new Binder();
    		}
    		AspLog.d(TAG, "call setProcessForeground pid=" + android.os.Process.myPid() + ",isforeground=" + isForeground);
    		ReflectHelper.callMethod(activityManager, "setProcessForeground", new Class[] {IBinder.class, int.class, boolean.class}, 
    				new Object[] {aToken, pid, isForeground});
    	}
    }
    
    /**
	 * 兼容sdk版本的自定义Activity转场动画
	 * 
	 * @param activity
	 * @param enter
	 * @param exit
	 */
	public static void animateActivity(Activity activity, int enter, int exit) {
		try {
			// The SDK string is parsed as an int and the call is made only above 4, because
			// overridePendingTransition exists from API 5. It is sent to the root activity so that
			// a nested child inside an activity group animates its top parent. Any exception is
			// swallowed.
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk > 4) {
				AspLog.v("animeteActivity:", "overridePendingTransition");
				ReflectHelper.callMethod(getRootActivity(activity), "overridePendingTransition", 
						new Class[]{int.class, int.class}, 
						new Object[] {Integer.valueOf(enter), Integer.valueOf(exit)});
			}
		} catch (Exception e1) {
		}
	}

	// 获取TabActivity的Acitivity Group的RootActivity
	public static Activity getRootActivity(Activity activity) {
		// Climbs getParent() to the topmost activity; null in gives null out.
		while (activity != null && activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/**
	 * 取通知栏标题的默认文字颜色
	 * @param context
	 * @param notification
	 * @return
	 */
	public static ColorStateList getNotificationDefaultTextColor(Context context, Notification notification) {
		// Fills the given notification with placeholder title and text so that contentView holds
		// the standard platform layout, inflates it, finds the internal title id by reflection and
		// reads that view's colors. The notification passed in is modified; null is returned if
		// inflation gives null.
		notification.setLatestEventInfo(context, "title", "text", null);
		View contentView = notification.contentView.apply(context, null);
		AspLog.d(TAG, "Notification contentView: " + contentView);
		ColorStateList textColors = null;
		if (contentView != null) {
			Integer titleViewId = (Integer) ReflectHelper.getStaticFieldValue("com.android.internal.R$id", "title");
			View titleView = contentView.findViewById(titleViewId);
			AspLog.d(TAG, "Notification titleViewId: " + titleViewId + " titleView: " + titleView);
			textColors = ((TextView) titleView).getTextColors();
			AspLog.d(TAG, "Notification defaultColor: " + textColors.getDefaultColor());
		}
		return textColors;
	}
    
    /**
     * 以指定的编码读出Input流为字符串
     * @param is
     * @return
     */
    public static String getInputStreamText(InputStream is, String charEncoding) {
    	// The whole stream is read into memory first; if reading fails, the bytes are null and so
    	// is the returned text.
    	return AspireUtils.getInputStreamText(AspireUtils.getInputStreamBytes(is), charEncoding);
    }

    /**
     * 以指定的编码读出Bytes为字符串
     * @param bytes
     * @return
     */
    public static String getInputStreamText(byte[] bytes, String charEncoding) {
    	String str = null;
    	try {
			// Null bytes give null; an unsupported charset name falls back to the platform default
			// charset.
			str = bytes == null ? null : new String(bytes, charEncoding);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
    	return str;
    }
    
    /**
     * 读出Input流为byte[]
     * @param is
     * @return
     */
    public static byte[] getInputStreamBytes(InputStream is) {
    	// Reads in 2 KB chunks until read returns 0 or -1. On IOException it returns null and
    	// drops the bytes read so far. The input stream is not closed.
    	byte[] data = null;
		ByteArrayOutputStream baos = null; 
        try {  
        	baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];  
            int len=0;  
            while((len=is.read(buffer,0,buffer.length))>0){  
                baos.write(buffer,0, len);
            }  
            data = baos.toByteArray();  
        } catch (IOException e) {  
        	e.printStackTrace();
        } finally {  
            if(baos != null) {  
                try {  
                    baos.close();  
                } catch (IOException e) {  
                	e.printStackTrace();
                }  
            }  
        } 
        return data;
    }

    /**
     * 设置WebSettings的defaultZoom为ZoomDensity.FAR,即WebView的缩放级别为远
     * @param webSettings
     */
	public static void setWebViewDefaultZoomFar(WebSettings webSettings) { 
		// Does nothing below API 7. A missing class is logged and leaves the cache empty, so the
		// next call tries again; the constant is matched by its enum name "FAR", and nothing is
		// set if it isn't found.
		if(Integer.parseInt(Build.VERSION.SDK) < 7) {
			return; //only for 2.1 up device
		}
		Object far = null;
		if (zoomDensityClass == null) {
			try {
				zoomDensityClass = Class.forName("android.webkit.WebSettings$ZoomDensity");
			} catch (ClassNotFoundException e) {
				AspLog.e(TAG, e.getMessage());
				return;
			} 
		}
		if (zoomDensityFar == null) {
			if (!zoomDensityClass.isEnum()) {
				return;
			}
			Object[] consts = zoomDensityClass.getEnumConstants();
			if(consts == null) {
				return;
			}
			for (int i = 0; i < consts.length; i++) {
				Object obj = consts[i];
				if ("FAR".equals(((Enum<?>) obj).name())) {
					far = obj;
					zoomDensityFar = (Enum<?>) far;
				}
			}
			if (zoomDensityFar == null) {
				return;
			}
		}
		// Calls setDefaultZoom reflectively with the cached class as the parameter type and the
		// cached FAR constant.
		ReflectHelper.callMethod(webSettings, "setDefaultZoom", new Class<?>[]{zoomDensityClass} 
			, new Object[]{zoomDensityFar});
	}
	
	/**
	 * 取出Document的文本信息
	 * @param webView
	 * @return
	 * @throws Exception
	 */
	public static String documentAsText(WebView webView) throws Exception {
		// Follows WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then calls
		// BrowserFrame.documentAsText(). Each missing link, and a result that is not a String,
		// throws an Exception naming the missing piece, so callers must handle it.
		Object mWebViewCore = ReflectHelper.getDeclaredFieldValue(webView, "android.webkit.WebView", "mWebViewCore");
		if (mWebViewCore == null) {
			AspLog.e(TAG, "WebView doesn't find mWebViewCore member!");
			throw new Exception("mWebViewCore not found");
		}
		
		Object mBrowserFrame = ReflectHelper.getDeclaredFieldValue(mWebViewCore, "android.webkit.WebViewCore", "mBrowserFrame");

		if (mBrowserFrame == null) {
			AspLog.e(TAG, "WebViewCore doesn't find mBrowserFrame member!");
			throw new Exception("mBrowserFrame not found");
		}
		
		Object obj = ReflectHelper.callDeclaredMethod(mBrowserFrame,
				"android.webkit.BrowserFrame", "documentAsText", null, null);
		String renderText;
		if (obj != null && obj instanceof String) {
			renderText = (String) obj;
		} else {
			AspLog.e(TAG, "BrowserFrame doesn't find documentAsText! val=" + obj);
			throw new Exception("documentAsText not found");
		}
		return renderText;
	}
    
    public static boolean isEmail(String src)
    {
    	// Only checks for an '@' anywhere, so "a@" counts; null throws.
    	return src.indexOf('@') != -1;
    }
    
    public static boolean isNumber(String str)
	{
    	// "[0-9]*" also matches the empty string, so "" is true and "12a" is false; null makes
    	// matcher throw, which is caught and gives false.
    	String reg = "[0-9]*";
		Pattern pattern = null;
    	boolean isNumber = false;
		
		try
		{
			pattern = Pattern.compile(reg);
			isNumber = pattern.matcher(str).matches();
		}
		catch(Exception e)
		{
	    	e.printStackTrace();
		}
		
		return isNumber;
	}
    
    //检测是否为11位的电话号码
	public static boolean isPhoneNumber(String src)
    {
		// Only the length is checked, so any 11 characters pass; null throws inside the try and
		// gives false.
		boolean isPhoneNumber = false;
		
		try
		{
			if (src.length() == 11)
			{
				isPhoneNumber = true;
			}
		}
		catch(Exception e)
		{
	    	e.printStackTrace();
		}
		
		return isPhoneNumber;
    }
	
	/**
	 * 将IP地址字符串转换为整数值，如果不是一个正确的IP地址，返回-1
	 * @param ip		IP地址
	 * @return	整数值
	 */
	public static int lookupHost(String ip) {
    	InetAddress uaddr;
		try {
			uaddr = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			return -1;
		}

		byte[] addrBytes;
		int addr;
		addrBytes = uaddr.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				| (addrBytes[0] & 0xff);
		return addr;
	}
	
	public static boolean isEmpty(String str) {
		// null, "" and the text "null" in any letter case count as empty; a string of blanks does
		// not.
		return str == null || str.length() == 0 || str.equalsIgnoreCase("null");
	}
}
