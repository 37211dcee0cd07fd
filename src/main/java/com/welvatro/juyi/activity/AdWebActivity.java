/*
 * Shows one ad's detail page in the web page screen, titled 详情, loading the web service root plus
 * the ad path with the "id" extra appended.
 */
package com.welvatro.juyi.activity;

/**
 * 广告的网页（extra "id"：广告id）
 */
public class AdWebActivity extends WebPageActivity {

	@Override
	protected String title() {
		return "详情";
	}

	@Override
	protected String url() {
		return webService() + "webview/parm/ad?id=" + getIntent().getStringExtra("id");
	}
}
