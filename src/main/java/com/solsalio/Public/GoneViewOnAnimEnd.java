/*
 * Animation listener that sets the given view to GONE once an animation ends, and ignores start
 * and repeat events.
 */
package com.solsalio.Public;

import android.view.View;
import android.view.animation.Animation;

class GoneViewOnAnimEnd implements Animation.AnimationListener {
	private final View view;

	GoneViewOnAnimEnd(View view) {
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
