/*
 * Shows a paged list of activities for the current city, sorted by the "orderby" extra, with two
 * dropdown filters above it: activity category (leftPop) and paid/free (rightPop). A filter choice
 * or a pull-to-refresh sets page to 0 and calls getList, which sends the list request built from
 * type_id, paytype, orderby and page. When the request succeeds, the shared list `as` is replaced
 * (page "0") or appended to, and freshData passes it to the adapter. Categories are requested only
 * when the category filter opens while `ats` is still null. A failed load-more steps page back so
 * the same page is asked for again.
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

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class NewHotListActivity extends JuyiActivity {
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ActivityListAdapter adapter;
	/**
	 * Handed to ActivityListAdapter in freshData; later results are cleared and added in place so
	 * the adapter keeps seeing this same list object.
	 */
	private ArrayList<MActivity> as;
	private ProgressBar bar;
	private String orderby;
	private View line;

	private View leftView, rightView;
	private TextView leftTxt, rightTxt;
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	/**
	 * Null until a category request succeeds; the category tab's click handler uses the null check
	 * to decide whether to request categories.
	 */
	private ArrayList<ActivityFirst> ats;
	private DividerGridView lgv;
	private ProgressBar popBar;
	private BaseAdapter pAdapter;

	private User user;
	private String type_id = "0";
	private String paytype = "0";
	/**
	 * Zero-based page index sent as a string; "0" in a response's params means the list is
	 * replaced rather than appended to.
	 */
	private Integer page = 0;
	private PopupWindow rightPop, leftPop;

	public NewHotListActivity() {
		as = new ArrayList<MActivity>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newhot);
		super.onCreate(savedInstanceState);
		// getList, called next, reads user.getId(), so a user object must already be set on the
		// application.
		user = getApplicationContext().getUser();
		getList();
		initPop();
	}

	/**
	 * Sends one list request from the current filter fields; the response's "page" parameter later
	 * decides whether `as` is replaced or appended to.
	 */
	private void getList() {
		getNetWorker().activityList("", user.getId(), getCityName(),"2","0", type_id, paytype, orderby,
				page.toString());
	}

	@SuppressLint("NewApi")
	private void initPop() {
		View popV = LayoutInflater.from(mContext).inflate(
				R.layout.popup_fee, null);
		rightPop = new PopupWindow(popV);
		rightPop.setFocusable(true);
		// A background drawable lets the outside-touchable setting below dismiss the popup on
		// touches outside it.
		rightPop.setBackgroundDrawable(new BitmapDrawable());
		rightPop.setOutsideTouchable(true);
		// -1 is MATCH_PARENT, so the popup fills the width and the height below its anchor.
		rightPop.setWidth(-1);
		rightPop.setHeight(-1);
		// Undoes the highlighted tab style that rightView's click handler applies.
		rightPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
			}
		});
		TextView feeY = (TextView) popV.findViewById(R.id.fee_yes);
		TextView feeN = (TextView) popV.findViewById(R.id.fee_no);
		View bottomV = popV.findViewById(R.id.fee_bottom);
		feeY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightPop.dismiss();
				rightTxt.setText("收费");
				// Paid maps to paytype "2" and free to "1"; "0" (the initial value) sends no
				// paid/free choice. Page resets so the new filter starts from the first page.
				paytype = "2";
				page = 0;
				getList();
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
			}
		});
		// Tapping the area below the options closes the popup without changing the filter.
		bottomV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightPop.dismiss();
			}
		});

		View lpopV = LayoutInflater.from(mContext).inflate(
				R.layout.popup_activitytype, null);
		leftPop = new PopupWindow(lpopV);
		leftPop.setFocusable(true);
		leftPop.setBackgroundDrawable(new BitmapDrawable());
		leftPop.setOutsideTouchable(true);
		leftPop.setWidth(-1);
		leftPop.setHeight(-1);
		leftPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				leftView.setBackground(null);
				leftTxt.setTextColor(getResources().getColor(
						R.color.green_text_l));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_down, 0);
			}
		});

		popBar = (ProgressBar) lpopV.findViewById(R.id.progressbar);
		lgv = (DividerGridView) lpopV.findViewById(R.id.activity_type_grid);
		View lbottomV = lpopV.findViewById(R.id.activity_type_bottom);
		lgv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes `ats`, the same list that backs the grid adapter built in
				// callBackForServerSuccess.
				ActivityFirst at = ats.get(position);
				leftTxt.setText(at.getName());
				leftPop.dismiss();
				type_id = at.getId();
				page = 0;
				getList();
			}
		});
		lbottomV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leftPop.dismiss();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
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
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ACTIVITY_LIST:
			// Swaps the initial loading spinner for the list once a list request finishes.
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

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ACTIVITY_TYPE:
			popBar.setVisibility(View.GONE);
			lgv.setVisibility(View.VISIBLE);
			HemaPageArrayResult<ActivityFirst> aResult = (HemaPageArrayResult<ActivityFirst>) baseResult;
			ats = aResult.getObjects();
			// getItem and getItemId return placeholders because the grid's click handler reads
			// `ats` directly by position.
			pAdapter = new BaseAdapter() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.griditem_activitytype, null);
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
			lgv.setAdapter(pAdapter);
			break;
		case ACTIVITY_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<MActivity> maResult = (HemaPageArrayResult<MActivity>) baseResult;
			ArrayList<MActivity> as = maResult.getObjects();
			// A page-0 response replaces the whole list. Load-more is enabled only if the page is
			// full. For example, with a system page size of 20, 12 results turn load-more off and
			// 20 turn it on.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.as.clear();
				this.as.addAll(as);
				if (as.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				// Later pages are appended. A short but non-empty page still leaves load-more on,
				// so the end is detected only when a page comes back empty, which also shows an
				// "end reached" toast.
				layout.loadmoreSuccess();
				if (as.size() > 0) {
					this.as.addAll(as);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case ACTIVITY_OPERATE:
			// Reloads the list from page 0 after the operate request succeeds.
			layoutRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter over `as` and sets its empty-list text. Later calls only
	 * notify it, because `as` is changed in place.
	 */
	private void freshData() {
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
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ACTIVITY_TYPE:
			showTextDialog(baseResult.getMsg());
			break;
		case ACTIVITY_LIST:
			// A failed refresh still calls freshData so the adapter, with its empty text, is
			// created on first load. For a failed load-more, page rolls back only if it still
			// equals the failed page. For example, page 3 fails while page is 3, so page becomes 2
			// and the next load-more asks for 3 again. If a refresh has already reset page to 0,
			// page is left unchanged.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				if (String.valueOf(this.page).equals(page))
					this.page--;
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		case ACTIVITY_LIST:
			// Network-level failures of a list request get the same refresh and load-more rollback
			// handling as server-reported failures.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				if (String.valueOf(this.page).equals(page))
					this.page--;
			}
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
		rightView = findViewById(R.id.activity_type_right);
		rightTxt = (TextView) findViewById(R.id.activity_type_right_tv);
		line = findViewById(R.id.activity_type_line);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// May be null if the intent has no extra. It is sent with every list request and also
		// picks the title in setListener.
		orderby = getIntent().getStringExtra("orderby");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		// "1" shows the newest-activities title; any other value, null included, shows the
		// hot-activities title.
		if ("1".equals(orderby)) {
			titleTxt.setText("最新活动");
		} else {
			titleTxt.setText("热门活动");
		}

		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Categories are fetched only while `ats` is null, so a failed fetch is tried
				// again on the next tap.
				if (ats == null) {
					getNetWorker().activityType(getCityName());
				}
				leftView.setBackgroundResource(R.drawable.cornerbg_type_left);
				leftTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.shop_sanjiao_up, 0);
				// Both popups open below the divider view so the filter tabs stay visible above
				// them.
				leftPop.showAsDropDown(line);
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
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Incremented before the request; failure callbacks step it back if this page
				// fails.
				page++;
				getList();
			}
		});
	}

	/**
	 * Runs the same path as a pull-to-refresh: page goes to 0 and the list is requested again.
	 */
	private void layoutRefresh() {
		layout.getOnStartListener().onStartRefresh(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result reloads the list, whatever the request code. super is called only for OK
		// results.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				layoutRefresh();
			} else {
				layoutRefresh();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
