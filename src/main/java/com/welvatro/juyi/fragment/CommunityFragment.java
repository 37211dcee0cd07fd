/*
 * Shows a community screen that loads three lists in a chain: hot communities for the chosen city,
 * then nearby ones by saved coordinates, then the logged-in user's own communities in a grid. Each
 * list comes from getNetWorker().commList with a keytype of "1", "3" or "2", and
 * callBackForServerSuccess sends the next request once the previous one succeeds. One progress
 * dialog spans the chain: it opens for keytype "1" and closes after "3" when there is no user, or
 * after "2". Tapping a community card joins it, opens a verification screen, or broadcasts its id
 * so the host can switch fragments.
 */
package com.welvatro.juyi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ApplyCityActivity;
import com.welvatro.juyi.activity.CityActivity;
import com.welvatro.juyi.activity.CommSearchActivity;
import com.welvatro.juyi.activity.JoinCommVerifyActivity;
import com.welvatro.juyi.activity.LoginActivity;
import com.welvatro.juyi.adapter.MyCommAdapter;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 社区/查询
 * 
 */
public class CommunityFragment extends JuyiFragment {
	
	/**
	 * Read once in setListener; null means guest, which turns join, visit and search taps into a
	 * login toast and sends "0" as the user id in list requests.
	 */
	private User user;
	private TextView cityTxt;
	private TextView cancel;
	private View search;
	private View toLogin;
	private Button toLoginBtn;
	private ScrollView scroll;
	private View unuseable;
	private View myComm;
	private JuyiGridView grid;
	private LinearLayout ll_hot;
	private LinearLayout ll_nearby;

	private Button apply;
	private View gLine;

	/**
	 * The community last tapped on a card; the COMM_OPERATE success branch reads its id, so it
	 * must be assigned before commOperate is sent.
	 */
	private Community cc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init() runs last because it writes to cityTxt and reads user, both of which must already
		// be assigned by then.
		setContentView(R.layout.fragment_community1);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COMM_LIST:
			String keytype = netTask.getParams().get("keytype");
			// Only the first request of the chain (hot, keytype "1") opens the dialog; the nearby
			// and own-community requests keep that same dialog open.
			if ("1".equals(keytype)) {
				showProgressDialog("正在加载社区");
			}
			break;
		case COMM_OPERATE:
			showProgressDialog("正在加入");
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
		case COMM_LIST:
			String keytype = netTask.getParams().get("keytype");
			// With no user, the nearby request is the last in the chain, so the dialog closes
			// here; with a user it stays open until keytype "2" finishes.
			if ("3".equals(keytype)) {
				if(user==null){
					cancelProgressDialog();
				}
			} else if ("2".equals(keytype)) {
				cancelProgressDialog();
			}
			break;
		case COMM_OPERATE:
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
		Intent i;
		switch (info) {
		case COMM_LIST:
			// Any successful list restores the normal view, undoing what error code 700 sets in
			// callBackForServerFailed.
			scroll.setVisibility(View.VISIBLE);
			unuseable.setVisibility(View.GONE);
			search.setEnabled(true);
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
			ArrayList<Community> cs = cResult.getObjects();
			String keytype = netTask.getParams().get("keytype");
			int size = cs.size();
			// Chain example: hot succeeds, so getNearby sends keytype "3"; nearby succeeds with a
			// user, so keytype "2" is sent; "2" succeeds and fills the grid. The next request is
			// sent before the current list is rendered.
			if ("1".equals(keytype)) {// 热门
				getNearby();
				setHot(cs);
			} else if ("3".equals(keytype)) {// 附近
				if(user!=null){
				getNetWorker().commList(user.getToken(), "2",
						"0", "无", user.getId(), "0");
				}
				setNearby(cs);
			} else {
				// An empty own-community list hides both the grid and its divider line instead of
				// showing an empty grid.
				if (size == 0) {
					grid.setVisibility(View.GONE);
					gLine.setVisibility(View.GONE);
				} else {
					grid.setVisibility(View.VISIBLE);
					gLine.setVisibility(View.VISIBLE);

					MyCommAdapter adapter = new MyCommAdapter(getActivity(), cs);
					grid.setAdapter(adapter);
				}
			}
			break;
		case COMM_OPERATE:
			// Join succeeded, so the joined community's id is broadcast with the same action the
			// visit button and card tap use.
			i = new Intent();
			i.setAction("com.welvatro.juyi.changefragment");
			i.putExtra("id", cc.getId());
			getActivity().sendBroadcast(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 按保存的经纬度加载附近社区
	 */
	private void getNearby() {
		// Coordinates are taken from shared preferences as stored strings and sent as "lng,lat"
		// with an empty token.
		String lng = XtomSharedPreferencesUtil.get(getActivity(),
				"lng");
		String lat = XtomSharedPreferencesUtil.get(getActivity(),
				"lat");
		String s = user == null?"0":user.getId();
		getNetWorker().commList("", "3",
				lng + "," + lat, getCityName(), s, "0");
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case COMM_LIST:
			cancelProgressDialog();
			// Error code 700 swaps the scroll area for the unuseable view and disables search
			// until a later list request succeeds; other codes only show the server message.
			if (baseResult.getError_code() == 700) {
				unuseable.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
				search.setEnabled(false);
			} else
				showTextDialog(baseResult.getMsg());
			break;
		case COMM_OPERATE:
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
		case COMM_LIST:
		case COMM_OPERATE:
			// A network failure closes the dialog and sends no follow-up request, so the rest of
			// the chain is not loaded.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		cityTxt = (TextView) findViewById(R.id.frag_comm_city);
		cancel = (TextView) findViewById(R.id.commlist_cancel);
		search = findViewById(R.id.commfrag_search);
		toLogin = findViewById(R.id.commfrag_login);
		toLoginBtn = (Button) findViewById(R.id.commfrag_login_btn);
		scroll = (ScrollView) findViewById(R.id.commfrag_scroll);
		myComm = findViewById(R.id.commfrag_my);
		grid = (JuyiGridView) findViewById(R.id.commfrag_grid);
		gLine=  findViewById(R.id.commfrag_my_line);
		ll_hot = (LinearLayout) findViewById(R.id.commfrag_hot_ll);
		ll_nearby = (LinearLayout) findViewById(R.id.commfrag_nearby_ll);
	
		unuseable = findViewById(R.id.commfrag_unuseable);
		apply = (Button) findViewById(R.id.commfrag_apply);
	}

	@Override
	protected void setListener() {
		user = JuyiApplication.getInstance().getUser();
		if (user != null) {
			toLogin.setVisibility(View.GONE);
			myComm.setVisibility(View.VISIBLE);
		}
		// 选择城市
		cityTxt.setSelected(true);
		cityTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), CityActivity.class);
				// Request code 1 is matched in onActivityResult to reload every list for the newly
				// picked city.
				startActivityForResult(it, 1);
			}
		});
		cancel.setVisibility(View.GONE);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showJuyiToast("请先去登录");
				} else {
					Intent it = new Intent(getActivity(),
							CommSearchActivity.class);
					startActivity(it);
				}
			}
		});
		toLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(it);
			}
		});
		apply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),ApplyCityActivity.class);
				startActivity(it);
			}
		});
	}

	/**
	 * 全部刷新
	 */
	private void init() {
		cityTxt.setText(getCityName());
		// A guest sends "0" as the id; this first request always goes with an empty token.
		String s = user == null ? "0" : user.getId();
		getNetWorker().commList("", "1", "0", getCityName(),
				s, "0");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a result for request code 1 restarts the whole chain
		// from the hot list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				init();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 填充数据
	private void commSetData(CommHolder h, Community c) {
		h.avatar.setCornerRadius(100f);
		try {
			imageWorker.loadImage(new XtomImageTask(h.avatar, new URL(
					c.getAvatar()), getActivity()));
		} catch (MalformedURLException e) {
			h.avatar.setImageResource(R.drawable.default_bg2);
		}

		h.lock.setCornerRadius(100f);
		// The lock badge is hidden only when openflag is exactly "1"; any other value, null
		// included, shows it.
		if ("1".equals(c.getOpenflag())) {
			h.lock.setVisibility(View.INVISIBLE);
		} else {
			h.lock.setVisibility(View.VISIBLE);
		}

		h.name.setText(c.getName());
		h.num.setText(c.getMembercount());
		h.district.setText(c.getDistrict_name());

		// joinflag "0" shows the join button; any other value, null included, shows the visit
		// button instead.
		if ("0".equals(c.getJoinflag())) {
			h.entry.setVisibility(View.VISIBLE);
			h.visit.setVisibility(View.GONE);
		} else {
			h.entry.setVisibility(View.GONE);
			h.visit.setVisibility(View.VISIBLE);
		}

		// The community rides on the view's tag, and each listener reads it back from the clicked
		// view to set cc.
		h.entry.setTag(c);
		h.entry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showJuyiToast("请先去登录");
				} else {
					cc = (Community) v.getTag();
					// verifytype "1" joins at once through commOperate, whose result arrives in
					// the COMM_OPERATE callbacks; any other type opens JoinCommVerifyActivity with
					// the community passed as "comm".
					if ("1".equals(cc.getVerifytype())) {
						getNetWorker().commOperate(user.getToken(), "1", "0",
								cc.getId(), "");
					} else {
						Intent it = new Intent(getActivity(),
								JoinCommVerifyActivity.class);
						it.putExtra("comm", cc);
						startActivity(it);
					}
				}
			}
		});
		h.visit.setTag(c);
		h.visit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					showJuyiToast("请先去登录");
				} else {
					cc = (Community) v.getTag();
					Intent i = new Intent();
					i.setAction("com.welvatro.juyi.changefragment");
					i.putExtra("id", cc.getId());
					getActivity().sendBroadcast(i);
				}
			}
		});
		
		// Tapping anywhere on the card does the same as the visit button, even for a community the
		// user has not joined.
		h.vg.setTag(c);
		h.vg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user == null) {
					showJuyiToast("请先去登录");
				} else {
					cc= (Community) v.getTag();
					Intent i = new Intent();
					i.setAction("com.welvatro.juyi.changefragment");
					i.putExtra("id", cc.getId());
					getActivity().sendBroadcast(i);
				}
			}
		});
	}

	/**
	 * View references for one community card; a new holder is built for each inflated item and
	 * filled by findCommView before commSetData uses it.
	 */
	private static class CommHolder {
		View vg;
		TextView district;
		TextView name;
		RoundedImageView lock;
		RoundedImageView avatar;
		TextView entry;
		TextView visit;
		TextView num;
	}

	/**
	 * 查找社区的子控件
	 */
	private void findCommView(CommHolder h, View v) {
		h.vg = v.findViewById(R.id.comm);
		h.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		h.lock = (RoundedImageView) v.findViewById(R.id.comm_lock);
		h.name = (TextView) v.findViewById(R.id.comm_name);
		h.num = (TextView) v.findViewById(R.id.comm_population);
		h.district = (TextView) v.findViewById(R.id.comm_address);
		h.entry = (TextView) v.findViewById(R.id.comm_entry);
		h.visit = (TextView) v.findViewById(R.id.comm_visit);
	}

	private void setHot(ArrayList<Community> cs) {
		// Old cards are removed first so a reload after a city change does not append duplicates.
		ll_hot.removeAllViews();
		CommHolder h;
		View v;
		for (Community c : cs) {
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_commfrag_comm1, null);
			h = new CommHolder();
			findCommView(h, v);
			commSetData(h, c);
			ll_hot.addView(v);
		}
	}

	private void setNearby(ArrayList<Community> cs) {
		// Same filling as setHot, but into the nearby container for the keytype "3" results.
		ll_nearby.removeAllViews();
		CommHolder h;
		View v;
		for (Community c : cs) {
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_commfrag_comm1, null);
			h = new CommHolder();
			findCommView(h, v);
			commSetData(h, c);
			ll_nearby.addView(v);
		}
	}
}
