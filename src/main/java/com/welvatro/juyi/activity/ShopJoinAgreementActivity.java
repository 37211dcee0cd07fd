/*
 * Shows the shop joining agreement in WebPageActivity, loading the "aboutmerchant" page under the
 * web service address.
 */
package com.welvatro.juyi.activity;

/**
 * 商家入驻协议
 */
public class ShopJoinAgreementActivity extends WebPageActivity {

	@Override
	protected String title() {
		return "入驻协议";
	}

	@Override
	protected String url() {
		return webService() + "webview/parm/aboutmerchant";
	}
}
