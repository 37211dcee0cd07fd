/*
 * Shows a paged list of nearby activities, filtered by three tabs, and reloads it as filters
 * change or actions finish. onCreate builds a "lng,lat" key from saved preferences, requests page
 * 0 and builds the type popup. A tab click, or a pick in the popup, sets checkNo and type_id,
 * resets page and requests again. List callbacks read the request's page param: "0" replaces the
 * shared list, any other value appends to it. A failed later page steps page back by one, and
 * pull-to-refresh, a finished ACTIVITY_OPERATE or any RESULT_OK activity result reloads from page
 * 0.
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

//附近活动
public class NearbyActivityActivity extends JuyiActivity {
	private User user;
	/**
	 * Activity types from the ACTIVITY_TYPE response; null until the first load succeeds, and grid
	 * positions index into it.
	 */
	private ArrayList<ActivityFirst> ats;
	/**
	 * Location key, sent with every list request; computed once in onCreate.
	 */
	private String keyid;
	private RefreshLoadmoreLayout layout;
	private ActivityListAdapter adapter;
	private XtomListView list;
	private ProgressBar bar;
	private BaseAdapter popAdapter;
	
	private TextView leftTxt,centerTxt,rightTxt;
	private View rightView,line;
	/**
	 * Selected filter: 1 left tab, 2 center tab, 3 a type picked from the popup.
	 */
	private int checkNo = 1;
	private DividerGridView gv;
	private PopupWindow typePop;
	private ProgressBar popBar;
	
	/**
	 * Filter sent with each list request: "0" for the left tab, "-1" for the center tab, otherwise
	 * the picked type's id.
	 */
	private String type_id = "0";
	
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	/**
	 * Zero-based page index; load-more raises it before requesting and a failed load-more lowers
	 * it again.
	 */
	private Integer page = 0;
	/**
	 * Backing list for the list adapter; it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<MActivity> as = new ArrayList<MActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nearbyactivity);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// For example, stored lng "120.1" and lat "30.2" give "120.1,30.2".
		keyid = XtomSharedPreferencesUtil.get(mContext, "lng") + "," + XtomSharedPreferencesUtil.get(mContext, "lat");
		getList();
		initPop();
	}
	
	private void getList(){

		// page goes out as text, so page 0 is sent as "0", which the callbacks compare against to
		// tell a refresh from a load-more.
		getNetWorker().activityList("", user.getId(), getCityName(), "3", keyid,type_id,
				"0", "0", page+"");
	}
	
	/**
	 * 初始化类型弹出框
	 */
	private void initPop() {
		View popV = LayoutInflater.from(mContext).inflate(
				R.layout.popup_activitytype, null);
		// Full-screen and focusable, and given a background drawable, so a touch outside or the
		// back key dismisses it.
		typePop = new PopupWindow(popV);
		typePop.setFocusable(true);
		typePop.setBackgroundDrawable(new BitmapDrawable());
		typePop.setOutsideTouchable(true);
		typePop.setWidth(LayoutParams.MATCH_PARENT);
		typePop.setHeight(LayoutParams.MATCH_PARENT);
		typePop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal in any way restores the down arrow on the type tab.
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down_w, 0);
			}
		});
		popBar = (ProgressBar) popV.findViewById(R.id.progressbar);
		gv = (DividerGridView) popV.findViewById(R.id.activity_type_grid);
		View bottomV = popV.findViewById(R.id.activity_type_bottom);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes ats, which is set before the grid gets its adapter.
				ActivityFirst at = ats.get(position);
				rightTxt.setText(at.getName());
				typePop.dismiss();
				// A pick always reloads, even if the same type was chosen again, since checkNo is
				// not compared here.
				checkNo = 3;
				type_id = at.getId();
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
			}
		});
		bottomV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typePop.dismiss();
			}
		});
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only signing up shows a blocking dialog; list loads use the progress bar instead.
		switch (information) {
		case ACTIVITY_OPERATE:
			showProgressDialog("正在报名");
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
		case ACTIVITY_LIST:
			// Runs after any list response, success or failure, so the loading bar always gives
			// way to the list.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case ACTIVITY_LIST:
			HemaPageArrayResult<MActivity> maResult = (HemaPageArrayResult<MActivity>) baseResult;
			ArrayList<MActivity> as = maResult.getObjects();
			// A page-0 response replaces the list; any other page appends.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.as.clear();
				this.as.addAll(as);
				// A short page means there is nothing more: with a page size of 10, a reply of 7
				// items disables load-more.
				if (as.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page disables load-more and tells the user the end is reached.
				if (as.size() > 0) {
					this.as.addAll(as);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case ACTIVITY_TYPE:
			popBar.setVisibility(View.GONE);
			gv.setVisibility(View.VISIBLE);
			HemaPageArrayResult<ActivityFirst> aResult = (HemaPageArrayResult<ActivityFirst>) baseResult;
			ats = aResult.getObjects();
			// Each cell is inflated fresh; item and id lookups are not used by the grid click
			// handler, which reads ats directly.
			popAdapter = new BaseAdapter() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.griditem_activitytype,
							null);
					TextView tv = (TextView) view.findViewById(R.id.at_tv);
					ActivityFirst at = ats.get(position);
					tv.setText(at.getName());
					return view;
				}
				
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
			};
			gv.setAdapter(popAdapter);
			break;
		case ACTIVITY_OPERATE:
			// A successful sign-up reloads the list from page 0.
			layoutRefresh();
			break;
		default:
			break;
		}
	}

	private void freshData(){
		// The adapter is built once, on the first page-0 success or failure, so the empty text can
		// show; later calls only notify it.
		if (adapter == null) {
			adapter = new ActivityListAdapter(mContext, as, list);
			adapter.setEmptyString("还没有活动");
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_LIST:
			// A failed refresh still builds the adapter so the empty state appears.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undo the increment from onStartLoadmore: if page 2 fails, page returns to 1 and
				// the next load-more asks for 2 again.
				this.page--;
			}
			break;
		case ACTIVITY_TYPE:
			// A failed type load leaves ats null, so the next popup open requests types again.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_LIST:
			// Network-level failure gets the same page rollback as a server failure.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				this.page--;
			}
			break;
		case ACTIVITY_OPERATE:
			// Closes the sign-up dialog opened in callBeforeDataBack.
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
		leftTxt = (TextView) findViewById(R.id.activity_type_left_tv);
		centerTxt = (TextView) findViewById(R.id.activity_type_center_tv);
		rightView = (View) findViewById(R.id.activity_type_right);
		rightTxt = (TextView) findViewById(R.id.activity_type_right_tv);
		line = findViewById(R.id.activity_type_line);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("附近活动");
		titleRight.setVisibility(View.GONE);
		// Each tab restyles all three tabs, then reloads only if the filter really changed.
		leftTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftTxt.setBackgroundResource(R.drawable.cornerbg_type_left);
				leftTxt.setTextColor(getResources().getColor(R.color.white));
				centerTxt.setBackground(null);
				centerTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
				// Clicking the already-selected tab does nothing beyond restyling; switching
				// resets to page 0 and shows the loading bar.
				if (checkNo != 1) {
					checkNo = 1;
					type_id="0";
					page=0;
					getList();
					bar.setVisibility(View.VISIBLE);
				}
			}
		});
		centerTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				centerTxt.setBackgroundResource(R.drawable.cornerbg_type_center);
				centerTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setBackground(null);
				leftTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
				if (checkNo != 2) {
					checkNo = 2;
					// The center tab filters with type "-1".
					type_id="-1";
					page=0;
					getList();
					bar.setVisibility(View.VISIBLE);
				}
			}
		});
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightView.setBackgroundResource(R.drawable.cornerbg_type_right);
				rightTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setBackground(null);
				leftTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				centerTxt.setBackground(null);
				centerTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				// Types are fetched only while none are loaded; the popup shows its progress bar
				// until ACTIVITY_TYPE success hides it and fills the grid.
				if(ats == null){
					getNetWorker().activityType(getCityName());
				}
				// Drops below the divider line, so the tab row stays visible above the popup.
				typePop.showAsDropDown(line);
			}
		});
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Pull-to-refresh always restarts from page 0 with the current filter.
				page = 0;
				getList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request so getList sends the next page; failure handlers lower
				// it again.
				page++;
				getList();
			}
		});
	}
	
	private void layoutRefresh() {
		// Calls the same listener a pull would trigger, resetting page to 0 and reloading.
		layout.getOnStartListener().onStartRefresh(layout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the list whatever the request code; super is only called for OK
		// results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				layoutRefresh();
				break;
			default:
				layoutRefresh();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
