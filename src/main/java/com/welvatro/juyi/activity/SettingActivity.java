package com.welvatro.juyi.activity;

import android.content.Intent;

/**
 * 设置：消息设置、帮助中心、关于我们
 */
public class SettingActivity extends MenuActivity {
	/**
	 * Indexed by row position, so the order must match rows().
	 */
	private static final Class<?>[] TARGETS = { MsgSetActivity.class, HelpCenterActivity.class,
			AboutUsActivity.class };

	@Override
	protected String title() {
		return "设置";
	}

	@Override
	protected String[] rows() {
		return new String[] { "消息设置", "帮助中心", "关于我们" };
	}

	@Override
	protected void onRow(int index) {
		// Every row has a target; index 0 to 2 maps straight to TARGETS.
		startActivity(new Intent(mContext, TARGETS[index]));
	}
}
