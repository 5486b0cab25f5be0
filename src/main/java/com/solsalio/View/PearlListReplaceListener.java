/*
 * Receives fresh items for a RecommendBanner. A zero request id is logged as a failure. Any other
 * id replaces the banner's items, builds a new PromoterIterator over them and rebuilds the panel.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.PromoterIterator;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

import java.util.List;

class PearlListReplaceListener implements ExchangeDataRequestListener {
    
	PearlListReplaceListener(RecommendBanner o) {
        owner = o;
    }
	
	final RecommendBanner owner;
	
	@Override
	public void dataReceived(int rid, List<AdItem> items) {
		if (rid == 0) {
			Logger.log(ExchangeConstants.LOG_TAG, "failed to get request data");
		} else {
		owner.items = items;
		owner.provider = new PromoterIterator(owner.items);
		owner.buildPanel();
		}
	}
}
