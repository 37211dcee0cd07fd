package com.welvatro.juyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动、格子之间画分隔线的GridView
 */
public class DividerGridView extends GridView {
	private Paint paint = new Paint();

	public DividerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), paint);
			canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), paint);
		}
	}
}
