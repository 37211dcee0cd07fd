package com.welvatro.juyi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvatro.juyi.R;

import xtom.frame.XtomObject;

/**
 * 删除分组确认框
 */
public class GroupDeleteDialog extends XtomObject {
	private Dialog mDialog;
	private OnButtonListener listener;

	public GroupDeleteDialog(Context context) {
		mDialog = new Dialog(context, R.style.toast);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText("删除分组");
		((TextView) view.findViewById(R.id.dialog_sign)).setText("确定要删除该分组吗？");
		view.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.dialog_right)).setText("删除");
		view.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onLeftButtonClick(GroupDeleteDialog.this);
			}
		});
		view.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightButtonClick(GroupDeleteDialog.this);
			}
		});
		mDialog.setContentView(view);
	}

	public void setButtonListener(OnButtonListener listener) {
		this.listener = listener;
	}

	public void show() {
		mDialog.show();
	}

	public void cancel() {
		mDialog.cancel();
	}

	public interface OnButtonListener {
		public void onLeftButtonClick(GroupDeleteDialog dialog);

		public void onRightButtonClick(GroupDeleteDialog dialog);
	}
}
