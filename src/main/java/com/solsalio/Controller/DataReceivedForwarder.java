/*
 * Wraps a listener: a successful result is passed on and then a new Loader is started with no
 * listener, while a failure starts a new Loader that reports to the original listener.
 */
package com.solsalio.Controller;

import com.solsalio.ad.AdItem;

import java.util.List;

/**
 * 成功时转发数据并重新加载，失败时用原监听器重新加载
 */
class DataReceivedForwarder implements ExchangeDataRequestListener {
	private final ExchangeDataRequestListener listener;
	final ExchangeDataService service;

	DataReceivedForwarder(ExchangeDataService service,
			ExchangeDataRequestListener listener) {
		this.service = service;
		this.listener = listener;
	}

	@Override
	public void dataReceived(int status, List<AdItem> list) {
		if (status == ExchangeDataRequestListener.STATUS_SUCCESS) {
			listener.dataReceived(status, list);
			service.new Loader(null, 0)
					.start();
		} else {
			service.new Loader(listener, 0)
					.start();
		}
	}
}
