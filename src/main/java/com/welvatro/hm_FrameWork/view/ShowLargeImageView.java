/*
 * Wraps one black, FIT_CENTER ImageView in a full-size focusable PopupWindow; the picture is
 * loaded through the worker from a path or URL, and the popup is shown centred over the parent's
 * window. The same popup and view are reused, so a later load replaces the picture.
 */
package com.welvatro.hm_FrameWork.view;

import java.net.MalformedURLException;
import java.net.URL;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/** Shows one picture (a local file or a URL) over the whole screen; a tap closes it. */
public class ShowLargeImageView {
	private Context context;
	private View parent;
	private ImageView imageView;
	private PopupWindow popup;
	private XtomImageWorker imageWorker;

	public ShowLargeImageView(Context context, View parent) {
		this.context = context;
		this.parent = parent;
		imageWorker = new XtomImageWorker(context);
		imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the picture dismisses the popup; show() can open it again.
				popup.dismiss();
			}
		});
		popup = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
	}

	public void setImagePath(String localPath) {
		imageWorker.loadImage(new XtomImageTask(imageView, localPath, context));
	}

	public void setImageURL(String url) {
		try {
			imageWorker.loadImage(new XtomImageTask(imageView, new URL(url), context));
		} catch (MalformedURLException e) {
			// An unparsable URL clears the previous picture instead of leaving it shown.
			imageView.setImageDrawable(null);
		}
	}

	public void show() {
		// The parent supplies only the window to show in, so it must be attached when this is
		// called.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
