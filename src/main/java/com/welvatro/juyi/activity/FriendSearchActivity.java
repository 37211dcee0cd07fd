/*
 * Searches clients by keyword and shows the matches in a pull-to-refresh list. A keyboard action
 * stores the trimmed keyword, hides the keyboard, sends the request through getResult and shows
 * the progress bar. Pulling to refresh sends the same request again with the stored keyword. The
 * CLIENT_LIST callbacks hide the bar, show the list layout, end the refresh and replace the
 * contents of cs before freshData builds or updates the adapter. Load-more is turned off, so each
 * result replaces the last one instead of being appended.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.FriendSearchAdapter;
import com.welvatro.juyi.model.Client;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FriendSearchActivity extends JuyiActivity {
	private EditText edit;
	private TextView cancel;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private ProgressBar bar;
	private FriendSearchAdapter adapter;
	/**
	 * Filled in place and never reassigned, so the list passed to the adapter in freshData stays
	 * this same object.
	 */
	private ArrayList<Client> cs = new ArrayList<Client>();
	
	/**
	 * Set only by the editor action listener, so a pull-to-refresh before any search sends null.
	 */
	private String keyword;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friendsearch);
		super.onCreate(savedInstanceState);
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

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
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
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			// This local cs shadows the field; this.cs below is the list the adapter was given.
			ArrayList<Client> cs = cResult.getObjects();
			layout.refreshSuccess();
			this.cs.clear();
			this.cs.addAll(cs);
			freshData();
			break;
		default:
			break;
		}
	}

	/**
	 * The first call creates the adapter with the empty-result text. Later calls only notify it
	 * that cs changed.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new FriendSearchAdapter(mContext, cs, list);
			adapter.setEmptyString("没有搜索到");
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
		case CLIENT_LIST:
			layout.refreshFailed();
			// Still called so the adapter is created even when the first search fails; cs keeps
			// whatever it held before.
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
		case CLIENT_LIST:
			// Unlike a server failure, the adapter is left alone here, so earlier results stay on
			// screen.
			bar.setVisibility(View.GONE);
			layout.refreshFailed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		edit = (EditText) findViewById(R.id.search_edit);
		cancel = (TextView) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getResult();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// The load-more callback above is empty, so load-more is switched off here.
		layout.setLoadmoreable(false);
		
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bl = false;
				// Any of these four IME actions counts as a submit, whichever one the keyboard
				// shows.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					keyword = v.getText().toString().trim();
					// Input such as "   " trims to an empty keyword. When isNull holds, false is
					// returned, and the editor then handles the action itself.
					if (isNull(keyword)) {
						return bl;
					}
					mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					getResult();
					// The bar is hidden again by callAfterDataBack or callBackForGetDataFailed
					// once the CLIENT_LIST request finishes.
					bar.setVisibility(View.VISIBLE);
					bl = true;
				}
				return bl;
			}
		});
	}

	private void getResult () {
		// Only the keyword changes between calls; the token comes from the current user, and every
		// other argument is fixed.
		getNetWorker().clientList(getApplicationContext().getUser().getToken(), "1", "0", keyword, "", "0");
	}
}
