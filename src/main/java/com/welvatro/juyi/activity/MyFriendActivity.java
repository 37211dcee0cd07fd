/*
 * Shows the signed-in user's friends as one flat list built from grouped server data, with a
 * search box that filters that list locally. getList asks the network worker for the client list,
 * and the reply comes back through the callback methods keyed by CLIENT_LIST. On success the
 * groups are flattened into clients, and freshData builds the adapter the first time and
 * afterwards only notifies it. Pull-to-refresh, and an OK result from the group editor, both call
 * getList again.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyFriendAdapter;
import com.welvatro.juyi.model.CharacterParser;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.ClientGroup;
import com.welvatro.juyi.view.ClearEditText;

import java.util.ArrayList;
import java.util.Locale;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyFriendActivity extends JuyiActivity {
	private ImageView backBtn, setBtn, addBtn;
	private ClearEditText edit;
	private RefreshLoadmoreLayout layout;
	private XtomListView list;
	private MyFriendAdapter adapter;
	private ProgressBar bar;

	/**
	 * Flattened rows from every group. Each server success clears and refills this same list
	 * object, the one passed to the adapter when it is built.
	 */
	private ArrayList<Client> clients = new ArrayList<Client>();

	private CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myfriend);
		super.onCreate(savedInstanceState);
		characterParser = CharacterParser.getInstance();
		// The first load starts straight away; the progress bar stays up until callAfterDataBack
		// handles the CLIENT_LIST reply.
		getList();
	}

	private void getList() {
		// Sends the request with the current user's token; the result arrives later in
		// callBackForServerSuccess or one of the failure callbacks, not as a return value.
		getNetWorker().clientList(
				getApplicationContext().getUser().getToken(), "5", "0", "无",
				"", "0");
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
			// Swaps the progress bar for the list when a CLIENT_LIST reply is handled.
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
			HemaPageArrayResult<ClientGroup> gResult = (HemaPageArrayResult<ClientGroup>) baseResult;
			ArrayList<ClientGroup> gs = gResult.getObjects();
			layout.refreshSuccess();
			// Each group with members adds one row per member, tagged with the group name. A group
			// whose member list is null or empty still adds one row, a Client built from the group
			// name, so the group still appears. For example, groups A with [x, y] and B with none
			// give [x, y, B].
			clients.clear();
			for (ClientGroup g : gs) {
				if (g.getCs() == null || g.getCs().size() == 0) {
					clients.add(new Client(g.getName()));
					continue;
				}
				for (Client c : g.getCs()) {
					c.setGroupname(g.getName());
					clients.add(c);
				}
			}
			freshData();

			break;
		default:
			break;
		}
	}

	private void freshData() {
		if (adapter == null) {
			// The adapter is built only once; later reloads reuse it and just notify it of the
			// changed list.
			adapter = new MyFriendAdapter(mContext, clients, list, false);
			adapter.setEmptyString("没有好友");
			list.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:

			// Only ends the refresh animation; the rows already in clients are kept.
			layout.refreshFailed();

			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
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
		backBtn = (ImageView) findViewById(R.id.friend_back);
		setBtn = (ImageView) findViewById(R.id.friend_set);
		addBtn = (ImageView) findViewById(R.id.friend_add);
		edit = (ClearEditText) findViewById(R.id.friend_edit);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});

		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, FriendGroupEditActivity.class);
				// Request code 1 is the one onActivityResult handles to reload the list.
				startActivityForResult(it, 1);
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddFriendActivity.class);
				startActivity(it);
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
				filterData(s.toString());
			}

		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});
		// Load-more is turned off, so only a full refresh ever fetches data.
		layout.setLoadmoreable(false);
	}

	private void filterData(String filterStr) {
		// Filtering before the first successful load does nothing, because there is no adapter
		// yet.
		if (adapter == null) {
			return;
		}
		if (!isNull(filterStr)) {
			ArrayList<Client> cc = new ArrayList<Client>();
			for (Client c : clients) {
				String name = c.getNickname();
				// Rows with no nickname can never match a non-empty query.
				if (isNull(name)) {
					continue;
				}
				// A query matches a nickname substring, a prefix of the getSelling form of the
				// nickname checked against the lower-cased query, a remark-name substring, or the id.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString().toLowerCase(
										Locale.getDefault()))
						|| c.getRemarkname().indexOf(filterStr.toString()) != -1
						|| c.getId().equals(filterStr)) {
					cc.add(c);
				}
			}
			// The matches go into a new list, so clients itself is never trimmed. Pull-to-refresh
			// is off while a query is active and comes back on when the query is cleared.
			adapter.setCs(cc, true);
			layout.setRefreshable(false);
		} else {
			adapter.setCs(clients, false);
			layout.setRefreshable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Clearing the text fires afterTextChanged, so filterData restores the full list
				// before the reload starts.
				edit.setText("");
				getList();
				bar.setVisibility(View.VISIBLE);
				break;
			}
			// Only reached when the result is RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
