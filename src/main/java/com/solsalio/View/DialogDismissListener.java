/*
 * Dismisses its PearlCurtainDialog on any click, whichever view was clicked.
 */
package com.solsalio.View;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	DialogDismissListener(PearlCurtainDialog d) {
	    dialog = d;
    }
	
	final PearlCurtainDialog dialog;
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
