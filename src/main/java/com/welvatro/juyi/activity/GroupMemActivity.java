/*
 * Shows the members of the group passed in the launching intent, split into managers and ordinary
 * members. getMem starts a load from onCreate and again on each pull-to-refresh. The framework's
 * network callbacks switch on the request kind, and GROUP_MEM_LIST results are sorted into two
 * lists that one adapter reads. A GROUP_OPERATE request shows a progress dialog while it runs and
 * reloads the members when the server accepts it. The activity and the adapter share the two list
 * objects, so the lists are refilled in place rather than replaced.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.GroupMemAdapter;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.GroupMem;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupMemActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	/**
	 * Managers in display order. The adapter holds this same instance, so it is only cleared and
	 * refilled, never reassigned; otherMs below follows the same rule.
	 */
	private ArrayList<GroupMem> manageMs = new ArrayList<>();
	private ArrayList<GroupMem> otherMs = new ArrayList<>();
	private GroupMemAdapter adapter;
	/**
	 * Read from the "group" intent extra in getExras; getMem dereferences it, so it must be set
	 * before the first load.
	 */
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopquanlist);
		super.onCreate(savedInstanceState);
		getMem();
	}

	private void getMem() {
		// Asks for the current group's member list; the answer arrives in the callbacks below
		// under GROUP_MEM_LIST.
		getNetWorker().groupMemList("1", group.getId(), "0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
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
		case GROUP_OPERATE:
			cancelProgressDialog();
			break;
		case GROUP_MEM_LIST:
			// Once the member request finishes, the loading spinner is hidden and the refreshable
			// list is shown in its place.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case GROUP_OPERATE:
			// After a group operation succeeds, the member list is fetched again so the screen
			// matches the server.
			getMem();
			break;
		case GROUP_MEM_LIST:
			HemaPageArrayResult<GroupMem> mResult = (HemaPageArrayResult<GroupMem>) baseResult;
			ArrayList<GroupMem> ms = mResult.getObjects();
			layout.refreshSuccess();
			// Both lists are emptied before sorting, so a refresh replaces the previous members
			// instead of appending to them.
			otherMs.clear();
			manageMs.clear();
			// Admintype "0" goes to otherMs, "1" is inserted at the head of manageMs, and any
			// other value is appended to manageMs; for example, types 2, 1a, 0, 1b give manageMs
			// [1b, 1a, 2] and otherMs [0].
			for (GroupMem m : ms) {
				if ("0".equals(m.getAdmintype()))
					otherMs.add(m);
				else if ("1".equals(m.getAdmintype()))
					manageMs.add(0, m);
				else
					manageMs.add(m);
			}

			freshData();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is built on the first call only; later calls just notify it, because it
		// already reads the same two lists.
		if (adapter == null) {
			adapter = new GroupMemAdapter(mContext, manageMs, otherMs, list,
					group);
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
		case GROUP_OPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		case GROUP_MEM_LIST:
			layout.refreshFailed();
			// Redraws with whatever the lists already hold, so a failed refresh keeps the earlier
			// members on screen, and a first failure builds an adapter over empty lists.
			freshData();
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
		case GROUP_OPERATE:
			cancelProgressDialog();
			break;
		case GROUP_MEM_LIST:
			layout.refreshFailed();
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

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		group = (Group) getIntent().getSerializableExtra("group");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTxt.setText("群成员");
		titleRight.setVisibility(View.GONE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getMem();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});
		// Load-more is turned off, so only pull-to-refresh triggers requests from this layout.
		layout.setLoadmoreable(false);
	}

}
