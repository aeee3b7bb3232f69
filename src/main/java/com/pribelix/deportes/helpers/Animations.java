/*
 * Builds TranslateAnimations that slide a view horizontally; each public method picks a start and
 * an end offset and passes them to one shared builder.
 */
package com.pribelix.deportes.helpers;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides across the parent's width, over the given milliseconds.
 */
public class Animations {

	public static Animation inFromRightAnimation(int duracion) {
		return slide(1.0f, 0.0f, duracion);
	}

	public static Animation inFromLeftAnimation(int duracion) {
		return slide(-1.0f, 0.0f, duracion);
	}

	public static Animation outToLeftAnimation(int duracion) {
		return slide(0.0f, -1.0f, duracion);
	}

	/**
	 * Offsets are fractions of the parent's width: 1.0 starts one full parent width to the right,
	 * -1.0 one width to the left, and 0.0 is the view's own place. The vertical offset always
	 * stays 0.
	 */
	private static Animation slide(float desde, float hasta, int duracion) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, desde,
				Animation.RELATIVE_TO_PARENT, hasta, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(duracion);
		return a;
	}
}
