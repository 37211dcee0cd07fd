/*
 * Status page for a shop application, chosen by the int extra "type" (default 0). Type 0 shows one
 * line. Any other type shows a second row that opens the application form and closes this page.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;

/**
 * 我的店铺未通过：type 0 审核中，1 审核未通过（可重新申请）
 */
public class MyShopBadActivity extends MenuActivity {

	@Override
	protected String title() {
		return "店铺审核";
	}

	@Override
	protected String[] rows() {
		// A missing extra counts as 0, so only the single waiting line is shown.
		if (getIntent().getIntExtra("type", 0) == 0)
			return new String[] { "您的店铺正在审核中，请耐心等待" };
		return new String[] { "您的店铺审核未通过", "重新申请入驻" };
	}

	@Override
	protected void onRow(int index) {
		// Only row 1, which exists only when type is not 0, does anything.
		if (index == 1) {
			startActivity(new Intent(mContext, ShopApplyJoinActivity.class));
			finish();
		}
	}
}
