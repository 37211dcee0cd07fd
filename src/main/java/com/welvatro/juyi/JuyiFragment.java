/*
 * Base fragment that mirrors the activity base but works through the host activity. It supplies a
 * JuyiNetWorker built on that activity. When auto-login fails with the invalid-login code, it
 * sends the user back to the login screen. It keeps the city name and id in shared preferences and
 * reuses one toast that it creates on first use.
 */
package com.welvatro.juyi;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaFragment;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.view.JuyiToast;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

public abstract class JuyiFragment extends HemaFragment {

	@Override
	protected HemaNetWorker initNetWorker() {
		// getActivity() returns null while the fragment is detached, so the worker must be created
		// while the fragment is attached.
		return new JuyiNetWorker(getActivity());
	}

	@Override
	public JuyiNetWorker getNetWorker() {
		return (JuyiNetWorker) super.getNetWorker();
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult) {
		// Only failure type 0 with ERROR_LOGIN_INVALID triggers the redirect and returns true; all
		// other cases return false.
		switch (failedType) {
			case 0:
				int error_code = baseResult.getError_code();
				switch (error_code){
					case HemaNetWorker.ERROR_LOGIN_INVALID:
						// 登录失效，回到登录页
						XtomActivityManager.finishAll();
						Intent it = new Intent(getActivity(), LoginActivity.class);
						startActivity(it);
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

	public void saveCityName(String cityName) {
		// Uses the same city_name and city_id keys as the activity bases, with the host activity
		// as the context.
		XtomSharedPreferencesUtil.save(getActivity(), "city_name", cityName);
	}
	
	public String getCityName() {
		return XtomSharedPreferencesUtil.get(getActivity(), "city_name");
	}
	
	public void saveCityId(String cityId) {
		XtomSharedPreferencesUtil.save(getActivity(), "city_id", cityId);
	}
	
	public String getCityId() {
		return XtomSharedPreferencesUtil.get(getActivity(), "city_id");
	}
	
	private JuyiToast mToast;
	public void showJuyiToast(String msg){
		// The toast is created on the first call with the host activity, and later calls only
		// change its text and show it.
		if(mToast == null)
			mToast = new JuyiToast(getActivity());
		mToast.setText(msg);
		mToast.show();
	}
	
	
}
