/*
 * Shows the user's groups in three pager tabs. The tab order matches the Params "0", "1", "2"
 * passed to MyGroupVPAdapter.
 */
package com.welvatro.juyi.activity;

import android.support.v4.view.PagerAdapter;

import com.welvatro.juyi.adapter.MyGroupVPAdapter;
import com.welvatro.juyi.adapter.MyGroupVPAdapter.Params;

import java.util.ArrayList;

/**
 * 我的群组：我创建的 / 我加入的 / 我管理的
 */
public class MyGroupActivity extends TabPagerActivity {

	@Override
	protected String title() {
		return "我的群组";
	}

	@Override
	protected String[] tabs() {
		return new String[] { "我创建的", "我加入的", "我管理的" };
	}

	@Override
	protected PagerAdapter createAdapter() {
		ArrayList<Params> ps = new ArrayList<Params>();
		// Must stay in the same order as tabs(), one Params per tab.
		ps.add(new Params("0"));
		ps.add(new Params("1"));
		ps.add(new Params("2"));
		return new MyGroupVPAdapter(this, ps);
	}
}
