/*
 * Shows the signed-in user's score and a paged list of score records, filtered by the tab chosen
 * in a radio group. Each request goes through getList with the current keyid and page, and the
 * network callbacks route results by the page parameter: page "0" replaces the shared list ss,
 * while any other page appends to it. The field page is raised before a load-more and lowered
 * again when that request fails, so it always names the last page that loaded. The adapter wraps
 * the same ss instance, so refreshing the view only needs a notify after ss changes.
 */
package com.welvatro.juyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyScoreAdapter;
import com.welvatro.juyi.model.ScoreExp;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的积分界面
 */
public class MyScoreActivity extends JuyiActivity {

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private TextView score, rule;
	private RadioGroup rg;
	private View line0, line1, line2;

	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private MyScoreAdapter adapter;
	/**
	 * Filter sent with every list request; the tab listener sets it to "0", "1" or "2".
	 */
	private String keyid = "0";

	/**
	 * Page index of the last request; 0 means the first page, and responses for it replace the
	 * list instead of extending it.
	 */
	private Integer page = 0;
	private ArrayList<ScoreExp> ss = new ArrayList<ScoreExp>();
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myscore);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// score is assigned only in findView, so this line relies on the base onCreate having
		// bound the views from the layout set just above.
		score.setText(user.getScore());
		getList();
	}

	private void getList() {
		// The page travels as a string, which is why the callbacks compare netTask's "page" param
		// against "0" rather than reading the field, since the field may have changed since the
		// request was sent.
		getNetWorker().scoreExpList(user.getToken(), "1", keyid,
				page.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SCOREEXP_LIST:
			// Runs after both success and failure, so the progress bar shown by a tab switch is
			// always hidden once the request ends.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SCOREEXP_LIST:
			HemaPageArrayResult<ScoreExp> sResult = (HemaPageArrayResult<ScoreExp>) baseResult;
			// This local shadows the field; this.ss is the list the adapter displays.
			ArrayList<ScoreExp> ss = sResult.getObjects();
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshSuccess();
				this.ss.clear();
				this.ss.addAll(ss);
				// A short first page means there is nothing more, e.g. sys pagesize 20 and 12
				// records returned disables load-more.
				if (ss.size() < getApplicationContext().getSysInitInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// A later page with any records is appended even if short; only an empty page
				// stops loading more and shows the end-of-list toast.
				if (ss.size() > 0) {
					this.ss.addAll(ss);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;

		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter over the field ss; later calls only notify, because ss is
	 * changed in place and never replaced.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new MyScoreAdapter(mContext, ss);
			adapter.setEmptyString("没有积分记录");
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
		case SCOREEXP_LIST:
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
				// Binding the adapter here lets the empty-list text show even when the first
				// request fails.
				freshData();
			} else {
				layout.loadmoreFailed();
				// Undoes the increment from onStartLoadmore, e.g. page 2 fails and page goes back
				// to 1, so the next load-more asks for page 2 again.
				page--;
			}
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
		case SCOREEXP_LIST:
			// Same handling as a server failure, but without calling freshData, so no adapter is
			// created here.
			if ("0".equals(netTask.getParams().get("page"))) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				page--;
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

		score = (TextView) findViewById(R.id.myscore_score);
		rule = (TextView) findViewById(R.id.myscore_rule);
		rg = (RadioGroup) findViewById(R.id.myscore_rg);
		line0 = (View) findViewById(R.id.myscore_line0);
		line1 = (View) findViewById(R.id.myscore_line1);
		line2 = (View) findViewById(R.id.myscore_line2);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("我的积分");
		titleRight.setText("充值");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RechargeActivity.class);
				startActivityForResult(it, 1);
			}
		});
		rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AgreementActivity.class);
				it.putExtra("type", 2);
				startActivity(it);
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.myscore_rb0:
					// Resetting page to 0 makes the response replace the records from the previous
					// tab instead of being appended to them.
					keyid = "0";
					page = 0;
					getList();
					// Stays visible until callAfterDataBack hides it when the request ends.
					bar.setVisibility(View.VISIBLE);
					line0.setVisibility(View.VISIBLE);
					line1.setVisibility(View.INVISIBLE);
					line2.setVisibility(View.INVISIBLE);
					break;
				case R.id.myscore_rb1:
					keyid = "1";
					page = 0;
					getList();
					bar.setVisibility(View.VISIBLE);
					line0.setVisibility(View.INVISIBLE);
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.INVISIBLE);
					break;
				case R.id.myscore_rb2:
					keyid = "2";
					page = 0;
					getList();
					bar.setVisibility(View.VISIBLE);
					line0.setVisibility(View.INVISIBLE);
					line1.setVisibility(View.INVISIBLE);
					line2.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A pull-to-refresh always restarts at the first page for the current keyid.
				page = 0;
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request; the failure callbacks lower it again.
				page++;
				getList();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Reloads the user so the shown score reflects the recharge, then requests the
				// list again with the current tab from the first page.
				user = getApplicationContext().getUser();
				score.setText(user.getScore());
				page = 0;
				getList();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
