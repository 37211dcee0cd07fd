package com.welvatro.juyi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.R;

import xtom.frame.XtomObject;

public class JuyiToast extends XtomObject {

	private Dialog mDialog;
	private TextView mTextView;

	/**
	 * The constructor shows the dialog right away with no timed close. Only show() schedules one.
	 */
	public JuyiToast(Context context) {
		mDialog = new Dialog(context, R.style.toast);
		View view = LayoutInflater.from(context).inflate(
				R.layout.imgtoast_layout, null);
		mTextView = (TextView) view.findViewById(R.id.toast_tv);

		mDialog.setCancelable(true);
		mDialog.setContentView(view);
		mDialog.setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Removes the pending close when the dialog is cancelled sooner, by the user or by
				// the timer.
				mTextView.removeCallbacks(cancelRunnable);
			}
		});
		mDialog.show();
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void show() {
		mDialog.show();
		// Closes the dialog 2000 ms after each show.
		mTextView.postDelayed(cancelRunnable, 2000);
	}

	private Runnable cancelRunnable = new Runnable() {

		@Override
		public void run() {
			cancel();
		}
	};

	private void cancel() {
		mDialog.cancel();
	}

}
