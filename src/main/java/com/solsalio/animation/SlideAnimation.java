/*
 * Computes bounce easing curves, picking ease-in, ease-out or both from the direction given at
 * construction; the in and in-out curves are built from the ease-out curve.
 */
package com.solsalio.animation;

import android.view.animation.Interpolator;

// Bounce easing interpolator
public class SlideAnimation implements Interpolator
{
	private Animations.AnimationDirection mode;

	public SlideAnimation(Animations.AnimationDirection animationMode) {
		mode = animationMode;
	}

	private float easeInBounce(float time) {
		return 1 - easeOutBounce(1 - time);
	}

	private float easeInOutBounce(float time) {
		return time < 0.5f ? easeInBounce(time * 2) * 0.5f : easeOutBounce(time * 2 - 1) * 0.5f + 0.5f;
	}

	/**
	 * Four parabolas scaled by 7.5625, which is 2.75 squared; each time -= shifts time before its
	 * second read, so the square uses the offset, and time 1 lands at 0.984375 + 0.015625 = 1.
	 */
	private float easeOutBounce(float time) {
		if (time < 1 / 2.75) {
            return 7.5625f * time * time;
        } else if (time < 2 / 2.75) {
            return 0.75f + 7.5625f * (time -= 1.5 / 2.75) * time;
        } else if (time < 2.5 / 2.75) {
            return 0.9375f + 7.5625f * (time -= 2.25 / 2.75) * time;
        } else {
            return 0.984375f + 7.5625f * (time -= 2.625 / 2.75) * time;
        }
	}

	/**
	 * A null mode yields 0 for every input.
	 */
	@Override
	public float getInterpolation(float input) {
		float result = 0.0f;

		if (mode == Animations.AnimationDirection.IN) {
			result = easeInBounce(input);
		} else if (mode == Animations.AnimationDirection.OUT) {
			result = easeOutBounce(input);
		} else if (mode == Animations.AnimationDirection.INOUT) {
			result = easeInOutBounce(input);
		}

		return result;
	}
}
