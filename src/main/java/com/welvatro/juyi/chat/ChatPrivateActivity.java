/*
 * Runs a one-to-one chat screen. It reads the partner's id, nickname, avatar, client type and a
 * "@"-separated extend string from the Intent, builds a ChatClient for sending, and gets a
 * ChatMessageHelper that loads stored and new messages. Text and emoji go straight to ChatClient.
 * Images, voice and video are first sent through fileUpload, and the upload success callback picks
 * the send method from the task's keytype. Send-state callbacks and helper callbacks merge
 * messages into chatMessages by pack id, and the adapter renders that list. onResume registers for
 * ChatFresh refreshes, and onStop and onDestroy unregister.
 */
package com.welvatro.juyi.chat;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatConfig;
import com.welvatro.juyi.chatutil.ChatDBClient;
import com.welvatro.juyi.chatutil.ChatFresh;
import com.welvatro.juyi.chatutil.ChatFunction;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatMessageHelper;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.chatutil.FirPagCount;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.FileUploadResult;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.push.PushUtils;
import com.welvatro.juyi.view.RecordView;
import com.welvatro.juyi.view.RecordView.RecordListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 私聊聊天界面
 */
public class ChatPrivateActivity extends JuyiActivity implements
		ChatSendListener, ChatFresh.ChatFreshListener {
	// 录音相关
	private RecordView recordView;
	/**
	 * Path and duration of the last finished recording, written by VoiceRecordListener before the
	 * voice upload starts.
	 */
	private String voicePath, voiceDuration;
	/**
	 * Target photo file chosen in CameraListener; request code 1 in onActivityResult compresses
	 * this path because that branch reads nothing from the result Intent.
	 */
	private String cameraPath;
	// 主视图相关
	private View rootView, addView, addFaceToolView;
	private TextView titleText;
	private ImageView titleLeft;
	private Button titleRight, sendButton;
	private ImageButton faceButton, addButton, voiceButton, albumButton,
			cameraButton,videoButton, recordButton;
	private EditText editText;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;

	// Intent中的数据
	private String to_client_id;
	private String to_nickname;
	private String to_avatar;
	private String to_content;
	/**
	 * The value "0@" skips all dxextend parsing, here in onCreate as well as in sending and in
	 * chatPush.
	 */
	private String dxclienttype;
	/**
	 * The code reads index 1 and index 2 where a nickname and avatar go, and index 3 as a "0"/"1"
	 * flag. Each send rewrites its final character. It needs at least four "@" parts whenever
	 * dxclienttype is not "0@".
	 */
	private String dxextend;
	/**
	 * Compared with the logged-in user's id to decide which side of the shop conversation the
	 * current user is on.
	 */
	private String from_id;

	private ChatPrivateAdapter mAdapter;
	// 数据相关控制
	private ChatMessageHelper messageHelper;
	private ChatClient mClient;
	private User user;
	// 用户显示的数据
	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	/**
	 * Created on the first face-button click and reused afterwards.
	 */
	private SelectFaceHelper mFaceHelper=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// This branch reads dxclienttype, dxextend and from_id, which getExras fills from the
		// Intent, so those fields must already be set when this runs.
		if ("0@".equals(dxclienttype)) {
			// 此时为营业员私聊
			mClient = new ChatClient(to_client_id, dxclienttype,
					user.getNickname(), user.getAvatar(), this,
					getApplicationContext());
		} else {
			// shopinfo[3], together with whether the current user is from_id, decides whether the
			// client uses the user's own nickname and avatar or shopinfo[1] and shopinfo[2]. A
			// flag of "0" when the user is from_id, or "1" when the user is not, selects the
			// user's own profile.
			String[] shopinfo = dxextend.split("@");
			if (user.getId().equals(from_id)) {
				// 此时当前用户为店铺聊天对象，需要判断聊天对象是店老板还是营业员
				if ("0".equals(shopinfo[3]))
					// 开启此私聊对象为店老板
					mClient = new ChatClient(to_client_id, dxclienttype,
							user.getNickname(), user.getAvatar(), this,
							getApplicationContext());
				else
					mClient = new ChatClient(to_client_id, dxclienttype,
							shopinfo[1], shopinfo[2], this,
							getApplicationContext());
			} else {
				// 此时当前用户为店铺，需要判断聊天对象是店老板还是营业员
				if ("1".equals(shopinfo[3]))
					// 开启此私聊对象为店老板
					mClient = new ChatClient(to_client_id, dxclienttype,
							user.getNickname(), user.getAvatar(), this,
							getApplicationContext());
				else
					mClient = new ChatClient(to_client_id, dxclienttype,
							shopinfo[1], shopinfo[2], this,
							getApplicationContext());
			}
		}
		// The helper is keyed by ChatConfig.LOGIN_CID, the partner id and the client type. Its
		// callbacks go to MessageHelperListener, which merges the results into chatMessages.
		messageHelper = ChatMessageHelper.getSINInstance(
				getApplicationContext(), ChatConfig.LOGIN_CID, to_client_id,
				dxclienttype);
		messageHelper.setHelperListener(new MessageHelperListener());
	}

	/**
	 * Guards addMsg so the Intent's to_content is posted at most once per activity instance, even
	 * though chatFresh runs on every resume.
	 */
	private boolean firstShow = true;
	private void addMsg() {
		// 组织消息格式
		String regdatedatetime = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		String dxpackid = ChatFunction.getPackIdStr();
		User user = getApplicationContext().getUser();
		// Replaces the last character of dxextend with "1", so "a@b@c@0" becomes "a@b@c@1". Unlike
		// sendText, this flag does not depend on from_id.
		String extend = dxextend.substring(0,dxextend.length()-1)+"1";
		ChatMessage cm = new ChatMessage(to_client_id,// user_id
				user.getId(), to_content, regdatedatetime,
				"1",// state
				to_avatar, to_nickname, dxclienttype,
				"",// dxgroupid
				"",// dxgroupname
				"0",// groupisallowdifextend
				extend,
				"",// dxmsgtype
				"1",// packtype
				"1",// iscombine
				"1",// receiveway
				user.getAvatar(), // from_avatar
				user.getNickname(), // from_name
				dxpackid,
				"");// dxshopguid

		cm.setMyextend("");

		// The message gets a fresh pack id and is handed only to messageHelper.updateMessage; no
		// ChatClient send call is made here.
		showSendState(cm);
	}

	@Override
	protected boolean onKeyBack() {
		// Closes the emoji panel first, then the add panel, and only finishes when neither is
		// visible. Returning true marks the key as handled.
		if (addFaceToolView.getVisibility()==View.VISIBLE)
			addFaceToolView.setVisibility(View.GONE);
		else if (addView.getVisibility() == View.VISIBLE)
			addView.setVisibility(View.GONE);
		else finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// Request codes match the listeners: 0 comes from AlbumListener, 1 from CameraListener, 2
		// from VideoListener and 3 from RecordListener. Any result other than RESULT_OK was
		// already dropped above.
		switch (requestCode) {
		case 0:// 相册
			album(data);
			break;
		case 1:// 相机
			new CompressPicTask().execute(cameraPath);
			break;
		case 2:// 相册视频
			albumVideo(data);
			break;
		case 3://录制视频
			recordVideo(data);
			break;
		default:
			break;
		}
	};

	// 录制视频
	private void recordVideo(Intent data) {
		Uri uri = data.getData();
		// Looks up the file path in the DATA column of the returned Uri. The cursor is closed in
		// both branches, and nothing is sent when the query yields no row.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			final String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			cursor.close();
			log_i("videoPath=" + videoPath);
			sendVideo(videoPath);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	// 处理相册选择视频的返回结果
	@SuppressWarnings("deprecation")
	private void albumVideo(Intent data) {
		if (null == data)
			return;
		Uri selectedImageUri = data.getData();
		String[] proj = { MediaStore.Video.Media.DATA };
		@SuppressWarnings("deprecation")
		final CursorLoader loader = new CursorLoader(mContext);
		loader.setUri(selectedImageUri);
		loader.setProjection(proj);
		loader.registerListener(0,
				new Loader.OnLoadCompleteListener<Cursor>() {
					@Override
					public void onLoadComplete(Loader<Cursor> arg0,
							Cursor cursor) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						cursor.moveToFirst();
						String videoPath = cursor.getString(column_index);
						log_i("videoPath=" + videoPath);
						sendVideo(videoPath);
						loader.stopLoading();
						cursor.close();
					}
				});
		loader.startLoading();
	}

	private void sendVideo(final String videoPath) {
		File file = new File(videoPath);
		if (!file.exists()) {
			XtomToastUtil.showShortToast(mContext, "视频文件不存在");
			return;
		}else{
			// Size check in megabytes: bytes are floored to whole KB, then divided by 1024 as a
			// double. A 6,291,456-byte file gives 6144 KB, or 6.0, and is refused. Exactly
			// 5,242,880 bytes gives 5.0 and passes, because the test is strictly greater than 5.
			long k = file.length()/1024;
			if((k/1024d)>5){
				XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
				return ;
			}
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			// The player is used only to read the duration. prepareAsync reports through
			// onPrepared or onError, and each of those releases the player.
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					User user = getApplicationContext().getUser();
					// Converts milliseconds to whole seconds and rounds any remainder up: 2500 ms
					// gives 2, then 3, while 3000 ms stays 3.
					Integer s = mp.getDuration() / 1000;
					// 不足一秒按一秒计
					if((mp.getDuration() % 1000)!=0)s=s+1;
					// Type "9" is the keytype that callBackForServerSuccess maps to
					// sendVedio_siliao.
					getNetWorker().fileUpload(user.getToken(),
							"9", "0", s.toString(),
							"0", "无", videoPath);
					mp.release();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					XtomToastUtil.showShortToast(mContext, "文件发送失败");
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// setDataSource failed before prepareAsync was reached, so neither listener will fire
			// and the player is released here.
			mediaPlayer.release();
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
		}
	}

	// 处理相册返回结果
	@SuppressWarnings("deprecation")
	private void album(Intent data) {
		if (null == data)
			return;
		Uri selectedImageUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		final CursorLoader loader = new CursorLoader(mContext);
		loader.setUri(selectedImageUri);
		loader.setProjection(proj);
		loader.registerListener(0,
				new Loader.OnLoadCompleteListener<Cursor>() {
					@Override
					public void onLoadComplete(Loader<Cursor> arg0,
							Cursor cursor) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String imagepath = cursor.getString(column_index);
						new CompressPicTask().execute(imagepath);
						loader.stopLoading();
						cursor.close();
					}
				});
		loader.startLoading();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only uploads show a progress dialog; callAfterDataBack closes it for the same task type.
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在发送发件");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			HemaArrayResult<FileUploadResult> fResult = (HemaArrayResult<FileUploadResult>) baseResult;
			// Only the first result object is used. For images, item1 and item2 fill the first two
			// arguments of sendImage_siliao; for voice and video, item2 goes third, after an empty
			// string.
			FileUploadResult uploadResult = fResult.getObjects().get(0);
			String item1 = uploadResult.getItem1();
			String item2 = uploadResult.getItem2();
			String keytype = netTask.getParams().get("keytype");
			// extend is rebuilt the same way as in sendText: it is empty for "0@", otherwise
			// dxextend minus its last character plus a new flag.
			String extend;
			if ("0@".equals(dxclienttype))
				extend = "";
			else {
				// The new flag keeps the old last character when the current user is from_id and
				// flips it otherwise. For example, "a@b@c@1" stays "a@b@c@1" for from_id and
				// becomes "a@b@c@0" for the other side.
				String ishostc = dxextend.substring(dxextend.length() - 1,
						dxextend.length());
				extend = dxextend.substring(0, dxextend.length() - 1);
				if ("0".equals(ishostc)) {
					if (from_id.equals(user.getId())) {
						// 此时当前用户为发送者，需要判断聊天对象是店老板还是营业员
						extend = extend + "0";
					} else {
						extend = extend + "1";
					}
				} else {
					if (from_id.equals(user.getId())) {
						// 此时当前用户为发送者，需要判断聊天对象是店老板还是营业员
						extend = extend + "1";
					} else {
						// 此时当前用户为店铺，需要判断聊天对象是店老板还是营业员
						extend = extend + "0";
					}
				}
			}
			// keytype is read back from the task's own parameters, so it is whichever of "7", "8"
			// or "9" the upload was started with. Any other value sends nothing.
			if ("7".equals(keytype))
				mClient.sendImage_siliao(item1, item2, "", to_client_id,
						to_avatar, to_nickname, extend);
			else if ("8".equals(keytype))
				mClient.sendVoice_siliao(item1, "", item2, to_client_id,
						to_avatar, to_nickname, extend);
			else if ("9".equals(keytype)) {
				mClient.sendVedio_siliao(item1, "", item2, to_client_id,
						to_avatar, to_nickname, extend);
			}
			break;
			// Push results are only logged; chatPush is called only from sucess, after the message
			// state was updated.
			case CHATPUSH_ADD:
				log_i("聊天推送发送成功");
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// A server-side rejection shows the server's message, while a transport failure in
			// callBackForGetDataFailed shows a fixed text.
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			break;
			case CHATPUSH_ADD:
				log_i("聊天推送发送失败");
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
			break;
			case CHATPUSH_ADD:
				log_i("聊天推送发送失败");
				break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.rootView);
		titleText = (TextView) findViewById(R.id.title_text);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleRight = (Button) findViewById(R.id.title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);
		sendButton = (Button) findViewById(R.id.button);
		addButton = (ImageButton) findViewById(R.id.addbutton);
		faceButton = (ImageButton) findViewById(R.id.facebutton);
		addView = findViewById(R.id.add);
		voiceButton = (ImageButton) findViewById(R.id.voice);
		albumButton = (ImageButton) findViewById(R.id.album);
		cameraButton = (ImageButton) findViewById(R.id.camera);
		videoButton = (ImageButton) findViewById(R.id.video);
		recordButton = (ImageButton) findViewById(R.id.record);
		addFaceToolView=findViewById(R.id.face);
	}

	@Override
	protected void getExras() {
		// 获取intent中的值
		to_client_id = mIntent.getStringExtra("to_client_id");
		to_nickname = mIntent.getStringExtra("to_nickname");
		to_avatar = mIntent.getStringExtra("to_avatar");
		to_content = mIntent.getStringExtra("to_content");
		log_i("to_client_id=" + to_client_id + to_content);
		dxclienttype = mIntent.getStringExtra("dxclienttype");
		dxextend = mIntent.getStringExtra("dxextend");
		from_id = mIntent.getStringExtra("from_id");
	}

	@Override
	protected void setListener() {
		// Constructing VoiceListener here also builds recordView. Load-more is switched off, so
		// only pull-to-refresh fetches earlier pages.
		titleText.setText(to_nickname);
		titleLeft.setOnClickListener(new BackListener());
		titleRight.setText("清空");
		titleRight.setOnClickListener(new ClearListener());
		editText.addTextChangedListener(new OnTextChangeListener());
		editText.setOnClickListener(new EditClickListener());
		sendButton.setOnClickListener(new SendListener());
		addButton.setOnClickListener(new AddListener());
		faceButton.setOnClickListener(new FaceListener());
		voiceButton.setOnClickListener(new VoiceListener());
		albumButton.setOnClickListener(new AlbumListener());
		cameraButton.setOnClickListener(new CameraListener());
		videoButton.setOnClickListener(new VideoListener());
		recordButton.setOnClickListener(new RecordListener());
		listView.setXtomSizeChangedListener(new SizeChangedListener());
		layout.setOnStartListener(new StartListener());
		layout.setLoadmoreable(false);
	}

	// 发送文本消息
	public void sendText(String str) {
		String extend;
		if ("0@".equals(dxclienttype)) {
			extend = "";
		} else {
			// The final character of dxextend is the old flag. The new flag is that same value
			// when the current user is from_id and its inverse otherwise, matching the upload path
			// in callBackForServerSuccess.
			String ishostc = dxextend.substring(dxextend.length() - 1,
					dxextend.length());
			extend = dxextend.substring(0, dxextend.length() - 1);
			if ("0".equals(ishostc)) {
				if (from_id.equals(user.getId())) {
					// 此时当前用户为发送者，需要判断聊天对象是店老板还是营业员
					extend = extend + "0";
				} else {
					extend = extend + "1";
				}
			} else {
				if (from_id.equals(user.getId())) {
					// 此时当前用户为发送者，需要判断聊天对象是店老板还是营业员
					extend = extend + "1";
				} else {
					// 此时当前用户为店铺，需要判断聊天对象是店老板还是营业员
					extend = extend + "0";
				}
			}
		}
		mClient.sendText_siliao(str, to_client_id, to_avatar, to_nickname,
				extend);
	}

	public void sendAgain(ChatMessage cMessage) {
		// Resends the given message object unchanged, without recomputing extend.
		mClient.sendMsg(cMessage);
	}

	// 检查内容是否可以发送
	private void checkSendable() {
		String content = editText.getText().toString();
		// isNull decides emptiness, so the send button is enabled only when the box holds content.
		// afterTextChanged calls this after every edit.
		boolean can = !isNull(content);
		if (can)
			sendButton.setEnabled(true);
		else
			sendButton.setEnabled(false);
	}

	@Override
	public void noStart(ChatMessage cMessage) {
		// All four send-state callbacks route the message to messageHelper.updateMessage; only
		// sucess also pushes to the recipient.
		showSendState(cMessage);
	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
		showSendState(cMessage);
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		showSendState(cMessage);
		//推送给收信者
		 chatPush(cMessage);
	}

	//聊天推送
	private void chatPush(ChatMessage cMessage){
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		// The push body is capped at the first 50 characters of the stanza.
		if(content.length()>50){
			 content = content.substring(0,50);
		}
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();
		String group_name = cMessage.getdxgroupname();
		String service_name;
		// service_name is empty for "0@" and for partners chosen as the shop owner by the same
		// rule as in onCreate; otherwise it is shopinfo[1].
		if ("0@".equals(dxclienttype)){
			service_name = "";
		} else {
			String[] shopinfo = dxextend.split("@");
			if (user.getId().equals(from_id)) {
				// 此时当前用户为店铺聊天对象，需要判断聊天对象是店老板还是营业员
				if ("0".equals(shopinfo[3]))
					// 开启此私聊对象为店老板
					service_name ="";
				else
					service_name = shopinfo[1];
			} else {
				// 此时当前用户为店铺，需要判断聊天对象是店老板还是营业员
				if ("1".equals(shopinfo[3]))
					// 开启此私聊对象为店老板
					service_name ="";
				else
					service_name = shopinfo[1];
			}
		}
		// A null or empty group name is sent as "无".
		getNetWorker().chatPushAdd(user.getToken(),msgtype,content,recv_id,service_name,group_id,isNull(group_name)?"无":group_name);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		showSendState(cMessage);
	}

	// 根据消息状态显示交互
	private void showSendState(ChatMessage cMessage) {
		messageHelper.updateMessage(cMessage);
	}

	@Override
	public void onResume() {
		// Pulls new messages on every resume, then registers for ChatFresh; onStop and onDestroy
		// unregister.
		chatFresh();
		PushUtils.savemsgreadflag(mContext,false,"0");
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		// clearcount runs both here and in finish, so leaving by either path goes through it.
		messageHelper.clearcount();
		super.onPause();
	}

	@Override
	public void onStop() {
		PushUtils.savemsgreadflag(mContext,false,"0");
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	protected void onDestroy() {
		PushUtils.savemsgreadflag(mContext,false,"0");
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
		// The adapter's voice player is released only if the adapter was ever created.
		releaseVoicePlayer();
	}

	private void releaseVoicePlayer() {
		if (mAdapter != null) {
			XtomVoicePlayer voicePlayer = mAdapter.getVoicePlayer();
			if (voicePlayer != null)
				voicePlayer.release();
		}
	}

	public void finish() {
		messageHelper.clearcount();
		super.finish();
	}

	@Override
	public void chatFresh() {
		log_w("chatFresh --");
		messageHelper.getNewMessages();
		// When to_content is present, it is posted once, right after the first fetch request.
		if (!isNull(to_content) && firstShow) {
			addMsg();
			firstShow = false;
		}
	}

	// 刷新UI
	private void freshUI() {
		// The first refresh builds the adapter around chatMessages and jumps to the last row.
		// Later refreshes only notify, after chatMessages has been changed in place.
		if (mAdapter == null) {
			mAdapter = new ChatPrivateAdapter(this, rootView, chatMessages,
					listView);
			mAdapter.setEmptyString("没有聊天记录");
			listView.setAdapter(mAdapter);
			listView.setSelection(mAdapter.getCount());
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 监听器
	// 返回
	private class BackListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Hides the soft keyboard, then goes through finish, which also calls clearcount.
			mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(),
					0);
			finish();
		}
	}

	private class StartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Requests the previous page; the result returns through onNextPage, which stops the
			// refresh indicator.
			messageHelper.getNextPage();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

		}
	}

	// 文本框监听
	private class EditClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes both the add panel and the emoji panel when the text box is tapped.
			addView.setVisibility(View.GONE);
			addFaceToolView.setVisibility(View.GONE);
		}
	}

	// 监听内容变化
	private class OnTextChangeListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkSendable();
		}
	}

	// 发送
	private class SendListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Emoji spans in the box are converted back to message text before sending. Clearing
			// the box afterwards triggers checkSendable, which disables the button.
			String content = ParseEmojiMsgUtil.convertToMsg(editText.getText(), mContext);
			sendText(content);
			editText.setText(null);
		}
	}


	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		/**
		 * 选中表情
		 *
		 * @param spanEmojiStr
		 */
		public void onFaceSelected(SpannableString spanEmojiStr) {

			if (spanEmojiStr != null) {
				editText.append(spanEmojiStr);
			}
		}

		/**
		 * 删除图标执行事件 ：如果是删除图标，执行删除事件
		 */
		public void onFaceDeleted() {

			// Deletes one emoji code or one character before the cursor. substring(selection - 1)
			// equals "]" only when the character before the cursor is a "]" that ends the text. In
			// that case everything from the last "[" up to the cursor is removed. For example,
			// "hi[smile]" with the cursor at 9 removes indexes 2 to 9, leaving "hi". If there is
			// no "[", one character is deleted.
			int selection = editText.getSelectionStart();
			String text = editText.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2)) {
					int Ocl = text.lastIndexOf("[");
					if (Ocl < 0) Ocl = selection - 1;
					editText.getText().delete(Ocl, selection);
				} else {
					editText.getText().delete(selection - 1, selection);
				}
			}
		}

	};

	// 发送表情
	private class FaceListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			//初始化系统表情选择类
			if(mFaceHelper==null){
				mFaceHelper = new SelectFaceHelper(ChatPrivateActivity.this,addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}

			if (addView.getVisibility() == View.VISIBLE) {
				addView.setVisibility(View.GONE);
			}

			// Toggles the emoji panel: if it is open, it closes and the keyboard is shown;
			// otherwise the keyboard hides and the panel opens. The add panel ends up hidden in
			// both cases.
			if(addFaceToolView.getVisibility()==View.VISIBLE){
				addFaceToolView.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(
						editText, 0);
			}  else {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				addView.setVisibility(View.GONE);
				addFaceToolView.setVisibility(View.VISIBLE);
			}

		}
	}

	// 点击添加按钮
	private class AddListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Same toggle as FaceListener, but for the add panel; the emoji panel is closed first.
			if(addFaceToolView.getVisibility()==View.VISIBLE){
				addFaceToolView.setVisibility(View.GONE);
			}
			if (addView.getVisibility() == View.VISIBLE) {
				mInputMethodManager.showSoftInput(
						editText, 0);
				addView.setVisibility(View.GONE);
			} else {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				addView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class VoiceListener implements OnClickListener {
		public VoiceListener() {
			// RecordView is created when setListener constructs this listener, not on click, so
			// show() always has an instance.
			recordView = new RecordView(ChatPrivateActivity.this);
			recordView.setRecordListener(new VoiceRecordListener());
		}

		@Override
		public void onClick(View v) {
			recordView.show();
		}
	}

	// 发送语音
	private class VoiceRecordListener implements RecordView.RecordListener {

		@Override
		public void OnFinished(String voicePath, String voiceDuration) {
			ChatPrivateActivity.this.voicePath = voicePath;
			ChatPrivateActivity.this.voiceDuration = voiceDuration;
			// An empty path uploads nothing. Otherwise the file goes up with type "8", which
			// callBackForServerSuccess maps to sendVoice_siliao.
			if (isNull(ChatPrivateActivity.this.voicePath)) {
				log_i("不用发送录音");
			} else {
				User user = getApplicationContext().getUser();
				getNetWorker().fileUpload(user.getToken(),
						"8", "0", voiceDuration,
						"0", "无", voicePath);
			}
		}
	}

	// 发送相册图片
	private class AlbumListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(it, 0);
		}
	}

	// 发送相机拍摄图片
	private class CameraListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String imageName = XtomBaseUtil.getFileName() + ".jpg";
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String imageDir = XtomFileUtil.getTempFileDir(mContext);
			// The full path is stored in cameraPath before launching. The directory is created if
			// missing, and the file's Uri is handed to the camera through EXTRA_OUTPUT.
			cameraPath = imageDir + imageName;
			File file = new File(imageDir);
			if (!file.exists())
				file.mkdir();
			File out = new File(file, imageName);
			Uri uri = Uri.fromFile(out);
			it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(it, 1);
		}
	}

	// 发送视频选择
	private class VideoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
		}
	}

	// 录制视频
	private class RecordListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 开始录制
			Intent it = new Intent(mContext, CameraActivity.class);
			// Starts CameraActivity with request code 3; recordVideo resolves the data Uri of its
			// result.
			mContext.startActivityForResult(it,3);
		}
	}

	private class ClearListener implements OnClickListener {
		private HemaButtonDialog buttonDialog;

		@Override
		public void onClick(View v) {
			showButtonDialog();
		}

		// 执行清空
		private void clear() {
			// Removes stored messages for this partner and client type and empties the on-screen
			// list. It also deletes a FirPagCount built with only to_client_id and dxclienttype
			// set.
			ChatDBClient client = ChatDBClient.get(mContext);
			client.delete(to_client_id, dxclienttype);
			chatMessages.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			FirPagDBClient fpClient = FirPagDBClient.get(mContext);
			FirPagCount count = new FirPagCount(null, null, null, to_client_id,
					null, null, null, dxclienttype, null, null, null, null,
					null, null);
			fpClient.delete(count);
		}

		private void showButtonDialog() {
			// The dialog is built once per ClearListener and reused on later clicks; only the
			// right button runs clear.
			if (buttonDialog == null) {
				buttonDialog = new HemaButtonDialog(mContext);
				buttonDialog.setText("您确定要清空吗？");
				buttonDialog.setRightButtonText("清空");
				buttonDialog
						.setButtonListener(new HemaButtonDialog.OnButtonListener() {
							@Override
							public void onRightButtonClick(
									HemaButtonDialog dialog) {
								dialog.cancel();
								clear();
							}

							@Override
							public void onLeftButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
							}
						});
			}
			buttonDialog.show();
		}
	}

	private class MessageHelperListener implements
			ChatMessageHelper.HelperListener {
		/**
		 * A single shared runnable lets onUpdate cancel a pending scroll before posting a new one.
		 */
		private Runnable bottomRunable = new Runnable() {
			@Override
			public void run() {
				toBottom();
			}
		};

		@Override
		public void onNextPage(ArrayList<ChatMessage> messages) {
			// A null page means there are no earlier messages, so pull-to-refresh is turned off.
			// Otherwise, selecting position size keeps the previously top row in view, because the
			// new page occupies indexes 0 to size - 1.
			layout.stopRefresh();
			addAll(messages, true);
			freshUI();
			if (messages == null) {
				layout.setRefreshable(false);
			} else {
				int size = messages.size();
				listView.setSelection(size);
			}
		}

		@Override
		public void onNewMessages(ArrayList<ChatMessage> messages) {
			// The bottom state is read before adding, so the list follows new messages only if the
			// last row was already visible.
			boolean isBottom = isNeedToBottom();
			addAll(messages, false);
			freshUI();
			if (isBottom)
				toBottom();
		}

		@Override
		public void onUpdate(ChatMessage message) {
			boolean isBottom = isNeedToBottom();
			addOrUpdate(message, false);
			freshUI();
			if (isBottom) {
				listView.removeCallbacks(bottomRunable);
				// The scroll waits 300 ms, and any pending scroll is removed first, so rapid
				// updates collapse into one.
				listView.postDelayed(bottomRunable, 300);
			}
		}

		private boolean isNeedToBottom() {
			boolean isBottom = true;
			// With no adapter yet it returns true, so the first load scrolls to the end. Otherwise
			// it compares the last visible position with the last index.
			if (mAdapter != null) {
				int last = listView.getLastVisiblePosition();
				int count = mAdapter.getCount() - 1;
				isBottom = last == count;
			}
			return isBottom;
		}

		private void toBottom() {
			listView.setSelection(mAdapter.getCount());
		}

		private void addAll(ArrayList<ChatMessage> messages, boolean isTop) {
			if (messages != null) {
				int size = messages.size();
				if (isTop) {
					// Earlier pages are walked from the end and each item is inserted at index 0,
					// so they keep their order: [a, b, c] inserts c, then b, then a, giving [a, b,
					// c, ...].
					for (int i = size - 1; i >= 0; i--) {
						ChatMessage cm = messages.get(i);
						addOrUpdate(cm, isTop);
					}
				} else {
					for (ChatMessage cm : messages) {
						addOrUpdate(cm, isTop);
					}
				}
			}
		}
		private void addOrUpdate(ChatMessage message, boolean isTop) {
			if (message != null) {
				// The pack id identifies a message. An unknown id is added at the front or the
				// end. A known id is replaced at the same index, and the voice-playing flag is
				// carried over so a playing clip keeps its state.
				ChatMessage cm = contains(message);
				if (cm == null) {
					if (isTop)
						chatMessages.add(0, message);
					else
						chatMessages.add(message);
				} else {
					int index = chatMessages.indexOf(cm);
					chatMessages.remove(index);
					message.setVoicePlaying(cm.isVoicePlaying());
					chatMessages.add(index, message);
				}
			}
		}
		//内部方法判断包含
		private ChatMessage contains(ChatMessage message) {
			ChatMessage cMessage = null;
			// Linear scan that returns the first entry whose pack id equals the given message's,
			// or null.
			for (ChatMessage msg : chatMessages) {
				String packid = message.getdxpackid();
				if (msg.getdxpackid().equals(packid)) {
					cMessage = msg;
					break;
				}
			}
			return cMessage;
		}
	}

	private class SizeChangedListener implements
			XtomListView.XtomSizeChangedListener {

		@Override
		public void onSizeChanged(XtomListView view, int w, int h, int oldw,
				int oldh) {
			ListAdapter adapter = view.getAdapter();
			// A shrinking height jumps to the last row, for example when the keyboard opens;
			// growth leaves the position alone.
			if (adapter != null && oldh > h) {
				view.setSelection(adapter.getCount());
			}
		}
	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Writes a compressed copy into the temp directory and keeps its path for
				// onPostExecute. The result is 0 on success and 1 on an IOException.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, mContext);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:
				User user = getApplicationContext().getUser();
				// Uploads the compressed file with type "7", which callBackForServerSuccess maps
				// to sendImage_siliao.
				getNetWorker().fileUpload(user.getToken(),
						"7", "0", "0", "0", "无",
						compressPath);
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}
	}

}
