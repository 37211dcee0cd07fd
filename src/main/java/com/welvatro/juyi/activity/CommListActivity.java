/*
 * Displays the communities a logged-in user can browse and join, in three sections: hot
 * communities for the chosen city, nearby ones by stored coordinates, and the user's own in a
 * grid. The list requests are chained: the hot request's success fires the nearby request, and
 * that success fires the request for the user's own communities. A single progress dialog is
 * opened by the keytype "1" request and closed after the keytype "2" response, so it covers the
 * whole chain. Joining a community that needs no approval, or entering one, broadcasts its id and
 * closes the activity.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyCommAdapter;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class CommListActivity extends JuyiActivity {
	private TextView cityTxt;
	private TextView cancel;
	private View search, toLogin, myComm;
	private ScrollView scroll;
	private JuyiGridView grid;
	private View gLine;
	private LinearLayout ll_hot, ll_nearby;
	private View unuseable;
	private Button apply;
	private User user;// 当前登录用户
	/**
	 * Community last tapped in a row; the COMM_OPERATE success branch reads its id, so it must be
	 * set before commOperate is called.
	 */
	private Community cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init runs after it, because init needs
		// cityTxt and user, which are assigned only in findView and setListener.
		setContentView(R.layout.fragment_community1);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only keytype "1" opens the dialog; the later "3" and "2" requests in the chain reuse it
		// instead of opening new ones.
		switch (information) {
		case COMM_LIST:
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype))
				showProgressDialog("正在加载社区");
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
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_LIST:
			String keytype = netTask.getParams().get("keytype");
			// Closes the dialog only after keytype "2", the last request in the chain, so it stays
			// up across all three list loads.
			if ("2".equals(keytype))
				cancelProgressDialog();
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
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Any successful list response restores the list and re-enables search, undoing the
		// error-700 state set in callBackForServerFailed.
		case COMM_LIST:
			scroll.setVisibility(View.VISIBLE);
			unuseable.setVisibility(View.GONE);
			search.setEnabled(true);
			HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
			ArrayList<Community> cs = cResult.getObjects();
			String keytype = netTask.getParams().get("keytype");
			int size = cs.size();
			// Keytype "1" is the hot list: the nearby request is sent before the hot rows are
			// built.
			if ("1".equals(keytype)) {
				// 先加载热门社区
				getNearby();
				setHot(cs);
			}
			// 加载附近社区
			else if ("3".equals(keytype)) {
				// Keytype "3" is the nearby list; this sends the last request in the chain, the
				// user's own communities, passing the token with location "0" and city "无".
				getNetWorker().commList(user.getToken(), "2", "0", "无",
						user.getId(), "0");
				setNearby(cs);
			}
			// 加载我的社区
			else {
				// Reached for keytype "2": an empty result hides both the grid and its divider
				// line.
				if (size == 0) {
					grid.setVisibility(View.GONE);
					gLine.setVisibility(View.GONE);
				} else {
					grid.setVisibility(View.VISIBLE);
					gLine.setVisibility(View.VISIBLE);
					MyCommAdapter adapter = new MyCommAdapter(mContext, cs);
					grid.setAdapter(adapter);
				}
			}
			break;
		// 申请加入(免审批)
		case COMM_OPERATE:
			// 更新frag_comm
			Intent i = new Intent();
			// Carries the joined community's id so the community screen can switch to it; the
			// activity then closes.
			i.setAction("com.welvatro.juyi.changefragment");
			i.putExtra("id",cc.getId());
			sendBroadcast(i);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Location comes from the "lng" and "lat" preferences, joined as "lng,lat", e.g. "120.1,30.2".
	 */
	private void getNearby() {
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		getNetWorker().commList("", "3", lng + "," + lat, getCityName(),
				user.getId(), "0");
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_LIST:
			cancelProgressDialog();
			// Error code 700 swaps the list for the unavailable view and disables search, and
			// returns without a message dialog; other errors show the server message.
			if (baseResult.getError_code() == 700) {
				unuseable.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
				search.setEnabled(false);
				return;
			}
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
		// A network-level failure only closes the dialog, so a failure partway through the chain
		// leaves the later sections unloaded.
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_LIST:
		case COMM_OPERATE:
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
		scroll = (ScrollView) findViewById(R.id.commfrag_scroll);
		myComm = findViewById(R.id.commfrag_my);
		grid = (JuyiGridView) findViewById(R.id.commfrag_grid);
		gLine = findViewById(R.id.commfrag_my_line);
		ll_hot = (LinearLayout) findViewById(R.id.commfrag_hot_ll);
		ll_nearby = (LinearLayout) findViewById(R.id.commfrag_nearby_ll);
		unuseable = findViewById(R.id.commfrag_unuseable);
		apply = (Button) findViewById(R.id.commfrag_apply);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// 已登录过，设置变量为当前登录用户
		user = JuyiApplication.getInstance().getUser();
		toLogin.setVisibility(View.GONE);
		myComm.setVisibility(View.VISIBLE);
		cityTxt.setSelected(true);
		cityTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改城市
				Intent it = new Intent(mContext, CityActivity.class);
				// Request code 1 is the one handled in onActivityResult, which reloads the lists
				// for the newly picked city.
				startActivityForResult(it, 1);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CommSearchActivity.class);
				startActivity(it);
			}
		});

		// 申请开通
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, ApplyCityActivity.class);
				startActivity(it);
			}
		});

	}

	/**
	 * Rebuilds from the first request: the city label is refreshed and the hot list request starts
	 * the chain again.
	 */
	private void init() {
		// 城市名为当前城市名
		cityTxt.setText(getCityName());
		// 先查询热门社区
		getNetWorker().commList("", "1", "0", getCityName(), user.getId(), "0");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is called only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 重新初始化控件
				init();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void commSetData(CommHolder holder, Community c) {
		holder.avatar.setCornerRadius(100);
		try {
			// An avatar string that is not a valid URL falls back to the default image instead of
			// loading.
			imageWorker.loadImage(new XtomImageTask(holder.avatar, new URL(c
					.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_bg2);
		}
		holder.lock.setCornerRadius(100);
		// 开放
		if ("1".equals(c.getOpenflag())) {
			holder.lock.setVisibility(View.INVISIBLE);
		}
		// 私有
		else {
			holder.lock.setVisibility(View.VISIBLE);
		}
		holder.name.setText(c.getName());
		holder.num.setText(c.getMembercount());
		holder.district.setText(c.getDistrict_name());
		// Joinflag "0" means not yet a member: the join button shows and the enter button is
		// hidden; any other value does the reverse.
		if ("0".equals(c.getJoinflag())) {
			holder.entry.setVisibility(View.VISIBLE);
			holder.visit.setVisibility(View.GONE);
		} else {
			holder.entry.setVisibility(View.GONE);
			holder.visit.setVisibility(View.VISIBLE);
		}
		// 申请加入
		holder.entry.setTag(c);
		holder.entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The community is read from the view's tag, not captured, and stored in cc for
				// the success handler.
				cc = (Community) v.getTag();
				// 免审核
				if ("1".equals(cc.getVerifytype()))
					getNetWorker().commOperate(user.getToken(), "1", "0",
							cc.getId(), "");
				// 需要审核
				else {
					Intent it = new Intent(mContext,
							JoinCommVerifyActivity.class);
					it.putExtra("comm", cc);
					startActivity(it);
				}

			}
		});

		// 进入
		holder.visit.setTag(c);
		holder.visit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cc = (Community) v.getTag();
				// 进入社区
				Intent i = new Intent();
				i.setAction("com.welvatro.juyi.changefragment");
				i.putExtra("id", cc.getId());
				sendBroadcast(i);
				finish();
			}
		});
		// Tapping anywhere on the row does the same as the enter button, even for a community the
		// user has not joined.
		holder.vg.setTag(c);
		holder.vg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cc = (Community) v.getTag();
				// 进入社区
				Intent i = new Intent();
				i.setAction("com.welvatro.juyi.changefragment");
				i.putExtra("id", cc.getId());
				sendBroadcast(i);
				finish();
			}
		});

	}

	private void findCommView(CommHolder holder, View v) {
		holder.vg = v.findViewById(R.id.comm);
		holder.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		holder.lock = (RoundedImageView) v.findViewById(R.id.comm_lock);
		holder.name = (TextView) v.findViewById(R.id.comm_name);
		holder.num = (TextView) v.findViewById(R.id.comm_population);
		holder.district = (TextView) v.findViewById(R.id.comm_address);
		holder.entry = (TextView) v.findViewById(R.id.comm_entry);
		holder.visit = (TextView) v.findViewById(R.id.comm_visit);
	}

	/**
	 * 设置热门社区
	 * 
	 * @param cs
	 */
	private void setHot(ArrayList<Community> cs) {
		// Old rows are cleared first so a reload after a city change does not stack a second copy
		// of the list.
		ll_hot.removeAllViews();
		for (Community c : cs) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_commfrag_comm1, null);
			CommHolder holder = new CommHolder();
			findCommView(holder, view);
			commSetData(holder, c);
			ll_hot.addView(view);
		}
	}

	/**
	 * 设置附近社区
	 * 
	 * @param cs
	 */
	private void setNearby(ArrayList<Community> cs) {
		ll_nearby.removeAllViews();
		for (Community c : cs) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_commfrag_comm1, null);
			CommHolder holder = new CommHolder();
			findCommView(holder, view);
			commSetData(holder, c);
			ll_nearby.addView(view);
		}
	}

	/**
	 * Holds one row's views so findCommView and commSetData can share them; a new holder is made
	 * for each row and not reused.
	 */
	private static class CommHolder {
		View vg;
		RoundedImageView avatar;
		RoundedImageView lock;
		TextView name;
		TextView num;
		TextView district;
		TextView entry;
		TextView visit;

	}

}
