/*
 * Variant of the thumbnail grid for an article's images. Each cell spans the full width at 200 dp
 * tall, cropped to fill, and loads the large image address.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.model.Image;

import java.util.ArrayList;

/**
 * 正文的大图，整宽显示，点图看大图
 */
public class BDImgAdapter extends BlogImgAdapter {

	public BDImgAdapter(Context mContext, ArrayList<Image> imgs) {
		super(mContext, imgs);
	}

	@Override
	protected ImageView newImageView() {
		ImageView iv = new ImageView(mContext);
		// Converts 200 dp to pixels, e.g. 400 px at density 2.0.
		int h = (int) (200 * mContext.getResources().getDisplayMetrics().density);
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	@Override
	protected String urlOf(Image img) {
		return img.getImgurlbig();
	}
}
