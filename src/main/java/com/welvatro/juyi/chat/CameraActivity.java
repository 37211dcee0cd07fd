/*
 * On creation, starts the system camera to record a video of up to 30 seconds. It returns the
 * result as a content Uri. Its single menu row starts recording again.
 */
package com.welvatro.juyi.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welvatro.juyi.activity.MenuActivity;

/**
 * 录制视频：用系统录像，结果为媒体库中的视频（content Uri）
 */
public class CameraActivity extends MenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		record();
	}

	private void record() {
		Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// The limit is in seconds.
		it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		startActivityForResult(it, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the one used in record, is handled here.
		if (requestCode != 1)
			return;
		// A cancelled recording or an empty result closes the screen without setting a result.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			// 文件Uri登记到媒体库，调用方按MediaStore.Video.Media.DATA查路径
			ContentValues v = new ContentValues();
			v.put(MediaStore.Video.Media.DATA, uri.getPath());
			v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		}
		Intent it = new Intent();
		it.setData(uri);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	protected String title() {
		return "录制视频";
	}

	@Override
	protected String[] rows() {
		return new String[] { "重新录制" };
	}

	@Override
	protected void onRow(int index) {
		record();
	}
}
