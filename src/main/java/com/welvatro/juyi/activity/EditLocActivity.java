/*
 * Lets the user edit one address, prefilled from the incoming "loc" extra. An empty entry is
 * refused with a toast; otherwise the trimmed text is returned as RESULT_OK under "loc".
 */
package com.welvatro.juyi.activity;

import android.content.Intent;

/**
 * 手动修改活动地址（extra "loc"，结果 "loc"）
 */
public class EditLocActivity extends FormActivity {

	@Override
	protected String title() {
		return "编辑地址";
	}

	@Override
	protected String[] hints() {
		return new String[] { "请输入地址" };
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Runs after super.setListener has shown the single field, so the prefill lands in the
		// visible box; a missing extra simply leaves it empty.
		edits[0].setText(getIntent().getStringExtra("loc"));
	}

	@Override
	protected void confirm(String[] values) {
		if (isNull(values[0])) {
			showJuyiToast("请输入地址");
			return;
		}
		Intent it = new Intent();
		it.putExtra("loc", values[0]);
		setResult(RESULT_OK, it);
		finish();
	}
}
