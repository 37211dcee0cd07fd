/*
 * Shows a paged coupon list that can be filtered by area, shop type and sort order. onCreate reads
 * the stored coordinates and loads page 0. Each of the three tabs opens a popup that is built on
 * first tap, and its item clicks write the shared filter fields, reset page to 0 and fetch again.
 * The network callbacks branch on the request kind. District and shop-circle results fill the
 * district popup, and coupon results replace or extend the list cs that the adapter shows.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvatro.juyi.adapter.CouponAdapter;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.District;
import com.welvatro.juyi.model.PopItem;
import com.welvatro.juyi.model.ShopCircle;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.view.OneListPop;
import com.welvatro.juyi.view.TwoListPop;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CouponListActivity extends JuyiActivity {
	private View line;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private CouponAdapter adapter;
	private ArrayList<ShopType> sts;
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private TextView leftTxt, centerTxt, rightTxt;
	private View leftView, centerView, rightView;
	private TwoListPop districtPop, typePop;
	private OneListPop orderbyPop;
	private ArrayList<PopItem> districtItems = new ArrayList<PopItem>(),
			typeItems = new ArrayList<PopItem>(),
			orderbyItems = new ArrayList<PopItem>();
	/**
	 * The default "4" is the same value the nearby branch of the popup click sets, and area_id
	 * then holds the coordinates.
	 */
	private String keytype = "4";
	private String lnglat;
	/**
	 * These ids start at "0", the id the popups give their whole-city or "全部" sub-items.
	 */
	private String district_id = "0";
	private String type_id = "0";
	private String second_type_id = "0";
	/**
	 * Starts at "1", the id of the first sort item, which is created already checked.
	 */
	private String orderby = "1";
	private String area_id;
	/**
	 * page is sent as a string, and the callbacks read the "page" param back to tell a refresh
	 * ("0") from a load-more.
	 */
	private Integer page = 0;
	/**
	 * The adapter keeps this list, so results are cleared and added into it and the list itself is
	 * never replaced.
	 */
	private ArrayList<Coupon> cs = new ArrayList<Coupon>();
	private ProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView looks views up in this layout, so the layout must be set before those lookups
		// run.
		setContentView(R.layout.activity_shoplist);
		super.onCreate(savedInstanceState);
		// Builds "lng,lat" from preferences, e.g. "120.1,30.2", which serves as both the location
		// and the starting nearby area.
		lnglat = XtomSharedPreferencesUtil.get(mContext, "lng") + ","+ XtomSharedPreferencesUtil.get(mContext, "lat");
		area_id = lnglat;
		getList();
	}
	private void getList(){
		// Sends every current filter field, so a filter change only needs to set its fields and
		// reset page before calling this.
		getNetWorker().couponList(
				getApplicationContext().getUser().getToken(),
				keytype, getCityName(), area_id,
				district_id, type_id,second_type_id,
				orderby, lnglat, page.toString());
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			// Shows the progress bar of the district popup's second list while shop circles load,
			// and the next callback hides it again.
			case SHOP_CIRCLE_LIST:
				districtPop.bar2visible();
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
		case COUPON_LIST:
			// Hides the bar shown by a filter click and reveals the list once a coupon response
			// comes back.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case SHOP_CIRCLE_LIST:
			districtPop.bar2gone();
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			case DISTRICT_LIST:
				HemaPageArrayResult<District> dResult = (HemaPageArrayResult<District>) baseResult;
				ArrayList<District> ds = dResult.getObjects();
				for (District d : ds) {
					districtItems.add(new PopItem(0, d.getId(), d.getName(), false));
				}
				// Puts "附近" (id "-1") and "热门商圈" (id "0") in front of the districts. The popup
				// click handler branches on exactly these ids.
				districtItems.add(0, new PopItem(0, "-1", "附近", false));
				districtItems.add(1, new PopItem(0, "0", "热门商圈", false));
				districtPop.setLeftItems(districtItems);
			break;
			case COUPON_LIST:
				HemaPageArrayResult<Coupon> cResult = (HemaPageArrayResult<Coupon>) baseResult;
				// This local list hides the field of the same name, so the shared list is reached
				// through this.cs.
				ArrayList<Coupon> cs = cResult.getObjects();
				// On page 0 the list is replaced. If fewer items than the system page size came
				// back, e.g. 7 with a page size of 10, there is nothing more to load.
				if ("0".equals(netTask.getParams().get("page"))) {
					layout.refreshSuccess();
					this.cs.clear();
					this.cs.addAll(cs);
					if (cs.size() < getApplicationContext().getSysInitInfo().getSys_pagesize()) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty page turns load-more off and tells the user the end was reached.
					// The items already shown are kept.
					if (cs.size() > 0) {
						this.cs.addAll(cs);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				freshData();
			break;
			case SHOP_CIRCLE_LIST:
				HemaPageArrayResult<ShopCircle> scResult = (HemaPageArrayResult<ShopCircle>) baseResult;
				ArrayList<ShopCircle> scs = scResult.getObjects();
				ArrayList<PopItem> cirleItems = new ArrayList<PopItem>();
				for (ShopCircle sc : scs) {
					cirleItems.add(new PopItem(1, sc.getId(), sc.getName(),false));
				}

				// keytype "1" means circles were asked for one district, so "全部" (id "0") is put
				// first and the list is cached under that district id. Hot-circle results (keytype
				// "2") are cached under "0".
				if ("1".equals(netTask.getParams().get("keytype"))) {
					cirleItems.add(0,new PopItem(1,"0", "全部", false));
				}
				
				if ("1".equals(netTask.getParams().get("keytype"))) {
					districtPop.addMaps(netTask.getParams().get("keyid"),cirleItems);
					log_e(netTask.getParams().get("keyid"));
				} else {
					districtPop.addMaps("0", cirleItems);
				}
				districtPop.setList2(cirleItems);
			default:
			break;
		}
	}
	/**
	 * Creates the adapter over cs on the first call and only notifies it after that.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new CouponAdapter(mContext,cs, list);
			adapter.setEmptyString("没有符合条件的优惠券");
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case DISTRICT_LIST:
		case SHOP_CIRCLE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case COUPON_LIST:
			// A failed refresh still renders the adapter so its empty text can show. A failed
			// load-more steps page back, e.g. from 2 to 1, so the next load-more asks for page 2
			// again.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				this.page--;
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COUPON_LIST:
			// Network-level failures get the same page handling as server-side failures.
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				this.page--;
				layout.loadmoreFailed();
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
		leftView = findViewById(R.id.shop_type_left);
		leftTxt = (TextView) findViewById(R.id.shop_type_left_tv);
		centerView = findViewById(R.id.shop_type_center);
		centerTxt = (TextView) findViewById(R.id.shop_type_center_tv);
		rightView = findViewById(R.id.shop_type_right);
		rightTxt = (TextView) findViewById(R.id.shop_type_right_tv);
		line = findViewById(R.id.shoplist_type_line);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		// These shop types fill the first list of the type popup and supply the sub-types in the
		// click handler.
		sts = (ArrayList<ShopType>) getIntent().getSerializableExtra("sts");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("优惠券");
		titleRight.setVisibility(View.GONE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is built only once, and the district request goes out on that first
				// tap. The dismiss listener code 0 matches the district item type.
				if (districtPop == null) {
					districtPop = new TwoListPop(mContext);
					getNetWorker().districtList(getCityId());
					districtPop.setlist1viewclick(popItemClickListener);
					districtPop.setlist2viewclick(popItemClickListener);
					districtPop.setondismisslisener(new OnDismissListener(0));
				}
				leftView.setBackgroundResource(R.drawable.cornerbg_type_left);
				leftTxt.setTextColor(getResources().getColor(R.color.white));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_up, 0);
				districtPop.showAsDropDown(line);
			}
		});
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typePop == null) {
					typePop = new TwoListPop(mContext);
					// The type popup is built from sts on first open, with items of type 2. Its
					// dismiss code is 2.
					for (ShopType st : sts) {
						typeItems.add(new PopItem(2, st.getId(),st.getName(), false));
					}
					typePop.setLeftItems(typeItems);
					typePop.setlist1viewclick(popItemClickListener);
					typePop.setlist2viewclick(popItemClickListener);
					typePop.setondismisslisener(new OnDismissListener(2));
				}
				centerView.setBackgroundResource(R.drawable.cornerbg_type_center);
				centerTxt.setTextColor(getResources().getColor(R.color.white));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_up, 0);
				typePop.showAsDropDown(line);
			}
		});
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderbyPop == null) {
					orderbyPop = new OneListPop(mContext);
					// The ids do not follow the display order: "点评" sends "4" and "访问量" sends "3".
					orderbyItems.add(new PopItem(4, "1","智能排序", true));
					orderbyItems.add(new PopItem(4, "2","距离", false));
					orderbyItems.add(new PopItem(4, "4","点评", false));
					orderbyItems.add(new PopItem(4, "3","访问量", false));
					orderbyPop.setItems(orderbyItems);
					orderbyPop.setlistviewclick(popItemClickListener);
					orderbyPop.setondismisslisener(new OnDismissListener(4));
				}
				rightView.setBackgroundResource(R.drawable.cornerbg_type_right);
				rightTxt.setTextColor(getResources().getColor(R.color.white));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_up, 0);
				orderbyPop.showAsDropDown(line);
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh starts again from page 0. A load-more raises page before the request,
				// and the failure callbacks undo that raise.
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
	 * When a popup closes, this restores its tab's look. The code passed in is the item type of
	 * that popup's first list.
	 */
	private class OnDismissListener implements PopupWindow.OnDismissListener {
		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@SuppressLint("NewApi")
		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				leftView.setBackground(null);
				leftTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				leftTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_down, 0);
				break;
			case 2:
				centerView.setBackground(null);
				centerTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				centerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_down, 0);
				break;
			case 4:
				rightView.setBackground(null);
				rightTxt.setTextColor(getResources().getColor(R.color.green_text_l));
				rightTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shop_sanjiao_down, 0);
				break;
			}
		}
	}

	// Item types: 0 district, 1 shop circle, 2 shop type, 3 sub type, 4 order by
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> view, View v, int pos, long arg3) {
			// Branches on the item type: 0 and 2 fill a popup's second list, while 1, 3 and 4
			// apply a filter and fetch again.
			PopItem item = (PopItem) view.getItemAtPosition(pos);
			switch (item.type) {
			case 0:
				// For nearby, the radius options are built here and cached under "-1". Their ids
				// are kilometres, and "0" stands for the whole city.
				if ("-1".equals(item.id)) {
					ArrayList<PopItem> nearbyItems = districtPop.isExist(item.id);
					if(nearbyItems == null){
						nearbyItems = new ArrayList<PopItem>();
						nearbyItems.add(new PopItem(1, "0", "全城", false));
						nearbyItems.add(new PopItem(1, "1", "1km", false));
						nearbyItems.add(new PopItem(1, "3", "3km", false));
						nearbyItems.add(new PopItem(1, "5", "5km", false));
						nearbyItems.add(new PopItem(1, "10", "10km", false));
						districtPop.addMaps(item.id, nearbyItems);
					}
					districtPop.setList2(nearbyItems);
				} else if ("0".equals(item.id)) {
					ArrayList<PopItem> hotItems = districtPop.isExist(item.id);
					if(hotItems == null){
						// Hot circles are fetched with keytype "2" and the city id. The success
						// callback caches the result under "0" and shows it.
						getNetWorker().shopCircleList("2", getCityId());
					}else{
						districtPop.setList2(hotItems);
					}
				} else {
					ArrayList<PopItem> otherItems = districtPop.isExist(item.id);
					if(otherItems == null){
						getNetWorker().shopCircleList("1", item.id);
					}else{
						districtPop.setList2(otherItems);
					}
				}
				// Only one district stays checked. A later sub-item click finds its parent through
				// this flag.
				for (PopItem pi : districtItems) {
					pi.checked = false;
				}
				item.checked = true;
				districtPop.resetList1();
				break;
			case 1:
				// A sub-item list is only filled after a district click, so a checked parent
				// exists at this point.
				PopItem pIt = null;
				for (PopItem pi : districtItems) {
					if (pi.checked) {
						pIt = pi;
						break;
					}
				}
				
				// Under nearby, the radius id goes into district_id, e.g. "3" for 3km, with
				// keytype "4" and the coordinates as the area. Otherwise keytype is "3", the
				// district id is the area, and "全部" labels the tab with the parent's name.
				if(pIt.id.equals("-1")){
					leftTxt.setText(item.name);
					keytype="4";
					area_id = lnglat;
				}else{
					if ("0".equals(item.id)) {
						leftTxt.setText(pIt.name);
					} else {
						leftTxt.setText(item.name);
					}
					keytype="3";
					area_id = pIt.id;
				}
				
				district_id = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				districtPop.dimiss();
				break;
			case 2:
				// Sub-types come from the matching ShopType's tts, with "全部" (id "0") put first,
				// and are cached under the type id.
				ArrayList<PopItem> tItems = typePop.isExist(item.id);
				if(tItems == null){
					ShopType stst = null;
					for (ShopType st : sts) {
						if (st.getId().equals(item.id)) {
							stst = st;
							break;
						}
					}
					tItems = new ArrayList<PopItem>();
					if (stst.getTts() != null) {
						for (ShopType.TypeType tt : stst.getTts()) {
							tItems.add(new PopItem(3,tt.getId(), tt.getName(), false));
						}
					}
					tItems.add(0, new PopItem(3, "0", "全部", false));
					typePop.addMaps(item.id, tItems);
				}
				typePop.setList2(tItems);
				for (PopItem pi : typeItems) {
					pi.checked = false;
				}
				item.checked = true;
				typePop.resetList1();
				break;
			case 3:
				PopItem tIt = null;
				for (PopItem pi : typeItems) {
					if (pi.checked) {
						tIt = pi;
						break;
					}
				}
				// second_type_id "0" selects the whole parent type, and the tab then shows the
				// parent's name.
				if ("0".equals(item.id)) {
					centerTxt.setText(tIt.name);
				} else {
					centerTxt.setText(item.name);
				}
				type_id = tIt.id;
				second_type_id = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				typePop.dimiss();
				break;
			case 4:
				rightTxt.setText(item.name);
				// Only the chosen sort item stays checked, and adapterChange redraws the popup
				// list to show it.
				for (PopItem pi : orderbyItems) {
					pi.checked = false;
				}
				item.checked = true;
				orderbyPop.adapterChange();
				orderby = item.id;
				page = 0;
				getList();
				bar.setVisibility(View.VISIBLE);
				orderbyPop.dimiss();
				break;
			}
		}
	};
}
