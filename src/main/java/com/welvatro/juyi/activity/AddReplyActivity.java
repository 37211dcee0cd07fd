/*
 * Composes and sends a reply made of text with emoji, at most one recorded voice clip and up to
 * eight pictures. Pressing gou sends addReply. Its result id is kept in reply_id, and then
 * uploadNext chains the file uploads one at a time: every image (keytype "12"), then the audio
 * ("13"). The last success calls addSuccess, which clears the draft and closes the screen with
 * RESULT_OK. The text is saved under "draft_box" in shared preferences when the user leaves by cha
 * or the back key, and it is restored in setListener. Recording is started by a long press and
 * stopped by the finger lifting on the microphone; RecordHandler passes the recorder's progress
 * back into the fields.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 发表评论
 * 
 */
public class AddReplyActivity extends JuyiActivity {
	/**
	 * Together with id, replyTitle, parentId and parentCon, filled from the intent extras in
	 * getExras; all except replyTitle are passed unchanged to addReply.
	 */
	private String keytype;
	private String id;
	private String replyTitle;
	private String parentId;
	private String parentCon;
	private boolean isLongClick = false;// 是否是长按
	/**
	 * Local paths of pictures still to be sent; it drives the thumbnail count, and each successful
	 * image upload removes its head.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Set by RecordHandler while recording and when the file is saved; null or empty means there
	 * is no clip, which re-enables the long press.
	 */
	private String audioPath;
	private ImageView cha;
	private TextView title;
	private ImageView gou;
	private EditText edit;
	private CheckBox luyinBox;
	private TextView luyinflag;
	private CheckBox cameraBox;
	private TextView imgflag;
	private CheckBox faceBox;
	private View luyinView;
	private TextView second;
	private ImageView luyinImg;// 用户录音
	private ImageView trash;
	private View cameraView;
	private View cameraBtn;
	private View albumBtn;
	private TextView imgnum;
	private LinearLayout mLL;
	private View faceView;

	private XtomVoicePlayer voicePlayer;

	private Mp3Recorder mRecorder;// 录音
	private RecordHandler recordHandler;// 录音消息处理

	/**
	 * Null until REPLY_ADD succeeds; once set, pressing gou resumes the pending uploads instead of
	 * adding the reply again.
	 */
	private String reply_id;
	/**
	 * Order number sent with each image upload, raised by one after each image success.
	 */
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addreply);
		super.onCreate(savedInstanceState);
		recordHandler = new RecordHandler(this);
		// The recorder reports through recordHandler, which writes audioPath and the seconds label
		// back into this activity.
		mRecorder = new Mp3Recorder(mContext, recordHandler);
	}

	@Override
	protected void onDestroy() {
		if (voicePlayer != null)
			voicePlayer.release();
		// Deletes every file whose path is still in images; paths already uploaded were removed
		// from the list, so their files are not touched here.
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			String keytype = netTask.getParams().get("keytype");
			if ("12".equals(keytype)) {
				showProgressDialog("正在上传图片");
			} else if ("13".equals(keytype))
				showProgressDialog("正在上传语音");
			break;
		case REPLY_ADD:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			String keytype = netTask.getParams().get("keytype");
			// The order of steps matters: orderby is raised and the sent head removed before
			// uploadNext, so the next call sends the following image with the next number.
			if ("12".equals(keytype)) {
				orderby++;
				images.remove(0);
				uploadNext();
			} else if ("13".equals(keytype)) {
				// Audio is always sent last, so its success ends the chain directly.
				addSuccess();
			}
			break;
		case REPLY_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first object of the result is taken as the new reply's id, which the file
			// uploads are attached to.
			reply_id = sResult.getObjects().get(0);
			uploadNext();
			break;

		default:
			break;
		}
	}

	/** Sends the next file left (images first, then the audio), or ends with addSuccess. */
	private void uploadNext() {
		// Example: two images and a clip give image, image, audio, and the audio success calls
		// addSuccess; a text-only reply goes straight to addSuccess.
		if (images.size() > 0)
			imgUpload();
		else if (!isNull(audioPath))
			audioUpload();
		else
			addSuccess();
	}

	private void addSuccess() {
		showTextDialog("评论成功");
		// An empty draft makes the restore in setListener skip it on the next visit.
		XtomSharedPreferencesUtil.save(mContext, "draft_box", "");
		// cha only serves to post onto the UI thread; finish runs 2000 ms after the dialog is
		// shown.
		cha.postDelayed(new Runnable() {

			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}

	/**
	 * 上传图片
	 */
	private void imgUpload() {
		String token = getApplicationContext().getUser().getToken();
		// Always uploads the head of the list; its success removes it and raises orderby, so
		// three images go up with orderby 0, 1 and 2.
		String path = images.get(0);
		getNetWorker().fileUpload(token, "12", reply_id, "0",
				orderby.toString(), "无", path);
	}

	/**
	 * 上传音频
	 */
	private void audioUpload() {
		// The clip length in whole seconds comes from getTime; the order value is fixed at "0".
		getNetWorker().fileUpload(getApplicationContext().getUser().getToken(),
				"13", reply_id, getTime(), "0", "无", audioPath);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
			// reply_id, images and audioPath are left as they were, so pressing gou again retries
			// from the failed file.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case REPLY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void findView() {
		cha = (ImageView) this.findViewById(R.id.addreply_cha);
		title = (TextView) this.findViewById(R.id.addreply_title);
		gou = (ImageView) this.findViewById(R.id.addreply_gou);
		edit = (EditText) this.findViewById(R.id.addreply_edit);
		luyinBox = (CheckBox) this.findViewById(R.id.addreply_luyin_box);
		luyinflag = (TextView) this.findViewById(R.id.addreply_luyin_flag);
		cameraBox = (CheckBox) this.findViewById(R.id.addreply_camera_box);
		imgflag = (TextView) this.findViewById(R.id.addreply_img_flag);
		faceBox = (CheckBox) this.findViewById(R.id.addreply_face_box);

		luyinView = this.findViewById(R.id.addreply_luyin_view);
		second = (TextView) this.findViewById(R.id.luyin_second);
		luyinImg = (ImageView) this.findViewById(R.id.addreply_microphone);
		trash = (ImageView) this.findViewById(R.id.addreply_trash);
		cameraView = this.findViewById(R.id.addreply_camera_view);
		cameraBtn = this.findViewById(R.id.addreply_camera);
		albumBtn = this.findViewById(R.id.addreply_album);
		mLL = (LinearLayout) this.findViewById(R.id.addreply_hsv_content);
		imgnum = (TextView) this.findViewById(R.id.addreply_imgnum);
		faceView = this.findViewById(R.id.addreply_face_view);
	}

	@Override
	protected void getExras() {
		keytype = getIntent().getStringExtra("keytype");
		id = getIntent().getStringExtra("id");
		replyTitle = getIntent().getStringExtra("title");
		parentId = getIntent().getStringExtra("parentId");// 若回复他人
		parentCon = getIntent().getStringExtra("parentCon");
	}

	@Override
	protected void setListener() {
		title.setText("回复" + replyTitle);
		cha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				// The editor's text is turned into a message string before saving; an empty result
				// leaves any earlier draft as it was.
				String content = ParseEmojiMsgUtil.convertToMsg(
						edit.getText(), mContext);
				if (!isNull(content))
					XtomSharedPreferencesUtil.save(mContext, "draft_box",
							content);
				finish();
			}
		});
		gou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = ParseEmojiMsgUtil.convertToMsg(
						edit.getText(), mContext);
				if (reply_id != null) {
					// The reply was added already and an upload failed: only the files left go up.
					uploadNext();
				} else if (!isNull(audioPath) || images.size() > 0 || !isNull(content))
					getNetWorker().addReply(
							getApplicationContext().getUser().getToken(),
							keytype, id, content, parentId, parentCon, "");
				else
					showTextDialog("回复不能为空");
			}
		});
		// Restores text saved by cha, onKeyBack or a failed earlier visit.
		String con = XtomSharedPreferencesUtil.get(mContext, "draft_box");
		if (!isNull(con))
			HemaUtil.SetMessageTextView(mContext, edit, con);
		// Tapping the editor unchecks all three boxes and hides their panels.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				luyinBox.setChecked(false);
				cameraBox.setChecked(false);
				faceBox.setChecked(false);

				luyinView.setVisibility(View.GONE);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
			}
		});
		// Each box shows its own panel when checked, then unchecks the other two boxes and hides
		// their panels.
		luyinBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				if (luyinBox.isChecked())
					luyinView.setVisibility(View.VISIBLE);
				else
					luyinView.setVisibility(View.GONE);
				cameraBox.setChecked(false);
				faceBox.setChecked(false);

				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
			}
		});
		cameraBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				if (cameraBox.isChecked())
					cameraView.setVisibility(View.VISIBLE);
				else
					cameraView.setVisibility(View.GONE);
				luyinBox.setChecked(false);
				faceBox.setChecked(false);

				luyinView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
			}
		});
		faceBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				if (faceBox.isChecked())
					faceView.setVisibility(View.VISIBLE);
				else
					faceView.setVisibility(View.GONE);
				luyinBox.setChecked(false);
				cameraBox.setChecked(false);

				luyinView.setVisibility(View.GONE);
				cameraView.setVisibility(View.GONE);
				// The face helper is built on first opening and reused afterwards.
				if (mFaceHelper == null) {
					mFaceHelper = new SelectFaceHelper(AddReplyActivity.this,
							faceView);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
			}
		});
		luyinImg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean flag = false;
				// A long press starts recording only when there is no clip yet; returning true
				// consumes it, so the click listener does not also fire.
				if (isNull(audioPath)) {
					isLongClick = true;
					startRecording();
					flag = true;
				}
				return flag;
			}
		});
		luyinImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Returns false so long-press and click detection keep working; only the ACTION_UP
				// that follows a recording long press stops it.
				if (isLongClick) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						luyinImg.setBackgroundResource(R.drawable.bg_play);
						isLongClick = false;
						stopRecording();
						luyinflag.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				return flag;
			}
		});
		luyinImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping plays or stops the clip, but only when one exists and the recorder is
				// idle.
				if (!isNull(audioPath) && !mRecorder.isRecording()) {
					if (voicePlayer != null && voicePlayer.isPlaying())
						stopPlay();
					else
						startPlay();
				}
			}
		});
		trash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path and the player are cleared. The recorded file on disk is left as is.
				resetAudio();
				luyinflag.setVisibility(View.INVISIBLE);
			}
		});
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pictures are capped at eight in total, as in the album limit below: with 3
				// images the album is asked for at most 5.
				if (images.size() < 8)
					camera();
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AlbumActivity.class);
				it.putExtra("limit", 8 - images.size());
				startActivityForResult(it, 2);
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		// Saves the draft the same way cha does before the base back handling.
		String content = ParseEmojiMsgUtil.convertToMsg(
				edit.getText(), mContext);
		if (!isNull(content))
			XtomSharedPreferencesUtil.save(mContext, "draft_box", content);
		return super.onKeyBack();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	private void recording(Message msg) {
		// arg1 is in milliseconds and integer division drops the rest: 2500 shows 2''.
		int times = msg.arg1 / 1000;
		second.setText(times + "''");
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		if (mRecorder != null && !mRecorder.isRecording()) {
			try {
				mRecorder.startRecording();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the flag keeps the next ACTION_UP from calling stopRecording after a
				// failed start.
				isLongClick = false;
				showTextDialog("录音失败");
			}
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		if (mRecorder != null && mRecorder.isRecording()) {
			try {
				mRecorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始播放录音
	 */
	private void startPlay() {
		// The player is built once for the current audioPath; resetAudio sets it to null so that a
		// new recording gets a new player.
		if (voicePlayer == null) {
			voicePlayer = new XtomVoicePlayer(mContext, audioPath);
			voicePlayer.setXtomVoicePlayListener(new VoicePlayListener());
		}
		if (!voicePlayer.isPlaying())
			voicePlayer.start();
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
	}

	/**
	 * 重置录音
	 */
	private void resetAudio() {
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		audioPath = null;
		second.setText("按住录音");
		trash.setVisibility(View.INVISIBLE);
		luyinImg.setBackgroundResource(R.drawable.bg_microphone);
	}

	/**
	 * 获取录音时长（秒）
	 */
	private String getTime() {
		// Recorder time in milliseconds cut to whole seconds, e.g. 7400 gives "7"; "0" when there
		// is no recorder.
		int time = 0;
		if (mRecorder != null)
			time = mRecorder.getTime() / 1000;
		String duration = String.valueOf(time);
		return duration;
	}

	private class VoicePlayListener implements XtomVoicePlayer.XtomVoicePlayListener {

		@Override
		public void loadStart(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader downLoader) {

		}

		@Override
		public void loading(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader downLoader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader downLoader) {

		}

		@Override
		public void loadFailed(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader downLoader) {

		}

		/**
		 * The trash is hidden while playing and shown again by onStop and onComplete.
		 */
		@Override
		public void onStart(XtomVoicePlayer voicePlayer) {
			trash.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPause(XtomVoicePlayer voicePlayer) {

		}

		@Override
		public void onPlaying(XtomVoicePlayer voicePlayer) {
			// The label shows the playback position in whole seconds, in the same format as
			// recording.
			int current = voicePlayer.getCurrentPosition();
			int times = current / 1000;
			second.setText(times + "''");
		}

		@Override
		public void onStop(XtomVoicePlayer voicePlayer) {
			luyinImg.setBackgroundResource(R.drawable.bg_play);
			trash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(XtomVoicePlayer voicePlayer) {
			luyinImg.setBackgroundResource(R.drawable.bg_play);
			trash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(XtomVoicePlayer voicePlayer) {

		}
	}

	/**
	 * Static handler that holds the activity directly; what 0 is a progress tick and what 1 means
	 * the file was saved.
	 */
	private static class RecordHandler extends Handler {
		AddReplyActivity activity;

		public RecordHandler(AddReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 录音中
				// audioPath is set already during recording, so a reply sent at that point counts
				// the clip.
				activity.audioPath = activity.mRecorder.getFilePath();
				activity.recording(msg);
				break;

			case 1:// 录音文件已保存
				fileSaveSuccess(msg);
				break;
			}
		}

		private void fileSaveSuccess(Message msg) {
			activity.luyinImg.setBackgroundResource(R.drawable.bg_play);
			activity.trash.setVisibility(View.VISIBLE);
			activity.audioPath = activity.mRecorder.getFilePath();
			// The label is set to the final length, in seconds, from msg.arg1.
			activity.second.setText(msg.arg1 / 1000 + "''");
		}

	}
	/**
	 * Target file handed to the camera and read back when request 1 returns.
	 */
	private String imagePathByCamera;

	/**
	 * 拍照
	 */
	private void camera() {
		String picName = XtomBaseUtil.getFileName() + ".jpg";

		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		String dir = XtomFileUtil.getTempFileDir(mContext);
		imagePathByCamera = dir + picName;

		File file = new File(dir);
		// mkdir makes only the last folder level of dir.
		if (!file.exists())
			file.mkdir();

		File out = new File(file, picName);
		Uri uri = Uri.fromFile(out);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(it, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored; request 1 is the camera and request 2 the album.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The photo is compressed off the UI thread; CompressPicTask adds the compressed
				// copy to images.
				new CompressPicTask().execute(imagePathByCamera);
				break;
			case 2:
				// The album returns its chosen paths under "images"; each also gets a thumbnail.
				ArrayList<String> imgs = data.getStringArrayListExtra("images");
				images.addAll(imgs);
				for (String p : imgs)
					setGallery(p);
				showNum();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds one thumbnail whose image and delete views both carry the picture path as a tag, then
	 * adds it to the strip.
	 */
	private void setGallery(String p) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_addreply_gallery, null);
		final View item = v;
		ImageView iv = (ImageView) v.findViewById(R.id.gallery_img);
		ImageView delete = (ImageView) v.findViewById(R.id.gallery_delete);
		imageWorker.loadImage(new XtomImageTask(iv, p, mContext));
		iv.setTag(R.id.TAG, p);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				// The large view is rebuilt on each tap and anchored to cha.
				mView = new ShowLargeImageView(mContext, cha);
				mView.setImagePath(path);
				mView.show();
			}
		});
		delete.setTag(R.id.TAG, p);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				File file = new File(path);
				// Deletes the file on disk as well as its entry in images.
				file.delete();
				// The thumbnail view is removed directly, so it need not match its index in images.
				images.remove(path);
				mLL.removeView(item);
				showNum();
			}
		});
		mLL.addView(v);
	}

	private ShowLargeImageView mView;

	/**
	 * Returns 0 and sets compressPath when compression succeeds, or 1 when it throws IOException.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		String compressPath;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				String imagePath = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(
						imagePath, 3000, 640, 100, savedir, mContext);
			} catch (IOException e) {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:// 压缩成功
				images.add(compressPath);
				setGallery(compressPath);
				showNum();
				break;
			case 1:// 图片压缩失败
				showTextDialog("图片压缩失败");
				break;
			}
		};
	}

	private void showNum() {
		// Example: three pictures give "3张图片" and the badge "3"; none hides both.
		if (images.size() == 0) {
			imgnum.setVisibility(View.INVISIBLE);
			imgflag.setVisibility(View.INVISIBLE);
		} else {
			imgnum.setVisibility(View.VISIBLE);
			imgnum.setText(images.size() + "张图片");
			imgflag.setVisibility(View.VISIBLE);
			imgflag.setText(images.size() + "");
		}
	}

	/**
	 * 删除压缩后的图片
	 */
	private void deleteCompressPics() {
		for (String s : images) {
			File file = new File(s);
			file.delete();
		}
	}

	private SelectFaceHelper mFaceHelper;
	/**
	 * 表情选择监听器
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null)
				edit.append(spanEmojiStr);
		}

		@Override
		public void onFaceDeleted() {
			// Deletes one emoji code or one character before the cursor.
			int selection = edit.getSelectionStart();
			String text = edit.getText().toString();
			if (selection > 0) {
				// This part runs from the cursor-1 to the end, so it equals "]" only when the
				// cursor sits at the end just after "]".
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2)) {
					// Example: "hi[smile]" with the cursor at 9 finds "[" at 2 and deletes 2 to 9,
					// leaving "hi".
					int start = text.lastIndexOf("[");
					if (start >= 0) {
						edit.getText().delete(start, selection);
						return;
					}
				}
				// Otherwise, or when no "[" exists, one character is removed; at cursor 0 nothing
				// happens.
				edit.getText().delete(selection - 1, selection);
			}
		}

	};
}
