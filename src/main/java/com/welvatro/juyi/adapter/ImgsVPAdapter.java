/*
 * Serves a ViewPager one full-size ImageView per Image, loading each from its big image URL, and
 * opens ShowLargePicActivity at the tapped index with the whole list. Each page is built fresh in
 * instantiateItem, which returns the view itself as the page key. isViewFromObject therefore
 * compares by identity, and destroyItem removes that same view from the container.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.welvatro.juyi.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class ImgsVPAdapter extends PagerAdapter{
	private Context mContext;
	private ArrayList<Image> imgs;
	/**
	 * One worker loads images for every page and is created with the adapter.
	 */
	private XtomImageWorker imgWorker;
	
	public ImgsVPAdapter(Context mContext, ArrayList<Image> imgs){
		this.mContext = mContext;
		this.imgs = imgs;
		imgWorker = new XtomImageWorker(mContext);
	}
	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView mView = new ImageView(mContext);
		mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// -1 is MATCH_PARENT, so the image fills the page in both directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-1);
		mView.setLayoutParams(params);
		container.addView(mView);
		Image img = imgs.get(position);
		try {
			imgWorker.loadImage(new XtomImageTask(mView, new URL(img.getImgurlbig()), mContext));
		} catch (MalformedURLException e) {
			// An unparsable URL leaves the page blank instead of failing the page.
			mView.setImageDrawable(null);
		}
		// The page index rides on the tag, so a click sends its start position, e.g. tapping the
		// third page passes 2.
		mView.setTag(R.id.TAG, position);
		mView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = (Integer) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				it.putExtra("images", imgs);
				it.putExtra("position", pos);
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		return mView;
	}
}
