/*
 * Displays one community's feed by running a fixed chain of network requests: the community
 * itself, then ads, blog types, pinned posts and finally the paged post list. Each step is started
 * by the success handler of the previous one, and server-side failures mostly skip ahead so the
 * chain keeps going. The results are kept in list fields that CertainCommAdapter is built from,
 * and these lists are refilled in place. A floating copy of the category strip appears once the
 * list scrolls past its first row, and tongAdapter moves the indicator under it. Two popups offer
 * subscribe, help, search and sharing; the community in comm must be loaded before any of them is
 * used.
 */
package com.welvatro.juyi.fragment;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.AddBlogActivity;
import com.welvatro.juyi.activity.BlogSearchActivity;
import com.welvatro.juyi.activity.CommInfoActivity;
import com.welvatro.juyi.activity.CommListActivity;
import com.welvatro.juyi.activity.JoinCommVerifyActivity;
import com.welvatro.juyi.activity.SelectCommActivity;
import com.welvatro.juyi.activity.SelectFriendActivity;
import com.welvatro.juyi.activity.SelectGroupActivity;
import com.welvatro.juyi.adapter.CertainCommAdapter;
import com.welvatro.juyi.chatutil.ChatClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.chatutil.ChatSendListener;
import com.welvatro.juyi.model.Advertisement;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.model.BlogType;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.SysInitInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.BlogZhuanDialog;
import com.welvatro.juyi.view.BlogZhuanDialog.OnButtonListener;
import com.welvatro.juyi.view.JuyiHScrollView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * Implements ChatSendListener so the ChatClient instances created in shareFriend and shareGroup
 * report each send outcome back through noStart, noConnect, sucess and failed.
 */
public class CertainCommFragment extends JuyiFragment implements
		ChatSendListener {
	private View toDetail;
	private RoundedImageView avatar;
	private View point;
	private TextView nameTxt;
	private ImageView downImg, writeBtn, operateBtn;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private View unuseableView;
	private Button entryBtn;
	private CertainCommAdapter adapter;

	/**
	 * Header ads from the keytype "1" ad request; cleared and refilled in place because the
	 * adapter is built from this same list object.
	 */
	private ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
	/**
	 * Server blog types with a local type of id "0" prepended at index 0, so tab indexes in tvs
	 * match indexes here.
	 */
	private ArrayList<BlogType> bts = new ArrayList<BlogType>();
	/**
	 * Pinned posts from the keytype "2" blog request, always the first page.
	 */
	private ArrayList<Blog> dings = new ArrayList<Blog>();
	/**
	 * Main paged posts: page "0" replaces the contents, later pages append, and one sponsored post
	 * may be inserted at index 5.
	 */
	private ArrayList<Blog> bs = new ArrayList<Blog>();
	/**
	 * Type id sent with each main-list request; "0" selects the prepended type and is the only
	 * value that also fetches a sponsored post.
	 */
	private String typeid = "0";
	/**
	 * Zero-based page number sent as a string; it is raised before a load-more and lowered again
	 * if that page fails, so a retry asks for the same page.
	 */
	private Integer currPage = 0;
	private PopupWindow pop, zPop;
	private CheckBox box;
	private JuyiHScrollView hsv;
	private LinearLayout mLL;
	private ImageView mImg;
	/**
	 * item_width is one category tab's width; endPosition is the indicator's current x offset and
	 * the start point of its next move.
	 */
	private int mScreenWidth, item_width, endPosition;
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	private View hide;
	/**
	 * True while the floating strip is visible, so scroll offsets are copied only when the list
	 * crosses its first row, not on every scroll event.
	 */
	private boolean hideShow = false;
	private String commId;
	private View zhuanPopView;
	private BlogZhuanDialog zhuanDialog;
	/**
	 * Target community picked in SelectCommActivity (request 4); its id becomes the destination
	 * when the community is reposted.
	 */
	private Community zhuanComm;
	private Community comm;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_certaincomm);
		super.onCreate(savedInstanceState);
		
		// =================获取自己信息==================
		user = JuyiApplication.getInstance().getUser();
		// Every request in this class is scoped by this id; the COMM_GET result starts the rest of
		// the load chain.
		commId = getArguments().getString("id");
		getNetWorker().commGet(user.getToken(), commId);
		// This dialog stays up through the whole chain; it is closed by the first main-list
		// response, or in init when the community cannot be opened.
		showProgressDialog("获取内容");
		// initHide resizes mImg, so it relies on the views already being bound by findView.
		initHide();
		initPop();
	}
	

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// The adapter exists only after the first data arrives, hence the null checks here and
			// in releaseVoicePlayer.
			adapter.stopPagerNext();
		}
		super.onDestroy();
		releaseVoicePlayer();
	}

	/**
	 * 释放资源
	 */
	private void releaseVoicePlayer() {
		if (adapter != null) {
			// The voice player belongs to the adapter, so it is released from here when the
			// fragment is destroyed.
			XtomVoicePlayer voicePlayer = adapter.getVoicePlayer();
			if (voicePlayer != null) {
				voicePlayer.release();
			}
		}
	}

	private void initPop() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_comm_more, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		// Giving the popup a background drawable is what lets a touch outside it dismiss the
		// window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		View share = popView.findViewById(R.id.comm_more_share);
		View zhuan = popView.findViewById(R.id.comm_more_zhuan);
		View help = popView.findViewById(R.id.comm_more_help);
		box = (CheckBox) popView.findViewById(R.id.comm_more_box);
		View down = popView.findViewById(R.id.comm_more_down);
		// The item with the share id opens BlogSearchActivity scoped to this community.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent it = new Intent(getActivity(), BlogSearchActivity.class);
				it.putExtra("commid", commId);
				startActivity(it);
			}
		});
		// The item with the zhuan id opens the third-party share sheet built in showShare.
		zhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				showShare();
			}
		});
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for the service community of the current city; the reply is handled under
				// SERVICE_COMM_GET.
				getNetWorker().serviceCommGet(getCityName());
				pop.dismiss();
			}
		});
		box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggles subscription: subflag "0" sends operate type "4" and sets the flag to
				// "1", otherwise type "5" sets it to "0". The local flag changes at once, and
				// these keytypes get no dialog or error message in any callback.
				if ("0".equals(comm.getSubflag())) {
					getNetWorker().commOperate(user.getToken(), "4", "0",
							commId, "");
					comm.setSubflag("1");
				} else {
					getNetWorker().commOperate(user.getToken(), "5", "0",
							commId, "");
					comm.setSubflag("0");
				}
			}
		});
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Second popup, used to choose a share target; each choice starts a picker whose result
		// arrives in onActivityResult with request code 2 (friend), 3 (group) or 4 (community).
		zhuanPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_blog_zhuan, null);
		zPop = new PopupWindow(zhuanPopView);
		zPop.setFocusable(true);
		zPop.setBackgroundDrawable(new BitmapDrawable());
		zPop.setOutsideTouchable(true);
		zPop.setAnimationStyle(R.style.PopupAnimation);
		zPop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		zPop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		View zhuanTop = zhuanPopView.findViewById(R.id.blogzhuan_pop_top);
		TextView friend = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_friend);
		TextView group = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_group);
		TextView comm = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_comm);
		TextView zhuanCancel = (TextView) zhuanPopView
				.findViewById(R.id.blogzhuan_cancel);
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
				Intent it = new Intent(getActivity(), SelectFriendActivity.class);
				startActivityForResult(it, 2);
			}
		});
		group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(getActivity(), SelectGroupActivity.class);
				startActivityForResult(it, 3);
			}
		});
		comm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zPop.dismiss();
				Intent it = new Intent(getActivity(), SelectCommActivity.class);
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

	private void initHide() {
		mScreenWidth = XtomWindowSize.getWidth(getActivity());
		// The strip shows 4.5 tabs per screen and the +0.5 rounds before the cast truncates: a
		// 1000-pixel screen gives 222.22 + 0.5 = 222.72, which becomes 222.
		item_width = (int) ((mScreenWidth / 4.5) + 0.5);

		ViewGroup.LayoutParams layoutParams = mImg.getLayoutParams();
		layoutParams.width = item_width;
	}

	private void setType() {
		// The strip is rebuilt on every type list, and tvs is cleared with it so that tab index i
		// keeps matching bts index i.
		mLL.removeAllViews();
		tvs.clear();
		for (int i = 0; i < bts.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setText(bts.get(i).getName());
            tv.setTextColor(getActivity().getResources().getColor(R.color.sign_text));
			tv.setTextSize(0,
					getActivity().getResources().getDimension(
							R.dimen.textsize_8));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 0);
			// Uses the same width formula as item_width, so the indicator offsets computed in
			// tongAdapter line up with the tabs.
			mLL.addView(tv, (int) ((mScreenWidth / 4.5) + 0.5),
					LayoutParams.MATCH_PARENT);
			tvs.add(tv);
			// Tab 0, the prepended type, starts out highlighted as the initial selection.
			if (i == 0) {
				tv.setTextColor(getActivity().getResources().getColor(
						R.color.green_text));
			}
			// The tag stores the tab index; a click does not change this strip directly but passes
			// the index to adapter.tongbu.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					log_e("fragment====================");
					int ii = (Integer) v.getTag();
					adapter.tongbu(ii);
				}
			});
		}
	}

	public void tongAdapter(int i) {

		// Highlights tab i and greys every other tab.
		for (int j = 0; j < tvs.size(); j++) {

			if (j == i) {
				tvs.get(j).setTextColor(
						getActivity().getResources().getColor(
								R.color.green_text));
			} else {
				tvs.get(j).setTextColor(
						getActivity().getResources().getColor(R.color.sign_text));
			}
		}

		Animation animation = null;
		// Moves the indicator from its last offset to tab i; with item_width 240, going from tab 1
		// to tab 3 translates from 240 to 720.
		animation = new TranslateAnimation(endPosition, item_width * i, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// A zero duration makes the move a jump, and fillAfter keeps the indicator at its end
		// position instead of snapping back.
		animation.setDuration(0);
		mImg.startAnimation(animation);
		// Stores the new offset so the next move starts from here.
		endPosition = item_width * i;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COMM_OPERATE:
			// Only a join request (keytype "1") shows progress; the subscribe toggles "4" and "5"
			// run silently.
			if ("1".equals(netTask.getParams().get("keytype"))) {
				showProgressDialog("正在加入社区");
			}
			break;
        case BLOG_ADD:
            showProgressDialog("正在转发");
            break;
        case SERVICE_COMM_GET:
            showProgressDialog("请稍候");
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
		case COMM_OPERATE:
			if ("1".equals(netTask.getParams().get("keytype"))) {
				cancelProgressDialog();
			}
			break;
		case BLOG_LIST:
			// Only the main list (keytype "1") closes the dialog and reveals the layout, so the
			// view stays hidden until the first page of posts answers.
			if ("1".equals(netTask.getParams().get("keytype"))) {
				cancelProgressDialog();
				layout.setVisibility(View.VISIBLE);
			}
            break;
        case BLOG_ADD:
            cancelProgressDialog();
            break;
        case SERVICE_COMM_GET:
            cancelProgressDialog();
            break;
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
		case COMM_OPERATE:
            // A successful join broadcasts the changefragment action carrying this community's id.
            if ("1".equals(netTask.getParams().get("keytype"))) {
                Intent i = new Intent();
                i.setAction("com.welvatro.juyi.changefragment");
                i.putExtra("id", commId);
                getActivity().sendBroadcast(i);
            }
			break;
		case COMM_GET:
            @SuppressWarnings("unchecked")
            HemaArrayResult<Community> cResult = (HemaArrayResult<Community>) baseResult;
            // Takes the first returned community, fills the header and its flags via init, then
            // syncs the subscribe box.
            comm = cResult.getObjects().get(0);
            init();
            setBox();
			break;
		case AD_LIST:
            // Keytype "5" is the sponsored-post request. Its first result is marked blogtype "2"
            // and placed at index 5, or appended when there are fewer than 6 posts: with 3 posts
            // it goes to index 3, and with 10 it becomes the sixth item.
            if ("5".equals(netTask.getParams().get("keytype"))) {
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<Blog> sResult = (HemaPageArrayResult<Blog>) baseResult;
                ArrayList<Blog> ss = sResult.getObjects();
                if (ss.size() > 0) {
                    Blog sb = ss.get(0);
                    sb.setBlogtype("2");
                    if (bs.size() < 6) {
                        bs.add(sb);
                    } else {
                        bs.add(5, sb);
                    }
                    freshData();
                }
            } else {
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<Advertisement> aResult = (HemaPageArrayResult<Advertisement>) baseResult;
                // Header ads; the next step of the chain is the type list.
                ads.clear();
                ads.addAll(aResult.getObjects());
                getNetWorker().blogTypeList(commId);
            }
			break;
		case BLOG_TYPE_LIST:
            @SuppressWarnings("unchecked")
            HemaPageArrayResult<BlogType> btResult = (HemaPageArrayResult<BlogType>) baseResult;
            bts.clear();
            bts.addAll(btResult.getObjects());
            // The local type is prepended before getDings, while setType only builds the tab
            // views.
            bts.add(0, new BlogType("0", "最新", commId));
            getDings();
            setType();
			break;
		case BLOG_LIST:
            @SuppressWarnings("unchecked")
            HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
            String keytype = netTask.getParams().get("keytype");
            ArrayList<Blog> blogs = bResult.getObjects();
            if ("1".equals(keytype)) {
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshSuccess();
                    bs.clear();
                    bs.addAll(blogs);
                    // Load-more stays enabled only after a full page: with a page size of 20, 20
                    // results keep it on and 12 turn it off.
                    if (blogs.size() < JuyiApplication.getInstance().getSysInitInfo().getSys_pagesize()) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                    // keyid carries typeid, so a sponsored post is fetched only when page 0 of
                    // type "0" is refreshed.
                    if ("0".equals(netTask.getParams().get("keyid"))) {
                        getNetWorker().adList("5", commId, getCityName());
                    }
                } else {
                    layout.loadmoreSuccess();
                    if (blogs.size() > 0) {
                        bs.addAll(blogs);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
                    }
                }
                freshData();
            } else {
                // Pinned results (keytype "2") are stored and then the main list is requested, so
                // every refresh reloads pinned posts first.
                dings.clear();
                dings.addAll(blogs);
                getBlogs();
            }
			break;
        case BLOG_ADD:
            showTextDialog("转发成功");
            break;
        case SERVICE_COMM_GET:
            @SuppressWarnings("unchecked")
            HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
            // The first string is a community id; "0" means no help community exists, otherwise a
            // broadcast switches to that community.
            String scId = sResult.getObjects().get(0);
            if ("0".equals(scId)) {
                showTextDialog("暂无帮助");
            } else {
                Intent in = new Intent();
                in.setAction("com.welvatro.juyi.changefragment");
                in.putExtra("id", scId);
                getActivity().sendBroadcast(in);
            }
            break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first response from the shared lists; after that only a
		// change notification is needed.
		if (adapter == null) {
			adapter = new CertainCommAdapter(this, ads, bts, dings, bs, list);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void getDings() {
		// Pinned posts use keytype "2" with keyid "0" and page "0", whatever the current type or
		// page.
		getNetWorker().blogList(user.getToken(), "2", "0",
				commId, getCityName(), "0");
	}

	public void getBlogs() {
		// The main list uses the current typeid and currPage.
		getNetWorker().blogList(user.getToken(), "1", typeid,
				commId, getCityName(), currPage.toString());
	}

	private void init() {
		try {
			imageWorker.loadImage(new XtomImageTask(avatar, new URL(comm
					.getAvatar()), getActivity()));
		} catch (MalformedURLException e) {
            // An unparsable avatar URL falls back to the default image.
            avatar.setImageResource(R.drawable.default_bg2);
		}
		// The remind dot is updated only for joined communities.
		if (!"0".equals(comm.getJoinflag())) {// 加入
			if ("0".equals(comm.getRemindflag())) {
				point.setVisibility(View.INVISIBLE);
			} else {
				point.setVisibility(View.VISIBLE);
			}
		}
		nameTxt.setText(comm.getName());
		// A closed community the user has not joined blocks all actions and shows the overlay with
		// the entry button. No feed is loaded in that case, so the progress dialog is closed here;
		// otherwise the chain continues with the keytype "1" ad request.
		if ("0".equals(comm.getOpenflag()) && "0".equals(comm.getJoinflag())) {
			toDetail.setClickable(false);
			writeBtn.setClickable(false);
            operateBtn.setClickable(false);
            unuseableView.setVisibility(View.VISIBLE);
			cancelProgressDialog();
		} else {
			toDetail.setClickable(true);
			writeBtn.setClickable(true);
            operateBtn.setClickable(true);
            unuseableView.setVisibility(View.GONE);
			getNetWorker().adList("1", commId, getCityName());
		}
	}

	private void setBox() {
		// The check box mirrors subflag, which is "0" when the user is not subscribed.
		if ("0".equals(comm.getSubflag())) {
			box.setChecked(false);
		} else {
			box.setChecked(true);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COMM_OPERATE:
			if ("1".equals(netTask.getParams().get("keytype"))) {
				showTextDialog(baseResult.getMsg());
			}
			break;
		case COMM_GET:
			cancelProgressDialog();
			showTextDialog(baseResult.getMsg());
			break;
		case AD_LIST:
			// A failed ad list still moves the chain on to the types; a failed sponsored request
			// is ignored.
			if (!"5".equals(netTask.getParams().get("keytype"))) {
				getNetWorker().blogTypeList(commId);
			}
			break;
		case BLOG_TYPE_LIST:
			// With no types, the tab strip is never built, but pinned and main posts still load.
			getDings();
			break;
		case BLOG_LIST:
			cancelProgressDialog();
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					// A failed page 0 still calls freshData, so the adapter is created even when
					// no posts exist.
					freshData();
				} else {
					layout.loadmoreFailed();
					// Undoes the increment from load-more so that a retry requests the same page.
					currPage--;
				}
			} else {
				// If the pinned posts fail, the main list is still fetched.
				getBlogs();
			}
            break;
        case BLOG_ADD:
            showTextDialog(baseResult.getMsg());
            break;
        case SERVICE_COMM_GET:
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
		case COMM_OPERATE:
			if ("1".equals(netTask.getParams().get("keytype"))) {
				cancelProgressDialog();
			}
			break;
		case COMM_GET:
		case AD_LIST:
		case BLOG_TYPE_LIST:
			// Unlike server failures, a network failure in these steps ends the chain and only
			// closes the dialog.
			cancelProgressDialog();
			break;
		case BLOG_LIST:
			cancelProgressDialog();
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				String page = netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
					currPage--;
				}
			} else {
				// A network failure of the pinned request ends the chain without asking for the
				// main list.
				layout.refreshFailed();
			}
            break;
        case BLOG_ADD:
            cancelProgressDialog();
            break;
        case SERVICE_COMM_GET:
            cancelProgressDialog();
            break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		toDetail = findViewById(R.id.cc_todetail);
		avatar = (RoundedImageView) findViewById(R.id.cc_avatar);
		point = findViewById(R.id.cc_point);
		nameTxt = (TextView) findViewById(R.id.cc_name);
		downImg = (ImageView) findViewById(R.id.cc_morecomm);
		writeBtn = (ImageView) findViewById(R.id.cc_write);
        operateBtn = (ImageView) findViewById(R.id.cc_operate);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		unuseableView = findViewById(R.id.commfrag_unuseable);
		entryBtn = (Button) findViewById(R.id.commfrag_entry);
		hide = findViewById(R.id.cc_hide);
		hsv = (JuyiHScrollView) findViewById(R.id.hsv_view);
		mLL = (LinearLayout) findViewById(R.id.hsv_content);
		mImg = (ImageView) findViewById(R.id.line_img);
	}

	@Override
	protected void setListener() {
		avatar.setCornerRadius(200f);
		toDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the details page clears the remind dot locally.
				point.setVisibility(View.INVISIBLE);
				Intent it = new Intent(getActivity(), CommInfoActivity.class);
				it.putExtra("id", commId);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.right_in,
						R.anim.right_out);
			}
		});
		downImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), CommListActivity.class);
				startActivity(it);
			}
		});
		writeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), AddBlogActivity.class);
				it.putExtra("commid", commId);
				// Passes the type list so the new post can be filed under a type; request 5
				// reloads the first page on success.
				it.putExtra("blogtype", bts);
				startActivityForResult(it, 5);
			}
		});
        operateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The more popup is anchored below the write button.
                pop.showAsDropDown(writeBtn);
            }
        });
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh resets to page 0 and starts from pinned posts; the main page is then
				// requested when they arrive.
				currPage = 0;
				getDings();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is raised before the request; both failure handlers lower it again.
				currPage++;
				getBlogs();
			}
		});
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the first row is visible the floating strip is hidden. On crossing that
				// row, the horizontal scroll offset is copied between the floating strip and
				// adapter.hsv, so both show the same tabs.
				if (firstVisibleItem < 1) {
					if (adapter != null) {
						if (hideShow) {
							int x = hsv.getScrollX();
							adapter.hsv.scrollTo(x, 0);
						}
					}
					hide.setVisibility(View.INVISIBLE);
					hideShow = false;
				} else if (!hideShow) {
					int x = adapter.hsv.getScrollX();
					hsv.scrollTo(x, 0);
					hide.setVisibility(View.VISIBLE);
					hideShow = true;
				}
			}
		});
		entryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Verify type "1" joins directly through operate type "1", whose progress and
				// broadcast are handled in the callbacks; any other type opens
				// JoinCommVerifyActivity with the community.
				if ("1".equals(comm.getVerifytype())) {
					getNetWorker().commOperate(user.getToken(),
							"1", "0", commId, "");
				} else {
					Intent it = new Intent(getActivity(),
							JoinCommVerifyActivity.class);
					it.putExtra("comm", comm);
					startActivity(it);
				}
			}
		});
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setCurrPage(Integer currPage) {
		this.currPage = currPage;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only when RESULT_OK is returned, and the base class also sees only
		// those.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 1:
				Blog b = (Blog) data.getSerializableExtra("blog");
				// Request 1 hands an updated blog to the adapter.
				adapter.setmBlog(b);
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
				zhuanComm = (Community) data.getSerializableExtra("comm");
				showZhuanDialog();
				break;
			case 5:
				// After a new post, page 0 of the current type is reloaded, but pinned posts are
				// not.
				currPage = 0;
				getBlogs();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void shareFriend(Client c) {

		String to_client_id = c.getId();
		String to_nickname = c.getNickname();
		String to_avatar = c.getAvatar();
		ChatClient mClient = new ChatClient(to_client_id, "0@",user.getNickname(), user.getAvatar(), this, getActivity());
		String name = comm.getName();
		String img = comm.getAvatar();
		String content = comm.getDistrict_name();
		// The card payload joins id, name, avatar and district with "@", and is sent as both the
		// body and the detail of a message of type "6".
		String dxdetail = comm.getId() + "@" + name + "@" + img + "@" + content; // dxdetail，消息app里面内容详情。
		mClient.sendMessage(to_client_id, dxdetail, "6", "", "", "0", "",
				dxdetail, to_avatar, to_nickname, "", "");
	}

	private void shareGroup(Group g) {

		String to_group_id = g.getId();
		ChatClient mClient = new ChatClient(to_group_id, "1",user.getNickname(), user.getAvatar(), this, getActivity());
		String name = comm.getName();
		String img = comm.getAvatar();
		String content = comm.getDistrict_name();
		String dxdetail = comm.getId() + "@" + name + "@" + img + "@" + content; // dxdetail，消息app里面内容详情。
		mClient.sendMessage(to_group_id, dxdetail, "6", g.getName(),
				g.getImgurl(), to_group_id, "", dxdetail, "", "", "", "");
	}

	/**
	 * 转发到微圈
	 */
	private void showZhuanDialog() {
		// The dialog is built once and reused, so its preview image and text come from comm only
		// at creation.
		if (zhuanDialog == null) {
			zhuanDialog = new BlogZhuanDialog(getActivity());
			String img = comm.getAvatar();
			String content = comm.getName();
			zhuanDialog.setData(img, content);
			zhuanDialog.setButtonListener(new ZhuanListener());
		}
		zhuanDialog.show();
	}

	private class ZhuanListener implements OnButtonListener {

		@Override
		public void onLeftButtonClick(BlogZhuanDialog dialog) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the dialog is cancelled, since the dialog's edit field
			// holds input focus.
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(BlogZhuanDialog dialog) {
			String s = dialog.getEditText();
			if (isNull(s)) {
				// An empty caption is replaced with a default text.
				s = "转发分享";
			}
			InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(dialog.edit.getWindowToken(), 0);
			dialog.cancel();
			// Posts a blog of type "4" into the chosen community that references the current
			// community; the outcome is handled under BLOG_ADD.
			getNetWorker().addBlog(user.getToken(),
					s, "0", zhuanComm.getId(), "4", comm.getId());
		}
	}
	
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
        //分享标题
        oks.setTitle(comm.getName());
        //链接地址
        String id = comm.getId();
        SysInitInfo initInfo = JuyiApplication.getInstance().getSysInitInfo();
        String sys_plugins = initInfo.getSys_plugins();
        // The same link, built from the sys_plugins base plus the id and keytype=1, serves as the
        // title link, the click target and the copied text.
        final String path = sys_plugins + "share/sdk.php?id=" + id + "&keytype=1";
        oks.setTitleUrl(path);
        //文本框内容
        String text = comm.getDistrict_name();
        oks.setText(text);
        //缩略图
        String imgUrl = comm.getAvatar();
        if (isNull(imgUrl))
        	imgUrl = "";
        oks.setImageUrl(imgUrl);
        //地址点击跳转链接
        oks.setUrl(path);
        //评论
        oks.setComment("给力，相当给力！");
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        Bitmap personLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_juyi);
		OnClickListener juyiListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-app share entry opens the target-choice popup, posted on toDetail with a
				// 300 ms delay rather than shown immediately.
				toDetail.postDelayed(new Runnable() {
						@Override
						public void run() {
							zPop.showAtLocation(zhuanPopView, Gravity.CENTER, 0, 0);
						}
				 }, 300);
			}
		};
		oks.setCustomerLogo(personLogo, null, "居易", juyiListener);
		
		Bitmap copyLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_copy);
		OnClickListener copyListener = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Copies the share link to the system clipboard as plain text.
				ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// 创建普通字符型ClipData
				ClipData mClipData = ClipData.newPlainText("text", path);
				// 将ClipData内容放到系统剪贴板里。
				cbm.setPrimaryClip(mClipData);
			}
		};
		oks.setCustomerLogo(copyLogo, null, "复制链接", copyListener);
		// Each share-sheet outcome is shown as a short toast.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				XtomToastUtil.showShortToast(getActivity(), "分享失败");
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				XtomToastUtil.showShortToast(getActivity(), "分享成功");
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				XtomToastUtil.showShortToast(getActivity(), "分享取消");
			}
		});
        // 启动分享GUI
        oks.show(getActivity());
    }
	/* ==================分享================== */
	@Override
	public void noStart(ChatMessage cMessage) {
		// All three failure callbacks show the same toast; only sucess goes on to push a
		// notification.
		XtomToastUtil.showShortToast(getActivity(), "分享失败");
	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(getActivity(), "分享失败");
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(getActivity(), "分享成功");
		chatPush(cMessage);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(getActivity(), "分享失败");
	}
	/**
	 * Records a push for a delivered message. The stanza is cut to its first 50 characters, so a
	 * 120-character card sends only its first 50, and an empty group name is sent as "无".
	 */
	private void chatPush(ChatMessage cMessage) {
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		if (content.length() > 50)
			content = content.substring(0, 50);
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();

		String group_name = cMessage.getdxgroupname();

		getNetWorker().chatPushAdd(user.getToken(), msgtype, content, recv_id,
				"", group_id, isNull(group_name) ? "无" : group_name);
	}
}
