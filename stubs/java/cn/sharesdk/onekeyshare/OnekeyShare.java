// Stand-in for ShareSDK's onekeyshare.OnekeyShare (the one-click share dialog), which can't be had.
// show(Context) opens a plain dialog "分享到" listing the custom entries added by setCustomerLogo
// (logo and label); a click closes the dialog and runs the entry's listener. No outside platform
// is offered, so the content (title, text, urls...) is only kept and the callback never called.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static class Entry {
		Bitmap logo;
		String label;
		OnClickListener listener;
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	String title, titleUrl, text, imageUrl, url, comment;
	OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	boolean dialogMode;
	PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** an entry of the app's own: its logo, a disabled logo (unused), label and click listener */
	public void setCustomerLogo(Bitmap logo, Bitmap disabledLogo, String label, OnClickListener listener) {
		Entry e = new Entry();
		e.logo = logo;
		e.label = label;
		e.listener = listener;
		entries.add(e);
	}

	public void show(Context context) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("分享到").setView(list)
				.setNegativeButton("取消", null).create();
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (final Entry e : entries) {
			TextView item = new TextView(context);
			item.setText(e.label);
			item.setTextSize(16);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setCompoundDrawablePadding(pad);
			if (e.logo != null) {
				Drawable d = new BitmapDrawable(context.getResources(), e.logo);
				d.setBounds(0, 0, pad * 3, pad * 3);
				item.setCompoundDrawables(d, null, null, null);
			}
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (e.listener != null)
						e.listener.onClick(v);
				}
			});
			list.addView(item);
		}
		dialog.show();
	}
}
