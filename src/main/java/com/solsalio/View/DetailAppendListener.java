/*
 * Appends fetched items to a RecommendDialog. On a nonzero request id it filters the items through
 * the dialog, adds what remains, reloads the first page and hides the loading overlay if one was
 * given.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.ad.AdItem;

import java.util.List;

class DetailAppendListener implements ExchangeDataRequestListener {
	
	DetailAppendListener(RecommendDialog o, LoadingOverlay u) {
        owner = o;
        callback = u;
    }
	
	final RecommendDialog owner;
	private final LoadingOverlay callback;
	
	@Override
	public void dataReceived(int rid, List<AdItem> items) {
		if (rid != 0) {
			items = owner.filterNewItems(items);
			owner.items.addAll(items);
			owner.loadFirstPage();
			if (callback != null) {
				callback.hide();
			}
		}
	}
}
