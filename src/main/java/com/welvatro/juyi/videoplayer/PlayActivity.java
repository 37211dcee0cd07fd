package com.welvatro.juyi.videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 播放视频（extra "path"：视频地址）
 */
public class PlayActivity extends JuyiActivity {
	private VideoView video;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_play);
		super.onCreate(savedInstanceState);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(path));
		video.start();
	}

	@Override
	protected void onDestroy() {
		video.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		video = (VideoView) findViewById(R.id.play_video);
	}

	@Override
	protected void getExras() {
		path = getIntent().getStringExtra("path");
	}

	@Override
	protected void setListener() {
	}
}
