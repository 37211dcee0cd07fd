/*
 * Fills a grid with the subtypes of one shop type, preceded by an extra entry with id "0" that
 * stands for the whole parent type. The constructor builds the item list once. getView recycles
 * cells through a ViewHolder stored under R.id.TAG_VIEWHOLDER. setData makes each cell open
 * ShopListActivity with the parent type and the chosen subtype.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ShopListActivity;
import com.welvatro.juyi.model.ShopType;

import java.util.ArrayList;

public class ShopTypeMoreAdapter extends HemaAdapter {
	private ArrayList<ShopType.TypeType> tts;
	private ShopType st;
	private ArrayList<ShopType> sts;

	public ShopTypeMoreAdapter(Context mContext, ShopType st,
			ArrayList<ShopType> sts) {
		super(mContext);
		this.st = st;
		this.sts = sts;
		this.tts = st.getTts();
		// A type without subtypes still gets one cell, the "0" entry added next, which is always
		// at position 0.
		if (tts == null) {
			tts = new ArrayList<>();
		}
		tts.add(0, st.new TypeType("0", st.getId(), "全部"));
	}

	@Override
	public int getCount() {
		return tts.size();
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
					R.layout.griditem_moreshoptype, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return convertView;
	}

	private void setData(ViewHolder h, int position) {
		ShopType.TypeType tt = tts.get(position);
		h.tv.setText(tt.getName());
		// The listener reads the item back from the tag when the cell is tapped, not from the
		// position.
		h.tv.setTag(tt);
		h.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopType.TypeType ttt = (ShopType.TypeType) v.getTag();
				Intent it = new Intent(mContext, ShopListActivity.class);
				it.putExtra("sts", sts);
				it.putExtra("type_id", ttt.getParentid());
				it.putExtra("second_type_id", ttt.getId());
				// For the "0" entry the parent's name is sent as the title. For example, tapping
				// 全部 under a type X sends type_id X's id, second_type_id "0" and type_name X's
				// name.
				if ("0".equals(ttt.getId())) {
					it.putExtra("type_name", st.getName());
				} else {
					it.putExtra("type_name", ttt.getName());
				}
				mContext.startActivity(it);
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.tv = (TextView) v.findViewById(R.id.shoptype_tv);
	}

	private class ViewHolder {
		TextView tv;
	}
}
