/*
 * On click, calls the builder's moreListener if one is set, then opens a new RecommendDialog with
 * the builder's context and dataService.
 */
package com.solsalio.View;

import android.view.View;

class ShowDialogClickListener implements android.view.View.OnClickListener {

	final DrawerPanelBuilder builder;

	ShowDialogClickListener(DrawerPanelBuilder _builder) {
		builder = _builder;
	}

	@Override
	public void onClick(View v) {

		if(builder.moreListener!=null)
			builder.moreListener.click();

		RecommendDialog dialog = new RecommendDialog(builder.context , builder.dataService);
		dialog.show();
		
	}
}
