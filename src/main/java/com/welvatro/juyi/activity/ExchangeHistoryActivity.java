/*
 * Shows the current user's exchange records in PageListActivity's refresh and load-more list. An
 * empty list shows a "no records yet" message.
 */
package com.welvatro.juyi.activity;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.adapter.ExchangeListAdapter;
import com.welvatro.juyi.model.ExchangeHistory;

/**
 * 积分商城兑换记录
 */
public class ExchangeHistoryActivity extends PageListActivity<ExchangeHistory> {

	@Override
	protected String title() {
		return "兑换记录";
	}

	@Override
	protected void getList() {
		// Uses the current page number, which PageListActivity resets to 0 on refresh and raises
		// on load-more.
		getNetWorker().exchangeList(user.getToken(), page.toString());
	}

	@Override
	protected HemaAdapter createAdapter() {
		ExchangeListAdapter a = new ExchangeListAdapter(mContext, items);
		a.setEmptyString("还没有兑换记录");
		return a;
	}
}
