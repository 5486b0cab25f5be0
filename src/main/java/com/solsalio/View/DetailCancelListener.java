/*
 * Cancels its AppInfoDialog on any click, whichever view was clicked.
 */
package com.solsalio.View;

import android.view.View;

class DetailCancelListener implements View.OnClickListener {
	
	DetailCancelListener(AppInfoDialog o) {
	    owner = o;
    }
	
	final AppInfoDialog owner;
	@Override
	public void onClick(View v) {
		owner.cancel();
	}
}
