/*
 * Runs when the recommendation dialog is dismissed. It first calls the static finish listener, if
 * one is set, and then plays the exit animation on the container it was given.
 */
package com.solsalio.View;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solsalio.View.resources.AnimationIds;

class DismissListener implements DialogInterface.OnDismissListener {
	
	final RecommendDialog dialog;
	
	private final ViewGroup container;

	DismissListener(RecommendDialog recommenddialog, ViewGroup viewgroup) {
		super();
		dialog = recommenddialog;
		container = viewgroup;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// The finish listener is a static field shared by all dialogs, so it stays null unless
		// some caller registered one.
		if (RecommendDialog.finishListener != null) {
			RecommendDialog.finishListener.finish();
		}

		Animation animation = AnimationUtils.loadAnimation(dialog.context,
				AnimationIds.getActivityExit(dialog.context));
		container.startAnimation(animation);
	}
}
