/*
 * Shows hot-search terms as grid cells, colouring checked terms green and the others black.
 * Tapping an unchecked term passes its name, with false, to the hosting search activity. Checked
 * terms ignore taps, and the context must be a CommSearchActivity for that cast to succeed.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CommSearchActivity;
import com.welvatro.juyi.model.PopItem;

import java.util.ArrayList;

public class CommHotSearchAdapter extends HemaAdapter {
	private ArrayList<PopItem> hot;

	public CommHotSearchAdapter(Context context, ArrayList<PopItem> hot) {
		super(context);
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
		// A new cell is inflated on every call, so convertView is never reused here.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.griditem_activitytype, null);
		TextView tv = (TextView) convertView.findViewById(R.id.at_tv);
		PopItem item = hot.get(position);
		tv.setText(item.name);
		if (item.checked)
			tv.setTextColor(mContext.getResources().getColor(R.color.green_text_l));
		else
			tv.setTextColor(mContext.getResources().getColor(R.color.black_text));
		// The item is kept on the cell's tag, so the click handler reads the term that this cell
		// shows.
		convertView.setTag(item);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopItem clicked = (PopItem) v.getTag();
				// Tapping an already checked term does nothing.
				if(!clicked.checked)
					((CommSearchActivity) mContext).select_search_str(clicked.name,false);
			}
		});
		return convertView;
	}

}
