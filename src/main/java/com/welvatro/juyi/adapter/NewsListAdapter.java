/*
 * Backs a list of news titles with their dates; a null or empty list reports one row and shows the
 * base adapter's empty view. Tapping a row opens the detail screen with that item's id.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.model.News;

import java.util.ArrayList;

/** 信息列表 */
public class NewsListAdapter extends HemaAdapter {
	private ArrayList<News> ns;

	public NewsListAdapter(Context mContext, ArrayList<News> ns) {
		super(mContext);
		this.ns = ns;

	}

	@Override
	public boolean isEmpty() {
		return ns == null || ns.size() == 0;
	}

	@Override
	public int getCount() {
		// Empty data still gives one row, which holds the empty view.
		return isEmpty() ? 1 : ns.size();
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
		// Returns before any holder lookup, so the empty row never goes through the normal
		// binding.
		if (isEmpty())
			return getEmptyView(parent);
		NewsHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_news, null);
			holder = new NewsHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (NewsHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		setData(holder, position, convertView);
		return convertView;
	}

	private void setData(NewsHolder h, int position, View v) {
		News n = ns.get(position);
		h.name.setText(n.getShop_title());
		h.reg.setText(n.getRegdate());
		// The line shows only on the last row; with 5 items that is position 4.
		if (ns.size() == position + 1) {
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.line.setVisibility(View.INVISIBLE);
		}
		// The id goes in the default tag; the holder sits under R.id.TAG_VIEWHOLDER, so the two
		// don't clash.
		v.setTag(n.getId());
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent it = new Intent(mContext, NewsDetailActivity.class);
				it.putExtra("newsid", id);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(NewsHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.news_name);
		h.reg = (TextView) v.findViewById(R.id.news_reg);
		h.line = v.findViewById(R.id.news_line);
	}

	private class NewsHolder {
		TextView name, reg;
		View line;
	}
}
