// Stand-in for the UnionPay payment SDK's PayActivity (billing), which can't be had. No payment
// can be made here: the screen says so and answers pay_result "cancel" whether the user presses
// "取消支付" or goes back; it never answers success.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("银联支付不可用，订单号：" + getIntent().getStringExtra("tn"));
		layout.addView(text);
		Button cancel = new Button(this);
		cancel.setText("取消支付");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
