/*
 * Fills the shop category grid with at most eight cells: up to seven categories, plus a fixed
 * "more" cell when there are more than seven. Category cells load their image through a fresh
 * XtomImageWorker and open ShopListActivity for that first-level category. The more cell opens
 * ShopTypeMoreActivity with the whole list. Both kinds of tap first check the user stored at
 * construction and, when it is null, ask the ShopFragment to show its login dialog.
 */
package com.welvatro.juyi.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ShopListActivity;
import com.welvatro.juyi.activity.ShopTypeMoreActivity;
import com.welvatro.juyi.fragment.ShopFragment;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * 商户一级分类
 * 
 * 
 */
public class ShopTypeGridAdapter extends HemaAdapter {
	/**
	 * Read once in the constructor and checked on every tap.
	 */
	private User user;
	private ArrayList<ShopType> sts;
	private ShopFragment mFragment;

	public ShopTypeGridAdapter(XtomFragment mFragment, ArrayList<ShopType> sts) {
		super(mFragment);
		// The fragment must be a ShopFragment, or this cast throws; it is kept so taps can call
		// showLoginDialog.
		this.mFragment = (ShopFragment) mFragment;
		this.sts = sts;
		user = JuyiApplication.getInstance().getUser();
	}

	@Override
	public int getCount() {
		// Caps the grid at eight cells; sts must not be null. For example, 5 types give 5 cells
		// and 7 give 7 with no more cell. 8 types give 8 cells, with position 7 as the more cell
		// in place of the eighth type, and 20 types also give 8.
		return sts.size() > 7 ? 8 : sts.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.griditem_shoptype, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(ViewHolder h, int position, View v) {
		h.avatar.setCornerRadius(200);
		// Positions 0 to 6 map straight to sts; position 7 exists only when there are more than
		// seven types, and it becomes the more cell.
		if (position < 7) {
			// 前七个分类
			final ShopType st = sts.get(position);
			XtomImageWorker imgWorker = new XtomImageWorker(mContext);
			try {
				XtomImageTask task = new XtomImageTask(h.avatar,
						new URL(st.getImgurl()), mContext);
				imgWorker.loadImage(task);
			} catch (MalformedURLException e) {
				// A bad URL falls back to default_bg2 instead of leaving the image empty.
				h.avatar.setImageResource(R.drawable.default_bg2);
			}
			h.tv.setText(st.getName());
			v.setTag(st);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user == null) {
						mFragment.showLoginDialog();
					} else {
						ShopType type = (ShopType) v.getTag();
						Intent it = new Intent(mContext, ShopListActivity.class);
						// The full category list goes along with the chosen first-level id and
						// name; the second-level id is fixed to "0".
						it.putExtra("sts", sts);
						it.putExtra("type_id", type.getId());// 一级ID
						it.putExtra("second_type_id", "0");// 二级ID
						it.putExtra("type_name", type.getName());// 一级分类名称
						mContext.startActivity(it);
					}
				}
			});
		} else {
			// 更多分类
			h.avatar.setImageResource(R.drawable.shop_more);
			// The more cell sets no row tag, since its listener uses only sts.
			h.tv.setText("更多");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (user == null) {
						mFragment.showLoginDialog();
					} else {
						Intent it = new Intent(mContext,
								ShopTypeMoreActivity.class);
						it.putExtra("type", sts);
						mContext.startActivity(it);
					}
				}
			});
		}
	}

	private void findView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.shoptype_avatar);
		h.tv = (TextView) v.findViewById(R.id.shoptype_name);
	}

	private static class ViewHolder {
		RoundedImageView avatar;
		TextView tv;
	}
}
