// Stand-in for the Alipay payment SDK's AliPay (billing), which can't be had. No payment can be
// made here: pay() answers, in the old SDK's result string, a payment the user did not complete
// (6001, cancelled); it never answers success.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public AliPay(Activity activity, Handler handler) {
	}

	/** blocks like the SDK (call it off the UI thread) and answers the result string */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
