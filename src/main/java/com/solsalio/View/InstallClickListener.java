/*
 * Click handler for an install button in a list adapter that routes by landing type before
 * checking installation. Type 3 opens the click URL externally, and 2 and 4 show it in a web view
 * dialog. Any other type launches the app if installed, or starts a download.
 */
package com.solsalio.View;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.AppUtils;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.ad.AdItem;

class InstallClickListener implements View.OnClickListener {
	final PearlListAdapter owner;
	private final int position;
	private final AdItem ad;

	InstallClickListener(PearlListAdapter owner, AdItem ad, int position) {
		this.owner = owner;
		this.ad = ad;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// Reports here use display style 8 and page level 1; only the already-installed report
		// uses the adapter's own style.
		if(ad.landingType == 3) {
			new ExchangeReportTask(2,owner.context, ad, 
					8, 1, position, owner.columns).start();
			owner.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl)));
		}  else if(ad.landingType == 2 || ad.landingType == 4 ) {
			new ExchangeReportTask(2,owner.context, ad, 8, 1, position, owner.columns).start();
			new LandingWebViewDialog(owner.context,ad.clickUrl).show();
		} else {
			if(DeviceUtils.isPackageInstalled(ad.appPackageName,owner.context)){
            	new ExchangeReportTask(5,owner.context, ad, owner.displayStyle, 1, position, owner.columns).start();
            	if(AppUtils.isNullOrEmpty(ad.urlInApp)) {
            		AppUtils.launchApp(owner.context, ad.appPackageName);
            	} else {
            		AppUtils.openUrl(owner.context, ad.urlInApp);
            	}
            } else {
            	new ExchangeReportTask(3,owner.context, ad, 
            			8, 1, position, owner.columns).start();
            	new DownloadAgent(owner.context, ad, 8, position);
            }
		}
    }
}
