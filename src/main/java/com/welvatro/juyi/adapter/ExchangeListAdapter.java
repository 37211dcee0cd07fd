/*
 * Lists exchange history records, each row showing goods name, registration date, total fee and a
 * status label coloured by status. With null or empty data the adapter reports a single row and
 * returns the base adapter's empty view for it. Non-empty data goes through the usual holder reuse
 * in getView, then setData.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.ExchangeHistory;

import java.util.ArrayList;

/**
 * 兑换记录adapter
 * 
 */
public class ExchangeListAdapter extends HemaAdapter {
	private ArrayList<ExchangeHistory> hs;

	public ExchangeListAdapter(Context mContext, ArrayList<ExchangeHistory> hs) {
		super(mContext);
		this.hs = hs;
	}

	@Override
	public boolean isEmpty() {
		return hs == null || hs.size() == 0;
	}

	@Override
	public int getCount() {
		// With no records this is 1 so the empty view has a slot; with 6 records it is 6.
		return isEmpty() ? 1 : hs.size();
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
		// Returning here means position 0 never reaches hs.get when there is no data.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_exchange, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView reg;
		TextView flag;
		TextView money;
	}

	private void setData(ViewHolder h, int position) {
		ExchangeHistory eh = hs.get(position);
		h.name.setText(eh.getGoods_name());
		h.reg.setText(eh.getRegdate());
		h.money.setText(eh.getTotal_fee());
		// Status "1" and "2" have their own label and colour; anything else, null included, falls
		// to the third label in blue. Each branch sets both text and colour because a recycled row
		// would otherwise keep the previous record's colour.
		if ("1".equals(eh.getStatus())) {
			h.flag.setText("处理中");
			h.flag.setTextColor(mContext.getResources().getColor(
					R.color.red_light));
		} else if ("2".equals(eh.getStatus())) {
			h.flag.setText("已完成");
			h.flag.setTextColor(mContext.getResources().getColor(
					R.color.green_text_l));
		} else {
			h.flag.setText("待处理");
			h.flag.setTextColor(mContext.getResources().getColor(
					R.color.blue_light));
		}

	}

	private void findView(ViewHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.exchange_name);
		h.reg = (TextView) v.findViewById(R.id.exchange_reg);
		h.flag = (TextView) v.findViewById(R.id.exchange_flag);
		h.money = (TextView) v.findViewById(R.id.exchange_money);
	}

}
