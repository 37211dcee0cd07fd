package com.welvatro.hm_FrameWork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Base screen. Subclasses call setContentView before super.onCreate; onCreate then sets the fields,
 * registers the screen and runs getExras, findView and setListener. The net worker's answers come to
 * the callBeforeDataBack / callAfterDataBack / callBackFor* hooks on the UI thread (empty unless a screen
 * overrides them). Back goes to onKeyBack.
 */
public abstract class HemaActivity extends Activity {
	protected Activity mContext;
	protected Intent mIntent;
	protected InputMethodManager mInputMethodManager;
	protected XtomImageWorker imageWorker;
	private HemaNetWorker netWorker;
	private ScreenDialogs dialogs;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imageWorker = new XtomImageWorker(this);
		dialogs = new ScreenDialogs(this);
		XtomActivityManager.add(this);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		XtomActivityManager.remove(this);
		if (dialogs != null)
			dialogs.dismissAll();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return onKeyBack();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		onKeyBack();
	}

	/** The back key: closes the screen by default. */
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	protected abstract void findView();

	protected abstract void getExras();

	protected abstract void setListener();

	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	protected abstract HemaNetWorker initNetWorker();

	/** Login no longer valid and no new login: return true when handled. */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);

	/** This screen's worker; its answers come to this screen's hooks. */
	public HemaNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = initNetWorker();
			netWorker.setOnTaskExecuteListener(new ScreenNetListener(this, () -> destroyed, this::callBeforeDataBack,
					this::callAfterDataBack, this::callBackForServerSuccess, this::callBackForServerFailed,
					this::callBackForGetDataFailed, this::onAutoLoginFailed));
		}
		return netWorker;
	}

	public void showProgressDialog(String msg) {
		dialogs.showProgress(msg);
	}

	public void cancelProgressDialog() {
		if (dialogs != null)
			dialogs.cancelProgress();
	}

	public void showTextDialog(String msg) {
		dialogs.showText(msg);
	}

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), "" + msg);
	}

	public void log_e(String msg) {
		Log.e(getClass().getSimpleName(), "" + msg);
	}

	public void log_w(String msg) {
		Log.w(getClass().getSimpleName(), "" + msg);
	}

	public void log_d(String msg) {
		Log.d(getClass().getSimpleName(), "" + msg);
	}
}
