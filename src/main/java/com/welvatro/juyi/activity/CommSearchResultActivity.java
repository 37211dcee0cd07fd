/*
 * Runs a community search for a keyword passed in the launching Intent, and lets the user join a
 * listed community or ask for the city's service community. onCreate sends the search request. For
 * each of the three request types, the callbacks show a progress dialog before the request and
 * dismiss it afterwards. A successful search fills the list or shows the empty view. A successful
 * join or service-community lookup broadcasts a change-fragment action carrying a community id and
 * then opens MainActivity. The adapter field links the search and join paths, because the join
 * path reads the community id from it.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.CommSearchReaultAdapter;
import com.welvatro.juyi.model.Community;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 社区搜索页面
 * 
 */
public class CommSearchResultActivity extends JuyiActivity {

	private TextView searchEdit, cancel;
	private View noResult;
	private Button apply;

	private String keyword;

	private XtomListView list;
	private ArrayList<Community> cs;

	private CommSearchReaultAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchresult);
		super.onCreate(savedInstanceState);
		// The search runs once when the activity is created, using the keyword, the current city
		// and the logged-in user's id; its result arrives in callBackForServerSuccess under
		// COMM_LIST.
		getNetWorker().commList("", "4", keyword,getCityName(),getApplicationContext().getUser().getId(),"0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// The dialog text depends on the request type: searching, joining, or the
		// service-community lookup.
		switch (information) {
		case COMM_LIST:
			showProgressDialog("正在搜索");
			break;
		case COMM_OPERATE:
			showProgressDialog("正在加入");
			break;
		case SERVICE_COMM_GET:
			showProgressDialog("请在客服社区发帖申请");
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
		case COMM_OPERATE:
		case SERVICE_COMM_GET:
			cancelProgressDialog();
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
		case COMM_LIST:
			HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
			cs = cResult.getObjects();
			// If the server returns a null or empty list, only the no-result view is shown.
			// Otherwise only the list is shown, with an adapter built over the returned
			// communities.
			if (cs == null || cs.size() == 0) {
				list.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.VISIBLE);
				noResult.setVisibility(View.GONE);

				// Each successful search builds a new adapter, which replaces the previous one.
				adapter = new CommSearchReaultAdapter(mContext, cs, list);
				list.setAdapter(adapter);
			}
			break;
		case COMM_OPERATE:
			Intent intent3 = new Intent();
			intent3.setAction("com.welvatro.juyi.changefragment");
			// The id comes from the adapter's cc field, so this path uses the adapter created by a
			// non-empty search result.
			intent3.putExtra("id",adapter.cc.getId());
			sendBroadcast(intent3);
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			break;
		case SERVICE_COMM_GET:
		    HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first returned element is the service community id. A value of "0" means the
			// city has none, so a message is shown and the user stays on this page.
			String scId = sResult.getObjects().get(0);
			if ("0".equals(scId)) {
				showTextDialog("暂无客服社区");
				return;
			}
			// A real id takes the same route as a join: broadcast the id, then open MainActivity.
			Intent intent2 = new Intent();
			intent2.setAction("com.welvatro.juyi.changefragment");
			intent2.putExtra("id",scId);
			sendBroadcast(intent2);
			Intent intent1 = new Intent(mContext, MainActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_LIST:
		case COMM_OPERATE:
		case SERVICE_COMM_GET:
			// When the server reports a failure, its own message is shown to the user.
			showTextDialog(baseResult.getMsg());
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
		case COMM_LIST:
		case COMM_OPERATE:
		case SERVICE_COMM_GET:
			// A network failure also dismisses the dialog, so it does not stay on screen.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	@Override
	protected void findView() {
		searchEdit = (TextView) findViewById(R.id.searchresult_edit);
		cancel = (TextView) findViewById(R.id.searchresult_cancel);
		noResult = findViewById(R.id.result_no);
		apply = (Button) findViewById(R.id.comm_apply);
		list = (XtomListView) findViewById(R.id.result_list);
	}
	

	@Override
	protected void getExras() {
	    // Reads the keyword from the "keyword" extra; it is null if the caller did not supply one.
	    keyword = getIntent().getStringExtra("keyword");
	}

	

	@Override
	protected void setListener() {
		// The search box only displays the keyword. Tapping it, like tapping cancel, closes this
		// page.
		searchEdit.setText(keyword);
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    finish();
			}
		});

		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for the service community of the current city; the reply is handled under
				// SERVICE_COMM_GET.
				getNetWorker().serviceCommGet(getCityName());
			}
		});
	}

}
