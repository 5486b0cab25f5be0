/*
 * Opens or closes the banner's panel from its current shown state, and ignores clicks while the
 * panel is animating.
 */
package com.solsalio.View;

import android.view.View;

class ExpandToggleListener implements View.OnClickListener {

	ExpandToggleListener(RecommendBanner o) {
        owner = o;
    }
	
	final RecommendBanner owner;
	
	@Override
	public void onClick(View v) {
		
		if (!owner.panel.animating) {
			owner.panel.setOpen(!owner.panel.isSheetShown(), true);
		}
		
	}
    
}
