/*
 * Abstract network task listener that adds the app's handling of a failed auto-login. When the
 * failure type is 0 and the error code is ERROR_LOGIN_INVALID, it finishes the tracked activities,
 * starts the login screen from the inherited context and returns true. In every other case it
 * returns false.
 */
package com.welvatro.juyi;

import android.content.Context;
import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetTaskExecuteListener;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.activity.LoginActivity;

import xtom.frame.XtomActivityManager;

public abstract class JuyiNetTaskExecuteListener extends
		HemaNetTaskExecuteListener {

	/**
	 * The parent keeps this context as mContext, which onAutoLoginFailed uses to start the login
	 * screen.
	 */
	public JuyiNetTaskExecuteListener(Context mContext) {
		super(mContext);
	}


	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult) {
		switch (failedType) {
			case 0:
				int error_code = baseResult.getError_code();
				switch (error_code){
					case HemaNetWorker.ERROR_LOGIN_INVALID:
						// 登录失效，回到登录页
						XtomActivityManager.finishAll();
						Intent it = new Intent(mContext, LoginActivity.class);
						// The login screen is started from the stored context rather than from an
						// activity.
						mContext.startActivity(it);
						return true;
					
					default:
						break;
				}

				break;

			default:
				break;
		}
		return false;
	}

}
