/*
 * Auto-advancing pager. Setting a non-null adapter starts one self-reposting runnable, which turns
 * to the next page every INTERVAL milliseconds and wraps from the last page to the first.
 * stopNext, replacing the adapter, or detaching from the window clears the running flag and
 * removes the pending post. A tick that has already left the queue still checks running before it
 * moves the page.
 */
package com.welvatro.juyi.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：设置adapter后每隔几秒翻到下一页，stopNext()停止
 */
public class JuyiViewPager extends ViewPager {
	private static final long INTERVAL = 4000;
	private boolean running;

	public JuyiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable next = new Runnable() {

		@Override
		public void run() {
			PagerAdapter a = getAdapter();
			if (!running || a == null)
				return;
			if (a.getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % a.getCount(), true);
			postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Cancels the previous cycle first, so swapping adapters never leaves two reposting
		// chains.
		stopNext();
		if (adapter != null) {
			running = true;
			postDelayed(next, INTERVAL);
		}
	}

	public void stopNext() {
		running = false;
		removeCallbacks(next);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向拖动留给自己，不让外层列表抢走
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the runnable would keep reposting on a view that is no longer shown.
		stopNext();
		super.onDetachedFromWindow();
	}
}
