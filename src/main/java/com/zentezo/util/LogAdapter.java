/*
 * Static logging facade with d, i, w and e methods for the four levels, each with and without a
 * tag; all of them forward to one private log method whose body is empty, so every call returns
 * without output.
 */
package com.zentezo.util;

public class LogAdapter{

	// 日志总开关
	private static final boolean LOG_ON = false;

	// 输出日志的最低级别
	private static final int LOG_ON_LEVEL = 0;

	// 日志级别
	private static final int DEBUG_LEVEL = 0;
	private static final int INFO_LEVEL = 1;
	private static final int WARN_LEVEL = 2;
	private static final int ERROR_LEVEL = 3;

	private static final String LOG_TAG ="LogAdapter";

	// 日志输出已关闭，不做任何处理
	private static void log(int level, String mtag,String msg,Exception e){
	}

	/**
	 * 记录调试信息
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		log(DEBUG_LEVEL,null,msg,null);
	}

	public static void d(String tag, String msg) {
		log(DEBUG_LEVEL,tag,msg,null);
	}


	/**
	 * 记录一般信息
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		log(INFO_LEVEL,null,msg,null);
	}
	public static void i(String tag, String msg) {
		log(INFO_LEVEL,tag,msg,null);
	}

	/**
	 * 记录警告信息
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
		log(WARN_LEVEL,null,msg,null);
	}

	public static void w(String tag, String msg) {
		log(WARN_LEVEL,tag,msg,null);
	}

	/**
	 * 记录错误信息
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		log(ERROR_LEVEL,null,msg,null);
	}

	public static void e(String tag, String msg) {
		log(ERROR_LEVEL,tag,msg,null);
	}

	public static void e(String tag, String msg, Exception e) {
		log(ERROR_LEVEL,tag,msg,e);
	}

	/**
	 * Logs obj.toString() if obj is not null
	 * @param obj
	 */
	public static void e(Object obj){
		// A null object logs nothing; otherwise it goes to the untagged e(String) through its
		// toString.
		if(obj!=null){
			e(obj.toString());
		}
	}
}
