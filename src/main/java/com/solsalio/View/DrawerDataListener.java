/*
 * Receives ad data for a DrawerPanelBuilder, trims the list to the builder's visible count, and
 * then has the builder add its panel using its own container, layout and style.
 */
package com.solsalio.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

import java.util.List;

class DrawerDataListener implements ExchangeDataRequestListener {

	final DrawerPanelBuilder builder;

	DrawerDataListener(DrawerPanelBuilder _builder) {
		builder = _builder;
	}

	@Override
	public void dataReceived(int count, List<AdItem> recommends) {

		// A count of 0 counts as failure: a warning is logged and no panel is ever added.
		if(count == 0) {
			Logger.warn(ExchangeConstants.LOG_TAG, "failed to get request data");
			return;
		}
		int total_size = recommends.size();
		// Clamps the visible count to the data size; for example, visibleCount 5 with 3 items
		// becomes 3, so the subList below stays in range.
		builder.visibleCount = builder.visibleCount <= total_size ? builder.visibleCount :  total_size;
		// subList gives a view backed by recommends, not a copy.
		builder.items = recommends.subList(0, builder.visibleCount);
		builder.addPanel(builder.container, builder.layoutResId, builder.style);
	}
}
