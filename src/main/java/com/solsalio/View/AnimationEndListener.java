/*
 * Hides the owning loading overlay when the animation it listens to ends; start and repeat events
 * do nothing.
 */
package com.solsalio.View;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	final LoadingOverlay owner;

	AnimationEndListener(LoadingOverlay loadingoverlay) {
		super();
		owner = loadingoverlay;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.hide();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
