/*
 * Delivers a Loader's result on the handler's thread. A list in msg.obj is sorted and then
 * filtered in place, each step governed by an ExchangeConstants flag, before a success callback; a
 * null message or object gives a failure callback with a null list.
 */
package com.solsalio.Controller;

import android.os.Handler;
import android.os.Message;

import com.solsalio.Public.ExchangeConstants;

import java.util.List;

/**
 * 按设置排序、过滤已安装应用后，将加载结果交给监听器
 */
@SuppressWarnings("rawtypes")
class InstalledAppHandler extends Handler {
	final ExchangeDataService.Loader owner;

	InstalledAppHandler(ExchangeDataService.Loader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Without a listener the message is dropped.
		if (owner.listener != null) {
			if (msg != null && msg.obj != null) {
				List list = (List) msg.obj;
				if (ExchangeConstants.sortInstalledApp) {
					owner.service.sortInstalledApp(list);
				}
				if (ExchangeConstants.filterInstalledApp) {
					owner.service.filterInstalledApp(list);
				}
				owner.listener.dataReceived(
						ExchangeDataRequestListener.STATUS_SUCCESS, list);
			} else {
				owner.listener.dataReceived(
						ExchangeDataRequestListener.STATUS_FAIL, null);
			}
		}
	}
}
