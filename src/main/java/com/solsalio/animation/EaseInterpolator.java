/*
 * Computes elastic easing curves, picking ease-in, ease-out or both from the direction given at
 * construction. getInterpolation hands the stored amplitude and period to one of three private
 * curves. Each curve returns 0 for input 0 and 1 for input at or above 1, and oscillates in
 * between.
 */
package com.solsalio.animation;

import android.view.animation.Interpolator;

// Elastic easing interpolator
public class EaseInterpolator  implements Interpolator
{
	private Animations.AnimationDirection mode;

	private float amplitude;

	private float period;

	public EaseInterpolator(Animations.AnimationDirection animationMode, float amplitude, float period) {
		mode = animationMode;
		this.amplitude = amplitude;
		this.period = period;
	}

	private float easeInElastic(float time, float amplitude, float period) {
		float s = 0;
		float result = 0;

		if (time != 0) {
			if (time >= 1) {
				result = 1;
			} else {
				// A zero period falls back to 0.3 here, but the parameter is local, so the field
				// itself stays zero.
				if (period == 0) {
					period = 0.3f;
				}

				// Amplitudes below 1, zero and negatives included, become 1 with phase s = period
				// / 4; for example, period 0.3 gives s = 0.075.
				if (amplitude != 0.0f && !(amplitude < 1)) {
					s = (float) ((period / (Math.PI * 2)) * Math.asin(1.0f / amplitude));
				} else {
					amplitude = 1.0f;
					s = period / 4.0f;
				}

				// Shifting time by -1 keeps the exponent 10 * time at or below zero, so the swing
				// grows toward the end of the animation.
				time = time - 1;

				result = (float) - (amplitude * Math.pow(2, 10 * time) * Math.sin((time - s) * (Math.PI * 2) / period));
			}
		}

		return result;
	}

	private float easeOutElastic(float time, float amplitude, float period) {
		float s = 0;
		float result = 0;

		if (time != 0) {
			if (time >= 1) {
				result = 1;
			} else {
				if (period == 0) {
					period = 0.3f;
				}

				if (amplitude != 0.0f && !(amplitude < 1)) {
					s = (float) ((period / (Math.PI * 2)) * Math.asin(1.0f / amplitude));
				} else {
					amplitude = 1.0f;
					s = period / 4.0f;
				}

				result = (float) (1 + (amplitude * Math.pow(2, -10 * time) * Math.sin((time - s) * (Math.PI * 2) / period)));
			}
		}

		return result;
	}

	private float easeInOutElastic(float time, float amplitude, float period) {
		float s = 0;
		float result = 0;

		if (time != 0) {
			if (time >= 1) {
				result = 1;
			} else {
				if (period == 0) {
					// The in-out curve defaults to a longer period, 0.45.
					period = 0.3f * 1.5f;
				}

				if (amplitude != 0.0f && !(amplitude < 1)) {
					s = (float) ((period / (Math.PI * 2)) * Math.asin(1.0f / amplitude));
				} else {
					amplitude = 1.0f;
					s = period / 4.0f;
				}

				// Each half rescales time to 2t - 1 and contributes half the swing, and the two
				// halves meet at 0.5 when t is 0.5.
				if ((time * 2) < 1) {
					time = time * 2 - 1;
					result = (float) (-0.5 * (amplitude * Math.pow(2, 10 * time) * Math.sin((time - s) * (Math.PI * 2) / period)));
				} else {
					time = time * 2 - 1;
					result = (float) (1 + 0.5 * (amplitude * Math.pow(2, -10 * time) * Math.sin((time - s) * (Math.PI * 2) / period)));
				}
			}
		}

		return result;
	}

	/**
	 * A null mode matches no branch and yields 0 for every input.
	 */
	@Override
	public float getInterpolation(float input) {
		float result = 0.0f;

		if (mode == Animations.AnimationDirection.IN) {
			result = easeInElastic(input, amplitude, period);
		} else if (mode == Animations.AnimationDirection.OUT) {
			result = easeOutElastic(input, amplitude, period);
		} else if (mode == Animations.AnimationDirection.INOUT) {
			result = easeInOutElastic(input, amplitude, period);
		}

		return result;
	}
}
