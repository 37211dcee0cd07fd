package com.welvatro.hm_FrameWork;

import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/** What a HemaNetWorker tells about its tasks; every method runs on the UI thread. */
public abstract class HemaNetTaskExecuteListener {
	protected Context mContext;

	public HemaNetTaskExecuteListener(Context mContext) {
		this.mContext = mContext;
	}

	/** Before the request goes out. */
	public abstract void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	/** The request ended (any outcome), before the outcome's own callback. */
	public abstract void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	public abstract void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	public abstract void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	/** No usable reply: failedType is HemaNetWorker.FAILED_NET or FAILED_PARSE. */
	public abstract void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType);

	/**
	 * The server said the login is no longer valid (failedType 0, baseResult's error code 102) and the
	 * worker could not log in again. Return true when handled; otherwise onServerFailed follows.
	 */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);
}
