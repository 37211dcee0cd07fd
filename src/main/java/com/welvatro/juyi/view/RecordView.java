/*
 * Drives a bottom popup for recording a voice clip to MP3, playing it back and deleting it, and
 * reports the clip when the popup closes. RecordHandler, handed to Mp3Recorder, receives what 0
 * while recording and what 1 when recording ends, each with elapsed milliseconds in arg1. It
 * copies the recorder's file path into filepath and updates the labels and icons. Each dismissal
 * stops recording and playback and, if a RecordListener is set, passes it filepath and the
 * recorder time in seconds.
 */
package com.welvatro.juyi.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.welvatro.hm_FrameWork.HemaActivity;
import com.welvatro.juyi.R;

import java.io.IOException;

import xtom.frame.XtomObject;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.media.XtomVoicePlayer;

public class RecordView extends XtomObject {

	private HemaActivity mContext;
	private ViewGroup mViewGroup;
	private ImageView mImageView;
	private PopupWindow mWindow;
	private View rootView;
	private ImageButton delete;
	private TextView second, totalsecond,mTextView;
	/**
	 * The handler is a static nested class with an explicit back reference. It is created at field
	 * initialisation, so it exists before the constructor passes it to Mp3Recorder.
	 */
	private RecordHandler recordHandler = new RecordHandler(this);
	private Mp3Recorder mRecorder;
	private XtomVoicePlayer voicePlayer;
	private String filepath;
	private Button finishButton;
	private RecordListener recordListener;
	/**
	 * Recording limit in seconds: recording() stops the recorder once elapsed time reaches it, and
	 * resetAudio shows it as the total.
	 */
	private static final int TOTALSECOND=90;

	public RecordView(HemaActivity context) {
		mContext = context;
		mRecorder = new Mp3Recorder(mContext, recordHandler);
		// rootView is looked up in the host activity's layout and used as the anchor in show(), so
		// that layout must contain R.id.rootView.
		rootView = mContext.findViewById(R.id.rootView);
		mWindow = new PopupWindow(context);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A semi-transparent black background dims the screen behind the content.
		mWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.recordview, null);
		findView();
		setListener();
		mWindow.setContentView(mViewGroup);
	}

	private void recording(Message msg) {
		// arg1 is elapsed milliseconds, and integer division gives whole seconds. For example,
		// 90500 ms gives 90, which reaches TOTALSECOND and stops recording.
		int s = msg.arg1 / 1000;
		if(s>=TOTALSECOND) stopRecording();
		else{
			mTextView.setText("正在录音");
			second.setText(s + "''");
			// Tenths of a second modulo 8, halved, pick one of four frames for 200 ms each. For
			// example, arg1 = 1350 gives 13 % 8 = 5, and 5 / 2 = 2, which shows recording_2.
			int i = (msg.arg1 / 100) % 8;
			switch (i / 2) {
			case 0:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_0);
				break;
			case 1:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_1);
				break;
			case 2:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_2);
				break;
			case 3:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_3);
				break;
			default:
				break;
			}
		}
	}

	private static class RecordHandler extends Handler {
		RecordView recordView;

		public RecordHandler(RecordView recordView) {
			this.recordView = recordView;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The path is refreshed on every tick, so a dismissal mid-recording still reports
				// the file.
				recordView.filepath = recordView.mRecorder.getFilePath();
				recordView.recording(msg);
				break;
			// Switches to playback mode: play icon, delete button shown, and both second labels
			// set to the final length.
			case 1:
				recordView.mTextView.setText("点击播放");
				recordView.mImageView
						.setImageResource(R.drawable.img_recordview_play);
				recordView.delete.setVisibility(View.VISIBLE);
				recordView.filepath = recordView.mRecorder.getFilePath();
				recordView.totalsecond.setText("(" + msg.arg1 / 1000 + "'')");
				recordView.second.setText(msg.arg1 / 1000 + "''");
				break;
			default:
				break;
			}
		}
	}

	private void findView() {
		second = (TextView) mViewGroup.findViewById(R.id.second);
		totalsecond = (TextView) mViewGroup.findViewById(R.id.totalsecond);
		mImageView = (ImageView) mViewGroup.findViewById(R.id.imageview);
		delete = (ImageButton) mViewGroup.findViewById(R.id.delete);
		mTextView = (TextView) mViewGroup.findViewById(R.id.textview);
		finishButton = (Button) mViewGroup.findViewById(R.id.finish);

	}

	private void setListener() {

		// Runs on every dismissal, including the finish button and taps on the background.
		// filepath is null there if nothing was recorded or the clip was deleted.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				stopRecording();
				// Passing true releases the player, so the next playback builds a new one for the
				// current file.
				stopPlay(true);
				if (recordListener != null) {
					// The duration comes from the recorder, not from playback, in whole seconds.
					int time = getTime();
					String duration = String.valueOf(time);
					recordListener.OnFinished(filepath, duration);
				}
			}
		});

		mViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no file yet or a recording in progress, the tap starts or stops recording;
				// otherwise it starts or stops playback of the finished file.
				if (isNull(filepath) || mRecorder.isRecording()) {
					if (!mRecorder.isRecording())
						startRecording();
					else
						stopRecording();
				} else {
					if (voicePlayer != null && voicePlayer.isPlaying()) {
						stopPlay(false);
					} else {
						startPlay();
					}
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAudio();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
	}

	public void show() {
		mWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	private void resetAudio() {
		stopPlay(true);
		// Clearing filepath sends the next image tap back to recording.
		filepath = null;
		second.setText("0''");
		delete.setVisibility(View.INVISIBLE);
		mTextView.setText("点击录音");
		mImageView.setImageResource(R.drawable.img_recordview_record);
		delete.setVisibility(View.INVISIBLE);
		// The total label goes back to the limit, shown as (90'').
		totalsecond.setText("("+TOTALSECOND+"'')");
	}

	public void dimiss() {
		mWindow.dismiss();
	}

	private void stopRecording() {
		if (mRecorder != null && mRecorder.isRecording()) {
			try {
				mRecorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startRecording() {
		if (mRecorder != null && !mRecorder.isRecording()) {
			try {
				mRecorder.startRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private void startPlay() {
		// The player is bound to filepath when created and then reused. stopPlay(true), also
		// called by resetAudio, clears it, so a new recording gets a new player.
		if (voicePlayer == null) {
			voicePlayer = new XtomVoicePlayer(mContext, filepath);
			voicePlayer.setXtomVoicePlayListener(new VoicePlayListener());
		}
		if (!voicePlayer.isPlaying())
			voicePlayer.start();
	}

	/**
	 * With isRelease false, the player is kept for a later restart, as when the image is tapped
	 * during playback.
	 */
	private void stopPlay(boolean isRelease) {
		if (voicePlayer != null) {
			voicePlayer.stop();
			if (isRelease) {
				voicePlayer.release();
				voicePlayer = null;
			}
		}
	}

	private class VoicePlayListener implements XtomVoicePlayer.XtomVoicePlayListener {

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loadSuccess(XtomVoicePlayer player,
				XtomFileDownLoader loader) {
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			mTextView.setText("正在播放");
			mImageView.setImageResource(R.drawable.img_recordview_stop);
			delete.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {
			// Shows the playback position in whole seconds in the same label used while recording.
			int current = player.getCurrentPosition();
			int s = current / 1000;
			second.setText(s + "''");
		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			mTextView.setText("点击播放");
			mImageView.setImageResource(R.drawable.img_recordview_play);
			delete.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			mTextView.setText("点击播放");
			mImageView.setImageResource(R.drawable.img_recordview_play);
			delete.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(XtomVoicePlayer player) {
		}

	}

	public String getFilepath() {
		return filepath;
	}

	/**
	 * Recorder time in milliseconds, cut to whole seconds; 0 only when there is no recorder.
	 */
	public int getTime() {
		int time = 0;
		if (mRecorder != null)
			time = mRecorder.getTime() / 1000;
		return time;
	}

	/**
	 * The dismiss listener calls this on each dismissal, with the duration as a decimal string of
	 * seconds.
	 */
	public static interface RecordListener {
		/**
		 * 
		 * @param filepath
		 *            文件路径
		 * @param duration
		 *            文件时长，整数。
		 */
		public void OnFinished(String filepath, String duration);
	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

}
