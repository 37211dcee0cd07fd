/*
 * Vertical index strip that draws the 27 entries of LETTERS in rows of equal height. It maps the
 * finger's Y position to a row and reports each newly entered row once to the listener. The
 * current row stays highlighted until the finger lifts or the gesture is cancelled.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条（A-Z和#）
 */
public class LetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no row is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / LETTERS.length;
		// Text is 80% of the row height or of the width, whichever is smaller, so each letter fits
		// both ways.
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x2E, 0x9E, 0x4F) : Color.GRAY);
			// The baseline sits a fifth of a row above the row's bottom. With a height of 270px
			// each row is 10px, so row 0's baseline is at 8.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a 270px view, y = 135 gives 135 / 270 * 27 = 13.5, truncated to 13, which is "M". A
		// touch slightly above the top truncates to 0, while one further above goes negative and
		// is ignored by the range check below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		// Lift or cancel only clears the highlight. The listener fires only on a change of row, so
		// dragging within one row reports it once.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null)
				listener.onTouchingLetterChanged(LETTERS[c]);
		}
		invalidate();
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
