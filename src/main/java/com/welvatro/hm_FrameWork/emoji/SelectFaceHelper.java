/*
 * Builds the whole face picker in the constructor: faces are cut into pages of PER_PAGE, each a
 * seven-column GridLayout of square face images closed by a delete cell, and the pages go into a
 * ViewPager that replaces the panel's contents. Cell clicks reach whatever listener the field
 * holds at click time, so it may be set after construction; with none set, clicks do nothing.
 */
package com.welvatro.hm_FrameWork.emoji;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills a panel (a ViewGroup in the screen's layout) with a paged face picker: a pick hands the face
 * (its code under its image) to the listener, the delete key asks to delete.
 */
public class SelectFaceHelper {
	/**
	 * Twenty faces plus the delete cell fill exactly three rows of seven, which the 3 * size pager
	 * height fits.
	 */
	private static final int COLUMNS = 7, PER_PAGE = 20;
	private OnFaceOprateListener listener;

	public SelectFaceHelper(final Context context, View toolView) {
		// For a view that is not a ViewGroup nothing is built, so the listener is never called.
		if (!(toolView instanceof ViewGroup))
			return;
		// 40 dp in pixels, e.g. 80 px at density 2.0, making the pager 240 px high.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		ArrayList<View> pages = new ArrayList<View>();
		// Example: 45 faces give pages starting at 0, 20 and 40; the last holds 5 faces plus its
		// own delete cell.
		for (int start = 0; start < ParseEmojiMsgUtil.FACES.length; start += PER_PAGE) {
			GridLayout grid = new GridLayout(context);
			grid.setColumnCount(COLUMNS);
			for (int i = start; i < Math.min(start + PER_PAGE, ParseEmojiMsgUtil.FACES.length); i++) {
				final String code = ParseEmojiMsgUtil.FACES[i];
				ImageView face = new ImageView(context);
				face.setImageDrawable(ParseEmojiMsgUtil.getFaceDrawable(context, code));
				face.setScaleType(ImageView.ScaleType.CENTER);
				face.setContentDescription(code);
				face.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(context, code));
					}
				});
				grid.addView(face, new ViewGroup.LayoutParams(size, size));
			}
			TextView delete = new TextView(context);
			delete.setText("删除");
			delete.setTextColor(Color.DKGRAY);
			delete.setGravity(Gravity.CENTER);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onFaceDeleted();
				}
			});
			grid.addView(delete, new ViewGroup.LayoutParams(size, size));
			pages.add(grid);
		}
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new ViewPagerAdapter(pages));
		ViewGroup panel = (ViewGroup) toolView;
		panel.removeAllViews();
		panel.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * size));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		this.listener = listener;
	}

	public interface OnFaceOprateListener {
		void onFaceSelected(android.text.SpannableString spanEmojiStr);

		void onFaceDeleted();
	}
}
