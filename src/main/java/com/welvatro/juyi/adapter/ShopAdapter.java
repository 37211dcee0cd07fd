/*
 * Fills a list of shops, or shows one empty-state row when the list is null or empty. Each bound
 * row has its avatar queued on the XtomListView by position. It then gets its name, member-card
 * badge, coupon badge, phone, district and a five-star service rating, all set from string fields
 * on Shop. Every branch sets every widget it touches, because rows are recycled and would
 * otherwise keep the previous shop's state. A row's tag holds the shop id, and tapping the row
 * opens ShopDetailActivity with that id under the extra "shopid".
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

public class ShopAdapter extends HemaAdapter {
	/**
	 * May be null; isEmpty treats null like an empty list.
	 */
	private ArrayList<Shop> shops;
	private XtomListView list;
	public ShopAdapter(Context mContext, ArrayList<Shop> shops,
			XtomListView list) {
		super(mContext);
		this.shops = shops;
		this.list = list;
	}

	@Override
	public boolean isEmpty() {
		return shops == null || shops.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty list reports one row for the empty view; e.g. 6 shops give 6, null gives 1.
		return isEmpty() ? 1 : shops.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must come before shops.get, since the empty-state row has no Shop behind it.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ShopHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_shop, null);
			holder = new ShopHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ShopHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(ShopHolder h, int position, View v) {
		Shop s = shops.get(position);
		// 商户头像
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(
					s.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// A bad avatar URL clears the image so the recycled row does not show another shop's
			// avatar.
			h.avatar.setImageDrawable(null);
		}

		// 名称
		h.name.setText(s.getName());
		// 会员卡
		if ("1".equals(s.getMembertype2flag())) {
			h.card.setImageResource(R.drawable.shop_goldcard);
			h.card.setVisibility(View.VISIBLE);
		} else if ("1".equals(s.getMembertype1flag())) {
			h.card.setImageResource(R.drawable.shop_ordinary);
			h.card.setVisibility(View.VISIBLE);
		} else {
			h.card.setVisibility(View.GONE);
		}

		// 优惠券
		if ("0".equals(s.getCouponcount())) {
			h.quan.setVisibility(View.GONE);
		} else {
			h.quan.setVisibility(View.VISIBLE);
		}

		// 电话
		h.phone.setText(s.getMobile());

		// 地址
		h.loc.setText(s.getDistrict_name());

		// 服务星级
		if ("1".equals(s.getReplylevel())) {
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		} else if ("2".equals(s.getReplylevel())) {
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		} else if ("3".equals(s.getReplylevel())) {
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		} else if ("4".equals(s.getReplylevel())) {
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_n);
		} else if ("5".equals(s.getReplylevel())) {
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_y);
		} else {
			h.star0.setImageResource(R.drawable.shop_star_n);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}
		// The tag carries only the id, so the click handler needs no reference to the Shop object.
		v.setTag(s.getId());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, ShopDetailActivity.class);// 商户详情
				it.putExtra("shopid", id);
				mContext.startActivity(it);
			}
		});
	}

	/**
	 * Looks up the row's widgets once per inflated view; the holder then serves every later bind
	 * of that row.
	 */
	private void findView(ShopHolder h, View v) {
		h.avatar = (ImageView) v.findViewById(R.id.shop_avatar);
		h.name = (TextView) v.findViewById(R.id.shop_name);
		h.card = (ImageView) v.findViewById(R.id.shop_card);
		h.quan = (ImageView) v.findViewById(R.id.shop_quan);
		h.star0 = (ImageView) v.findViewById(R.id.shop_star0);
		h.star1 = (ImageView) v.findViewById(R.id.shop_star1);
		h.star2 = (ImageView) v.findViewById(R.id.shop_star2);
		h.star3 = (ImageView) v.findViewById(R.id.shop_star3);
		h.star4 = (ImageView) v.findViewById(R.id.shop_star4);
		h.phone = (TextView) v.findViewById(R.id.shop_phone);
		h.loc = (TextView) v.findViewById(R.id.shop_district);

	}

	private static class ShopHolder {
		ImageView avatar;
		TextView name;
		ImageView card;
		ImageView quan;
		ImageView star0;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		TextView phone;
		TextView loc;
	}
}
