/*
 * Passes each item reported through ItemCallback to the curtain dialog's selectApp, which refills
 * the dialog around that app.
 */
package com.solsalio.View;

import com.solsalio.Controller.ItemCallback;
import com.solsalio.ad.AdItem;

class PearlSelectionListener implements ItemCallback {

	PearlSelectionListener(PearlCurtainDialog d) {
		super();
		dialog = d;
	}
	
	final PearlCurtainDialog dialog;
	@Override
	public void onItemReceived(AdItem item) {
		dialog.selectApp(item);
	}
}
