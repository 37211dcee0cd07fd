/*
 * Shows search history strings followed by one extra clear row, and passes taps back to
 * CommSearchActivity. The clear row wipes the history; any other row searches its string.
 */
package com.welvatro.juyi.adapter;

import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.CommSearchActivity;

import java.util.ArrayList;

/**
 * 社区搜索历史，最后一行"清除历史记录"
 */
public class SearchHistoryAdapter extends SimpleTextAdapter<String> {
	private CommSearchActivity activity;

	public SearchHistoryAdapter(CommSearchActivity activity, ArrayList<String> strs) {
		super(activity, strs);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		int n = super.getCount();
		// The clear row appears only when there is history: 3 items give 4 rows, 0 items give 0
		// rows.
		return n == 0 ? 0 : n + 1;
	}

	@Override
	protected void bind(final int position, View row, TextView text, TextView sub, View check) {
		// The clear row is the one whose position equals items.size(), e.g. position 3 when there
		// are 3 items.
		final boolean clear = position == items.size();
		text.setText(clear ? "清除历史记录" : items.get(position));
		text.setTextColor(mContext.getResources().getColor(clear ? R.color.gray_text : R.color.black_text));
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clear)
					activity.Clear_HistoryList();
				else
					activity.select_search_str(items.get(position), false);
			}
		});
	}
}
