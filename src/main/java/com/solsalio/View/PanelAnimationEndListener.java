/*
 * Animation listener that calls hideHint on the InflatedView when the animation ends; start and
 * repeat events are ignored.
 */
package com.solsalio.View;

import android.view.animation.Animation;

class PanelAnimationEndListener implements Animation.AnimationListener {

	final InflatedView view;

	PanelAnimationEndListener(InflatedView _view) {
		view = _view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.hideHint();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	

}
