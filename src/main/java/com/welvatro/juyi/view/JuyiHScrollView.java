package com.welvatro.juyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向标签栏
 */
public class JuyiHScrollView extends HorizontalScrollView {

	public JuyiHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}
}
