/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (a list) with pull-down refresh and pull-up load-more. Pulling down at the
 * top past the header's height starts a refresh; pulling up at the bottom starts a load-more. The
 * listener is told, and the caller ends the state with refreshSuccess/Failed or loadmoreSuccess/Failed.
 */
public class XtomRefreshLoadmoreLayout extends FrameLayout {
	private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;
	private OnStartListener onStartListener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private int state = IDLE;
	private TextView header;
	private TextView footer;
	private float downY;
	private final int touchSlop;
	private final int headerHeight;

	/** A list scrolled (or flung) to its end starts a load-more. */
	private final ViewTreeObserver.OnScrollChangedListener scrolledToEnd = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			View c = content();
			if (state == IDLE && loadmoreable && c != null && c.isShown() && c.canScrollVertically(-1)
					&& !c.canScrollVertically(1))
				startLoadmore();
		}
	};

	public XtomRefreshLoadmoreLayout(Context context) {
		this(context, null);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = bar(Gravity.TOP);
		footer = bar(Gravity.BOTTOM);
	}

	private TextView bar(int gravity) {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.DKGRAY);
		t.setBackgroundColor(0xFFEEEEEE);
		t.setVisibility(GONE);
		addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, gravity));
		return t;
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != header && v != footer)
				return v;
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header.bringToFront();
		footer.bringToFront();
	}

	/** Pulling up at the bottom starts a load-more (seen here, as the list may keep the gesture). */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && loadmoreable
				&& ev.getY() - downY < -touchSlop && content() != null && !content().canScrollVertically(1))
			startLoadmore();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = content();
		if (content == null || state != IDLE || !refreshable || ev.getActionMasked() != MotionEvent.ACTION_MOVE)
			return false;
		if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
			state = PULLING;
			return true;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrolledToEnd);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrolledToEnd);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != PULLING)
			return super.onTouchEvent(ev);
		float dy = Math.max(0, ev.getY() - downY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content().setTranslationY(dy);
			header.setVisibility(VISIBLE);
			header.setText(dy >= headerHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (dy >= headerHeight)
				startRefresh();
			else
				reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return true;
	}

	private void startRefresh() {
		state = REFRESHING;
		content().setTranslationY(headerHeight);
		header.setVisibility(VISIBLE);
		header.setText("正在刷新...");
		if (onStartListener != null)
			onStartListener.onStartRefresh(this);
	}

	private void startLoadmore() {
		state = LOADING;
		footer.setVisibility(VISIBLE);
		footer.setText("正在加载...");
		if (onStartListener != null)
			onStartListener.onStartLoadmore(this);
	}

	private void reset() {
		state = IDLE;
		View content = content();
		if (content != null)
			content.setTranslationY(0);
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public OnStartListener getOnStartListener() {
		return onStartListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		if (state == REFRESHING)
			reset();
	}

	public void refreshFailed() {
		if (state == REFRESHING)
			reset();
	}

	public void loadmoreSuccess() {
		if (state == LOADING)
			reset();
	}

	public void loadmoreFailed() {
		if (state == LOADING)
			reset();
	}

	/** Ends a refresh without telling how it went. */
	public void stopRefresh() {
		if (state == REFRESHING || state == PULLING)
			reset();
	}

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
