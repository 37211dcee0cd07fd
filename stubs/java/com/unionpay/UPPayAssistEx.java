// Stand-in for the UnionPay payment SDK's UPPayAssistEx (billing), which can't be had:
// startPayByJAR opens the given pay activity (the stand-in PayActivity) for a result with the
// trade number; the result comes back in the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
