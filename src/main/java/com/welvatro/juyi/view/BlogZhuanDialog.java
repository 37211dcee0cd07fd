package com.welvatro.juyi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.juyi.R;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.XtomObject;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * 转发到社区的对话框：显示被转发内容的图片和文字，可输入转发说明
 */
public class BlogZhuanDialog extends XtomObject {
	private Context mContext;
	private Dialog mDialog;
	private ImageView img;
	private TextView content;
	public EditText edit;
	private OnButtonListener listener;

	public BlogZhuanDialog(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.toast);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		((TextView) view.findViewById(R.id.dialog_title)).setText("转发到社区");
		img = (ImageView) view.findViewById(R.id.dialog_img);
		content = (TextView) view.findViewById(R.id.dialog_sign);
		edit = (EditText) view.findViewById(R.id.dialog_edit);
		edit.setHint("说点什么吧");
		((TextView) view.findViewById(R.id.dialog_right)).setText("转发");
		view.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onLeftButtonClick(BlogZhuanDialog.this);
			}
		});
		view.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightButtonClick(BlogZhuanDialog.this);
			}
		});
		mDialog.setContentView(view);
	}

	public void setData(String imgUrl, String text) {
		content.setText(text);
		try {
			URL url = new URL(imgUrl);
			img.setVisibility(View.VISIBLE);
			new XtomImageWorker(mContext).loadImage(new XtomImageTask(img, url, mContext));
		} catch (MalformedURLException e) {
			img.setVisibility(View.GONE);
		}
	}

	public String getEditText() {
		return edit.getText().toString().trim();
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
		public void onLeftButtonClick(BlogZhuanDialog dialog);

		public void onRightButtonClick(BlogZhuanDialog dialog);
	}
}
