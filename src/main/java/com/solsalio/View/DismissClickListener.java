/*
 * Click handler that dismisses the RecommendDialog it was built with.
 */
package com.solsalio.View;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

	final RecommendDialog dialog;

	DismissClickListener(RecommendDialog _dialog) {
		dialog = _dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
