/*
 * Lists the topics the current user posted in PageListActivity's paged list. A result returned
 * from a topic's detail screen updates that topic in the adapter.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.adapter.MyBlogCollectAdapter;
import com.welvatro.juyi.model.Blog;

/**
 * 我发表的话题（blogList keytype "4"，keyid 为自己的id）
 */
public class MyBlogActivity extends PageListActivity<Blog> {

	@Override
	protected String title() {
		return "我的话题";
	}

	@Override
	protected void getList() {
		// Sends the current page as its string, "0" on refresh and higher on load-more.
		getNetWorker().blogList(user.getToken(), "4", user.getId(), "0", "无", page.toString());
	}

	@Override
	protected HemaAdapter createAdapter() {
		MyBlogCollectAdapter a = new MyBlogCollectAdapter(mContext, items, list);
		a.setEmptyString("您还没有发表话题");
		return a;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 话题详情返回后更新该话题
		if (resultCode == RESULT_OK && requestCode == 1 && data != null && adapter != null)
			((MyBlogCollectAdapter) adapter).setmBlog((Blog) data.getSerializableExtra("blog"));
		super.onActivityResult(requestCode, resultCode, data);
	}
}
