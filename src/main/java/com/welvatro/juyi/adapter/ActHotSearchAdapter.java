/*
 * Shows a list of PopItem hot-search terms as text cells. Each cell's text is green when its item
 * is checked and black otherwise, and tapping an unchecked cell passes its name to the hosting
 * ActSearchActivity's hotSearch, while taps on checked cells do nothing.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActSearchActivity;
import com.welvatro.juyi.model.PopItem;

import java.util.ArrayList;

public class ActHotSearchAdapter extends HemaAdapter {
	private ArrayList<PopItem> hot;

	public ActHotSearchAdapter(Context mContext, ArrayList<PopItem> hot) {
		super(mContext);
		this.hot = hot;
	}

	@Override
	public int getCount() {
		return hot.size();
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
		View view =
				LayoutInflater.from(mContext).inflate(
						R.layout.griditem_activitytype, null);
		TextView tv = (TextView) view.findViewById(R.id.at_tv);
		PopItem p = hot.get(position);
		tv.setText(p.name);
		if (p.checked) {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.green_text_l));
		} else {
			tv.setTextColor(mContext.getResources().getColor(R.color.black_text));
		}
		// The PopItem is kept in the view tag so the click listener reads the item of the cell
		// that was actually tapped.
		view.setTag(p);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopItem pi = (PopItem) v.getTag();
				// The click casts mContext to ActSearchActivity, so this adapter must be built
				// with that activity as its context.
				if (!pi.checked) {
					((ActSearchActivity) mContext).hotSearch(pi.name);
				}
			}
		});
		return view;
	}

}
