/*
 * Handles the download button of an AppInfoDialog. It reports the click with the dialog's button
 * count, type, index and pos, starts a download with its own stored type and index, then cancels
 * the dialog.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.ad.AdItem;

class DetailDownloadListener implements View.OnClickListener {
	
	DetailDownloadListener(AppInfoDialog o, AdItem ad, int i, int p, int t) {
	    owner = o;
	    app = ad;
	    index = i;
	    pos = p;
	    type = t;
    }
	
	final AppInfoDialog owner;
	private final AdItem app;
	private final int index;
	private final int pos;
	private final int type;
	@Override
	public void onClick(View v) {
		int adtype = owner.getButtonCount(owner.context);
		new ExchangeReportTask(3, owner.context, app, owner.type, adtype, index, pos).start();
		new DownloadAgent(owner.context, app, type, index);
		owner.cancel();
	}
}
