/*
 * Animation listener that sets the given view to GONE when an animation ends, and ignores the
 * start and repeat callbacks.
 */
package com.solsalio.Public;

import android.view.View;
import android.view.animation.Animation;

class HideViewOnAnimEnd implements Animation.AnimationListener {
	private final View view;

	HideViewOnAnimEnd(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
