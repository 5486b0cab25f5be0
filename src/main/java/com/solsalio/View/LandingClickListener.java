package com.solsalio.View;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DeviceUtils;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.Logger;
import com.solsalio.ad.AdItem;

class LandingClickListener implements View.OnClickListener {

	LandingClickListener(AdGridPanel.GridAdapter h, int loc) {
        super();
        holder = h;
        index = loc;
    }
    
	final AdGridPanel.GridAdapter holder;
	private final int index;

	@Override
	public void onClick(View v) {

		// The index is a position in the adapter's items and must still be valid when the click
		// arrives.
		AdItem app = holder.items.get(index);
		
		// Landing type: 1 downloads, 2 and 4 open the web view, 3 opens the browser
		int adtype;
		// Maps the panel type to the ad type used in the reports below: 7 and 9 give 2, 8 gives 1,
		// every other type gives 3.
		switch (holder.gridPanel.type) {
		case 0: case 1: adtype = 3; break;
		case 4: case 5: adtype = 3; break;
		case 6: adtype = 3; break;
		case 7: adtype = 2; break;
		case 8: adtype = 1; break;
		case 9: adtype = 2; break;
		default: adtype = 3; break;
		}
		
		// An installed app is launched, if it has a launch intent, and the landing switch below is
		// skipped.
		if (DeviceUtils.isPackageInstalled(app.appPackageName, holder.context)) {
			Logger.log(ExchangeConstants.LOG_TAG, "already installed:" + app.appPackageName);
			new ExchangeReportTask(4, holder.context, app, holder.gridPanel.type, adtype, index, holder.gridPanel.dataService.displayStyle).start();
			Intent launchIntent = holder.context.getPackageManager().getLaunchIntentForPackage(app.appPackageName);
			if (launchIntent != null) {
				holder.context.startActivity(launchIntent);
			}
			return;
		}
		
		Logger.log(ExchangeConstants.LOG_TAG, "landing type:" + app.landingType);
		
		// Landing type 1 downloads, 2 and 4 show the web dialog, 3 opens the browser, and
		// any other value opens a detail dialog.
		switch (app.landingType) {
		case 1:
			// Downloads are reported with code 3 and every other landing with code 2.
			new ExchangeReportTask(3, holder.context, app, holder.gridPanel.type, adtype, index, holder.gridPanel.dataService.displayStyle).start();
			new DownloadAgent(holder.context, app, holder.gridPanel.type, index);
			break;
		case 2:
		case 4:
			new ExchangeReportTask(2, holder.context, app, holder.gridPanel.type, adtype, index, holder.gridPanel.dataService.displayStyle).start();
			// The web dialog is a Dialog, not an activity, so it is shown with the url directly.
			new LandingWebViewDialog(holder.context, app.clickUrl).show();
			break;
		case 3:
			new ExchangeReportTask(2, holder.context, app, holder.gridPanel.type, adtype, index, holder.gridPanel.dataService.displayStyle).start();
			Uri uri = Uri.parse(app.clickUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			holder.context.startActivity(intent);
			break;
		default:
			new ExchangeReportTask(2, holder.context, app, holder.gridPanel.type, adtype, index, holder.gridPanel.dataService.displayStyle).start();
			if (ExchangeConstants.USE_SIMPLE_DIALOG) {
				new DownloadDialog(holder.context, app, holder.gridPanel.type, index, holder.gridPanel.dataService.displayStyle).show();
			} else {
				new AppInfoDialog(holder.context, app, holder.gridPanel.type, index, holder.gridPanel.dataService.displayStyle).show();
			}
			break;
		}

	}
}
