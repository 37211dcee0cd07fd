/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/** A ListView that loads its rows' images and reports size changes. */
public class XtomListView extends ListView {
	private XtomImageWorker imageWorker;
	private XtomSizeChangedListener sizeChangedListener;

	public XtomListView(Context context) {
		super(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image of row position, slot index. A newer task replaces an older one only when it
	 * targets the same ImageView (recycled rows); tasks for other ImageViews all load.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext());
		imageWorker.loadImage(task);
	}

	public void setXtomSizeChangedListener(XtomSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
	}

	public interface XtomSizeChangedListener {
		void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh);
	}
}
