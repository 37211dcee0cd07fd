/*
 * Adapter for a grid of image thumbnails. Each cell is an ImageView loaded asynchronously by
 * XtomImageWorker from the address urlOf picks. Tapping a cell opens ShowLargePicActivity with the
 * whole list and the tapped position. newImageView and urlOf are the two hooks a subclass
 * overrides, as BDImgAdapter does.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.welvatro.juyi.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * 列表行里的缩略图九宫格，点图看大图
 */
public class BlogImgAdapter extends HemaAdapter {
	protected ArrayList<Image> imgs;
	private XtomImageWorker imgWorker;

	public BlogImgAdapter(Context mContext, ArrayList<Image> imgs) {
		super(mContext);
		this.imgs = imgs;
		imgWorker = new XtomImageWorker(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still need a non-null list.
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 缩略图的大小，BDImgAdapter改成整宽大图 */
	protected ImageView newImageView() {
		ImageView iv = new ImageView(mContext);
		// The square side is 90 dp in pixels, e.g. 270 px at density 3.0.
		int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
		iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	protected String urlOf(Image img) {
		return img.getImgurl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly created cells get their size from newImageView; recycled cells keep the size
		// they already have.
		ImageView iv = convertView == null ? newImageView() : (ImageView) convertView;
		// A gray background shows behind the image while it loads, or when the address is
		// malformed.
		iv.setBackgroundColor(0xFFDDDDDD);
		try {
			imgWorker.loadImage(new XtomImageTask(iv, new URL(urlOf(imgs.get(position))), mContext));
		} catch (MalformedURLException e) {
			// Clears the picture so a recycled cell does not keep the previous image.
			iv.setImageDrawable(null);
		}
		// The click listener reads the position back from this tag rather than from the position
		// argument.
		iv.setTag(R.id.TAG, position);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				// Passes the whole list so the viewer can page through all the images, starting at
				// the tapped one.
				it.putExtra("images", imgs);
				it.putExtra("position", (Integer) v.getTag(R.id.TAG));
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		return iv;
	}
}
