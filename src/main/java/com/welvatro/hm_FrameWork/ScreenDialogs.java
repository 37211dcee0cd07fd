package com.welvatro.hm_FrameWork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The progress and text dialogs shared by the screen bases. */
class ScreenDialogs {
	private Context context;
	private ProgressDialog progress;
	private AlertDialog text;

	ScreenDialogs(Context context) {
		this.context = context;
	}

	/** A modal "please wait" dialog with a message. */
	void showProgress(String msg) {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setCancelable(false);
		}
		progress.setMessage(msg);
		progress.show();
	}

	void cancelProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	/** A message dialog that does not block; a touch outside closes it. */
	void showText(String msg) {
		if (text == null) {
			text = new AlertDialog.Builder(context).create();
			text.setCanceledOnTouchOutside(true);
		}
		text.setMessage(msg);
		text.show();
	}

	void dismissAll() {
		cancelProgress();
		if (text != null && text.isShowing())
			text.dismiss();
	}
}
