package com.welvatro.juyi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.juyi.R;

import xtom.frame.XtomObject;

/**
 * 输入对话框（默认：按居易号添加值班人员）
 */
public class EditDialog extends XtomObject {
	private Dialog mDialog;
	private TextView titleTxt;
	private TextView signTxt;
	public EditText edit;
	private OnButtonListener listener;

	public EditDialog(Context context) {
		mDialog = new Dialog(context, R.style.toast);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		titleTxt = (TextView) view.findViewById(R.id.dialog_title);
		signTxt = (TextView) view.findViewById(R.id.dialog_sign);
		edit = (EditText) view.findViewById(R.id.dialog_edit);
		titleTxt.setText("添加值班人员");
		signTxt.setText("值班人员可以协助管理活动");
		edit.setHint("输入要添加的居易号");
		view.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onLeftButtonClick(EditDialog.this);
			}
		});
		view.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightButtonClick(EditDialog.this);
			}
		});
		mDialog.setContentView(view);
	}

	public void setTitle(String title) {
		titleTxt.setText(title);
	}

	public void setSign(String sign) {
		signTxt.setText(sign);
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public String getEditText() {
		return edit.getText().toString().trim();
	}

	public void setButtonListener(OnButtonListener listener) {
		this.listener = listener;
	}

	public void show() {
		edit.setText("");
		mDialog.show();
	}

	public void cancel() {
		mDialog.cancel();
	}

	public interface OnButtonListener {
		public void onLeftButtonClick(EditDialog dialog);

		public void onRightButtonClick(EditDialog dialog);
	}
}
