/*
 * Reads a QR code from a camera photo and opens the matching verification screen. takePicture runs
 * on creation and again from the single menu row; it asks the system camera to write into one
 * temporary file. onActivityResult uses that file when the camera filled it, otherwise the
 * thumbnail in the result's "data" extra. It then shrinks the image in load, and decode turns it
 * into text through zxing. Text with at least eight "@" fields whose first field is "1" or "2" is
 * passed on as "info", and this screen closes.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import xtom.frame.util.XtomFileUtil;

/**
 * 扫码：拍一张二维码照片，用zxing识别；优惠券码打开QuanVerifyActivity，会员卡码打开CardVerifyActivity
 */
public class CaptureActivity extends MenuActivity {
	/**
	 * Set in takePicture and read in onActivityResult, so it always names the file of the latest
	 * capture request.
	 */
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		takePicture();
	}

	private void takePicture() {
		File dir = new File(XtomFileUtil.getTempFileDir(mContext));
		dir.mkdirs();
		photo = new File(dir, "capture.jpg");
		// Removing the old shot makes length() > 0 below mean the camera wrote this capture;
		// otherwise the thumbnail is used.
		photo.delete();
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			startActivityForResult(it, 1);
		} catch (RuntimeException e) {
			// 系统不接受文件地址时，取相机返回的小图
			it.removeExtra(MediaStore.EXTRA_OUTPUT);
			startActivityForResult(it, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK)
			return;
		String text = decode(photo.length() > 0 ? load(photo)
				: data == null ? null : (Bitmap) data.getParcelableExtra("data"));
		// For example, "1@a@b@c@d@e@f@g" splits into 8 parts starting with "1" and opens
		// QuanVerifyActivity. Seven parts, or a first field other than "1" or "2", shows the
		// unrecognised-code dialog.
		String[] ss = text == null ? new String[0] : text.split("@");
		Class<?> next = ss.length < 8 ? null
				: "1".equals(ss[0]) ? QuanVerifyActivity.class : "2".equals(ss[0]) ? CardVerifyActivity.class : null;
		if (next == null) {
			showTextDialog("无法识别的二维码");
			return;
		}
		Intent it = new Intent(mContext, next);
		it.putExtra("info", text);
		startActivity(it);
		finish();
	}

	private Bitmap load(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int max = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		o.inSampleSize = 1;
		// Doubles the sample size while halving again still leaves the longer side at least the
		// screen's longer side. With a 4000 px photo and a 1920 px screen, 4000/2 = 2000 ≥ 1920
		// gives 2, and 4000/4 = 1000 stops, so the image decodes at about 2000 px.
		while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= max)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	private String decode(Bitmap bm) {
		if (bm == null)
			return null;
		int w = bm.getWidth(), h = bm.getHeight();
		int[] pixels = new int[w * h];
		// The ARGB pixel array is the input form RGBLuminanceSource expects.
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			// No code found yields null, which onActivityResult reports as an unrecognised code.
			return null;
		}
	}

	@Override
	protected String title() {
		return "扫一扫";
	}

	@Override
	protected String[] rows() {
		return new String[] { "拍照扫描二维码" };
	}

	@Override
	protected void onRow(int index) {
		takePicture();
	}
}
