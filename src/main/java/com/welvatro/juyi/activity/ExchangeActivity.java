/*
 * Collects a recipient name, phone and address for a gift exchange and returns them as RESULT_OK
 * extras "name", "phone" and "address". Closing uses a bottom slide-out animation.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;

import com.welvatro.juyi.R;

/**
 * 兑换礼品：填写收货人姓名、电话、地址，交回礼品详情页
 */
public class ExchangeActivity extends FormActivity {

	@Override
	protected String title() {
		return "填写收货信息";
	}

	@Override
	protected String[] hints() {
		return new String[] { "收货人姓名", "联系电话", "收货地址" };
	}

	@Override
	protected void confirm(String[] values) {
		// Checks run in field order and only the first failure shows a toast; the page stays open
		// until all three pass.
		if (isNull(values[0])) {
			showJuyiToast("请输入收货人姓名");
		} else if (!values[1].matches("\\d{11}")) {
			showJuyiToast("手机号格式不正确");
		} else if (isNull(values[2])) {
			showJuyiToast("请输入收货地址");
		} else {
			Intent it = new Intent();
			it.putExtra("name", values[0]);
			it.putExtra("phone", values[1]);
			it.putExtra("address", values[2]);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	@Override
	public void finish() {
		// The animation is applied on every close, including the back arrow, because
		// FormActivity's back arrow also calls finish.
		super.finish();
		overridePendingTransition(0, R.anim.bottom_out);
	}
}
