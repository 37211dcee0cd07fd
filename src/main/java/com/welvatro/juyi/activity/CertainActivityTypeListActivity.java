/*
 * Shows a paged list of activities for one activity type, narrowed by three drop-down popups for
 * type, sort order and fee. Each choice in a popup updates the shared query fields (typeid, keyid,
 * orderby, paytype), resets page to 0 and calls getList. The result comes back through the
 * framework callbacks, which switch on the task's JuyiHttpInformation. A page-0 response replaces
 * the list, and later pages are appended. The type list for the left popup is fetched when that
 * popup is first opened and is kept in ats.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActivityListAdapter;
import com.welvatro.juyi.model.ActivityFirst;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.DividerGridView;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class CertainActivityTypeListActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private View leftView,centerView,rightView,line;
	private TextView leftTxt,centerTxt,rightTxt;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;

	private PopupWindow leftPop,centerPop,rightPop;

	private ProgressBar bar,popBar;
	private BaseAdapter popAdapter;
	private ActivityListAdapter adapter;
	private DividerGridView gv;

	private User user;
	private ArrayList<ActivityFirst> ats;
	private String typeid;
	private String typename;

	/**
	 * keyid is "0" unless the nearest sort is chosen, which sets it to a "lng,lat" string. paytype
	 * starts at "0" and becomes "2" for paid or "1" for free. orderby starts at "0" and becomes
	 * "1" for newest, "2" for hottest or "3" for nearest.
	 */
	private String keyid = "0";
	private String paytype = "0";
	private String orderby = "0";

	/**
	 * Page index sent as a string: "0" means replace the list, and higher values append to it. It
	 * is rolled back when a load-more request fails.
	 */
	private Integer page = 0;

	/**
	 * Backing list shared with the adapter. It is changed in place, so notifyDataSetChanged picks
	 * up every change.
	 */
	private ArrayList<MActivity> activities = new ArrayList<MActivity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_certainactivitytype);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// user must be assigned before getList, which reads user.getId().
		getList();
		initPop();
	}

	private void getList(){
		// Sends the current filter fields and page. The callbacks read the "page" param back from
		// the task to tell a refresh from a load-more.
		getNetWorker().activityList("", user.getId(), 
				getCityName(), "2", keyid, typeid, paytype, orderby, page.toString());
	}
	@SuppressLint("NewApi")
	private void initPop() {
		// All three popups are built the same way and fill the screen below the tab line. Each
		// dismiss listener undoes what the matching tab handler in setListener sets: it clears the
		// background, restores the green text and switches back to the down arrow.
		View lpV = LayoutInflater.from(mContext).inflate(R.layout.popup_activitytype, null);
		leftPop = new PopupWindow(lpV);
		leftPop.setFocusable(true);
		// A non-null background together with outside touchable lets a touch outside the popup
		// dismiss it.
		leftPop.setBackgroundDrawable(new BitmapDrawable());
		leftPop.setOutsideTouchable(true);
		leftPop.setWidth(LayoutParams.MATCH_PARENT);
		leftPop.setHeight(LayoutParams.MATCH_PARENT);
		leftPop.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				leftView.setBackground(null);
				leftTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
			}
		});

		popBar = (ProgressBar) lpV.findViewById(R.id.progressbar);
		gv = (DividerGridView) lpV.findViewById(R.id.activity_type_grid);
		View lbV = lpV.findViewById(R.id.activity_type_bottom);

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ats is non-null here because the grid only gets an adapter once an ACTIVITY_TYPE
				// success has filled ats.
				ActivityFirst at = ats.get(position);
				titleTxt.setText(at.getName());
				leftTxt.setText(at.getName());
				// Dismissing first fires the listener that restores the tab's look. The new typeid
				// then applies from page 0.
				leftPop.dismiss();
				typeid = at.getId();
				page = 0;
				getList();
				// The progress bar stays visible until callAfterDataBack hides it for
				// ACTIVITY_LIST.
				bar.setVisibility(View.VISIBLE);
			}
		});
		lbV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftPop.dismiss();
			}
		});
		//center
		View cpV = LayoutInflater.from(mContext).inflate(R.layout.popup_activity_orderby, null);
		centerPop = new PopupWindow(cpV);
		centerPop.setFocusable(true);
		centerPop.setBackgroundDrawable(new BitmapDrawable());
		centerPop.setOutsideTouchable(true);
		centerPop.setWidth(LayoutParams.MATCH_PARENT);
		centerPop.setHeight(LayoutParams.MATCH_PARENT);
		centerPop.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				centerView.setBackground(null);
				centerTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
			}
		});

		TextView orderbyNew = (TextView) cpV.findViewById(R.id.orderby_new);
		TextView orderbyHot = (TextView) cpV.findViewById(R.id.orderby_hot);
		TextView orderbyNear = (TextView) cpV.findViewById(R.id.orderby_near);
		
		View cbV = cpV.findViewById(R.id.orderby_bottom);

		orderbyNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerPop.dismiss();
				centerTxt.setText("最新");
				// The newest and hottest sorts reset keyid to "0", so a location set by the
				// nearest sort does not linger.
				keyid = "0";
				orderby = "1";
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		orderbyHot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerPop.dismiss();
				centerTxt.setText("最热");
				keyid = "0";
				orderby = "2";
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		orderbyNear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerPop.dismiss();
				centerTxt.setText("最近");
				// Joins the two stored preferences with a comma. For example, lng 116.4 and lat
				// 39.9 give "116.4,39.9".
				keyid = XtomSharedPreferencesUtil.get(mContext, "lng")
				+","+XtomSharedPreferencesUtil.get(mContext, "lat");
				orderby = "3";
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		cbV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerPop.dismiss();
			}
		});

		//right
		View rpV = LayoutInflater.from(mContext).inflate(R.layout.popup_fee, null);
		rightPop = new PopupWindow(rpV);
		rightPop.setFocusable(true);
		rightPop.setBackgroundDrawable(new BitmapDrawable());
		rightPop.setOutsideTouchable(true);
		rightPop.setWidth(LayoutParams.MATCH_PARENT);
		rightPop.setHeight(LayoutParams.MATCH_PARENT);
		rightPop.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
			}
		});

		TextView feeY = (TextView) rpV.findViewById(R.id.fee_yes);
		TextView feeN = (TextView) rpV.findViewById(R.id.fee_no);
		View rbV = rpV.findViewById(R.id.fee_bottom);
		feeY.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightPop.dismiss();
				rightTxt.setText("收费");
				// No option in this popup returns paytype to its initial "0".
				paytype = "2";
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		feeN.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightPop.dismiss();
				rightTxt.setText("免费");
				paytype = "1";
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		rbV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightPop.dismiss();
			}
		});
	}


	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case ACTIVITY_OPERATE:
			showProgressDialog("正在报名");
			break;
		default:
			break;
		}
	}


	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case ACTIVITY_LIST:
			// Runs whether the list request succeeded or failed: the loading bar gives way to the
			// list layout.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case ACTIVITY_TYPE:
			// The popup's own bar is swapped for the grid once the type request finishes.
			popBar.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
			break;
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case ACTIVITY_LIST:
			HemaPageArrayResult<MActivity> maResult = (HemaPageArrayResult<MActivity>) baseResult;
			ArrayList<MActivity> items = maResult.getObjects();
			// Decides between refresh and append from the task's page param rather than the page
			// field, which may have moved on since the request was sent. With a system page size
			// of 10, a page-0 reply of 7 items disables load-more, and a reply of 10 keeps it
			// enabled.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				activities.clear();
				activities.addAll(items);
				if(items.size() < getApplicationContext().getSysInitInfo().getSys_pagesize())
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
			}else{
				layout.loadmoreSuccess();
				// Later pages are appended without a page-size check. Only an empty page disables
				// load-more and shows the "reached the end" toast.
				if(items.size() > 0)
					activities.addAll(items);
				else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case ACTIVITY_TYPE:
			HemaPageArrayResult<ActivityFirst> aResult = (HemaPageArrayResult<ActivityFirst>) baseResult;
			ats = aResult.getObjects();
			// The grid adapter reads ats directly. getItem and getItemId are not used by the click
			// handler, which indexes ats by position. getView inflates a fresh view on every call.
			popAdapter = new BaseAdapter() {
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					return ats.size();
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.griditem_activitytype, null);
					TextView tv = (TextView) view.findViewById(R.id.at_tv);
					ActivityFirst at = ats.get(position);
					tv.setText(at.getName());
					return view;
				}
			};
			gv.setAdapter(popAdapter);
			break;
		case ACTIVITY_OPERATE:
			// Success of ACTIVITY_OPERATE reloads the list from page 0.
			layoutRefresh();
			break;
		default:
			break;
		}

	}
	/**
	 * The adapter is created on the first result and wired to the same activities list. Later
	 * calls only notify it of changes.
	 */
	private void freshData() {
		if(adapter == null){
			adapter = new ActivityListAdapter(mContext, activities, list);
			adapter.setEmptyString("还没有活动");
			list.setAdapter(adapter);
		}else
			adapter.notifyDataSetChanged();
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case ACTIVITY_LIST:
			String page = netTask.getParams().get("page");
			// A failed refresh still calls freshData, so an adapter exists and can show its empty
			// text.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			}
			else {
				layout.loadmoreFailed();
				// Rolls back the failed page so the next load-more asks for it again. For example,
				// page goes from 2 to 3, the request for 3 fails, and page returns to 2. If a
				// refresh has already reset page to 0, the values differ and nothing changes.
				if (this.page == Integer.parseInt(page))
					this.page--;
			}
			break;
		case ACTIVITY_TYPE:
			// Server-side failures for the type list and for the sign-up both show the server's
			// message.
			showTextDialog(baseResult.getMsg());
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
		// Network-level failures of the list are handled like server failures. A failed
		// ACTIVITY_TYPE request shows nothing here, and ats stays null.
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case ACTIVITY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			}
			else {
				layout.loadmoreFailed();
				if (this.page == Integer.parseInt(page))
					this.page--;
			}
			break;
		case ACTIVITY_OPERATE:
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

		leftView = findViewById(R.id.activity_type_left);
		leftTxt = (TextView) findViewById(R.id.activity_type_left_tv);
		centerView = findViewById(R.id.activity_type_center);
		centerTxt = (TextView) findViewById(R.id.activity_type_center_tv);
		rightView = findViewById(R.id.activity_type_right);
		rightTxt = (TextView) findViewById(R.id.activity_type_right_tv);
		line = findViewById(R.id.activity_type_line);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);

		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// The initial typeid and title come from the "typeid" and "name" extras. Both are used
		// before any type is picked in the left popup.
		typeid = getIntent().getStringExtra("typeid");
		typename = getIntent().getStringExtra("name");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title and left tab start with the name from the intent. Picking a type in the left
		// popup replaces both.
		titleTxt.setText(typename);
		leftTxt.setText(typename);
		titleRight.setVisibility(View.GONE);
		leftView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type list is requested only while ats is null. The popup opens at once and
				// shows popBar until the reply arrives. After a failed request ats is still null,
				// so the next opening tries again.
				if(ats == null)
					getNetWorker().activityType(getCityName());
				leftView.setBackgroundResource(R.drawable.cornerbg_type_left);
				leftTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				// Each tab is highlighted with a white label and an up arrow before its popup
				// drops below the shared line view.
				leftPop.showAsDropDown(line);
			}
		});
		centerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerView.setBackgroundResource(R.drawable.cornerbg_type_center);
				centerTxt.setTextColor(getResources().getColor(R.color.white));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				centerPop.showAsDropDown(line);
			}
		});
		rightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightView.setBackgroundResource(R.drawable.cornerbg_type_right);
				rightTxt.setTextColor(getResources().getColor(R.color.white));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				rightPop.showAsDropDown(line);
			}
		});
		
		layout.setOnStartListener(new OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A pull-to-refresh restarts from page 0. A load-more increments page before
				// requesting, and a failure undoes that increment.
				page = 0;
				getList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				page++;
				getList();
			}
		});
	}
	/**
	 * Calls the layout's own refresh listener directly, so the reload follows the same path as a
	 * pull-to-refresh: page 0, then getList.
	 */
	private void layoutRefresh(){
		layout.getOnStartListener().onStartRefresh(layout);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every RESULT_OK return reloads the list from page 0. Both branches of the switch do the
		// same thing.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				layoutRefresh();
				break;
			default:
				layoutRefresh();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
