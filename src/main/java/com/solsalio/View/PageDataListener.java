/*
 * Receives an asynchronous ad data response for a grid panel. It stores the items on the panel,
 * caps the panel's item count to them and asks the panel to build itself.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.ad.AdItem;

import java.util.List;

class PageDataListener implements ExchangeDataRequestListener {

	final AdGridPanel gridPanel;

	PageDataListener(AdGridPanel adgridpanel) {
		super();
		gridPanel = adgridpanel;
	}

	@Override
	public void dataReceived(int status, List<AdItem> adItems) {
		// A status of 0 leaves the panel untouched; any other status is treated as data to show.
		if (status != 0) {
			gridPanel.ads = adItems;
			int limit = gridPanel.ads.size();
			// maxItems becomes the smaller of its current value and the list size; for example, a
			// limit of 8 with 5 items gives 5.
			gridPanel.maxItems = gridPanel.maxItems > limit ? limit : gridPanel.maxItems;

			gridPanel.addPanel(gridPanel.parent, gridPanel.layoutId, gridPanel.mode);
		}
	}
}
