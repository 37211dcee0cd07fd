package com.welvatro.hm_FrameWork;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Base fragment. Subclasses call setContentView (which inflates the layout at once) before
 * super.onCreate; onCreate then runs findView and setListener, and onCreateView returns that layout.
 * The net worker's answers come to the hooks on the UI thread, as in HemaActivity.
 */
public abstract class HemaFragment extends XtomFragment {
	protected XtomImageWorker imageWorker;
	private View rootView;
	private HemaNetWorker netWorker;
	private ScreenDialogs dialogs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageWorker = new XtomImageWorker(getActivity());
		findView();
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null && rootView.getParent() instanceof ViewGroup)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (dialogs != null)
			dialogs.dismissAll();
		super.onDestroy();
	}

	/** Inflates the fragment's layout now (the host activity must be attached). */
	public void setContentView(int layoutResID) {
		rootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null, false);
	}

	public View findViewById(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	protected abstract HemaNetWorker initNetWorker();

	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);

	/** This fragment's worker; answers reach the hooks only while the fragment is attached. */
	public HemaNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = initNetWorker();
			netWorker.setOnTaskExecuteListener(new ScreenNetListener(getActivity(), () -> getActivity() == null, this::callBeforeDataBack,
					this::callAfterDataBack, this::callBackForServerSuccess, this::callBackForServerFailed,
					this::callBackForGetDataFailed, this::onAutoLoginFailed));
		}
		return netWorker;
	}

	private ScreenDialogs dialogs() {
		if (dialogs == null)
			dialogs = new ScreenDialogs(getActivity());
		return dialogs;
	}

	public void showProgressDialog(String msg) {
		dialogs().showProgress(msg);
	}

	public void cancelProgressDialog() {
		if (dialogs != null)
			dialogs.cancelProgress();
	}

	public void showTextDialog(String msg) {
		dialogs().showText(msg);
	}

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public void log_e(String msg) {
		Log.e(getClass().getSimpleName(), "" + msg);
	}
}
