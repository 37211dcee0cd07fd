/*
 * Shows the user's activities in two pager tabs. Tab order matches the order of the Params passed
 * to MyActivityVPAdapter, "0" then "1".
 */
package com.welvatro.juyi.activity;

import android.support.v4.view.PagerAdapter;

import com.welvatro.juyi.adapter.MyActivityVPAdapter;
import com.welvatro.juyi.adapter.MyActivityVPAdapter.Params;

import java.util.ArrayList;

/**
 * 我的活动：我发起的 / 我参加的
 */
public class MyActivityActivity extends TabPagerActivity {

	@Override
	protected String title() {
		return "我的活动";
	}

	@Override
	protected String[] tabs() {
		return new String[] { "我发起的", "我参加的" };
	}

	@Override
	protected PagerAdapter createAdapter() {
		ArrayList<Params> ps = new ArrayList<Params>();
		// Params order must follow tabs(); swapping them would show each list under the other
		// tab's title.
		ps.add(new Params("0"));
		ps.add(new Params("1"));
		return new MyActivityVPAdapter(this, ps);
	}
}
