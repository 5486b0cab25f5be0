/*
 * Click handler that closes the sliding panel by calling setOpen(false, true).
 */
package com.solsalio.View;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
	
	final SlidingPanel panel;
	
	ExpandClickListener(SlidingPanel _panel) {
		panel = _panel;
	}
	
	@Override
	public void onClick(View v) {
		panel.setOpen(false, true);
	}
	
}
