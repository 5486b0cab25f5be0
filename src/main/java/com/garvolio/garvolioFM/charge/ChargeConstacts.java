/*
 * Holds fixed identifiers and numeric result codes for a billing flow, as public static finals
 * that other code compares a returned status against.
 */
package com.garvolio.garvolioFM.charge;

/**
 * Success codes run from 101 to 104 and failure codes from 105 to 108. Each failure code is four
 * above the success code of the same operation, for example BILL_SUCCESS 101 and BILL_FAIL 105.
 */
public class ChargeConstacts {
	/** 程序ID，开发者要用自己项目的ID来替换 **/
	public static final String APPID = "YOUR_APP_ID";
	/** 程序的密钥，开发者要用自己项目的APIKEY来替换 **/
	public static final String APPKEY = "YOUR_APP_KEY";
	/** 包月资费代码 **/
	public static final String MONTH_PAYCODE = "YOUR_MONTH_PAYCODE";
	/** 租用资费代码 **/
	public static final String LEASE_PAYCODE = "YOUR_LEASE_PAYCODE";
	/** 交易成功的状态码 **/
	public static final int BILL_SUCCESS = 101;
	/** 初始化成功的状态码 **/
	public static final int INIT_SUCCESS = 102;
	/** 成功查询到订购关系 **/
	public static final int QUERY_SUCCESS = 103;
	/** 退订成功 **/
	public static final int UNSUB_SUCCESS = 104;
	//////////////////////////////////////////////////// 计费控制//////////////////////////////////////////////////////////
	/** 交易失败的状态码 **/
	public static final int BILL_FAIL = 105;
	/** 初始化失败的状态码 **/
	public static final int INIT_FAIL = 106;
	/** 查询失败的状态码 **/
	public static final int QUERY_FAIL = 107;
	/** 退订失败 **/
	public static final int UNSUB_FAIL = 108;
}
