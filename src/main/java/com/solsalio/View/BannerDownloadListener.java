/*
 * On click, reports the banner's current item through an ExchangeReportTask and then starts a
 * DownloadAgent for it. Both read context, currentItem and type from the RecommendBanner at click
 * time, so they act on whatever item the banner holds at that moment.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DownloadAgent;

class BannerDownloadListener implements View.OnClickListener {

	final RecommendBanner banner;

	BannerDownloadListener(RecommendBanner _banner) {
		banner = _banner;
	}

	@Override
	public void onClick(View v) {
		new ExchangeReportTask(3, banner.context, banner.currentItem, banner.type, 2, 0).start();
		new DownloadAgent(banner.context, banner.currentItem, banner.type, 0);
	}
	
}
