/*
 * Shows favourites in two pager tabs, shops and topics. A reference to the pager adapter is kept
 * so that a topic returned from its detail screen can update the topic list.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import com.welvatro.juyi.adapter.MyCollectVPAdapter;
import com.welvatro.juyi.adapter.MyCollectVPAdapter.Params;
import com.welvatro.juyi.model.Blog;

import java.util.ArrayList;

/**
 * 我的收藏：商家 / 话题
 */
public class MyCollectActivity extends TabPagerActivity {
	/**
	 * Set in createAdapter so onActivityResult can reach the topic list's adapter.
	 */
	private MyCollectVPAdapter vpAdapter;

	@Override
	protected String title() {
		return "我的收藏";
	}

	@Override
	protected String[] tabs() {
		return new String[] { "商家", "话题" };
	}

	@Override
	protected PagerAdapter createAdapter() {
		ArrayList<Params> ps = new ArrayList<Params>();
		ps.add(new Params("0"));
		ps.add(new Params("1"));
		vpAdapter = new MyCollectVPAdapter(this, ps);
		return vpAdapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 话题详情返回后更新该话题
		if (resultCode == RESULT_OK && requestCode == 1 && data != null && vpAdapter.blogAdapter != null)
			vpAdapter.blogAdapter.setmBlog((Blog) data.getSerializableExtra("blog"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
