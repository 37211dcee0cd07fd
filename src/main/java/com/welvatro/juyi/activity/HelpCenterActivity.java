/*
 * Loads the help list from the server when the screen opens and shows it in a ListView through
 * HelpAdapter. The request is sent in onCreate, and the results arrive through the callbacks
 * below. callAfterDataBack hides the progress bar for a HELP_LIST task, a server success binds the
 * returned objects, and a server failure shows the server's message in a dialog.
 * callBackForGetDataFailed takes no action for any task.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.HelpAdapter;
import com.welvatro.juyi.model.Help;

import java.util.ArrayList;

public class HelpCenterActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private ListView list;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_helpcenter);
		super.onCreate(savedInstanceState);
		// The request is sent once each time the activity is created, after super.onCreate, which
		// the callbacks rely on to have bound list and bar.
		getNetWorker().helpList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case HELP_LIST:
			// Only the HELP_LIST task hides the bar. Any other task falls to the default branch
			// and changes nothing.
			bar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case HELP_LIST:
			// The cast assumes the network layer parsed HELP_LIST replies as a page array of Help.
			// A new adapter is built on each success, replacing any earlier one.
			HemaPageArrayResult<Help> hResult = (HemaPageArrayResult<Help>) baseResult;
			ArrayList<Help> hs = hResult.getObjects();
			HelpAdapter adapter = new HelpAdapter(mContext, hs);
			list.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		case HELP_LIST:
			// The text shown is whatever message the server put in the failed result.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (info) {
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		list = (ListView) findViewById(R.id.listview);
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
				finish();
			}
		});
		// The title is set in code, and the right title button is hidden because this screen sets
		// no handler for it.
		titleTxt.setText("帮助中心");
		titleRight.setVisibility(View.GONE);
	}

}
