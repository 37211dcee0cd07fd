/*
 * Loads, page by page, the members who signed up for one activity and lets the user agree to or
 * refuse a chosen member, or ask the server to send an export. onCreate asks for page 0 and builds
 * a centered popup. The list's pull-to-refresh and load-more listeners change the shared page
 * counter and call getList again. Each server callback switches on the request type. After any
 * successful agree or refuse, haschanged is set, and the title's back button then returns
 * RESULT_OK to the previous screen.
 */
package com.welvatro.juyi.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.NewJoinAdapter;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 活动新的报名信息
 *
 */
public class NewJoinActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private ProgressBar bar;
	private Button titleRight;
	private TextView excel;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private String act_id;
	/**
	 * Holds every loaded page; the adapter is built over this same list, so callbacks change it in
	 * place with clear and addAll rather than replacing it.
	 */
	private ArrayList<ActivityMember> ms=new ArrayList<>();
	/**
	 * Zero-based page index sent to the server as a string; a request for page "0" is treated as a
	 * refresh.
	 */
	private Integer page=0;
	private NewJoinAdapter adapter;
	private PopupWindow pop;
	private View popView;
	private User user;
	private boolean haschanged=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newjoin);
		super.onCreate(savedInstanceState);
		user=getApplicationContext().getUser();
		getList();
		initPop();
	}
	private void getList() {
		// The page number is sent as text, so page 0 goes out as "0", which the callbacks test
		// for.
		getNetWorker().activityMember(user.getToken(), act_id, "4", page+"");
	}
	private void initPop() {
		popView=LayoutInflater.from(mContext).inflate(R.layout.popup_newjoin, null);
		pop=new PopupWindow(popView);
		pop.setFocusable(true);
		// On PopupWindow, a background drawable is needed alongside outside-touchable for taps
		// outside the window to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.FILL_PARENT);
		View top=popView.findViewById(R.id.newjoin_pop_top);
		TextView agree=(TextView) popView.findViewById(R.id.newjoin_agree);
		TextView refuse=(TextView) popView.findViewById(R.id.newjoin_refuse);
		TextView cancel=(TextView) popView.findViewById(R.id.newjoin_cancel);
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		//同意
		agree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keytype "8" agrees to the member held in adapter.member; on success,
				// callBackForServerSuccess marks that member with checktype "1".
				getNetWorker().activityOperate(user.getToken(), act_id, "8", "", "", "", "", "", adapter.member.getClient_id());
				pop.dismiss();
			}
		});
		//拒绝
		refuse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keytype "9" refuses the member; on success, that member gets checktype "2".
				getNetWorker().activityOperate(user.getToken(), act_id, "9", "", "", "", "", "", adapter.member.getClient_id());
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	public void showPop(){
		pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only agree, refuse and export requests block with a progress dialog; list loads use the
		// progress bar.
		switch (information) {
		case ACTIVITY_OPERATE:
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			// The first list response of any outcome hides the loading bar and shows the list
			// layout.
			layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			break;
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		default:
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
		case ACTIVITY_MEMBER_LIST:
			HemaPageArrayResult<ActivityMember> mResult=(HemaPageArrayResult<ActivityMember>) baseResult;
			ArrayList<ActivityMember> ms=mResult.getObjects();
			// Refresh and load-more are told apart by the page the request was sent with, not the
			// current field. Example: page "0" returning 8 items with a system page size of 20
			// replaces the list and turns load-more off.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.ms.clear();
				this.ms.addAll(ms);
				if (ms.size()<getApplicationContext().getSysInitInfo().getSys_pagesize()) {
					layout.setLoadmoreable(false);
				}else {
					layout.setLoadmoreable(true);
				}
			}else {
				layout.loadmoreSuccess();
				// An empty load-more page ends paging and tells the user that the end was reached.
				if (ms.size()>0) {
					this.ms.addAll(ms);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();	
			break;
		case ACTIVITY_OPERATE:
			String keytype=netTask.getParams().get("keytype");
			// Keytype "12" is the export request, which changes no member; any other keytype that
			// isn't "8" is handled as a refusal.
			if ("12".equals(keytype)) {
				showTextDialog("请注意查收");
			}else {
				if ("8".equals(keytype)) {
					adapter.member.setChecktype("1");
				}else {
					adapter.member.setChecktype("2");
				}
				adapter.notifyDataSetChanged();
				// Reported to the previous screen when the back button is tapped.
				haschanged=true;//通知上个页面刷新
			}
			break;
		default:
			break;
		}
	}
	private void freshData() {
		// The adapter is created on the first result or failure, so the empty-list message can
		// show even when nothing loaded.
		if (adapter==null) {
			adapter = new NewJoinAdapter(mContext, ms,list);
			adapter.setEmptyString("没有新的报名");
			list.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				// A failed refresh still calls freshData, so the list or its empty message
				// appears.
				layout.refreshFailed();
				freshData();
			}else {
				// Undoes the page++ from onStartLoadmore so the next load-more asks for the same
				// page again. Example: page 2 fails, the counter drops back to 1, and the next
				// load-more requests 2.
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			}else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		case ACTIVITY_OPERATE:
			// A network failure on an operation only closes the dialog and shows no message,
			// unlike a server failure, which shows the server's text.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) this.findViewById(R.id.title_left);
		titleTxt = (TextView) this.findViewById(R.id.title_text);
		titleRight = (Button) this.findViewById(R.id.title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar=(ProgressBar) findViewById(R.id.progressbar);
		excel=(TextView) findViewById(R.id.excel);
	}

	@Override
	protected void getExras() {
		act_id=getIntent().getStringExtra("act_id");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK is set only if a member's status changed, so the caller knows whether
				// to reload.
				if (haschanged) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		titleTxt.setText("新的报名");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh restarts from page 0, and the success callback then replaces the whole
				// list.
				page=0;
				getList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
		excel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keytype "12" passes the activity id as the last argument, where agree and refuse
				// pass a member's client id.
				getNetWorker().activityOperate(user.getToken(), act_id, "12", "", "", "", "", "", act_id);
			}
		});
	}

}
