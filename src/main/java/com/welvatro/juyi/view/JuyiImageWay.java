/*
 * Offers a full-screen popup with camera, album and cancel choices and launches the matching
 * system intent for a result. Each constructor sets either an Activity or a Fragment host; every
 * launch and context lookup tries the Activity first and falls back to the Fragment. The caller
 * gets results in its own onActivityResult under the request codes passed in. For the camera, the
 * caller must then call getCameraImage, because the photo is written to a temp file whose path is
 * chosen and stored here.
 */
package com.welvatro.juyi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.juyi.R;

import java.io.File;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * 图片选择方式PopupWindow
 */
public class JuyiImageWay extends XtomObject {

	private static final String IMAGE_TYPE = ".jpg";
	private Activity mContext;// 在Activity中使用的上下文
	private Fragment mFragment;// 在Fragment中使用的上下文

	private View mView;// popup的内容视图
	private PopupWindow mWindow;

	protected int albumRequestCode;
	protected int cameraRequestCode;

	public JuyiImageWay(Activity context,int albumRequestCode,int cameraRequestCode) {
		mContext = context;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public JuyiImageWay(Fragment fragment,int albumRequestCode,int cameraRequestCode) {
		mFragment = fragment;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	private void initPop() {
		// With a Fragment host, the Activity is resolved only now, at first show, so the fragment
		// must be attached by then.
		Activity context = mContext == null ? mFragment.getActivity()
				: mContext;

		mWindow = new PopupWindow(context);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The focusable popup gets a background drawable so it can be closed with back or by
		// touching outside it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);

		mView = LayoutInflater.from(context).inflate(
				R.layout.popup_imageway, null);
		View top = mView.findViewById(R.id.imageway_pop_top);// 点击popup以外区域时
															// 关闭popup
		TextView cameraTxt = (TextView) mView.findViewById(R.id.imageway_camera);
		TextView albumTxt = (TextView) mView.findViewById(R.id.imageway_album);
		TextView cancelTxt = (TextView) mView
				.findViewById(R.id.imageway_pop_cancel);

		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		cameraTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				camera();
				mWindow.dismiss();
			}
		});
		albumTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				album();
				mWindow.dismiss();
			}
		});
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});

		mWindow.setContentView(mView);
	}

	public void show() {
		// The popup is built lazily on first show and reused afterwards.
		if (mWindow == null) {
			initPop();
		}
		mWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}

	public void album() {
		Intent albumIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (mContext != null) {
			mContext.startActivityForResult(albumIntent,
					albumRequestCode);
		} else {
			mFragment.startActivityForResult(albumIntent,
					albumRequestCode);
		}
	}

	public void camera() {
		// The name comes from XtomBaseUtil with .jpg appended. The full path is stored before the
		// intent launches, so getCameraImage can find the photo once the result arrives.
		String fileName = XtomBaseUtil.getFileName() + IMAGE_TYPE;
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String path = XtomFileUtil.getTempFileDir(
				mContext == null ? mFragment.getActivity() : mContext);
		imagePathByCamera = path + fileName;
		
		File tempDir = new File(path);
		// mkdir creates only the last directory level, and the directory must exist before the
		// camera app can write the file.
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		File cameraFile = new File(tempDir, fileName);
		Uri uri = Uri.fromFile(cameraFile);
		// With EXTRA_OUTPUT, the camera writes the full image to this file instead of returning it
		// in the result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		if (mContext != null) {
			mContext.startActivityForResult(cameraIntent,
					cameraRequestCode);
		} else {
			mFragment.startActivityForResult(cameraIntent,
					cameraRequestCode);
		}
	}

	/**
	 * Set by camera() and kept after the capture; null until the camera option has been used once.
	 */
	private String imagePathByCamera;

	public String getCameraImage() {
		return imagePathByCamera;
	}

}
