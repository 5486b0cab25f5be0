package com.solsalio.Public;

import android.view.animation.Animation;

/**
 * Listener of the enter animation; the view is made visible before it starts, so nothing is left
 * to do.
 */
class EnterAnimListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Left empty: the view is already visible, so the end needs no change.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
