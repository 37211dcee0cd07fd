/*
 * Draws the normal image through a rounded-rectangle clip; a radius of zero or less draws it
 * unclipped.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView with rounded corners; a radius of half the size or more gives a circle. */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	/**
	 * Path and rectangle are reused across draws, so onDraw creates no objects.
	 */
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The radius is capped at half the shorter side: an 80x80 view with radius 100 uses 40,
		// giving a full circle.
		float r = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		// Saving and restoring around the clip keeps it from affecting drawing done after this
		// view's image.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
