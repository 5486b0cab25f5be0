/*
 * Declares the direction enum that both interpolators switch on to pick their easing.
 */
package com.solsalio.animation;

public class Animations
{
	public static enum AnimationDirection {
		IN, OUT, INOUT
	};
}
