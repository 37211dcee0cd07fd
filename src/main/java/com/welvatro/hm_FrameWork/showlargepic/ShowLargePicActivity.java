/*
 * Builds its whole screen in code: one ImageView per Image, each handed to the image worker with
 * its full-size URL during onCreate, paged by ViewPagerAdapter over a black frame with a bottom
 * caption. Page changes rewrite the caption as position plus one over the count; a tap on any
 * picture finishes the activity.
 */
package com.welvatro.hm_FrameWork.showlargepic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.emoji.ViewPagerAdapter;
import com.welvatro.hm_FrameWork.model.Image;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Full-screen pager of pictures. Extras: "images" (ArrayList of Image, shows getImgurlbig), "position"
 * (start index), "titleAndContentVisible" (shows the "i/n" caption). A tap closes it.
 */
public class ShowLargePicActivity extends Activity {
	private TextView caption;
	private ArrayList<Image> images;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
		// With no extra the list is empty, so the pager simply has no pages.
		if (images == null)
			images = new ArrayList<Image>();
		int position = getIntent().getIntExtra("position", 0);
		XtomImageWorker worker = new XtomImageWorker(this);
		ArrayList<View> pages = new ArrayList<View>();
		for (Image image : images) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// A URL that fails to parse leaves that page's ImageView blank but still adds it, so
			// page indexes keep matching the list.
			try {
				worker.loadImage(new XtomImageTask(iv, new URL(image.getImgurlbig()), this));
			} catch (MalformedURLException e) {
				// nothing to show on this page
			}
			pages.add(iv);
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ViewPagerAdapter(pages));
		root.addView(pager);
		caption = new TextView(this);
		caption.setTextColor(Color.WHITE);
		// When hidden, the caption is still updated, just not drawn.
		caption.setVisibility(getIntent().getBooleanExtra("titleAndContentVisible", false) ? View.VISIBLE : View.GONE);
		root.addView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				caption.setText((i + 1) + "/" + images.size());
			}
		});
		setContentView(root);
		// Page 0 is already current, and an index past the end is ignored, which keeps the pager
		// on the first page.
		if (position > 0 && position < pages.size())
			pager.setCurrentItem(position);
		// The starting caption is set directly with the index clamped into the list, e.g. 5 images
		// and position 2 give "3/5".
		caption.setText((Math.min(position, Math.max(0, images.size() - 1)) + 1) + "/" + images.size());
	}
}
