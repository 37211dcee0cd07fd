/*
 * Loads the user's communities from the server into a list, lets the user narrow it by community
 * name, and returns a chosen community to the calling screen. onCreate sends the request through
 * getList; the network callbacks store the result in allcs and push it to the adapter through
 * freshData. Search filters allcs locally into a new list, clearing the search text restores the
 * full list, and pull-to-refresh clears the text and fetches again. shareToComm hands the
 * adapter's selected community back as the activity result.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.SelectCommAdapter;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.ClearEditText;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class SelectCommActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	
	private ClearEditText edit;
	private XtomListView list;
	private RefreshLoadmoreLayout layout;
	private ProgressBar bar;
	
	private SelectCommAdapter adapter;
	private User user;
	
	
	/**
	 * Full, unfiltered list from the last successful request; null until one succeeds. Filtering
	 * builds separate lists and never changes this one.
	 */
	private ArrayList<Community> allcs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shareselect);
		super.onCreate(savedInstanceState);
		// user must be non-null here, since getList reads its token and id without a check.
		user = getApplicationContext().getUser();
		getList();
	}
	
	private void getList() {
		// Token and id come from the stored user and the city from getCityName; pull-to-refresh
		// repeats this same request.
		getNetWorker().commList(user.getToken(), "7", "0", getCityName(), user.getId(), "0");
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COMM_LIST:
			// Swaps the progress bar for the list layout once the community request has come back.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		HemaPageArrayResult<Community> cResult;
		switch (information) {
		case COMM_LIST:
			layout.refreshSuccess();
			cResult = (HemaPageArrayResult<Community>) baseResult;
			// Replaces the previous list outright, so any filter applied before the refresh no
			// longer applies to what is shown.
			allcs = cResult.getObjects();
			freshData();
			break;

		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first result only. Later results hand it the new list.
		if(adapter == null){
			adapter = new SelectCommAdapter(mContext,allcs,list);
			list.setAdapter(adapter);
		}else{
			adapter.setCs(allcs);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COMM_LIST:
			layout.refreshFailed();
			// Still builds the adapter on failure, with a null list if no earlier request
			// succeeded, so the list view gets an adapter either way.
			freshData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case COMM_LIST:
			// A fetch failure only ends the refresh animation and leaves the current list as it
			// is.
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
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("选择社区");
		titleRight.setVisibility(View.GONE);
		edit.setHint("搜索社区");
		edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Non-empty text under any of these four keyboard actions is consumed; empty text
				// returns false so the keyboard's default handling goes ahead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					String result = v.getText().toString().trim();
					if (!isNull(result)) {
						filterData(result);
						mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
				}
				return false;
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
				String result = s.toString().trim();
				// restore the full list once the search text is cleared
				if (isNull(result)) {
					filterData(result);
				}
			}
		});
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
				// Clearing the text fires afterTextChanged, which resets the adapter to allcs
				// before the new request is sent.
				edit.setText("");
				getList();
			}

			@Override
			public void onStartLoadmore(
					XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
				
			}
		});
		// The whole list comes back in one request, so load-more stays off and onStartLoadmore
		// does nothing.
		layout.setLoadmoreable(false);
	}
	
	/**
	 * Returns early until both the adapter and allcs exist. Matching is a case-sensitive substring
	 * test: "Park" keeps "Oak Park Estate" but not "oak park". Communities with a null or empty
	 * name are skipped, and an empty filter resets the adapter to the full list.
	 */
	private void filterData(String filterStr) {
		if(adapter == null || allcs == null){
			return;
		}
		if(isNull(filterStr)){
			adapter.setCs(allcs);
			return;
		}
		ArrayList<Community> cs = new ArrayList<Community>();
		for(Community c:allcs){
			String name = c.getName();
			if(!isNull(name) && name.indexOf(filterStr.toString()) != -1){
				cs.add(c);
			}
		}
		adapter.setCs(cs);
	}
	/**
	 * The adapter must already exist, so this is only valid after the list has loaded. Puts the
	 * adapter's comm into the intent that started this screen under "comm" and finishes with
	 * RESULT_OK.
	 */
	public void shareToComm() {
		Intent it = getIntent();
		it.putExtra("comm", adapter.comm);
		setResult(RESULT_OK, it);
		finish();
	}

}
