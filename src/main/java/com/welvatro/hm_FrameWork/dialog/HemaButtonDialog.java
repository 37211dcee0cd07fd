/*
 * Builds a title-less dialog in code: a centred message above a row of two equal-width buttons. A
 * button click goes to the listener when one is set, and the listener must then call cancel()
 * itself; with no listener, either button just cancels. The text setters change the views
 * directly, so they can be called before or after show().
 */
package com.welvatro.hm_FrameWork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with a left and a right button; the listener closes it itself (cancel()). */
public class HemaButtonDialog {
	private Dialog dialog;
	private TextView text;
	private Button left;
	private Button right;
	private OnButtonListener listener;

	public HemaButtonDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp converted to pixels, e.g. density 2.0 gives 32 px; used around the box and above
		// and below the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad, 0, pad);
		root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		left = new Button(context);
		left.setText("取消");
		right = new Button(context);
		right.setText("确定");
		// Width 0 with weight 1 each, so the two buttons split the row evenly.
		buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setButtonListener may be called
				// after construction or after show().
				if (listener != null)
					listener.onLeftButtonClick(HemaButtonDialog.this);
				else
					cancel();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightButtonClick(HemaButtonDialog.this);
				else
					cancel();
			}
		});
		dialog.setContentView(root);
	}

	public void setText(String msg) {
		text.setText(msg);
	}

	public void setLeftButtonText(String s) {
		left.setText(s);
	}

	public void setRightButtonText(String s) {
		right.setText(s);
	}

	public void setRightButtonTextColor(int color) {
		right.setTextColor(color);
	}

	public void setButtonListener(OnButtonListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(HemaButtonDialog dialog);

		void onRightButtonClick(HemaButtonDialog dialog);
	}
}
