/*
 * Handles the result of fetching the next page for the RecommendDialog list, reaching the dialog
 * through the scroll listener's outer reference. New items are appended to the dialog's items and
 * adapter and then reported. When nothing new comes back, paging stops: the scroll listener is
 * removed, the loading icon is hidden, and the footer becomes a back-to-top control.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.Controller.ExchangeDataRequestListener;
import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.View.resources.StringIds;
import com.solsalio.ad.AdItem;

import java.util.List;

class PagingDataListener implements ExchangeDataRequestListener {

	final RecommendDialog.PageScrollListener scrollListener;

	PagingDataListener(RecommendDialog.PageScrollListener _scrollListener) {
		scrollListener = _scrollListener;
	}

	@Override
	public void dataReceived(int count, List<AdItem> recommends) {
		try {
			
			// The footer is hidden while the page is processed; the check is on footerText, but
			// the view hidden is footerView.
			if(scrollListener.outer.footerText!=null)
				scrollListener.outer.footerView.setVisibility(View.INVISIBLE);
			
			List<AdItem> uniqItems = null;
	
			// A count of 0 leaves uniqItems null, which sends control to the stop-paging branch.
			if(count!=0)
				uniqItems = scrollListener.outer.filterNewItems(recommends);
			
			if(uniqItems != null && uniqItems.size() > 0) {
			
				for(AdItem item : uniqItems) {
					scrollListener.outer.items.add(item);
				}
				scrollListener.outer.adapter.addItems(uniqItems);
				// pageSize is incremented before it is passed, so each successful page advances
				// it; for example, 1 becomes 2 and the report uses 2.
				ExchangeReportTask task = new ExchangeReportTask(scrollListener.outer.context, 0, uniqItems, 7, ++scrollListener.outer.pageSize, 0);
				task.start();
			} else {
				Logger.error(ExchangeConstants.LOG_TAG, "Failed to request next page.");
				// Clearing the scroll listener prevents any further page requests.
				scrollListener.outer.listView.setOnScrollListener(null);
				scrollListener.outer.footerIcon.clearAnimation();
				scrollListener.outer.footerIcon.setVisibility(View.GONE);
				
				if(scrollListener.outer.footerText!=null) {
					scrollListener.outer.footerView.setVisibility(View.VISIBLE);
					scrollListener.outer.footerText.setText(StringIds.getBackToTop(scrollListener.outer.context));
					scrollListener.outer.footerView.setOnClickListener(new ScrollClickListener(this));
				}
			}
		} catch (Exception e) {
			// Any exception is logged by its message and not rethrown.
			Logger.error(ExchangeConstants.LOG_TAG, e.getMessage());
		}
		
		
	}
	
}
