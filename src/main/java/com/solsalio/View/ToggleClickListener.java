/*
 * Click handler that toggles the builder's panel by asking setOpen for the opposite of
 * isSheetShown(). Clicks that arrive while the panel is animating are ignored.
 */
package com.solsalio.View;

import android.view.View;

class ToggleClickListener implements android.view.View.OnClickListener {

	final DrawerPanelBuilder builder;

	ToggleClickListener(DrawerPanelBuilder _builder) {
		builder = _builder;
	}

	@Override
	public void onClick(View v) {
		if (!builder.panel.animating) {
			builder.panel.setOpen(!builder.panel.isSheetShown(), true);
		}
	}
}
