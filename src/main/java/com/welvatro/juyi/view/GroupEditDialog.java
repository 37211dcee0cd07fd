package com.welvatro.juyi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import xtom.frame.XtomObject;

/**
 * 分组名称输入框：type 1 添加，2 修改
 */
public class GroupEditDialog extends XtomObject implements View.OnClickListener {
	private Dialog mDialog;
	private TextView title;
	private Button left, right;
	public EditText edit;
	private int type;
	private OnButtonListener buttonListener;

	public GroupEditDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		title = new TextView(context);
		title.setTextSize(18);
		edit = new EditText(context);
		edit.setSingleLine(true);
		LinearLayout buttons = new LinearLayout(context);
		left = new Button(context);
		left.setText("取消");
		right = new Button(context);
		buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(title);
		root.addView(edit);
		root.addView(buttons);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		mDialog.setContentView(root);
	}

	/**
	 * @param hint 标题及输入提示
	 * @param textString 确定按钮文字
	 * @param type 1 添加，2 修改
	 */
	public void show(String hint, String textString, int type) {
		this.type = type;
		title.setText(hint);
		edit.setHint(hint);
		edit.setText("");
		right.setText(textString);
		mDialog.show();
	}

	public int getType() {
		return type;
	}

	public String getEditText() {
		return edit.getText().toString().trim();
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void cancel() {
		mDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		if (buttonListener == null)
			return;
		if (v == left)
			buttonListener.onLeftButtonClick(this);
		else
			buttonListener.onRightButtonClick(this);
	}

	public interface OnButtonListener {
		void onLeftButtonClick(GroupEditDialog dialog);

		void onRightButtonClick(GroupEditDialog dialog);
	}
}
