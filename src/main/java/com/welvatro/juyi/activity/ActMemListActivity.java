/*
 * Shows the members of one activity and the sign-up button beneath them. Loading is a chain: the
 * activity is fetched first, then its keytype "2" members, then its keytype "3" members, and only
 * then is the list adapter built or refreshed. The button's text and colour come from setBtn, and
 * its click handler checks the same time window before it signs up or cancels. After a successful
 * sign-up, cancel, or return from the sign-up form, the whole chain is reloaded and a refresh
 * broadcast is sent.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ActMemListAdapter;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.EditDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ActMemListActivity extends JuyiActivity {
	private String act_id; // 参与的活动的id
	private EditDialog mDialog; // 编辑框
	private User user; // 当前用户
	private MActivity activity; // 当前活动
	/**
	 * Both lists are cleared and refilled in place rather than replaced, so the adapter, which
	 * keeps these same list objects, sees each reload.
	 */
	private ArrayList<ActivityMember> tops = new ArrayList<ActivityMember>(); // 值班人员
	private ArrayList<ActivityMember> others = new ArrayList<ActivityMember>(); // 其他人员
	private ActMemListAdapter adapter;
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RefreshLoadmoreLayout layout; // 刷新布局
	private XtomListView list;
	private ProgressBar bar;
	private View bottom;
	private ImageView img;
	private TextView tv;
	private TextView dianming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_actmem);
		super.onCreate(savedInstanceState);
		// user is needed for its token in every request, so it must be set before getAct sends the
		// first one.
		user = getApplicationContext().getUser();
		getAct();
	}

	/**
	 * 加载活动
	 */
	private void getAct() {
		// act_id comes from the "act_id" extra read in getExras. Pull-to-refresh and every reload
		// after an operation also start the chain here.
		getNetWorker().activityGet(user.getToken(), act_id);
	}

	/**
	 * 获得值班人员
	 */
	private void getTop() {
		getNetWorker().activityMember(user.getToken(), activity.getId(), "2",
				"");
	}

	/**
	 * 获得其他人员
	 */
	private void getOther() {
		getNetWorker().activityMember(user.getToken(), activity.getId(), "3",
				"");
	}

	/**
	 * 网络请求开始前执行
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// Only ACTIVITY_OPERATE shows a progress dialog, and only for keytypes 1, 4, 5 and 11.
		// Member-list and activity loads rely on the progress bar instead.
		switch (information) {
		case ACTIVITY_OPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				showProgressDialog("正在报名");
			} else if ("4".equals(keytype)) {
				showProgressDialog("正在取消报名");
			} else if ("5".equals(keytype)) {
				showProgressDialog("正在添加值班人员");
			} else if ("11".equals(keytype)) {
				showProgressDialog("正在删除值班人员");
			}
			break;
		}
	}

	/**
	 * 网络任务结束后执行
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// The dialog is cancelled for every operate request, including keytypes that never
			// showed one.
			cancelProgressDialog();
			break;
		case ACTIVITY_MEMBER_LIST:
			String keytype1 = netTask.getParams().get("keytype");
			// The list is revealed and the bar hidden only after the keytype "3" request, the last
			// step of the chain, whether or not it succeeded.
			if ("3".equals(keytype1)) {
				layout.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 功能请求成功后
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_GET:
			HemaArrayResult<MActivity> aResult = (HemaArrayResult<MActivity>) baseResult;
			// Only the first object of the result is used as the current activity. Every later
			// check and request reads this field.
			activity = aResult.getObjects().get(0);
			getTop();
			setBtn();
			// The roll-call entry is shown when the current user created the activity or the
			// activity's dutyflag is "1". It is never hidden again here.
			if ((user.getId().equals(activity.getClient_id()))
					|| ("1".equals(activity.getDutyflag()))) {
				dianming.setVisibility(View.VISIBLE);
			}
			break;
		case ACTIVITY_MEMBER_LIST:
			HemaPageArrayResult<ActivityMember> amResult = (HemaPageArrayResult<ActivityMember>) baseResult;
			ArrayList<ActivityMember> ms = amResult.getObjects();
			String keytype1 = netTask.getParams().get("keytype");
			// A keytype "3" result ends the chain. Any other member result fills tops and moves on
			// to load the remaining members.
			if ("3".equals(keytype1)) {
				layout.refreshSuccess();
				others.clear();
				others.addAll(ms);
				freshData();
			} else {
				tops.clear();
				tops.addAll(ms);
				getOther();
			}
			break;
		case ACTIVITY_OPERATE:
			String keytype = netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				// When signupcheckflag is "0", the user counts as joined at once and everything is
				// reloaded. Otherwise only checkflag is set to "1", which setBtn shows as waiting
				// for review.
				if ("0".equals(activity.getSignupcheckflag())) {
					activity.setJoinflag("1");
					getAct();
					bar.setVisibility(View.VISIBLE);
					sendbroadcast();
				} else {
					activity.setCheckflag("1");
				}
				setBtn();
			} else if ("4".equals(keytype)) {
				activity.setJoinflag("0");
				getAct();
				bar.setVisibility(View.VISIBLE);
				sendbroadcast();
				setBtn();
			} else if ("5".equals(keytype) || "11".equals(keytype)) {
				getTop();
				bar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	// 通知刷新活动成员
	private void sendbroadcast() {
		Intent it = new Intent();
		// The action string must match what the receivers register for; changing it silently stops
		// their refresh.
		it.setAction("com.welvatro.juyi.refreshmember");
		sendBroadcast(it);
	}

	/**
	 * 刷新adapter
	 */
	private void freshData() {
		// The adapter is built on the first member load and keeps the list objects passed to it.
		// Later loads hand it the reloaded activity and notify it.
		if (adapter == null) {
			adapter = new ActMemListAdapter(mContext, tops, others, list,
					activity);
			list.setAdapter(adapter);
		} else {
			adapter.setActivity(activity);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 功能请求失败（服务器返回错误）
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_GET:
			showTextDialog(baseResult.getMsg());
			// The message is shown for two seconds before the screen closes, since nothing here
			// can be shown without an activity. A network failure (below) closes after one second
			// without a message.
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		case ACTIVITY_MEMBER_LIST:
			String keytype1 = netTask.getParams().get("keytype");
			if ("3".equals(keytype1)) {
				layout.refreshFailed();
				showTextDialog(baseResult.getMsg());
			} else {
				// A failed keytype "2" load still requests the keytype "3" members, so the list is
				// revealed and the chain finishes.
				showTextDialog(baseResult.getMsg());
				getOther();
			}
			break;
		case ACTIVITY_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		}

	}

	/**
	 * 获取数据失败（网络请求错误）
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_GET:
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		case ACTIVITY_MEMBER_LIST:
			String keytype1 = netTask.getParams().get("keytype");
			if ("3".equals(keytype1)) {
				layout.refreshFailed();
			} else {
				getOther();
			}
			break;
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		}

	}

	/**
	 * 找到布局中的各个控件
	 */
	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		bottom = findViewById(R.id.actmem_bottom);
		img = (ImageView) findViewById(R.id.actmem_img);
		tv = (TextView) findViewById(R.id.actmem_tv);
		dianming = (TextView) findViewById(R.id.dianming);
	}

	// 获得Extra
	@Override
	protected void getExras() {
		act_id = getIntent().getStringExtra("act_id");
	}

	/**
	 * 设置控件的动作监听
	 */
	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActMemListActivity.this.finish();
			}
		});
		titleTxt.setText("活动成员");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getAct();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Members come in one request per group, so loading more is switched off and only refresh
		// is used.
		layout.setLoadmoreable(false);
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks act only while the activity is not ended and the current time is before
				// mainendtime, after signupbegintime and before signupendtime. A time that fails
				// to parse makes doCha return 0, which fails every one of these tests.
				if ("0".equals(activity.getEndflag())
						&& doCha(activity.getNow_datetime(),
								activity.getMainendtime()) < 0
						&& doCha(activity.getNow_datetime(),
								activity.getSignupbegintime()) > 0
						&& doCha(activity.getNow_datetime(),
								activity.getSignupendtime()) < 0) {
					if ("0".equals(activity.getJoinflag())
							&& "0".equals(activity.getCheckflag())) {
						int max = Integer
								.valueOf(activity.getMaxmembercount());
						int min = Integer
								.valueOf(activity.getMembercount());
						if (min < max) {
							// A real sign-up type opens the form with request code 1, and
							// onActivityResult then reloads. With no type, the sign-up (keytype
							// "1") is sent directly with "无" as the type.
							if(!isNull(activity.getSignuptype())&&!"无".equals(activity.getSignuptype())){
								Intent it = new Intent(mContext,
										ActBaomingActivity.class);
								it.putExtra("act_id", act_id);
								it.putExtra("ids", activity.getSignuptype());
								startActivityForResult(it, 1);
							}else{
								getNetWorker().activityOperate(
										user.getToken(),
										activity.getId(), "1", "0","无", "", "", "",
										"0");
							}
						}
					}
					// This check is separate from the one above, but joinflag only changes when a
					// response arrives, so one click sends at most one of the two requests.
					if (!"0".equals(activity.getJoinflag())) {
						getNetWorker().activityOperate(user.getToken(),
								activity.getId(), "4", "", "", "", "", "", "0");
					}
				}
			}
		});
		dianming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DianmingActivity.class);
				it.putExtra("act_id", act_id);
				startActivity(it);
			}
		});
	}

	/**
	 * 设置按钮
	 */
	private void setBtn() {
		// The checks run in this order: ended, main end passed, sign-up not begun, sign-up closed,
		// already joined, under review, then full. For example, membercount "20" against
		// maxmembercount "20" fails min < max and shows "满员".
		if ("0".equals(activity.getEndflag())) {
			if (doCha(activity.getNow_datetime(), activity.getMainendtime()) < 0) {
				if (doCha(activity.getNow_datetime(),
						activity.getSignupbegintime()) < 0) {
					bottom.setBackgroundColor(0xff8f8f8f);
					tv.setText("暂未开始");
					img.setVisibility(View.GONE);
				} else {
					if (doCha(activity.getNow_datetime(),
							activity.getSignupendtime()) < 0) {
						if ("0".equals(activity.getJoinflag())) {
							if ("0".equals(activity.getCheckflag())) {
								int max = Integer.valueOf(activity
										.getMaxmembercount());
								int min = Integer.valueOf(activity
										.getMembercount());
								if (min < max) {
									bottom.setBackgroundColor(getResources()
											.getColor(R.color.green_text));
									tv.setText("报名");
									img.setVisibility(View.VISIBLE);
								} else {
									bottom.setBackgroundColor(0xffe93536);
									tv.setText("满员");
									img.setVisibility(View.GONE);
								}
							} else {
								bottom.setBackgroundColor(getResources()
										.getColor(R.color.orange_text));
								tv.setText("等待审核...");
								img.setVisibility(View.GONE);
							}
						} else {
							bottom.setBackgroundColor(getResources().getColor(
									R.color.green_text));
							tv.setText("取消报名");
							img.setVisibility(View.GONE);
						}
					} else {
						bottom.setBackgroundColor(0xff8f8f8f);
						tv.setText("报名截止");
						img.setVisibility(View.GONE);
					}
				}
			} else {
				bottom.setBackgroundColor(0xff8f8f8f);
				tv.setText("活动结束");
				img.setVisibility(View.GONE);
			}
		} else {
			bottom.setBackgroundColor(0xff8f8f8f);
			tv.setText("活动结束");
			img.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回时间差（毫秒）
	 * 
	 * @param time1
	 * @param time2
	 * @return time1 - time2
	 */
	private long doCha(String time1, String time2) {
		// Both strings must match "yyyy-MM-dd HH:mm:ss". For example, a now that is two hours
		// before mainendtime gives -7,200,000 ms. If either string fails to parse, the result is 0
		// rather than an error.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		long diff = d1.getTime() - d2.getTime();
		return diff;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and super is called only in that case. Request code 1 is the
		// sign-up form started from the bottom button.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				getAct();
				bar.setVisibility(View.VISIBLE);
				sendbroadcast();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 输入框
	 */
	public void showDialog() {
		// The dialog is created once and reused, so its listener is attached only on first use.
		if (mDialog == null) {
			mDialog = new EditDialog(mContext);
			mDialog.setButtonListener(new EditListener());
		}
		mDialog.show();
	}

	// 自定义对话框
	private class EditListener implements EditDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(EditDialog dialog) {
			mInputMethodManager.hideSoftInputFromWindow(
					dialog.edit.getWindowToken(), 0);
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(EditDialog dialog) {
			String s = mDialog.getEditText();
			// Empty input leaves the dialog open. Otherwise the text is sent as the last argument
			// of a keytype "5" request for act_id, and its success reloads the member lists.
			if (!isNull(s)) {
				mInputMethodManager.hideSoftInputFromWindow(
						dialog.edit.getWindowToken(), 0);
				getNetWorker().activityOperate(user.getToken(), act_id, "5",
						"", "", "", "", "", s);
				dialog.cancel();
			}
		}
	}
}
