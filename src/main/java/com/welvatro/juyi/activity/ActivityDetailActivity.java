/*
 * Shows one activity's details, members and replies, and lets the user end it, reply to it and
 * share it. Loading is chained through the network callbacks: getTop asks for the activity, its
 * success asks for members, and the member answer, success or failure, asks for the first reply
 * page, whose answer builds or refreshes the list adapter. A refresh broadcast reruns the chain
 * but stops after members. The page counter, frombroadcast and hasChanged are shared by these
 * callbacks, the click handlers and the receiver. Share targets picked in other screens come back
 * through onActivityResult and go out as chat messages or a forwarded blog post.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActivityDetailAdapter;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;
import com.welvatro.juyi.view.BlogZhuanDialog.OnButtonListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class ActivityDetailActivity extends JuyiActivity implements
		ChatSendListener {
	private User user;
	private MActivity activity;
	private ArrayList<ActivityMember> members;
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	/**
	 * Zero-based reply page. Refresh resets it to 0 and load-more increments it. A failed
	 * load-more steps it back, so the next attempt asks for the same page again.
	 */
	private Integer page = 0;

	private String activityid;
	private ImageView backBtn, shareBtn;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ActivityDetailAdapter adapter;
	private ProgressBar bar;
	private ImageView finishBtn;
	private TextView replyBtn;

	private View popView;
	private PopupWindow pop;

	private View zhuanPopView;
	private PopupWindow zPop;
	private BlogZhuanDialog zhuanDialog;
	/**
	 * Community picked for forwarding (request code 4). ZhuanListener reads it when the forward is
	 * confirmed, so a later pick replaces it.
	 */
	private Community comm;

	private MyReceiver mReceiver;
	/**
	 * Set only by the refresh broadcast so that the member-list answer redraws instead of going on
	 * to reload replies. That answer clears it again.
	 */
	private boolean frombroadcast = false;

	/**
	 * Becomes true after a sign-up, a request-5 result or a refresh broadcast. Leaving the screen
	 * then returns RESULT_OK to the caller.
	 */
	private boolean hasChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so any view lookup made during base-class
		// setup already finds this layout.
		setContentView(R.layout.activity_activitydetail);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getTop();
		// Both popups are built once here; afterwards they are only shown or dismissed.
		initPop();
		mReceiver = new MyReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.welvatro.juyi.refreshmember");
		// Unregistered in onDestroy, so the receiver stays registered for the life of this screen.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Stops the adapter's voice player and its pager. Both checks allow for the adapter never
		// having been built, which happens when no reply answer ever arrived.
		releaseVoicePlayer();
		if (adapter != null) {
			adapter.stopPagerNext();
		}
	}

	/** 释放播放器并停止播放当前音乐 */
	private void releaseVoicePlayer() {
		if (adapter != null) {
			XtomVoicePlayer voicePlayer = adapter.getVoicePlayer();
			if (voicePlayer != null) {
				voicePlayer.release();
			}
		}
	}

	private void getTop() {
		// First step of the load chain. The answer comes back as ACTIVITY_GET in
		// callBackForServerSuccess, or in one of the failure callbacks.
		getNetWorker().activityGet(user.getToken(), activityid);
	}

	private void getMember() {
		// The answer decides what happens next: it leads on to replies, or, after a broadcast, to
		// a redraw only.
		getNetWorker()
				.activityMember(user.getToken(), activityid, "1", "");
	}

	private void getReply() {
		// The callbacks read the page parameter back from the task to tell a refresh (page "0")
		// from a load-more.
		getNetWorker().replyList("3", activityid, page.toString());
	}

	private void initPop() {
		// 活动操作pop
		popView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_closeactivity, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		// A background drawable is set together with outside touch, so the full-screen popup can
		// be dismissed by touches outside its content and by the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		View top;
		TextView close1, closere, closeall, cancel;
		// The popup covers the whole screen, so its top area acts as a tap-to-close target.
		top = popView.findViewById(R.id.close_pop_top);
		close1 = (TextView) popView.findViewById(R.id.close_this);
		closere = (TextView) popView.findViewById(R.id.close_repeat);
		closeall = (TextView) popView.findViewById(R.id.close_all_repeat);
		cancel = (TextView) popView.findViewById(R.id.close_cancel);
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		close1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// keytype "2" ends the activity. Its success sets endflag to "1" and hides the
				// finish button.
				getNetWorker().activityOperate(user.getToken(), activityid, "2",
						"", "", "", "", "", "0");
				pop.dismiss();
			}
		});
		closere.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// keytype "3" closes the repeating cycle. Its success sets repeatflag to "0".
				getNetWorker().activityOperate(user.getToken(), activityid, "3",
						"", "", "", "", "", "0");
				pop.dismiss();
			}
		});
		closeall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends two separate requests. Each one gets its own progress dialog and its own
				// success handling in the keytype branches.
				getNetWorker().activityOperate(user.getToken(), activityid, "2",
						"", "", "", "", "", "0");
				getNetWorker().activityOperate(user.getToken(), activityid, "3",
						"", "", "", "", "", "0");
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// 日志转发pop
		zhuanPopView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_blog_zhuan, null);
		zPop = new PopupWindow(zhuanPopView);
		zPop.setFocusable(true);
		zPop.setBackgroundDrawable(new BitmapDrawable());
		zPop.setOutsideTouchable(true);
		zPop.setAnimationStyle(R.style.PopupAnimation);
		zPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		zPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		View zhuanTop;
		TextView friend, group, comm, zhuanCancel;
		zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
		friend = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_friend);
		group = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_group);
		comm = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_comm);
		zhuanCancel = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_cancel);
		zhuanTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
			}
		});
		friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectFriendActivity.class);
				// Request codes 2, 3 and 4 send the chosen friend, group or community back through
				// onActivityResult.
				startActivityForResult(it, 2);
			}
		});
		group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectGroupActivity.class);
				startActivityForResult(it, 3);
			}
		});
		comm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectCommActivity.class);
				startActivityForResult(it, 4);
			}
		});
		zhuanCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
			}
		});

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case BLOG_ADD:
			showProgressDialog("正在转发");
			break;
		case ACTIVITY_OPERATE:
			// The progress text depends on the operation kind read back from the request
			// parameters. A keytype other than 1 to 3 shows no dialog.
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				showProgressDialog("正在报名");
			} else if ("2".equals(keytype)) {
				showProgressDialog("正在结束活动");
			} else if ("3".equals(keytype)) {
				showProgressDialog("正在关闭周期活动");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case BLOG_ADD:
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		case REPLY_LIST:
			// Hides the spinner and reveals the list once the reply request is done, which is the
			// end of a normal load chain.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case REPLY_LIST:
			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply> rs = rResult.getObjects();
			String rpage = netTask.getParams().get("page");
			// Page "0" replaces the replies. The list keeps the same instance and is filled in
			// place, so the adapter's reference to it stays valid.
			if ("0".equals(rpage)) {
				layout.refreshSuccess();
				replies.clear();
				replies.addAll(rs);
				// With a page size of 20, a first page of 20 replies leaves load-more on, while 12
				// replies turn it off.
				if (rs.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page means there are no more replies. Load-more is switched off
				// and the user is told that the end has been reached.
				if (rs.size() > 0) {
					replies.addAll(rs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case BLOG_ADD:
			showTextDialog("转发成功");
			break;
		case ACTIVITY_GET:
			HemaArrayResult<MActivity> aResult = (HemaArrayResult<MActivity>) baseResult;
			// Only the first object of the array result is used as the activity.
			activity = aResult.getObjects().get(0);
			getMember();
			// The finish button appears only for the creator, while endflag is "0" and the
			// server's current time is before the main end time. For example, 30 seconds before
			// the end the difference is -30000 ms, which is negative.
			if (user.getId().equals(activity.getClient_id())
					&& "0".equals(activity.getEndflag())
					&& timeDifference(activity.getNow_datetime(),
							activity.getMainendtime()) < 0) {
				finishBtn.setVisibility(View.VISIBLE);
			}
			break;
		case ACTIVITY_MEMBER_LIST:
			HemaPageArrayResult<ActivityMember> mResult = (HemaPageArrayResult<ActivityMember>) baseResult;
			members = mResult.getObjects();
			// After a broadcast only the members change, so the list is redrawn without fetching
			// replies again.
			if (frombroadcast) {
				freshData();
				frombroadcast = false;
			} else {
				getReply();
			}
			break;
		case ACTIVITY_OPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				// A sign-up reloads everything through the refresh path and marks the screen as
				// changed for the caller.
				refreshList();
				hasChanged = true;
			} else if ("2".equals(keytype)) {
				activity.setEndflag("1");
				adapter.notifyDataSetChanged();
				finishBtn.setVisibility(View.GONE);
			} else if ("3".equals(keytype)) {
				activity.setRepeatflag("0");
			}
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first call. Later calls swap in the new activity and
		// member objects; replies need no setter because the same list is updated in place.
		if (adapter == null) {
			adapter = new ActivityDetailAdapter(this, activity, members,
					replies, list);
			list.setAdapter(adapter);
		} else {
			adapter.setA(activity);
			adapter.setMs(members);
			adapter.notifyDataSetChanged();
		}
	}

	/** 计算两个时间差（time1 - time2），单位为毫秒 */
	private long timeDifference(String time1, String time2) {
		// The format must match the server's time strings, as in "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
			// Any parse failure yields 0. In the finish-button check 0 is not below 0, so the
			// button stays hidden.
			return 0;
		}
		// 毫秒ms
		long diff = d1.getTime() - d2.getTime();
		// The result is positive when time1 is later than time2, in milliseconds.
		return diff;
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case BLOG_ADD:
		case ACTIVITY_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		case REPLY_LIST:
			String rpage = netTask.getParams().get("page");
			// A failed first page still builds the adapter, so the activity and its members show
			// even without replies.
			if ("0".equals(rpage)) {
				layout.refreshFailed();
				freshData();
			} else {
				// Undoes the increment from onStartLoadmore.
				page--;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_GET:
			// The chain stops here, so the list is revealed now; otherwise the spinner would never
			// go away.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			break;
		case ACTIVITY_MEMBER_LIST:
			// A failed normal load still goes on to replies so the screen finishes loading. A
			// broadcast-triggered failure only reports the message and resets the flag.
			if (frombroadcast) {
				showTextDialog(baseResult.getMsg());
				frombroadcast = false;
			} else {
				getReply();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case BLOG_ADD:
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		case REPLY_LIST:
			String rpage = netTask.getParams().get("page");
			if ("0".equals(rpage)) {
				bar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				layout.refreshFailed();
				freshData();
			} else {
				page--;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_GET:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshFailed();
			break;
		case ACTIVITY_MEMBER_LIST:
			// On a transport failure after a broadcast the flag is reset without any message.
			if (frombroadcast) {
				frombroadcast = false;
			} else {
				getReply();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.ad_back);
		shareBtn = (ImageView) findViewById(R.id.ad_share);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		finishBtn = (ImageView) findViewById(R.id.ad_finish);
		replyBtn = (TextView) findViewById(R.id.ad_reply_writer);
	}

	@Override
	protected void getExras() {
		Intent it = getIntent();
		// Every request this screen sends is keyed by this id.
		activityid = it.getStringExtra("activityid");
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit rule as the hardware back key in onKeyDown.
				if (hasChanged) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh restarts the whole chain from getTop. page is reset first so that the
				// chained reply request asks for page 0.
				page = 0;
				getTop();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load-more fetches only replies; the activity and its members are not reloaded.
				page++;
				getReply();
			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-repeating activity ("0") is ended directly. A repeating one opens the
				// popup so the user can choose to end this occurrence, close the cycle or do both.
				if ("0".equals(activity.getRepeatflag())) {
					getNetWorker().activityOperate(user.getToken(), activityid,
							"2", "", "", "", "", "", "0");
				} else {
					pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
				}
			}
		});
		replyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddReplyActivity.class);
				it.putExtra("keytype", "3");
				it.putExtra("id", activityid);
				it.putExtra("title", "楼主");
				it.putExtra("parentId", "0");
				it.putExtra("parentCon", "无");
				// Request code 1: a RESULT_OK return refreshes the list so the new reply appears.
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. The cases below read extras from data only
		// after a RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			refreshList();
			break;
		case 2:
			Client c = (Client) data.getSerializableExtra("client");
			shareFriend(c);
			break;
		case 3:
			Group g = (Group) data.getSerializableExtra("group");
			shareGroup(g);
			break;
		case 4:
			// Kept in a field because the forward dialog's confirm button reads it later.
			comm = (Community) data.getSerializableExtra("comm");
			showZhuanDialog();
			break;
		case 5:
			// Request code 5 refreshes the list and also marks the screen as changed for the
			// caller.
			refreshList();
			hasChanged = true;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshList() {
		// Calls the same listener that the pull gesture uses, so a refresh from code resets page
		// and reruns the full chain.
		layout.getOnStartListener().onStartRefresh(layout);
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(activity.getName());

		// 分享的链接地址
		String id = activity.getId();
		SysInitInfo initInfo = JuyiApplication.getInstance().getSysInitInfo();
		String sys_plugins = initInfo.getSys_plugins();
		// The same link is used as the title link, as the page link and as the text the copy
		// button puts on the clipboard.
		final String path = new StringBuilder(String.valueOf(sys_plugins)).append(
				"share/sdk.php?id=").append(id).append("&keytype=3").toString();
		oks.setTitleUrl(path);
		
		String text = activity.getContent();
		oks.setText(text);
		String imgUrl = activity.getAvatar();
		// A missing avatar is replaced by an empty string before it is given to the share dialog.
		if (isNull(imgUrl)) {
			imgUrl = "";
		}
		oks.setImageUrl(imgUrl);
		oks.setUrl(path);
		oks.setComment("给力，相当给力！");
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 居易平台个人自定义按钮
		Bitmap personLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_juyi);
		// 设置自定义的外部回调
		OnClickListener juyiListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forward popup is posted through backBtn's handler and shown after 300 ms
				// instead of at once.
				backBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						zPop.showAtLocation(zhuanPopView, Gravity.CENTER, 0, 0);
					}
				}, 300);
			}
		};
		oks.setCustomerLogo(personLogo, null, "居易", juyiListener);
		// 复制链接按钮
		Bitmap copyLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_copy);
		// 设置自定义的外部回调
		OnClickListener copyListener = new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager cbm = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the share link as plain text with the label "text".
				cbm.setPrimaryClip(ClipData.newPlainText("text", path));
			}
		};
		oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);

		// 定义回调
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				XtomToastUtil.showShortToast(mContext, "分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				XtomToastUtil.showShortToast(mContext, "分享成功");

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				XtomToastUtil.showShortToast(mContext, "分享取消");
			}
		});
		// 启动分享GUI
		oks.show(mContext);
	}

	/** 分享至好友 */
	private void shareFriend(Client c) {
		String to_client_id = c.getId();
		String to_nickname = c.getNickname();
		String to_avatar = c.getAvatar();

		ChatClient mClient = new ChatClient(to_client_id, "0@",
				user.getNickname(), user.getAvatar(), this,
				getApplicationContext());
		String msgtype = "7";// 活动分享

		String name = activity.getName();
		String img = activity.getAvatar();
		String content = activity.getContent();

		String dxdetail = new StringBuilder(String.valueOf(activity.getId())).append("@")
				.append(name).append("@").append(img).append("@")
				.append(content).toString();

		// The same packed string is passed twice. The send outcome comes back through this class's
		// ChatSendListener methods.
		mClient.sendMessage(to_client_id, dxdetail, msgtype, "", "", "0", "",
				dxdetail, to_avatar, to_nickname, "", "");
	}

	/** 分享至群 */
	private void shareGroup(Group g) {
		String to_group_id = g.getId();

		ChatClient mClient = new ChatClient(to_group_id, "1",
				user.getNickname(), user.getAvatar(), this,
				getApplicationContext());
		String msgtype = "7";// 活动分享

		String name = activity.getName();
		String img = activity.getAvatar();
		String content = activity.getContent();

		String dxdetail = new StringBuilder(String.valueOf(activity.getId())).append("@")
				.append(name).append("@").append(img).append("@")
				.append(content).toString();

		// Unlike the friend share, this one passes the group's name, image and id, and chatPush
		// later uses the group name.
		mClient.sendMessage(to_group_id, dxdetail, msgtype, g.getName(),
				g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");
	}

	/** 显示日志转发Dialog */
	private void showZhuanDialog() {
		// The dialog is created once, with the activity's avatar and name read at the first show.
		// Later forwards reuse it, while comm may change between them.
		if (zhuanDialog == null) {
			zhuanDialog = new BlogZhuanDialog(mContext);
			String img = activity.getAvatar();
			String content = activity.getName();
			zhuanDialog.setData(img, content);
			zhuanDialog.setButtonListener(new ZhuanListener());
		}
		zhuanDialog.show();
	}

	private class ZhuanListener implements OnButtonListener {
		@Override
		public void onLeftButtonClick(BlogZhuanDialog dialog) {
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit
					.getWindowToken(), 0);
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(BlogZhuanDialog dialog) {
			String s = dialog.getEditText();
			if (isNull(s)) {
				// An empty message falls back to the default forward text.
				s = "转发分享";
			}
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit
					.getWindowToken(), 0);
			dialog.cancel();
			// Posts a blog that forwards this activity to the chosen community. BLOG_ADD shows a
			// progress dialog and then a success or error dialog.
			getNetWorker().addBlog(user.getToken(), s, "0", comm.getId(), "2",
					activityid);
		}
	}

	@Override
	public void noStart(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享失败");
	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享失败");
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享成功");
		// A successful send is followed by a push request for the recipient.
		chatPush(cMessage);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享失败");
	}

	private void chatPush(ChatMessage cMessage) {
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		// The pushed content is cut to 50 characters. An 80-character message sends its first 50,
		// and a shorter one is sent as it is.
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();
		String group_name = cMessage.getdxgroupname();
		getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id,
				"", group_id, isNull(group_name) ? "无" : group_name);
	}

	/**
	 * Receives the member-refresh action that onCreate registers for.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.welvatro.juyi.refreshmember".equals(action)) {
				// The flag must be set before getTop so that the member answer takes the
				// broadcast branch. hasChanged makes the caller get RESULT_OK on back.
				frombroadcast = true;
				hasChanged = true;
				getTop();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (hasChanged) {
				// The hardware back key follows the same result rule as the back button and
				// consumes the event.
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
