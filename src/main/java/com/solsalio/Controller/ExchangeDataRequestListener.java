package com.solsalio.Controller;

import com.solsalio.ad.AdItem;

import java.util.List;

/**
 * 定义广告列表请求的回调
 */
public interface ExchangeDataRequestListener {

	/**
	 * Status values passed to dataReceived; a failure comes with a null list.
	 */
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_SUCCESS = 1;

	/**
	 * 请求广告列表返回后调用的回调方法
	 * 
	 * @param status  请求结果，STATUS_FAIL 失败， STATUS_SUCCESS成功
	 * @param list 请求返回数据
	 */
	void dataReceived(int status, List<AdItem> list);

}
