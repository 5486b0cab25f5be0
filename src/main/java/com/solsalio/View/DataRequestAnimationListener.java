/*
 * Defers a data request until an animation finishes. When the animation ends, it asks the dialog's
 * dataService for data asynchronously and delivers the result to the listener given at
 * construction; start and repeat events are ignored.
 */
package com.solsalio.View;

import android.view.animation.Animation;

import com.solsalio.Controller.ExchangeDataRequestListener;

class DataRequestAnimationListener implements Animation.AnimationListener {

	final RecommendDialog dialog;
	private final ExchangeDataRequestListener listener;
	
	DataRequestAnimationListener(RecommendDialog _dialog, ExchangeDataRequestListener _listener) {
		dialog = _dialog;
		listener = _listener;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		
		// A new request is issued on every end event, so an animation that ends twice triggers two
		// requests.
		dialog.dataService.requestDataAsyn(dialog.context, listener);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
}
