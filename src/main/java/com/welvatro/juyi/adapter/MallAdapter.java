/*
 * Binds a list of Goods to grid cells, showing each item's image, name, price and an in-stock or
 * out-of-stock label. When the list is null or empty, the adapter reports a single row and getView
 * returns the inherited empty view instead of a goods cell. Otherwise each cell is inflated once,
 * its child views are cached in a ViewHolder, and setData rebinds them whenever the cell is
 * reused. Tapping a cell opens GoodsDetailActivity with that goods id.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.GoodsDetailActivity;
import com.welvatro.juyi.model.Goods;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class MallAdapter extends HemaAdapter {
	private class ViewHolder {
		ImageView avatar;// 头像
		TextView name, price, yes, no;
	}

	private JuyiActivity mContext;
	private ArrayList<Goods> goodsList;
	private XtomImageWorker imgWorker;
	public Goods gg;

	/**
	 * The context must be a JuyiActivity, because the cast here throws ClassCastException for any
	 * other Context.
	 */
	public MallAdapter(Context mContext, ArrayList<Goods> goodsList) {
		super(mContext);
		this.mContext = (JuyiActivity) mContext;
		this.goodsList = goodsList;
		imgWorker = new XtomImageWorker(mContext);
	}

	@Override
	public boolean isEmpty() {
		return goodsList == null || goodsList.size() == 0;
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
	public int getCount() {
		// An empty list still reports one row so the placeholder has a slot. For example, an empty
		// list gives 1 and five goods give 5.
		return isEmpty() ? 1 : goodsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isEmpty()) view = getEmptyView(parent);
		else {
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_goods, null);
				holder = new ViewHolder();
				findView(holder, view);
				// The holder is kept under TAG_VIEWHOLDER because setData overwrites the view's
				// plain tag with the goods id.
				view.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
			}
			setData(holder, position, view);
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private void setData(ViewHolder holder, int position, View view) {
		Goods g = goodsList.get(position);
		try {
			// If the avatar URL is malformed, the image is cleared so a reused cell does not keep
			// the previous item's picture.
			imgWorker.loadImage(new XtomImageTask(holder.avatar, new URL(g
					.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			holder.avatar.setImageDrawable(null);
		}
		holder.name.setText(g.getName());// 商品名
		holder.price.setText(g.getPrice());// 价格

		// The cell shows the out-of-stock label when isNull reports the total count missing or the
		// count is exactly "0". Any other string, such as "12", shows the in-stock label.
		if (isNull(g.getTotalcount()) || "0".equals(g.getTotalcount())) {
			// 无货
			holder.yes.setVisibility(View.GONE);
			holder.no.setVisibility(View.VISIBLE);
		} else {
			// 有货
			holder.yes.setVisibility(View.VISIBLE);
			holder.no.setVisibility(View.GONE);
		}

		// The id goes in the plain tag so the click listener reads it from the tapped view. Each
		// rebind replaces both the tag and the listener.
		view.setTag(g.getId());
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, GoodsDetailActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(ViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.goods_avatar);// 头像
		holder.name = (TextView) view.findViewById(R.id.goods_name);// 商品名
		holder.price = (TextView) view.findViewById(R.id.goods_price);// 价格
		holder.yes = (TextView) view.findViewById(R.id.goods_yes);// 有货
		holder.no = (TextView) view.findViewById(R.id.goods_no); // 无货
	}

}
