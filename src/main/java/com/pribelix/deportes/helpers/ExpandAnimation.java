/*
 * An Animation that rewrites a view's LinearLayout weight on every frame, moving it linearly
 * between two values.
 */
package com.pribelix.deportes.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates the layout weight of a view in a LinearLayout from one value to another.
 */
public class ExpandAnimation extends Animation {

	private final float desde;
	private final float hasta;
	private final View view;

	public ExpandAnimation(float desde, float hasta, View view) {
		this.desde = desde;
		this.hasta = hasta;
		this.view = view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The view must sit in a LinearLayout, or this cast throws. With desde 0, hasta 2 and
		// interpolatedTime 0.5, the weight becomes 1; requestLayout makes the parent measure again
		// with the new weight.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.weight = desde + (hasta - desde) * interpolatedTime;
		view.requestLayout();
	}
}
