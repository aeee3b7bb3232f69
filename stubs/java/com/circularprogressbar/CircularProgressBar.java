// Stand-in for a circular progress view library that no registry serves: a small working view.
// A ring drawn to the progress (0-100), with the title and subtitle in its centre.
package com.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {

	public interface ProgressAnimationListener {
		void onAnimationFinish();
	}

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String title = "";
	private String subTitle = "";
	private int progress;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setColor(Color.parseColor("#2c3e50"));
	}

	public void setTf(Typeface tf) {
		text.setTypeface(tf);
		invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		invalidate();
	}

	public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
		ValueAnimator anim = ValueAnimator.ofInt(start, end);
		anim.setDuration(1000);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Integer) animation.getAnimatedValue();
				invalidate();
				if (listener != null && animation.getAnimatedFraction() == 1f) {
					listener.onAnimationFinish();
				}
			}
		});
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 10f;
		ring.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		ring.setColor(Color.parseColor("#ecf0f1"));
		canvas.drawArc(bounds, 0, 360, false, ring);
		ring.setColor(Color.parseColor("#3498db"));
		canvas.drawArc(bounds, -90, 360 * progress / 100f, false, ring);
		text.setTextSize(getHeight() / 4f);
		canvas.drawText(title, getWidth() / 2f, getHeight() / 2f, text);
		text.setTextSize(getHeight() / 9f);
		canvas.drawText(subTitle, getWidth() / 2f, getHeight() / 2f + getHeight() / 6f, text);
	}
}
