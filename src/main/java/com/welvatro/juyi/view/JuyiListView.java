package com.welvatro.juyi.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomListView;

/**
 * 不滚动、按内容撑满高度的列表（用在ScrollView里）
 */
public class JuyiListView extends XtomListView {

	public JuyiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
