package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.PlaceList;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActLocSearchAdapter;

import xtom.frame.view.XtomListView;

/**
 * 按关键字搜索地点（当前城市），点一项把 "lat"/"lng"（double）交回（由ActLocSearchAdapter完成）
 */
public class ActLocSearchActivity extends JuyiActivity {
	private EditText edit;
	private TextView cancel;
	private XtomListView list;
	private ProgressBar bar;
	private RefreshLoadmoreLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friendsearch);
		super.onCreate(savedInstanceState);
	}

	private void search(String keyword) {
		ActLocSearchAdapter adapter = new ActLocSearchAdapter(this, PlaceList.search(keyword, getCityName()));
		adapter.setEmptyString("没有找到相关地点");
		list.setAdapter(adapter);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.top_out);
	}

	@Override
	protected void findView() {
		edit = (EditText) findViewById(R.id.search_edit);
		cancel = (TextView) findViewById(R.id.search_cancel);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		bar.setVisibility(View.GONE);
		layout.setLoadmoreable(false);
		edit.setHint("搜索地点");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
	}
}
