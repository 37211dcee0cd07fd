/*
 * Loads one shop's detail page from the "shopid" extra and offers favouriting, chatting with the
 * shop's waiters, and sharing to external platforms, chat friends, groups or a community. Loading
 * runs as a chain of requests: each network callback (success or failure) starts the next one. The
 * order is shop, then coupons, then news, then the first page of replies, and freshData finally
 * builds the list adapter. The image list is requested alongside this chain. Fields written by
 * these callbacks are read later by the click handlers, the popups and the share code.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.welvatro.juyi.adapter.PopGroupAdapter;
import com.welvatro.juyi.adapter.ShopDetailAdapter;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.News;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;

import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

// 商家详情
public class ShopDetailActivity extends JuyiActivity implements ChatSendListener{

	private ImageView titleLeft, waiter,collect,share;
	private TextView titleTxt;
	private View zhuanPopView;
	/**
	 * pop lists the shop's waiters and is built only once, in initPop; zPop offers the friend,
	 * group and community forward targets.
	 */
	private PopupWindow pop,zPop;
	private Button titleRight;
	private View popView;
	private BlogZhuanDialog zhuanDialog;

	private ProgressBar bar;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ShopDetailAdapter adapter;

	/**
	 * Stays null until the first SHOP_GET success, so the collect and share handlers return early
	 * before that.
	 */
	private Shop shop;
	/**
	 * Only the first coupon returned is kept; it stays null when the shop has none.
	 */
	private Coupon quan;
	private ArrayList<News> ns;
	/**
	 * Emptied and refilled in place on each page-0 reply result rather than replaced, so this
	 * field always holds the same list object.
	 */
	private ArrayList<Reply> rs = new ArrayList<Reply>();
	/**
	 * Kept as one list object and cleared and refilled on every IMG_LIST success.
	 */
	private ArrayList<Image> imgs = new ArrayList<Image>();
	/**
	 * Taken from the latest SHOP_GET; the waiter button checks it to decide between the "no
	 * service" message and the popup.
	 */
	private ArrayList<Shop.Waiter> waiters;

	/**
	 * The community picked in SelectCommActivity, used later when ZhuanListener posts the blog.
	 */
	private Community comm;
	/**
	 * Reply page index: refresh resets it to 0, load-more increments it, and a failed load-more
	 * steps it back.
	 */
	private Integer page = 0;
	private User user;
	private String shopid;
	/**
	 * Built from the waiters on each SHOP_GET and handed to PopGroupAdapter; cleared first so
	 * repeated refreshes don't duplicate entries.
	 */
	private ArrayList<CommGroup> cgs = new ArrayList<CommGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs; the requests below use user, shopid and
		// the views found by findView.
		setContentView(R.layout.activity_shopdetail);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// Starts the shop → coupon → news → reply chain; the image request runs beside it and does
		// not wait for it.
		getShop();
		getNetWorker().imgList("-4", shopid);
		initZhuanPop();
	}

	@Override
	protected void onDestroy() {
		// Stops the adapter's pager before the activity is torn down; adapter is null if the reply
		// step never reached freshData.
		if (adapter != null) {
			adapter.stopPagerNext();
		}
		super.onDestroy();
	}

	/**
	 * Re-fetching the shop restarts the whole request chain, which is how pull-to-refresh reloads
	 * everything.
	 */
	private void getShop() {
		getNetWorker().shopGet(user.getToken(), shopid);
	}
	
	/**
	 * Sends the current page value as a string, so the callbacks can tell a first page ("0") from
	 * a load-more.
	 */
	private void getReply(){
		getNetWorker().replyList("7", shopid, page.toString());
	}

	/**
	 * Builds the forward-target popup once; each option dismisses it and starts a picker whose
	 * request code (2, 3 or 4) onActivityResult uses to pick the kind of forward.
	 */
	private void initZhuanPop() {
		zhuanPopView = LayoutInflater.from(mContext).inflate(R.layout.popup_blog_zhuan, null);
		zPop = new PopupWindow(zhuanPopView);
		zPop.setFocusable(true);
		zPop.setBackgroundDrawable(new BitmapDrawable());
		zPop.setOutsideTouchable(true);
		zPop.setAnimationStyle(R.style.PopupAnimation);
		zPop.setWidth(LayoutParams.MATCH_PARENT);
		zPop.setHeight(LayoutParams.MATCH_PARENT);

		View zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
		TextView friend = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_friend);
		TextView group = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_group);
		// This local TextView hides the comm field inside this method only.
		TextView comm = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_comm);
		TextView zhuanCancel = (TextView) zhuanPopView.findViewById(R.id.blogzhuan_cancel);

		zhuanTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
			}
		});

		friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectFriendActivity.class);
				startActivityForResult(it, 2);
			}
		});

		group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectGroupActivity.class);
				startActivityForResult(it, 3);
			}
		});

		comm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(mContext, SelectCommActivity.class);
				startActivityForResult(it, 4);
			}
		});

		zhuanCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zPop.dismiss();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		// Only forwarding and favouriting show a blocking progress dialog; loading requests rely
		// on the progress bar and the refresh layout.
		switch (information) {
		case BLOG_ADD:
			showProgressDialog("正在转发");
			break;
		case SHOP_OPERATE:
			// keytype "1" is sent when adding a favourite and "2" when removing it, so anything
			// else here means removal.
			if("1".equals(netTask.getParams().get("keytype"))){
				showProgressDialog("正在添加收藏");
			}else{
				showProgressDialog("正在取消收藏");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		
		// The progress bar is hidden only here, so while it is still visible the page has not
		// finished its first load; the SHOP_GET failure handlers use that.
		case REPLY_LIST:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		case SHOP_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COUPON_LIST:
			// 商家优惠券列表
			HemaPageArrayResult<Coupon> cResult = (HemaPageArrayResult<Coupon>) baseResult;
			ArrayList<Coupon> cs = cResult.getObjects();
			// A null or empty coupon list leaves quan unchanged.
			if (cs != null && cs.size() != 0) {
				quan = cs.get(0);
			}
			// The news request comes next whether or not there were coupons; the failure handlers
			// make the same call so the chain keeps going.
			getNetWorker().newsList(user.getToken(), shopid, "0");
			break;
		case SHOP_GET:
			HemaArrayResult<Shop> sResult = (HemaArrayResult<Shop>) baseResult;
			// Assumes the result holds at least one shop.
			shop = sResult.getObjects().get(0);
			// Requests the coupons of this shop with fixed filter values; its result continues the
			// chain.
			getNetWorker().couponList(user.getToken(), "2", shopid, "0", "0", "0", "0", "0", "", "0");
			// Loveflag "0" means not favourited and shows the plain icon; any other value shows
			// the highlighted one.
			if("0".equals(shop.getLoveflag())){
				collect.setImageResource(R.drawable.blog_share);
			}else{
				collect.setImageResource(R.drawable.blog_share_y);
			}
			waiters = shop.getWs();
			cgs.clear();
			if(waiters != null && waiters.size() != 0){
				for(Shop.Waiter w:waiters){
					cgs.add(new CommGroup(w.getClient_id(),w.getName(),w.getContent()));
				}
				// Only builds the popup when there are waiters; later refreshes reuse the existing
				// popup, which reads the refilled cgs list.
				initPop();
			}
			break;
		case NEWS_LIST:
			HemaPageArrayResult<News> nResult = (HemaPageArrayResult<News>) baseResult;
			ns = nResult.getObjects();
			// The news list replaces ns outright, and the first reply page is requested next.
			getReply();
			break;
		case REPLY_LIST:
			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply> rs = rResult.getObjects();
			// Page "0" replaces the replies; a later page appends to them.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.rs.clear();
				this.rs.addAll(rs);
				// A short first page means no more pages: for example with a page size of 20,
				// receiving 12 replies turns load-more off, while receiving 20 keeps it on.
				if (rs.size() < getApplicationContext().getSysInitInfo().getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				// An empty later page turns load-more off and tells the user the end has been
				// reached.
				layout.loadmoreSuccess();
				if (rs.size() > 0) {
					this.rs.addAll(rs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case IMG_LIST:
			HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
			// The local list hides the imgs field; the field is cleared and refilled from it.
			ArrayList<Image> imgs = iResult.getObjects();
			this.imgs.clear();
			this.imgs.addAll(imgs);
			// The shop's own image goes in front of the gallery only if the shop has already
			// arrived with both image URLs; otherwise the gallery holds the server list alone.
			if (shop != null && !isNull(shop.getImgurl()) && !isNull(shop.getImgurlbig())) {
				this.imgs.add(0, new Image("0", user.getId(), "", "", shop.getImgurl(), shop.getImgurlbig(), ""));
			}
			break;
		case BLOG_ADD:
			showTextDialog("转发成功");
			break;
		case SHOP_OPERATE:
			// The local flag and icon follow the keytype that was sent, so the next click on
			// collect sends the opposite operation.
			if("1".equals(netTask.getParams().get("keytype"))){
				shop.setLoveflag("1");
				collect.setImageResource(R.drawable.blog_share_y);
			}else{
				shop.setLoveflag("0");
				collect.setImageResource(R.drawable.blog_share);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter with the current shop, coupon, news, images and replies.
	 * Later calls only swap in the shop and redraw.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new ShopDetailAdapter(this, shop, quan, ns, imgs, rs, list);
			list.setAdapter(adapter);
		} else {
			adapter.setShop(shop);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// A coupon failure still moves on to the news request.
		case COUPON_LIST:
			// 商家优惠券列表
			getNetWorker().newsList(user.getToken(), shopid, "0");
			break;
		case SHOP_GET:
			// A failure on the first load shows the server message and closes the page after two
			// seconds. On a refresh the chain carries on from the coupon step, so the replies
			// still reload.
			if (bar.getVisibility() == View.VISIBLE) {
				showTextDialog(baseResult.getMsg());
				titleTxt.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 2000);
			} else {
				getNetWorker().couponList(user.getToken(), "2", shopid, "0", "0", "0", "0", "0", "", "0");
			}
			break;
		case NEWS_LIST:
			getReply();
			break;
		case REPLY_LIST:
			// A failed load-more steps page back, so the next attempt asks for the same page
			// again: for example a failed page 3 leaves page at 2.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				// Building the adapter on a first-page failure still shows whatever shop data was
				// loaded.
				freshData();
			} else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case IMG_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case BLOG_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		case SHOP_OPERATE:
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
		case COUPON_LIST:
			// 商家优惠券列表
			getNetWorker().newsList(user.getToken(), shopid, "0");
			break;
		case SHOP_GET:
			// If the first load cannot reach the server at all, the page closes after one second
			// with no message.
			if (bar.getVisibility() == View.VISIBLE) {
				titleTxt.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else {
				// On a refresh, a network failure of the shop request ends the refresh here and
				// does not run the rest of the chain.
				layout.refreshFailed();
			}
			break;
		case NEWS_LIST:
			getReply();
			break;
		case REPLY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		case SHOP_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		waiter = (ImageView) findViewById(R.id.shop_waiter);
		collect = (ImageView) findViewById(R.id.shop_collect);
		share = (ImageView) findViewById(R.id.shop_share);
	}

	@Override
	protected void getExras() {
		shopid = getIntent().getStringExtra("shopid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("商家详情");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Pull-to-refresh restarts from the shop request, so page 0 of the replies is
				// fetched at the end of the chain.
				page = 0;
				getShop();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load-more fetches only the next reply page; the shop, coupons and news are not
				// requested again.
				page++;
				getReply();
			}
		});
		waiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup exists only if a SHOP_GET returned waiters, so an empty list shows a
				// message instead of opening it.
				if(waiters == null || waiters.size() == 0){
					showTextDialog("暂无客服");
				}else{
					pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
				}
			}
		});
		collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shop == null) return;
				// Loveflag "0" sends keytype "1" (add), and anything else sends "2" (remove).
				if("0".equals(shop.getLoveflag())){
					getNetWorker().shopOperate(user.getToken(), shopid, "1");
				}else{
					getNetWorker().shopOperate(user.getToken(), shopid, "2");
				}
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shop == null) return;
				showShare();
			}
		});
	}

	private void initPop() {
		// Construction is guarded so repeated shop loads keep one popup and one list adapter over
		// the shared cgs list.
		if(pop == null){
		popView = LayoutInflater.from(mContext).inflate(R.layout.popup_group, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		
		View top = popView.findViewById(R.id.pop_group_top);
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		ListView gList = (ListView) popView.findViewById(R.id.pop_group_list);
		PopGroupAdapter adapter = new PopGroupAdapter(mContext, cgs);
		gList.setAdapter(adapter);
		gList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pop.dismiss();
				CommGroup cg = cgs.get(position);
				// Picking a waiter whose id equals the current user's does nothing except close
				// the popup.
				if(!user.getId().equals(cg.getId())){
				Intent it = new Intent(mContext, ChatPrivateActivity.class);
				it.putExtra("to_client_id", cg.getId());
				it.putExtra("to_nickname", cg.getName());
				it.putExtra("to_avatar", shop.getAvatar());
				it.putExtra("to_content", cg.getContent());
				// The chat target is tagged with "1@" plus the shop id. The extended field joins
				// shop name, waiter name and shop avatar with "@" and ends with "@0".
				it.putExtra("dxclienttype", "1@"+shop.getId());
				it.putExtra("dxextend", shop.getName()+"@"+cg.getName()+"@"+shop.getAvatar()+"@0");
				it.putExtra("from_id", user.getId());
				startActivity(it);
				}
			}
		});
	}
	}
	
	/**
	 * Opens the share dialog with the shop's name, description, avatar and a share link, plus two
	 * custom entries: forwarding inside the app and copying the link.
	 */
	private void showShare(){
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shop.getName());
	     String id = shop.getId();
	     SysInitInfo initInfo = JuyiApplication.getInstance().getSysInitInfo();
	     String sys_plugins = initInfo.getSys_plugins();
	     final String path = sys_plugins+"share/sdk.php?id="+id+"&keytype="+4;
	     oks.setTitleUrl(path);
	     String text = shop.getContent();
	     oks.setText(text);
	     String imgUrl = shop.getAvatar();
	     // An empty avatar is passed as an empty string.
	     if(isNull(imgUrl)){
	    	 imgUrl = "";
	     }
	     oks.setImageUrl(imgUrl);
	     oks.setUrl(path);
	     oks.setComment("给力，相当给力！");
	     oks.setTheme(OnekeyShareTheme.CLASSIC);
	  // 令编辑页面显示为Dialog模式
	  		oks.setDialogMode();
	  Bitmap personLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_juyi);
	  OnClickListener juyiListener = new OnClickListener()
	  {
	      public void onClick(View v)
	      {
	    	  // The forward popup is shown after a 300 ms delay, posted through the title view.
	    	  titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					zPop.showAtLocation(zhuanPopView, Gravity.CENTER, 0, 0);
				}
	    	  }, 300);
	      }
	  };
	  oks.setCustomerLogo(personLogo, null, "居易", juyiListener);
	  Bitmap copyLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_copy);
	  OnClickListener copyListener = new OnClickListener()
	  {
		  @SuppressLint("NewApi")
		@Override
	      public void onClick(View v)
	      {
			  // Copying puts the same share link on the clipboard as plain text.
			  ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);    
			  ClipData cd =ClipData.newPlainText("text", path);
		      cbm.setPrimaryClip(cd);
	      }
	  };
	  oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);
	  		oks.setCallback(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						XtomToastUtil.showShortToast(mContext, "分享失败");
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; the superclass is called only in that case too.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 1 re-fetches the shop and so reloads the whole page.
			case 1:
				getShop();
				break;
			case 2:
				// 转发至好友
				Client c = (Client) data.getSerializableExtra("client");
				shareFriend(c);
				break;
			case 3:
				// 转发至群组
				Group g = (Group) data.getSerializableExtra("group");
				shareGroup(g);
				break;
			case 4:
				// 转发至广场
				comm = (Community) data.getSerializableExtra("comm");
				showZhuanDialog();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sends the shop card as a type "8" chat message to one friend; this activity is the listener,
	 * so sucess or failure is reported back through the ChatSendListener methods.
	 */
	private void shareFriend(Client c) {
		String to_client_id = c.getId();
		String to_nickname = c.getNickname();
		String to_avatar = c.getAvatar();
		ChatClient mClient = new ChatClient(to_client_id, "0@", user.getNickname(), user.getAvatar(), this, getApplicationContext());
		
		String name = shop.getName();
		String img = shop.getAvatar();
		String content = shop.getContent();
		String dxdetail = shop.getId() + "@" + name + "@" + img + "@" + content;
		mClient.sendMessage(to_client_id, dxdetail, "8", "", "", "0", "", dxdetail, to_avatar, to_nickname, "", "");
	}

	private void shareGroup(Group g) {
		String to_group_id = g.getId();
		// Sends the same card as shareFriend, but to a group, with the group's name and image
		// added to the message.
		ChatClient mClient = new ChatClient(to_group_id, "1",user.getNickname(), user.getAvatar(), this, getApplicationContext());
		
		String name = shop.getName();
		String img = shop.getAvatar();
		String content = shop.getContent();
		String dxdetail = shop.getId() + "@" + name + "@" + img + "@" + content;
		mClient.sendMessage(to_group_id, dxdetail, "8", g.getName(), g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");
	}

	private void showZhuanDialog() {
		// The dialog is built once with the shop's avatar and name; later forwards reuse it.
		if (zhuanDialog == null) {
			zhuanDialog = new BlogZhuanDialog(mContext);
			String img = shop.getAvatar();
			String content = shop.getName();
			zhuanDialog.setData(img, content);
			zhuanDialog.setButtonListener(new ZhuanListener());
		}
		zhuanDialog.show();
	}

	private class ZhuanListener implements BlogZhuanDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(BlogZhuanDialog dialog) {
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(BlogZhuanDialog dialog) {
			// An empty note falls back to the default forward text.
			String s = dialog.getEditText();
			if (isNull(s)) {
				s = "转发分享";
			}
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
			dialog.cancel();
			// Posts the blog to the chosen community, with the shop id as its linked object.
			getNetWorker().addBlog(user.getToken(), s, "0", comm.getId(), "5", shop.getId());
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
		// Only a delivered message triggers the push record.
		chatPush(cMessage);
	}
	
	@Override
	public void failed(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "分享失败");
	}
	
	/**
	 * Records a push for a sent chat message, using the message's pack type, recipient and group
	 * fields.
	 */
	private void chatPush(ChatMessage cMessage) {
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		// The pushed text is cut to at most 50 characters: a 120-character card sends only its
		// first 50.
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();
		String group_name = cMessage.getdxgroupname();
		// An empty group name is sent as "无".
		getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id, "", group_id, isNull(group_name) ? "无" : group_name);
	}
}
