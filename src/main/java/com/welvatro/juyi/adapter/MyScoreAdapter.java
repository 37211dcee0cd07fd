/*
 * Binds a list of ScoreExp records into listitem_myscore rows, each showing the record's content,
 * its registration date and a signed count. getView either reuses the ViewHolder kept on a
 * recycled row or inflates a new row and fills the holder through findView. setData then writes
 * the record into the holder. When the list is null or empty, one row from getEmptyView stands in.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.ScoreExp;

import java.util.ArrayList;

public class MyScoreAdapter extends HemaAdapter {
	private ArrayList<ScoreExp> ss;

	public MyScoreAdapter(Context mContext, ArrayList<ScoreExp> ss) {
		super(mContext);
		this.ss = ss;
	}

	@Override
	public boolean isEmpty() {
		return ss == null || ss.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row when empty so the placeholder from getEmptyView gets a slot; three
		// records give three rows.
		return isEmpty() ? 1 : ss.size();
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
		if (isEmpty()) {
			return getEmptyView(arg2);
		}
		ViewHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_myscore, null);
			holder = new ViewHolder();
			findView(holder, v);
			v.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) v.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return v;
	}

	private void setData(ViewHolder h, int position) {
		ScoreExp s = ss.get(position);
		h.name.setText(s.getContent());
		h.reg.setText(s.getRegdate());
		// Only an inorout of "2" counts as a deduction: a count of "10" shows as "-10" in red,
		// while any other value, null included, shows "+10" in green.
		if ("2".equals(s.getInorout())) {
			h.num.setText("-" + s.getCount());
			h.num.setTextColor(mContext.getResources().getColor(R.color.red_light));
		} else {
			h.num.setText("+" + s.getCount());
			h.num.setTextColor(mContext.getResources().getColor(R.color.green_text_l));
		}
	}

	private class ViewHolder {
		// 积分名称
		TextView name;
		// 积分增减
		TextView num;
		// 积分时间
		TextView reg;
	}

	private void findView(ViewHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.score_name);
		h.reg = (TextView) v.findViewById(R.id.score_reg);
		h.num = (TextView) v.findViewById(R.id.score_num);
	}

}
