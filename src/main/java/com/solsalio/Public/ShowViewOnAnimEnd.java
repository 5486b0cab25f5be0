/*
 * Animation listener that makes the given view VISIBLE when an animation ends, and leaves start
 * and repeat as no-ops.
 */
package com.solsalio.Public;

import android.view.View;
import android.view.animation.Animation;

class ShowViewOnAnimEnd implements Animation.AnimationListener {
	private final View view;

	ShowViewOnAnimEnd(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
