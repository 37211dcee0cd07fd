/*
 * Menu screen with two rows: tapping row 0 opens the friend search screen, and any other index
 * opens the contacts screen.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;

/**
 * 添加好友：按居易号/昵称搜索，或从通讯录邀请
 */
public class AddFriendActivity extends MenuActivity {

	@Override
	protected String title() {
		return "添加好友";
	}

	@Override
	protected String[] rows() {
		return new String[] { "搜索居易号/昵称", "通讯录好友" };
	}

	@Override
	protected void onRow(int index) {
		startActivity(new Intent(mContext, index == 0 ? FriendSearchActivity.class : ContactActivity.class));
	}
}
