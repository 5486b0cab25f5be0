/*
 * Defines the result bundle shared by bracket calls and the helpers that build and read it. The
 * bundle holds an int return code under bracket_return_code, an optional description and an
 * optional integer call stack. Readers treat a null bundle, or one with no code, as KErrGeneral.
 */
package com.zentezo.bracket.define;

import android.os.Bundle;

import java.util.ArrayList;

public class BracketBundle
{
	public static final String retCodeKey = "bracket_return_code";
	public static final String msgDescKey = "bracket_msg_desc";
	public static final String callstackKey = "bracket_call_stack";

	public static final int KErrNone = 0;
	/**
	 * 一般性错误
	 */
	public static final int KErrGeneral = -2;
	/**
	 * 找不到东西
	 */
	public static final int KErrNotFound = -1;
	/**
	 * 用户取消
	 */
	public static final int KErrCancel = -3;
	/**
	 * 内存不足
	 */
	public static final int KErrNoMemory = -4;
	/**
	 * 功能不支持
	 */
	public static final int KErrNotSupported = -5;
	/**
	 * 参数不对
	 */
	public static final int KErrArgument = -6;
	/**
	 * 前提条件不具备
	 */
	public static final int KErrNotReady = -18;
	/**
	 * 磁盘空间满
	 */
	public static final int KErrDiskFull = -16;
	/**
	 * 等待超时
	 */
	public static final int KErrTimedOut = -33;
	/**
	 * 网络有问题
	 */
	public static final int KErrNetWork = -34;
	/**
	 * 成功，但后续需要异步通知支持
	 */
	public static final int KErrAsync = -99;

	public static Bundle bundleBuild(int retCode, String msgDesc)
	{
		Bundle mb = new Bundle();

		mb.putInt(retCodeKey, retCode);
		// A null description leaves the key absent, so msgDescGet later returns null.
		if (msgDesc != null)
		{
			mb.putString(msgDescKey, msgDesc);
		}

		return mb;
	}
	
	public static int retCodeGet(Bundle mb)
	{
		return (mb == null ? KErrGeneral : mb.getInt(retCodeKey, KErrGeneral));
	}
	
	public static boolean resultOk(Bundle mb)
	{
		boolean ret = false;
		
		if (mb != null)
		{
			int retCode = mb.getInt(retCodeKey, KErrGeneral);
			// KErrAsync, -99, counts as success alongside KErrNone, but a null bundle or one
			// without a code is not ok.
			ret = ((retCode == KErrNone) || (retCode == KErrAsync));
		}
		
		return ret;
	}

	public static String msgDescGet(Bundle mb)
	{
		return mb == null ? null : mb.getString(msgDescKey);
	}

	public static String descGet(Bundle mb)
	{
		int retCode = retCodeGet(mb);
		String ret = null;

		// Codes outside the listed constants fall through to the default text.
		switch (retCode)
		{
		case KErrNone:
			ret = "成功";
			break;
		case KErrGeneral:
			ret = "通用错误";
			break;
		case KErrNotFound:
			ret = "找不到资源";
			break;
		case KErrCancel:
			ret = "用户取消";
			break;
		case KErrNoMemory:
			ret = "内存不足";
			break;
		case KErrNotSupported:
			ret = "功能不支持";
			break;
		case KErrArgument:
			ret = "参数不对";
			break;
		case KErrNotReady:
			ret = "没准备好";
			break;
		case KErrDiskFull:
			ret = "磁盘空间满";
			break;
		case KErrTimedOut:
			ret = "超时";
			break;
		case KErrNetWork:
			ret = "网络错误";
			break;
		case KErrAsync:
			ret = "需要异步返回结果";
			break;
		default:
			ret = "未知错误";
		}

		String mdesc = msgDescGet(mb);
		// With a description, the result is the code text, then a full-width comma, then the
		// description. A null bundle gives the general-error text alone.
		if (mdesc != null)
		{
			StringBuilder sb = new StringBuilder();

			ret = sb.append(ret).append("，").append(mdesc).toString();
		}

		return ret;
	}
	
	public static ArrayList callstackGet(Bundle mb)
	{
		// mb must not be null, and a bundle without a stack returns null.
		return mb.getIntegerArrayList(callstackKey);
	}
	
	public static void callstackSet(Bundle mb, ArrayList callstack)
	{
		// A null bundle or stack leaves everything unchanged; otherwise any old stack is replaced.
		if(callstack != null && mb != null)
		{
			mb.remove(callstackKey);
			mb.putIntegerArrayList(callstackKey, callstack);
		}
	}
}
