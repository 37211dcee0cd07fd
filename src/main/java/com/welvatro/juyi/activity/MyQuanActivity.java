/*
 * Shows coupons in two pager tabs, unused and used. When a coupon's review screen returns OK, the
 * coupon held by the used list's adapter is marked with reply flag "1" and the list is redrawn.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import com.welvatro.juyi.adapter.MyQuanVPAdapter;
import com.welvatro.juyi.adapter.MyQuanVPAdapter.Params;

import java.util.ArrayList;

/**
 * 我的优惠券：未使用 / 已使用
 */
public class MyQuanActivity extends TabPagerActivity {
	/**
	 * Kept so onActivityResult can reach usedAdapter.
	 */
	private MyQuanVPAdapter vpAdapter;

	@Override
	protected String title() {
		return "我的优惠券";
	}

	@Override
	protected String[] tabs() {
		return new String[] { "未使用", "已使用" };
	}

	@Override
	protected PagerAdapter createAdapter() {
		ArrayList<Params> ps = new ArrayList<Params>();
		ps.add(new Params("0"));
		ps.add(new Params("1"));
		vpAdapter = new MyQuanVPAdapter(this, ps);
		return vpAdapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 已使用的券评价完成
		if (resultCode == RESULT_OK && requestCode == 1 && vpAdapter.usedAdapter != null) {
			vpAdapter.usedAdapter.quan.setReplyflag("1");
			vpAdapter.usedAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
