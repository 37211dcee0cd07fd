/*
 * Adapts HemaNetTaskExecuteListener to a screen by holding its hooks as function references,
 * together with a gone check that the screen supplies. Each callback asks gone first and forwards
 * only while the screen lives; the worker argument is dropped except for the login hook. For
 * onAutoLoginFailed a gone screen returns true, so HemaNetWorker.deliver skips onServerFailed.
 */
package com.welvatro.hm_FrameWork;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;

import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * Passes a worker's answers on to a screen's hooks (HemaActivity, HemaFragmentActivity, HemaFragment),
 * unless the screen is gone; a gone screen's login failure counts as handled.
 */
class ScreenNetListener extends HemaNetTaskExecuteListener {
	/**
	 * Needed because the login hook takes four arguments and returns a boolean, which no
	 * java.util.function type fits.
	 */
	interface AutoLoginHook {
		boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
				HemaBaseResult baseResult);
	}

	/**
	 * Evaluated at each callback, not at construction, so a screen destroyed while a request runs
	 * is seen.
	 */
	private BooleanSupplier gone;
	private Consumer<HemaNetTask> before, after;
	private BiConsumer<HemaNetTask, HemaBaseResult> serverSuccess, serverFailed;
	private ObjIntConsumer<HemaNetTask> getDataFailed;
	private AutoLoginHook autoLoginFailed;

	ScreenNetListener(Context context, BooleanSupplier gone, Consumer<HemaNetTask> before,
			Consumer<HemaNetTask> after, BiConsumer<HemaNetTask, HemaBaseResult> serverSuccess,
			BiConsumer<HemaNetTask, HemaBaseResult> serverFailed, ObjIntConsumer<HemaNetTask> getDataFailed,
			AutoLoginHook autoLoginFailed) {
		super(context);
		this.gone = gone;
		this.before = before;
		this.after = after;
		this.serverSuccess = serverSuccess;
		this.serverFailed = serverFailed;
		this.getDataFailed = getDataFailed;
		this.autoLoginFailed = autoLoginFailed;
	}

	@Override
	public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
		if (!gone.getAsBoolean())
			before.accept(t);
	}

	@Override
	public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
		if (!gone.getAsBoolean())
			after.accept(t);
	}

	@Override
	public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
		if (!gone.getAsBoolean())
			serverSuccess.accept(t, r);
	}

	@Override
	public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
		if (!gone.getAsBoolean())
			serverFailed.accept(t, r);
	}

	@Override
	public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int failedType) {
		if (!gone.getAsBoolean())
			getDataFailed.accept(t, failedType);
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker w, HemaNetTask t, int failedType, HemaBaseResult r) {
		// Short-circuit: when the screen is gone, its hook is not called at all.
		return gone.getAsBoolean() || autoLoginFailed.onAutoLoginFailed(w, t, failedType, r);
	}
}
