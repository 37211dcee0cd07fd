/*
 * Shows one news item with its client list and replies in a pull-to-refresh list, and lets the
 * user toggle a flag on it, reply, share it through the share SDK, or forward it to a friend,
 * group or community. Loading is a chain of network calls. NEWS_GET success calls getZan
 * (CLIENT_LIST), which calls getReply (REPLY_LIST) on success or failure, and only the REPLY_LIST
 * handlers build or refresh the adapter. The fields news, cs, rs and page are shared by these
 * callbacks. Forwarding goes from the popup to a selection activity, then through onActivityResult
 * to a chat message or a blog post.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.NewsDetailAdapter;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.News;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;

import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class NewsDetailActivity extends JuyiActivity implements
		ChatSendListener {

	/**
	 * Replies from every loaded page, in order; cleared and refilled only when page 0 succeeds,
	 * and otherwise only appended to.
	 */
	private ArrayList<Reply> rs = new ArrayList<Reply>();
	/**
	 * Null until CLIENT_LIST first succeeds; if it fails, the previous value (possibly null) is
	 * passed to the adapter as is.
	 */
	private ArrayList<Client> cs;
	private News news;
	private User user;

	private NewsDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newsdetail);
		super.onCreate(savedInstanceState);
		// user must be set before getNews, which reads its token.
		user = getApplicationContext().getUser();
		getNews();
		// The popup is only built here and shown later from the share dialog's custom entry.
		initPop();
	}

	private View zhuanPopView;
	private PopupWindow zPop;

	private void initPop() {
		zhuanPopView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_blog_zhuan, null);

		zPop = new PopupWindow(zhuanPopView);
		zPop.setFocusable(true);
		// A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
		zPop.setBackgroundDrawable(new BitmapDrawable());
		zPop.setOutsideTouchable(true);
		zPop.setAnimationStyle(R.style.PopupAnimation);
		zPop.setWidth(LayoutParams.MATCH_PARENT);
		zPop.setHeight(LayoutParams.MATCH_PARENT);
		View zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
		TextView friend = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_friend);
		TextView group = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_group);
		TextView comm = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_comm);
		TextView zhuanCancel = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_cancel);

		zhuanTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zPop.dismiss();
			}
		});
		// Request codes 2, 3 and 4 are matched by the cases in onActivityResult that read the
		// chosen friend, group or community.
		friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectFriendActivity.class);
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
	protected void onDestroy() {
		super.onDestroy();
		// Only acts once the adapter exists, because the voice player is owned by the adapter.
		releaseVoicePlayer();
	}

	private void releaseVoicePlayer() {
		if (adapter != null) {
			XtomVoicePlayer voicePlayer = adapter.getVoicePlayer();
			if (voicePlayer != null) {
				voicePlayer.release();
			}
		}
	}

	private void getNews() {
		// First link of the load chain; idExs must already hold the news id taken from the intent.
		getNetWorker().newsGet(user.getToken(), idExs);
	}

	private void getZan() {
		getNetWorker().clientList(user.getToken(), "2", idExs, "无", "",
				"0");
	}

	/**
	 * Zero-based reply page. onStartLoadmore increments it before the request, and load-more
	 * failures decrement it so the same page is asked for again.
	 */
	private Integer page = 0;

	private void getReply() {
		// The page goes out as a string; the callbacks compare the echoed "page" param with "0" to
		// tell a refresh from a load-more.
		getNetWorker().replyList("9", idExs, page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case BLOG_ADD:
			// The progress dialog opened here for BLOG_ADD is closed in callAfterDataBack and
			// callBackForGetDataFailed.
			showProgressDialog("正在转发");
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
		case REPLY_LIST:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		case BLOG_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	private void setNews() {
		// Only the exact string "0" gives the unset look; any other value, null included, gives
		// the set look.
		if ("0".equals(news.getGoodflag())) {
			zanBtn.setBackgroundResource(R.drawable.bg_blog_zan);
			zanBtn.setImageResource(R.drawable.blog_zan_n);
		} else {
			zanBtn.setBackgroundResource(R.drawable.bg_blog_zany);
			zanBtn.setImageResource(R.drawable.blog_zan_y);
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
			// Page 0 means a refresh, so the list is replaced rather than extended.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.rs.clear();
				this.rs.addAll(rs);
				// A short first page means nothing follows: with a page size of 20, 12 replies
				// turn load-more off, while 20 leave it on.
				if (rs.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page is the end signal: load-more is switched off and a toast is
				// shown.
				if (rs.size() > 0)
					this.rs.addAll(rs);
				else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;

		case BLOG_ADD:
			showTextDialog("转发成功");
			break;

		case CLIENT_LIST:
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			cs = cResult.getObjects();
			// Continues the chain to the first page of replies.
			getReply();
			break;

		case BLOG_OPERATE:
			// After the flag operation succeeds, a full reload from the news item resyncs the
			// button through setNews.
			refreshList();
			break;
		case NEWS_GET:
			HemaArrayResult<News> nResult = (HemaArrayResult<News>) baseResult;
			// Only the first returned item is used.
			news = nResult.getObjects().get(0);
			getZan();
			setNews();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		if (adapter == null) {
			// The adapter keeps the rs list itself, so in-place changes to rs need only
			// notifyDataSetChanged. news and cs are reassigned objects and have to be handed over
			// through the setters.
			adapter = new NewsDetailAdapter(this, news, cs, rs, list);
			list.setAdapter(adapter);
		} else {
			adapter.setNews(news);
			adapter.setCs(cs);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case REPLY_LIST:
			// This local string hides the page field, hence this.page below.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undoes the increment from onStartLoadmore so the next load-more asks for the
				// same page.
				this.page--;
			}
			break;
		case BLOG_ADD:
			showTextDialog(baseResult.getMsg());
			break;

		case CLIENT_LIST:
			// A failed client list does not stop the chain; replies are still loaded and cs keeps
			// its old value.
			getReply();
			break;
		case NEWS_GET:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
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
		case REPLY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				// Unlike the server-failure path, a first-page network failure also swaps the
				// progress bar for the list here.
				bar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
			break;
		case BLOG_ADD:
			cancelProgressDialog();
			break;

		case CLIENT_LIST:
			getReply();
			break;
		case NEWS_GET:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshFailed();
			break;
		default:
			break;
		}
	}

	private ImageView backBtn, shareBtn;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private TextView replyWriter;
	private ImageView zanBtn;

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.nd_back);
		shareBtn = (ImageView) findViewById(R.id.nd_share);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		replyWriter = (TextView) findViewById(R.id.nd_reply_writer);
		zanBtn = (ImageView) findViewById(R.id.nd_zan);
	}

	private String idExs;

	@Override
	protected void getExras() {
		// Null if the launching intent carried no "newsid" extra.
		idExs = getIntent().getStringExtra("newsid");
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
				// A refresh resets paging and reruns the whole chain from the news item.
				page = 0;
				getNews();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// A load-more fetches only the next reply page and leaves news and clients
				// unchanged.
				page++;
				getReply();
			}
		});

		replyWriter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddReplyActivity.class);
				it.putExtra("keytype", "9");
				// Needs news to be loaded; it is null until NEWS_GET succeeds.
				it.putExtra("id", news.getId());
				it.putExtra("title", "楼主");
				it.putExtra("parentId", "0");
				it.putExtra("parentCon", "无");
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});

		zanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The operation code sent depends on the current flag. The icon is switched at
				// once, but news keeps its old flag until the reload after BLOG_OPERATE succeeds.
				if ("0".equals(news.getGoodflag())) {
					getNetWorker().blogOperate(user.getToken(), idExs, "2");
					zanBtn.setBackgroundResource(R.drawable.bg_blog_zany);
					zanBtn.setImageResource(R.drawable.blog_zan_y);
				} else {
					getNetWorker().blogOperate(user.getToken(), idExs, "4");
					zanBtn.setBackgroundResource(R.drawable.bg_blog_zan);
					zanBtn.setImageResource(R.drawable.blog_zan_n);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed child activity is ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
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
			// Stored in a field because ZhuanListener reads it later, when the user confirms the
			// dialog.
			comm = (Community) data.getSerializableExtra("comm");
			showZhuanDialog();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshList() {
		// Reuses the layout's own refresh listener, so the page reset and the chain restart match
		// a pull-to-refresh.
		layout.getOnStartListener().onStartRefresh(layout);
	}

	private void shareFriend(Client c) {
		String to_client_id = c.getId();
		String to_nickname = c.getNickname();
		String to_avatar = c.getAvatar();
		// Passing this registers the activity as the ChatSendListener that gets the send outcome.
		ChatClient mClient = new ChatClient(to_client_id, "0@", user
				.getNickname(), user.getAvatar(), this,
				getApplicationContext());

		String name = news.getShop_title();
		String img = "";
		if (news.getImgs() != null && news.getImgs().size() > 0)
			img = news.getImgs().get(0).getImgurl();
		String content = news.getContent();

		// Id, title, first image URL (or empty) and content joined by "@". For example, id "7",
		// title "A", no images and content "B" give "7@A@@B".
		String dxdetail = news.getId() + "@" + name + "@" + img + "@"
				+ content;

		mClient.sendMessage(to_client_id, dxdetail, "10", "", "", "0", "",
				dxdetail, to_avatar, to_nickname, "", "");

	}

	private void shareGroup(Group g) {
		String to_group_id = g.getId();
		ChatClient mClient = new ChatClient(to_group_id, "1",
				user.getNickname(), user.getAvatar(), this,
				getApplicationContext());


		String name = news.getShop_title();
		String img = "";
		if (news.getImgs() != null && news.getImgs().size() > 0)
			img = news.getImgs().get(0).getImgurl();
		String content = news.getContent();
		String dxdetail = news.getId() + "@" + name + "@" + img + "@"
				+ content;


		// Unlike shareFriend, this passes the group's name, image and id, and leaves the avatar
		// and nickname fields empty.
		mClient.sendMessage(to_group_id, dxdetail, "10", g.getName(),
				g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");

	}

	private BlogZhuanDialog zhuanDialog;
	private Community comm;

	private void showZhuanDialog() {
		// The dialog is built once, so the image and title are taken from news as it was at the
		// first show.
		if (zhuanDialog == null) {
			zhuanDialog = new BlogZhuanDialog(mContext);
			String img = "";
			if (news.getImgs() != null && news.getImgs().size() > 0)
				img = news.getImgs().get(0).getImgurl();
			String content = news.getShop_title();
			zhuanDialog.setData(img, content);
			zhuanDialog.setButtonListener(new ZhuanListener());
		}
		zhuanDialog.show();
	}

	private class ZhuanListener implements BlogZhuanDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(BlogZhuanDialog dialog) {
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit
					.getWindowToken(), 0);
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(BlogZhuanDialog dialog) {
			String s = dialog.getEditText();
			// Empty input is replaced by a default text before posting.
			if (isNull(s)) {
				s = "转发分享";
			}
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit
					.getWindowToken(), 0);
			dialog.cancel();
			// comm comes from the request-code-4 result that opened this dialog.
			getNetWorker().addBlog(user.getToken(), s, "0", comm.getId(), "6",
					news.getId());
		}

	}

	private void showShare() {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(news.getShop_title());

		String id = news.getId();
		SysInitInfo initInfo = JuyiApplication.getInstance()
				.getSysInitInfo();
		String sys_plugins = initInfo.getSys_plugins();

		// The share link is the configured plugin base plus the share script with the news id and
		// keytype=6, and is reused below for the copy entry.
		final String path = sys_plugins + "share/sdk.php?id=" + id
				+ "&keytype=6";
		oks.setTitleUrl(path);

		String text = news.getContent();
		oks.setText(text);
		String imgUrl = "";
		if (news.getImgs() != null && news.getImgs().size() > 0)
			imgUrl = news.getImgs().get(0).getImgurl();
		oks.setImageUrl(imgUrl);
		oks.setUrl(path);
		oks.setComment("给力，相当给力！");
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 自定义居易标志
		Bitmap personLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_juyi);
		OnClickListener juyiListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The forward popup is posted to run 300 ms later on backBtn's message queue, not
				// shown directly inside this click.
				backBtn.postDelayed(new Runnable() {

					@Override
					public void run() {
						zPop.showAtLocation(zhuanPopView, Gravity.CENTER, 0,
								0);
					}
				}, 300);
			}
		};
		oks.setCustomerLogo(personLogo, null, "居易", juyiListener);

		Bitmap copyLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_copy);
		OnClickListener copyListener = new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager cbm = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the same share link that was given to the SDK.
				ClipData cd = ClipData.newPlainText("text", path);
				cbm.setPrimaryClip(cd);
			}
		};
		oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				XtomToastUtil.showShortToast(mContext, "分享失败");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
				XtomToastUtil.showShortToast(mContext, "分享成功");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				XtomToastUtil.showShortToast(mContext, "分享取消");
			}
		});
		oks.show(mContext);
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
		// Only a successful chat send is followed by a push request.
		chatPush(cMessage);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享失败");
	}

	private void chatPush(ChatMessage cMessage) {
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		// The push content is capped at 50 characters; an 80-character stanza is cut to its first
		// 50.
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();
		String group_name = cMessage.getdxgroupname();
		getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id,
				"", group_id, isNull(group_name) ? "无" : group_name);
	}

}
