/*
 * Lists the signed-in user's communities and, on leaving, sends the current community id to the
 * server and saves it on the user. onCreate reads the user, starts id from the user's default
 * community id and requests COMM_LIST. The callbacks show a progress dialog before that request,
 * close it afterwards or when the request fails, and rebuild the list from the returned objects on
 * success. The id field is shared state that setId can replace. The title's left image and the
 * Back key both call setDefault before finish.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyCommListAdapter;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;

/**
 * 我的社区界面
 */
public class MyCommActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private XtomListView list;

	private User user;
	private ArrayList<Community> cs;
	private MyCommListAdapter adapter;
	/**
	 * Holds the value that setDefault sends and stores, and is replaced through setId.
	 */
	private String id;// 默认社区id

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		switch ((JuyiHttpInformation) netTask.getHttpInformation()) {
		case COMM_LIST:
			showProgressDialog("正在获取");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		switch ((JuyiHttpInformation) netTask.getHttpInformation()) {
		case COMM_LIST:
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
		switch ((JuyiHttpInformation) netTask.getHttpInformation()) {
		case COMM_LIST:
			// The cast relies on COMM_LIST results arriving as a page array of Community.
			HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
			cs = cResult.getObjects();
			freshData();
			break;

		default:
			break;
		}
	}

	private void freshData() {
		// A new adapter is built on each success, replacing the previous one, and shows the empty
		// text when cs has no items.
		adapter = new MyCommListAdapter(mContext, cs, list);
		adapter.setEmptyString("还没有加入社区");
		list.setAdapter(adapter);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((JuyiHttpInformation) netTask.getHttpInformation()) {
		case COMM_LIST:
			// A server-side failure shows the server's own message to the user.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		switch ((JuyiHttpInformation) netTask.getHttpInformation()) {
		case COMM_LIST:
			// A network failure only closes the dialog and shows no message.
			cancelProgressDialog();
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
		list = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefault();
				finish();
			}
		});
		titleTxt.setText("我的社区");
		titleRight.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycomm);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		id = user.getDefault_cmty_id();
		// The reply is handled under COMM_LIST in the callbacks above.
		getNetWorker().commList(user.getToken(), "2", "0", "无",user.getId() , "0");
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Sends the current id, which starts as the user's default community id and may have been
	 * replaced through setId, and keeps it on the user for the next visit. It is called on every
	 * exit path.
	 */
	public void setDefault(){
		getNetWorker().commOperate(user.getToken(), "2", "0", id, "");
		user.setDefault_cmty_id(id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of Back is consumed. Returning true skips the default handling, so
		// the screen closes only after setDefault has run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setDefault();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
