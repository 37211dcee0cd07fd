/*
 * Lets the user write a post from text with emoji, one voice recording and up to eight pictures,
 * then submits it in steps. Four checkboxes open panels for recording, pictures, emoji and a post
 * type, and opening one closes the others. Pressing the confirm icon first creates the post with
 * addBlog. Its success returns a blog id, after which uploadNext sends the pictures one by one and
 * then the audio through fileUpload; each success callback starts the next upload until addSuccess
 * closes the screen. Recording is driven by a long press and release on the microphone, with
 * RecordHandler carrying the recorder's progress back to the UI, and the editor text is kept as a
 * draft in shared preferences between visits.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import com.welvatro.juyi.model.BlogType;
import com.welvatro.juyi.view.SelectTypeView;
import com.welvatro.juyi.view.SelectTypeView.OnTypeSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.media.XtomVoicePlayer.XtomVoicePlayListener;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 发帖
 * 
 */
public class AddBlogActivity extends JuyiActivity {
	private ImageView backBtn;
	private EditText edit;
	private CheckBox luyinBox;
	private TextView luyinflag;
	private CheckBox cameraBox;
	private TextView imgflag;
	private CheckBox faceBox;
	private CheckBox tabBox;

	private View luyinView;
	private TextView second;
	private ImageView luyinImg;
	private ImageView trash;
	private View cameraView;
	private View cameraBtn;
	private View albumBtn;
	private LinearLayout mLL;
	private TextView imgnum;
	private View faceView;
	private View tabView;
	private ImageView gou;
	/**
	 * Community id from the launching intent, passed unchanged to addBlog.
	 */
	private String commId;
	/**
	 * Post types from the intent, minus their first entry, handed to SelectTypeView when the type
	 * panel is first opened.
	 */
	private ArrayList<BlogType> bts;

	private Mp3Recorder mRecorder;
	private XtomVoicePlayer voicePlayer;
	private RecordHandler recordHandler;
	/**
	 * True from a long press that started recording until the finger lifts; only then does the
	 * touch listener run the stop steps.
	 */
	private boolean isLongClick = false;
	/**
	 * Path of the recorded file, filled from RecordHandler messages. Null or empty means there is
	 * no recording, which allows a new long press and skips the audio upload.
	 */
	private String audioPath;

	/**
	 * Paths still to upload and still shown as thumbnails; the camera and album buttons cap the
	 * list at eight. Successful uploads take paths off the front.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Target file handed to the camera app, read back when request 1 returns.
	 */
	private String imagePathByCamera;

	private ShowLargeImageView mView;
	/**
	 * Post type sent with addBlog; it stays "0" unless a type is picked in SelectTypeView.
	 */
	private String type_id = "0";
	/**
	 * Null until BLOG_ADD succeeds. Once it is set, the confirm button resumes the uploads instead
	 * of creating a second post.
	 */
	private String blog_id;
	/**
	 * Position number for the next picture. It only rises when a picture upload succeeds, so a
	 * retried picture keeps its number.
	 */
	private Integer orderby = 0;
	private SelectFaceHelper mFaceHelper;
	private SelectTypeView mTypeView;

	/**
	 * The recorder reports through recordHandler, so the handler is made first, and both exist
	 * before any long press can call startRecording.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addblog);
		super.onCreate(savedInstanceState);
		recordHandler = new RecordHandler(this);
		mRecorder = new Mp3Recorder(mContext, recordHandler);
	}

	/**
	 * Releases the player first, then removes leftover picture files through deleteCompressPics.
	 */
	@Override
	protected void onDestroy() {
		if (voicePlayer != null)
			voicePlayer.release();
		deleteCompressPics();
		super.onDestroy();
	}

	/**
	 * Picks the progress text by upload kind: keytype "2" is a picture and "4" the audio; any
	 * other keytype shows no dialog.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				showProgressDialog("正在上传图片");
			} else if ("4".equals(keytype)) {
				showProgressDialog("正在上传语音");
			}
			break;
		case BLOG_ADD:
			showProgressDialog("正在提交");
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the dialog opened in callBeforeDataBack for both request kinds.
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the submit chain. On a picture success the front path is dropped and orderby advanced
	 * before uploadNext, so with images [a, b] the calls send a with 0, then b with 1, then the
	 * audio or addSuccess. An audio success ends the chain directly, since the audio goes last.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
			String keytype = netTask.getParams().get("keytype");
			if ("2".equals(keytype)) {
				orderby += 1;
				images.remove(0);
				uploadNext();
			} else if ("4".equals(keytype)) {
				addSuccess();
			}
			break;
		case BLOG_ADD:
			// The first object of the result is the new post's id, which every file upload needs.
			HemaArrayResult<String> bResult = (HemaArrayResult<String>) baseResult;
			blog_id = bResult.getObjects().get(0);
			uploadNext();
			break;
		default:
			break;
		}
	}

	/** Sends the next file left (images first, then the audio), or ends with addSuccess. */
	private void uploadNext() {
		if (images.size() > 0) {
			imgUpload();
		}else if (!isNull(audioPath)) {
			audioUpload();
		} else {
			addSuccess();
		}
	}

	/**
	 * Clears the saved draft, since the post now exists, and closes with RESULT_OK two seconds
	 * later so the success dialog stays visible.
	 */
	private void addSuccess() {
		showTextDialog("发帖成功");
		XtomSharedPreferencesUtil.save(mContext, "draft_box", "");
		backBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 2000);
	}

	/**
	 * Uploads the first remaining image. It is removed from images when its upload succeeds, so each
	 * upload success starts the next one until the list is empty. orderby counts up per image: three images are sent
	 * with orderby 0, 1 and 2.
	 */
	private void imgUpload() {
		String token = getApplicationContext().getUser().getToken();
		String imagePath = images.get(0);
		getNetWorker().fileUpload(token, "2", blog_id, "0", orderby.toString(),
				"无", imagePath);
	}
	/**
	 * Sends the recording under keytype "4", with its length in whole seconds from getTime.
	 */
	private void audioUpload() {
		getNetWorker().fileUpload(
				getApplicationContext().getUser().getToken(), "4", blog_id,
				getTime(), "0", "无", audioPath);
	}

	/**
	 * Only shows the server message. blog_id and the remaining images stay as they were, so
	 * pressing confirm again retries from the step that failed.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case BLOG_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the progress dialog so that a network failure leaves the screen usable for a retry.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case FILE_UPLOAD:
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.title_left);
		gou = (ImageView) findViewById(R.id.title_right);
		edit = (EditText) findViewById(R.id.addblog_edit);
		luyinBox = (CheckBox) findViewById(R.id.addblog_luyin_box);
		luyinflag = (TextView) findViewById(R.id.addblog_luyin_flag);
		cameraBox = (CheckBox) findViewById(R.id.addblog_camera_box);
		imgflag = (TextView) findViewById(R.id.addblog_img_flag);
		faceBox = (CheckBox) findViewById(R.id.addblog_face_box);
		tabBox = (CheckBox) findViewById(R.id.addblog_tab_box);

		luyinView = findViewById(R.id.addblog_luyin_view);
		second = (TextView) findViewById(R.id.luyin_second);
		luyinImg = (ImageView) findViewById(R.id.addblog_microphone);
		trash = (ImageView) findViewById(R.id.addblog_trash);
		cameraView = findViewById(R.id.addblog_camera_view);
		cameraBtn = findViewById(R.id.addblog_camera);
		albumBtn = findViewById(R.id.addblog_album);
		mLL = (LinearLayout) findViewById(R.id.addblog_hsv_content);
		imgnum = (TextView) findViewById(R.id.addblog_imgnum);

		faceView = findViewById(R.id.addblog_face_view);
		tabView = findViewById(R.id.addblog_tab_view);
	}

	/**
	 * Reads the community id and the type list. The list must hold at least one entry, because its
	 * first one is removed here.
	 */
	@Override
	protected void getExras() {
		commId = getIntent().getStringExtra("commid");
		bts = (ArrayList<BlogType>) getIntent().getSerializableExtra(
				"blogtype");
		bts.remove(0);
	}

	@Override
	protected void setListener() {
		// Hides the keyboard, then saves the text in message form as a draft when it is not empty;
		// an empty editor leaves any earlier draft in place.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				String content = ParseEmojiMsgUtil.convertToMsg(
						edit.getText(), mContext);
				if (!isNull(content)) {
					XtomSharedPreferencesUtil.save(mContext, "draft_box",
							content);
				}
				finish();
			}
		});
		gou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is turned into message form before both the empty check and addBlog, so
				// emoji count as content.
				String content = ParseEmojiMsgUtil.convertToMsg(
						edit.getText(), mContext);
				// A post needs at least one of text, a picture or a recording.
				if (isNull(audioPath) && images.size() == 0
						&& isNull(content)) {
					showTextDialog("帖子不能为空");
				} else if (blog_id != null) {
					// The post was added already and an upload failed: only the files left go up.
					uploadNext();
				} else {
					getNetWorker().addBlog(
							getApplicationContext().getUser().getToken(),
							content, type_id, commId, "0", "0");
				}
			}
		});
		// Restores a saved draft into the editor; HemaUtil turns the message text back into what
		// the editor displays.
		String con = XtomSharedPreferencesUtil.get(mContext, "draft_box");
		if (!isNull(con)) {
			HemaUtil.SetMessageTextView(mContext, edit, con);
		}
		// Tapping the editor unchecks all four boxes and hides their panels.
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				luyinBox.setChecked(false);
				cameraBox.setChecked(false);
				faceBox.setChecked(false);
				tabBox.setChecked(false);
				luyinView.setVisibility(View.GONE);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				tabView.setVisibility(View.GONE);
			}
		});
		// Each of the four checkboxes follows the same rule: its own panel follows its checked
		// state, and the other three boxes are unchecked with their panels hidden, so a click
		// leaves at most one panel open.
		luyinBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				if (luyinBox.isChecked()) {
					luyinView.setVisibility(View.VISIBLE);
				} else {
					luyinView.setVisibility(View.GONE);
				}
				cameraBox.setChecked(false);
				faceBox.setChecked(false);
				tabBox.setChecked(false);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				tabView.setVisibility(View.GONE);
			}
		});
		cameraBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				if (cameraBox.isChecked()) {
					cameraView.setVisibility(View.VISIBLE);
				} else {
					cameraView.setVisibility(View.GONE);
				}
				luyinBox.setChecked(false);
				faceBox.setChecked(false);
				tabBox.setChecked(false);
				luyinView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				tabView.setVisibility(View.GONE);
			}
		});
		faceBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				if (faceBox.isChecked()) {
					faceView.setVisibility(View.VISIBLE);
				} else {
					faceView.setVisibility(View.GONE);
				}
				luyinBox.setChecked(false);
				cameraBox.setChecked(false);
				tabBox.setChecked(false);
				luyinView.setVisibility(View.GONE);
				cameraView.setVisibility(View.GONE);
				tabView.setVisibility(View.GONE);
				// The emoji helper is built the first time the panel opens and is reused
				// afterwards.
				if(mFaceHelper == null){
					mFaceHelper = new SelectFaceHelper(AddBlogActivity.this, faceView);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
			}
		});
		tabBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				if (tabBox.isChecked()) {
					tabView.setVisibility(View.VISIBLE);
				} else {
					tabView.setVisibility(View.GONE);
				}
				luyinBox.setChecked(false);
				cameraBox.setChecked(false);
				faceBox.setChecked(false);
				luyinView.setVisibility(View.GONE);
				cameraView.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				// Like the emoji helper, the type view is created once. Its listener stores the
				// picked id in type_id for the next addBlog.
				if(mTypeView == null){
					mTypeView = new SelectTypeView(AddBlogActivity.this, tabView,bts);
					mTypeView.setmListener(new OnTypeSelectListener() {
						@Override
						public void onTypeSelected(String id) {
							type_id = id;
							log_i("===================="+id);
						}
					});
				}
			}
		});
		// A long press starts recording only when no recording exists. Returning false otherwise
		// lets the press fall through to the click listener.
		luyinImg.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isNull(audioPath)) {
					isLongClick = true;
					startRecording();
					log_e("===============startRecording");
					return true;
				}
				return false;
			}
		});
		// Returns false so the view still gets the events and can detect the long press. Lifting
		// the finger after a recording long press stops the recorder and shows the audio flag.
		luyinImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isLongClick) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						luyinImg
						.setBackgroundResource(R.drawable.bg_play);
						isLongClick = false;
						stopRecording();
						luyinflag.setVisibility(View.VISIBLE);
						log_e("===============stopRecording");
						break;
					}
				}
				return false;
			}
		});
		// With a finished recording, a tap toggles playback. Nothing happens while the recorder
		// runs or when there is no audio.
		luyinImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNull(audioPath) && !mRecorder.isRecording()) {
					if (voicePlayer != null && voicePlayer.isPlaying()) {
						stopPlay();
						log_e("===============stopPlay");
					} else {
						startPlay();
						log_e("===============startPlay");
					}
				}
			}
		});
		trash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAudio();
				luyinflag.setVisibility(View.INVISIBLE);
			}
		});
		// Eight pictures is the cap; once eight are held, the camera button does nothing.
		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (images.size() < 8)
					camera();
			}
		});
		albumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AlbumActivity.class);
				// The album may add only the slots left: holding 3 pictures gives a limit of 5.
				it.putExtra("limit", 8 - images.size());
				startActivityForResult(it, 2);
			}
		});
	}
	
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		/**
		 * 删除图标执行事件
		 * 光标前是表情时整段删除 "[...]"
		 * */
		public void onFaceDeleted() {
			// Deletes backwards from the cursor. If the character before it is "]" and a "[" comes
			// earlier, the whole bracketed run is removed: for "xy[ab]" with the cursor at 6,
			// start is 2 and characters 2 to 6 go. Otherwise only one character is removed, and at
			// position 0 nothing happens.
			int selection = edit.getSelectionStart();
			String text = edit.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					edit.getText().delete(start, end);
					return;
				}
				edit.getText().delete(selection - 1, selection);
			}
		}
		/**
		 * 选中表情执行事件
		 * */
		public void onFaceSelected(SpannableString spanEmojiStr) {
			// Emoji are appended at the end of the text, not inserted at the cursor.
			if (spanEmojiStr != null) {
				edit.append(spanEmojiStr);
			}
		}
	};

	/**
	 * The hardware back key saves the draft the same way as the title back button.
	 */
	@Override
	protected boolean onKeyBack() {
		String content = ParseEmojiMsgUtil.convertToMsg(
				edit.getText(), mContext);
		if (!isNull(content)) {
			XtomSharedPreferencesUtil.save(mContext, "draft_box",
					content);
		}
		return super.onKeyBack();
	}

	/**
	 * Receives the recorder messages: what 0 arrives while recording and what 1 after it stops.
	 * arg1 is treated as milliseconds, so 4500 shows as 4''.
	 */
	private static class RecordHandler extends Handler {
		AddBlogActivity activity;

		public RecordHandler(AddBlogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activity.audioPath = activity.mRecorder.getFilePath();
				activity.recording(msg);
				break;
			case 1:
				// After stopping, the icon switches to play and the trash button appears so the
				// recording can be discarded.
				activity.luyinImg.setBackgroundResource(R.drawable.bg_play);
				activity.trash.setVisibility(View.VISIBLE);
				activity.audioPath = activity.mRecorder.getFilePath();
				activity.second.setText(msg.arg1 / 1000 + "''");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// Ignored while already recording. If starting fails, isLongClick is cleared so that
		// lifting the finger skips the stop steps and does not show the audio flag.
		if (mRecorder != null && !mRecorder.isRecording()) {
			try {
				mRecorder.startRecording();
			} catch (IOException e) {
				e.printStackTrace();
				isLongClick = false;
				showTextDialog("录音失败");
			}
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		// Does nothing unless the recorder is running.
		if (mRecorder != null && mRecorder.isRecording()) {
			try {
				mRecorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Playback callbacks. The trash button is hidden once playback starts and comes back on stop
	 * or completion, and onPlaying shows the position in whole seconds.
	 */
	private class VoicePlayListener implements XtomVoicePlayListener {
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
			trash.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {
			int current = player.getCurrentPosition();
			int s = current / 1000;
			second.setText(s + "''");
		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			luyinImg.setBackgroundResource(R.drawable.bg_play);
			trash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			luyinImg.setBackgroundResource(R.drawable.bg_play);
			trash.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(XtomVoicePlayer player) {
		}
	}

	private void recording(Message msg) {
		int s = msg.arg1 / 1000;
		second.setText(s + "''");
	}

	private void startPlay() {
		// The player is built once for the current audioPath; resetAudio drops it, so the next
		// recording gets a new player.
		if (voicePlayer == null) {
			voicePlayer = new XtomVoicePlayer(mContext, audioPath);
			voicePlayer.setXtomVoicePlayListener(new VoicePlayListener());
		}
		if (!voicePlayer.isPlaying())
			voicePlayer.start();
	}

	private void stopPlay() {
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
	}

	/**
	 * Clears the stored path and the player, and restores the record prompt. A new long press can then record
	 * again.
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
	 * Recording length in whole seconds as text: 12500 ms gives "12". It is "0" when there is no
	 * recorder.
	 */
	private String getTime() {
		int time = 0;
		if (mRecorder != null)
			time = mRecorder.getTime() / 1000;
		String duration = String.valueOf(time);
		return duration;
	}

	/**
	 * Puts the photo in the app's temp folder under a generated name and asks the camera app to
	 * write it there. Request code 1 hands the result to CompressPicTask.
	 */
	private void camera() {
		// 启动相机
		String imageName = XtomBaseUtil.getFileName() + ".jpg";
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imageDir = XtomFileUtil.getTempFileDir(mContext);
		imagePathByCamera = imageDir + imageName;
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdir();
		}
		File out = new File(file, imageName);
		Uri uri = Uri.fromFile(out);
		it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(it, 1);
	}

	/**
	 * Results other than RESULT_OK are ignored. Request 1 compresses the camera photo in the
	 * background; request 2 adds the album's paths as they are, with one thumbnail each.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				new CompressPicTask().execute(imagePathByCamera);
				break;
			case 2:
				ArrayList<String> imgs = data
						.getStringArrayListExtra("images");
				images.addAll(imgs);
				for (String p : imgs) {
					setGallery(p);
				}
				showNum();
				break;
			}
		}
	}

	/**
	 * Compresses the camera photo off the main thread. doInBackground returns 0 with compressPath
	 * set, or 1 when XtomImageUtil throws IOException, and onPostExecute then adds the compressed
	 * path or reports the failure.
	 */
	private class CompressPicTask extends
			AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil
						.compressPictureWithSaveDir(path, 3000, 640, 100,
								savedir, mContext);
			} catch (IOException e) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:
				images.add(compressPath);
				setGallery(compressPath);
				showNum();
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}
	}

	/**
	 * Adds one thumbnail for path p to the strip. The path is stored as a tag on both the image
	 * and its delete button. Tapping the image opens it full size; tapping delete removes the file
	 * on disk, its path and this item view.
	 */
	private void setGallery(String p) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_addreply_gallery, null);
		ImageView iv = (ImageView) v.findViewById(R.id.gallery_img);
		ImageView delete = (ImageView) v.findViewById(R.id.gallery_delete);
		imageWorker.loadImage(new XtomImageTask(iv, p, mContext));
		iv.setTag(R.id.TAG, p);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				mView = new ShowLargeImageView(mContext, backBtn);
				mView.setImagePath(path);
				mView.show();
			}
		});
		delete.setTag(R.id.TAG, p);
		final View item = v;
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				File file = new File(path);
				file.delete();
				// The thumbnail's own item view is removed, so it stays correct even when images
				// no longer holds every path shown in mLL.
				images.remove(path);
				mLL.removeView(item);
				showNum();
			}
		});
		mLL.addView(v);
	}

	/**
	 * Shows or hides the count labels: three paths show "3张图片" and "3", and an empty list hides
	 * both.
	 */
	private void showNum() {
		if (images.size() == 0) {
			imgnum.setVisibility(View.INVISIBLE);
			imgflag.setVisibility(View.INVISIBLE);
		} else {
			imgnum.setVisibility(View.VISIBLE);
			imgnum.setText(images.size() + "张图片");
			imgflag.setVisibility(View.VISIBLE);
			imgflag.setText(images.size()+"");
		}
	}

	private void deleteCompressPics() {
		// Only paths still in images are deleted. Each successful image upload has already taken its
		// path out of the list.
		for (String string : images) {
			File file = new File(string);
			file.delete();
		}
	}
}
