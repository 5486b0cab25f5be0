/*
 * Receives a data request result for a SwitcherPanelBuilder. On success it stores the items on the
 * builder and has it add its panel with its stored container, layout id and count.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

import java.util.List;

/**
 * Receives refreshed data for the switcher panel.
 */
class AppDataRefreshListener implements ExchangeDataRequestListener {
	
	final SwitcherPanelBuilder owner;
    AppDataRefreshListener(SwitcherPanelBuilder o) {
        owner = o;
    }

	@Override
	public void dataReceived(int rid, List<AdItem> items) {
		if (rid == 0) {
			Logger.log(ExchangeConstants.LOG_TAG, "failed to get request data");
		} else {
			// selectedIndex becomes the item count, so three items give 3. Both fields are set
			// before addPanel runs.
			owner.selectedIndex = items.size();
			owner.items = items;
		    owner.addPanel(owner.container, owner.listLayoutId, owner.visibleCount);
		}
	}
}
