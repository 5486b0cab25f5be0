package com.solsalio.Controller;

import com.solsalio.ad.AdItem;

/**
 * 接收单个广告项的回调
 * 
 */
public interface ItemCallback {
	/**
	 * 收到广告项时调用的方法
	 * @param item 广告item
	 */
    public void onItemReceived(AdItem item);
}
