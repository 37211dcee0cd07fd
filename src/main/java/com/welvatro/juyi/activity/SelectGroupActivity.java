/*
 * Lets the user pick one group from a server-loaded list, narrow it by name and send the choice
 * back to the launching screen. onCreate requests the group list, and the network callbacks hide
 * the progress bar, keep the full result in allgs and hand it to the adapter through freshData.
 * The search box filters allgs into a new list for the adapter, and emptying the box restores the
 * full list. Pull-to-refresh clears the box and reloads. shareGroup puts the adapter's chosen
 * group into the launch intent and finishes with RESULT_OK.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.welvatro.juyi.adapter.SelectGroupAdapter;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.view.ClearEditText;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelectGroupActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private ClearEditText edit;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private SelectGroupAdapter adapter;
	/**
	 * Full, unfiltered result of the last successful load; filtering builds new lists and never
	 * changes this one.
	 */
	private ArrayList<Group> allgs;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shareselect);
		super.onCreate(savedInstanceState);
		getList();
	}

	private void getList() {
		// Uses the current user's token; the reply arrives in the callbacks below under
		// GROUP_LIST.
		getNetWorker().groupList(getApplicationContext().getUser().getToken(),
				"5", "0", "0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_LIST:
			// Runs for GROUP_LIST whether the request succeeded or failed, so the spinner gives
			// way to the list either way.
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
		case GROUP_LIST: {
			layout.refreshSuccess();
			HemaPageArrayResult<Group> gResult = (HemaPageArrayResult<Group>) baseResult;
			// Replaces the whole list; any text still in the search box is not applied to it,
			// which is why a refresh empties the box first.
			allgs = gResult.getObjects();
			freshData();
		}
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is built once; later loads hand it the new list.
		if (adapter == null) {
			adapter = new SelectGroupAdapter(mContext, allgs, list);
			list.setAdapter(adapter);
		} else {
			adapter.setGs(allgs);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_LIST:
			layout.refreshFailed();
			// Rebinds the adapter to whatever allgs held before this request; if no load has
			// succeeded yet, the adapter is built with allgs still null.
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
		case GROUP_LIST:
			// Unlike a server failure, the adapter is left as it is here.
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
		edit = (ClearEditText) findViewById(R.id.shareselect_edit);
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
				// 隐藏键盘
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();

			}
		});
		titleTxt.setText("选择群组");
		titleRight.setVisibility(View.GONE);

		edit.setHint("搜索群组");

		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean action = false;
				// Any of these four keyboard actions runs the search; with an empty key it returns
				// false, so the keyboard handles the action itself.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO) {
					String key = v.getText().toString().trim();
					if (!isNull(key)) {
						action = true;
						filterData(key);
						// 隐藏键盘
						mInputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
					}
				}
				return action;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// Only an emptied box filters here, which restores the full list; non-empty text
				// is filtered only from the keyboard action above.
				if (isNull(key)) {
					filterData(key);

				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Emptying the box fires afterTextChanged, which resets the adapter to the full
				// list before the reload.
				edit.setText("");
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// The whole list comes in one request, so there is nothing to load more of.
		layout.setLoadmoreable(false);
	}

	private void filterData(String filterStr) {
		// the group list has not been loaded yet
		if (adapter == null || allgs == null) {
			return;
		}
		if (!isNull(filterStr)) {
			ArrayList<Group> gs = new ArrayList<Group>();
			for (Group g : allgs) {
				String name = g.getName();
				if (!isNull(name)) {
					// Case-sensitive substring match: "ab" matches "Tabby" but not "TABBY". Groups
					// with an empty or null name never match.
					if (name.indexOf(filterStr.toString()) != -1) {
						gs.add(g);
					}
				}

			}
			adapter.setGs(gs);
		} else {
			adapter.setGs(allgs);
		}
	}
	/**
	 * Sends back whatever group the adapter currently holds in its group field.
	 */
	public void shareGroup() {
		// Reuses the launch intent, so the extras it came with go back alongside "group".
		Intent it=getIntent();
		it.putExtra("group", adapter.group);
		setResult(RESULT_OK,it);
		finish();
	}

}
