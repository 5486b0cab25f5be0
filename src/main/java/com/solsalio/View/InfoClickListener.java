/*
 * On click, calls the banner's more listener if one is set, then opens a new RecommendDialog with
 * the banner's context and dataService.
 */
package com.solsalio.View;

import android.view.View;

class InfoClickListener implements android.view.View.OnClickListener {

	final RecommendBanner banner;

	InfoClickListener(RecommendBanner _banner) {
		banner = _banner;
	}

	@Override
	public void onClick(View v) {
		if(banner.moreClickListener!=null)
			banner.moreClickListener.click();

		RecommendDialog dialog = new RecommendDialog(banner.context , banner.dataService);
		dialog.show();
	}
}
