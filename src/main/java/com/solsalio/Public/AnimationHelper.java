/*
 * Static helpers that start one-second view animations: a slide in and a slide out loaded from
 * animation resources and re-eased, and alpha fades in each direction. Each method attaches its
 * own listener object, which receives the animation's callbacks, before starting.
 */
package com.solsalio.Public;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solsalio.animation.Animations;
import com.solsalio.animation.EaseInterpolator;
import com.solsalio.View.resources.AnimationIds;

public class AnimationHelper {

	public static void animateIn(Context context, View view) {
		int animId = AnimationIds.getPushUpIn(context);
		Animation enterAnim = AnimationUtils.loadAnimation(context,
				animId);
		// The interpolator set here replaces whatever interpolator the loaded resource declared,
		// and the following setDuration likewise overrides its duration with 1000 ms.
		enterAnim.setInterpolator(new EaseInterpolator(Animations.AnimationDirection.OUT,
				1, 1));
		enterAnim.setDuration(1000);
		// The view is made visible before the animation starts, because a hidden view would run
		// the entry animation without being drawn.
		view.setVisibility(View.VISIBLE);
		enterAnim.setAnimationListener(new EnterAnimListener());
		view.startAnimation(enterAnim);
	}

	public static void fadeOut(View view) {
		Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeAnim.setDuration(1000);
		fadeAnim.setStartTime(200);
		fadeAnim.setAnimationListener(new HideViewOnAnimEnd(view));
		view.startAnimation(fadeAnim);
	}

	public static void animateOut(Context context, View view) {
		int animId = AnimationIds.getPushDownOut(context);
		Animation exitAnim = AnimationUtils.loadAnimation(context, animId);
		exitAnim.setInterpolator(new EaseInterpolator(Animations.AnimationDirection.OUT, 1,
				1));
		exitAnim.setDuration(1000);
		exitAnim.setAnimationListener(new GoneViewOnAnimEnd(view));
		view.startAnimation(exitAnim);
	}

	public static void fadeIn(View view) {
		Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeAnim.setDuration(1000);
		fadeAnim.setStartTime(200);
		fadeAnim.setAnimationListener(new ShowViewOnAnimEnd(view));
		view.startAnimation(fadeAnim);
	}
}
