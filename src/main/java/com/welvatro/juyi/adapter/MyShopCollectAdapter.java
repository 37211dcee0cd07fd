/*
 * Shows the user's collected shops, each row with avatar, name, membership badge, coupon icon,
 * phone, district and a five-star rating. getView reuses or inflates a listitem_shop row, and
 * setData binds it, queuing the avatar on the list view by row position. Tapping a row opens
 * ShopDetailActivity with the shop id stored in the row's tag. A null or empty list yields one
 * placeholder row from getEmptyView.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.model.Shop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 我收藏的商家
 */
public class MyShopCollectAdapter extends HemaAdapter{
	private ArrayList<Shop> shops;
	private XtomListView list;

	public MyShopCollectAdapter(Context mContext,ArrayList<Shop> shops,XtomListView list) {
		super(mContext);
		this.shops = shops;
		this.list=list;
	}

	@Override
	public boolean isEmpty() {
		return shops == null || shops.size() == 0;
	}
	@Override
	public int getCount() {
		// One row when empty so the placeholder has a slot; otherwise one row per shop.
		return isEmpty()?1:shops.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (isEmpty()){
			return getEmptyView(arg2);
		}
		ShopHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_shop,null);
			holder = new ShopHolder();
			findView(holder, v);
			// The holder lives under the TAG_VIEWHOLDER key, so the row's unkeyed tag, replaced
			// with the shop id on each bind, does not overwrite it.
			v.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ShopHolder) v.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, v);
		return v;
	}
	
	private void setData(ShopHolder h,int position,View v){
		Shop s=shops.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					s.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.name.setText(s.getName());
		// The gold flag wins. A shop with both flags "1" shows only the gold card, one with only
		// membertype1flag "1" shows the ordinary card, and one with neither hides the badge
		// entirely.
		if("1".equals(s.getMembertype2flag())){
			h.card.setImageResource(R.drawable.shop_goldcard);
			h.card.setVisibility(View.VISIBLE);
		}else if("1".equals(s.getMembertype1flag())){
			h.card.setImageResource(R.drawable.shop_ordinary);
			h.card.setVisibility(View.VISIBLE);
		}else{
			h.card.setVisibility(View.GONE);
		}
		// Only the exact string "0" hides the coupon icon; null, empty or any positive count shows
		// it.
		if("0".equals(s.getCouponcount())){
			h.quan.setVisibility(View.GONE);
		}else{
			h.quan.setVisibility(View.VISIBLE);
		}
		h.phone.setText(s.getMobile());
		h.loc.setText(s.getDistrict_name());
		// A replylevel from "1" to "5" lights that many stars; any other value clears all five.
		// Each branch writes all five views so a recycled row drops its old rating.
		if("1".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("2".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("3".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("4".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("5".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_y);
		}else{
			h.star0.setImageResource(R.drawable.shop_star_n);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}
		// Only the last row, where position + 1 equals the shop count, shows its divider; the
		// others stay INVISIBLE to keep their spacing.
		if(shops.size() == position + 1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
		// The id is read back from the tag at click time, so the listener follows whichever shop
		// the recycled row was last bound to.
		v.setTag(s.getId());
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=(String) v.getTag();
				//跳转到商家详情界面
			    Intent it=new Intent(mContext, ShopDetailActivity.class);
			    it.putExtra("shopid", id);
			    mContext.startActivity(it);
			}
		});
		
	}


	private void findView(ShopHolder h, View v) {
		h.avatar=(ImageView) v.findViewById(R.id.shop_avatar);
		h.name=(TextView) v.findViewById(R.id.shop_name);
		h.card=(ImageView) v.findViewById(R.id.shop_card);
		h.quan=(ImageView) v.findViewById(R.id.shop_quan);
		h.star0=(ImageView) v.findViewById(R.id.shop_star0);
		h.star1=(ImageView) v.findViewById(R.id.shop_star1);
		h.star2=(ImageView) v.findViewById(R.id.shop_star2);
		h.star3=(ImageView) v.findViewById(R.id.shop_star3);
		h.star4=(ImageView) v.findViewById(R.id.shop_star4);
		h.phone=(TextView) v.findViewById(R.id.shop_phone);
		h.loc=(TextView) v.findViewById(R.id.shop_district);
		h.line=v.findViewById(R.id.shop_line);
	}
	
	/**
	 * Static, so holders carry no reference to the adapter.
	 */
	private static class ShopHolder{
		ImageView avatar;
		TextView name;
		ImageView card;
		ImageView quan;
		ImageView star0,star1,star2,star3,star4;
		TextView phone;
		TextView loc;
		View line;
	}


}
