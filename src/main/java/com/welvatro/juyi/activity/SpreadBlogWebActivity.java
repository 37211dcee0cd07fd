/*
 * Shows a fixed-title web page whose address is read from the launching intent's "url" extra.
 */
package com.welvatro.juyi.activity;

/**
 * 推广话题的网页（extra "url"）
 */
public class SpreadBlogWebActivity extends WebPageActivity {

	@Override
	protected String title() {
		return "推广";
	}

	@Override
	protected String url() {
		return getIntent().getStringExtra("url");
	}
}
