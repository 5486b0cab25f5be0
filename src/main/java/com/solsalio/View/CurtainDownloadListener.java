/*
 * Handles clicks on a curtain dialog's download button. It starts a report task for the app, then
 * creates a download agent with the dialog's context and type.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DownloadAgent;
import com.solsalio.ad.AdItem;

class CurtainDownloadListener implements View.OnClickListener {
	
	CurtainDownloadListener(PearlCurtainDialog d, AdItem ad) {
	    dialog = d;
	    app = ad;
    }
	
	final PearlCurtainDialog dialog;
	private final AdItem app;
	@Override
	public void onClick(View v) {
		new ExchangeReportTask(3, dialog.context, app, dialog.mType, 2, 0).start();
		new DownloadAgent(dialog.context, app, dialog.mType, 0);
	}
}
