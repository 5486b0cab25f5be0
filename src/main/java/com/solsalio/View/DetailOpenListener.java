/*
 * Opens a new RecommendDialog on the curtain dialog's context, with a null second argument.
 */
package com.solsalio.View;

import android.view.View;

class DetailOpenListener implements View.OnClickListener {

	DetailOpenListener(PearlCurtainDialog d) {
        dialog = d;
    }
	
	final PearlCurtainDialog dialog;
	@Override
	public void onClick(View v) {
		new RecommendDialog(dialog.context, null).show();
	}
}
