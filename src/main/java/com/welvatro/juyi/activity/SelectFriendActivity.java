/*
 * Shows the signed-in user's friends, fetched from the server, in a pull-to-refresh list that the
 * user can filter by text and pick from. Each fetch goes out through getList, and the network
 * callbacks switch from the progress bar to the list, store the full result in allcs and pass it
 * to the adapter through freshData. Filtering never changes allcs; it only hands the adapter
 * either a subset or the full list. shareToFriend returns the adapter's selected client to the
 * calling screen as the activity result.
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
import com.welvatro.juyi.adapter.SelectFriendAdapter;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.view.ClearEditText;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class SelectFriendActivity extends JuyiActivity {

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private ClearEditText edit;

	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	
	private SelectFriendAdapter adapter;
	
	/**
	 * Full, unfiltered result of the last successful fetch; stays null until one arrives.
	 */
	private ArrayList<Client> allcs; // 好友数据集合

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shareselect);
		super.onCreate(savedInstanceState);
		// The first fetch starts as soon as the screen is created; refresh is the only other
		// caller.
		getList();
	}


	private void getList() {
		getNetWorker().clientList(getApplicationContext().getUser().getToken(), "8", "0", "无", "", "0");
	}

	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// Runs on every CLIENT_LIST response, failed or not, so the progress bar never stays
			// up after the first reply.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			// Keeps the latest server list; an active filter is not reapplied here, so the full
			// list shows again.
			layout.refreshSuccess();
			allcs = cResult.getObjects();
			freshData();
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter is created on the first result only; later results hand it the new list.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new SelectFriendAdapter(mContext, allcs, list);
			list.setAdapter(adapter);
		} else {
			adapter.setCs(allcs);
			adapter.notifyDataSetChanged();
		}
	}

	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// freshData then runs on whatever allcs already holds, which is null if no fetch has
			// succeeded yet.
			layout.refreshFailed();
			freshData();
			break;
		default:
			break;
		}
	}

	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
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
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0); // 强制隐藏键盘
				finish();
			}
		});
		titleTxt.setText("选择好友");
		titleRight.setVisibility(View.GONE);
		
		edit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only these four IME actions apply the filter.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
			                || actionId == EditorInfo.IME_ACTION_GO
			                || actionId == EditorInfo.IME_ACTION_DONE
			                || actionId == EditorInfo.IME_ACTION_NEXT) {
			    	String tag = v.getText().toString().trim();
			    	// Returns true only when a non-empty filter was applied; empty input keeps the
			    	// editor's default handling.
			    	if (!isNull(tag)) {
			    		filterData(tag);
			    		mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0); // 强制隐藏键盘
			    		flag = true;
			    	}
				}
				return flag;
			}
		});
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String tag = arg0.toString().trim();
				// 输入清空时恢复完整列表
				if (isNull(tag)) {
					filterData(tag);
				}
			}
		});
		layout.setOnStartListener(new OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Clearing the box first lets the text watcher restore the full list before the
				// new fetch lands.
				edit.setText("");
				getList();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				
			}
		});
		// Load-more is turned off because each fetch returns one whole list.
		layout.setLoadmoreable(false);
	}
	private void filterData(String filterStr) {
		// Does nothing before the first successful fetch, so a search typed earlier is dropped.
		if (adapter == null || allcs == null)
			return;
		if (!isNull(filterStr)) {
			ArrayList<Client> cs = new ArrayList<Client>();
			for (Client c:allcs) {
				String name = c.getNickname();
					// The match is a case-sensitive substring test: with filter "li", nickname
					// "Lily" fails ('L' is upper case) unless the remark name contains "li". A
					// client with an empty nickname never matches, even when its remark name does.
					if(!isNull(name)&&(name.indexOf(filterStr.toString()) != -1 || c.getRemarkname().indexOf(filterStr.toString()) != -1)){
					cs.add(c);
					}
				}
			adapter.setCs(cs);
		}else{
			// An empty filter gives the adapter the full list from allcs again.
			adapter.setCs(allcs);
			}
		}
	
	public void shareToFriend(){
		Intent it = getIntent();
		// Reuses the launching intent as the result and puts the adapter's current client into it
		// under "client".
		it.putExtra("client", adapter.client);
		setResult(RESULT_OK,it);
		finish();
	}
}
