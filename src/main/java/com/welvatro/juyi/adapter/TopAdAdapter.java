/*
 * Pages advertisement images in a PagerAdapter and keeps a row of radio-button dots, inside the
 * passed view's R.id.radiogroup, matched to the ad list. init rebuilds the dots from the current
 * list and runs both at construction and on every notifyDataSetChanged. instantiateItem creates
 * one ImageView per position and loads its picture through XtomImageWorker. A tap on an image is
 * routed by the ad's linktype to a broadcast, a detail activity, an in-app web page or an external
 * browser.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.AdWebActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.QuanDetailActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.model.Advertisement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class TopAdAdapter extends PagerAdapter{
	private Context mContext;
	private ArrayList<Advertisement> ads;
	private XtomImageWorker imgWorker;
	private RadioGroup mIndicator;
	private int size;

	/**
	 * Root view that must contain R.id.radiogroup, which init looks up in it.
	 */
	private View view;
	public TopAdAdapter(Context mContext,View view,ArrayList<Advertisement> ads) {
		this.mContext = mContext;
		this.view = view;
		this.ads = ads;
		imgWorker = new XtomImageWorker(mContext);
		init();
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * Pages are not removed here. instantiateItem therefore later finds the earlier ImageView at
	 * the same child index and returns it instead of building a new one.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}


	private void init() {
		float density = mContext.getResources().getDisplayMetrics().density;
		// Dots are 8dp square with 3dp side margins, truncated by the int casts. At density 2.0
		// that gives 16px dots with 6px margins.
		size = (int) (8 * density);
		mIndicator = (RadioGroup) view.findViewById(R.id.radiogroup);
		// Clearing first keeps exactly one dot per ad when init runs again, for example after the
		// list grows from 3 to 5 ads.
		mIndicator.removeAllViews();
			if (getCount() > 0) {
				for (int i = 0; i < getCount(); i++) {
					RadioButton button = new RadioButton(mContext);
					// Each button's id equals its page index so a page's dot can be checked by id,
					// and the first dot starts checked.
					button.setId(i);
					button.setClickable(false);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
					params.leftMargin = (int) (3 * density);
					params.rightMargin = (int) (3 * density);
					if (i == 0) {
						button.setChecked(true);
					}
					// The default radio glyph is hidden so only the indicator_show background
					// draws the dot.
					button.setButtonDrawable(android.R.color.transparent);
					button.setBackgroundResource(R.drawable.indicator_show);
					mIndicator.addView(button, params);
				}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The dots are rebuilt before the pager is told about the change so their count matches
		// getCount.
		init();
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView mView;
		// This relies on each page being added at its own position index. A child already there is
		// returned as is, without reloading its image or rebinding its listener.
		if(container.getChildAt(position)  == null){
			mView = new ImageView(mContext);
			mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(params);
			container.addView(mView,position);
			Advertisement ad = ads.get(position);
			try {
				XtomImageTask task = new XtomImageTask(mView, new URL(ad.getImgurl()), mContext);
				imgWorker.loadImage(task);
			} catch (MalformedURLException e) {
				// A malformed image URL leaves the page blank instead of throwing.
				mView.setImageBitmap(null);
			}
			mView.setTag(R.id.TAG, ad);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing while no user is logged in.
					if(JuyiApplication.getInstance().getUser() == null){
						return;
					}
					Advertisement aa = (Advertisement) v.getTag(R.id.TAG);
					// Link type "1" broadcasts linkid to switch fragments. Types 2 to 7 pass
					// linkid under the key each detail screen reads, and 4 and 6 both open the
					// shop detail.
					if("1".equals(aa.getLinktype())){
						Intent it = new Intent();
						it.setAction("com.welvatro.juyi.changefragment");
						it.putExtra("id", aa.getLinkid());
						mContext.sendBroadcast(it);
					}else if("2".equals(aa.getLinktype())){//博文
						Intent it = new Intent(mContext, BlogDetailActivity.class);
						it.putExtra("id", aa.getLinkid());
						mContext.startActivity(it);
					}else if("3".equals(aa.getLinktype())){//活动
						Intent it = new Intent(mContext, ActivityDetailActivity.class);
						it.putExtra("activityid", aa.getLinkid());
						mContext.startActivity(it);
					}else if("4".equals(aa.getLinktype())){//店铺
						Intent it = new Intent(mContext, ShopDetailActivity.class);
						it.putExtra("shopid", aa.getLinkid());
						mContext.startActivity(it);
					}else if("5".equals(aa.getLinktype())){//优惠
						Intent it = new Intent(mContext, QuanDetailActivity.class);
						it.putExtra("quanid", aa.getLinkid());
						mContext.startActivity(it);
					}else if("6".equals(aa.getLinktype())){
						Intent it = new Intent(mContext, ShopDetailActivity.class);
						it.putExtra("shopid", aa.getLinkid());
						mContext.startActivity(it);
					}else if("7".equals(aa.getLinktype())){
						Intent it = new Intent(mContext, NewsDetailActivity.class);
						it.putExtra("newsid", aa.getLinkid());
						mContext.startActivity(it);
					}else if("8".equals(aa.getLinktype())){//Web页
						// Type "8" passes the ad's own id, not linkid.
						Intent it = new Intent(mContext, AdWebActivity.class);
						it.putExtra("id", aa.getId());
						mContext.startActivity(it);
					}else{
						String content = aa.getLinkurl();
						if(!content.contains("http://") && !content.contains("https://")){
							content = "http://" + content;
						}
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
						mContext.startActivity(it);
					}
				}
			});
		}else{
			mView = (ImageView) container.getChildAt(position);
		}
		return mView;
	}

	public ViewGroup getIndicator() {
		return mIndicator;
	}
}
