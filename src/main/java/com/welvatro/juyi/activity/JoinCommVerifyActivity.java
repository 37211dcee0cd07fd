/*
 * Screen where the user answers a community's verification question, picks a group and applies to
 * join. The community comes from the intent. On start the screen asks for that community's group
 * list. A successful reply fills `cgs` and builds the group picker popup. Picking a group sets
 * `groupId`, and the submit button sends it with the answer. A successful join shows a dialog and
 * closes the screen after two seconds, and a network failure while loading groups closes it after
 * one second.
 */
package com.welvatro.juyi.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.PopGroupAdapter;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.Community;

import java.util.ArrayList;

public class JoinCommVerifyActivity extends JuyiActivity {
	/**
	 * Stays null until the group list arrives, so the group label's tap handler checks `pop`
	 * before showing it.
	 */
	private View popView;
	private PopupWindow pop;

	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private TextView question;
	private EditText edit;
	private TextView group;
	private Button btn;

	private Community comm;
	private ArrayList<CommGroup> cgs;
	/**
	 * Starts as "0", the id of the default group that is inserted at the front of `cgs`, so a user
	 * who never opens the picker applies to that group.
	 */
	private String groupId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_joincommverify);
		super.onCreate(savedInstanceState);
		// `comm` must already hold the "comm" intent extra at this point; if the extra is missing,
		// `comm` is null and this call throws.
		getNetWorker().commGroupList(comm.getId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_OPERATE:
			showProgressDialog("正在申请加入");
			break;
		case COMMGROUP_LIST:
			showProgressDialog("获取社区分组");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_OPERATE:
		case COMMGROUP_LIST:
			// Both request kinds showed a progress dialog in `callBeforeDataBack`, so each must
			// dismiss it here.
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_OPERATE:
			showTextDialog("申请成功，请等待审核");
			// `titleTxt` only serves as a handler here, letting the success dialog stay visible
			// for 2000 ms before the screen finishes.
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		case COMMGROUP_LIST:
			HemaPageArrayResult<CommGroup> cResult = (HemaPageArrayResult<CommGroup>) baseResult;
			// Each successful reply replaces the whole list, and the popup is rebuilt from the new
			// list.
			cgs = cResult.getObjects();
			// Putting the default entry at index 0 keeps list positions aligned with `cgs`: three
			// server groups give four rows, and row 0 selects id "0".
			cgs.add(0, new CommGroup("0", "默认分组", ""));
			initPop();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_OPERATE:
		case COMMGROUP_LIST:
			// A server-side rejection only shows its message, and the screen stays open so the
			// user can try again.
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMM_OPERATE:
			// A failed join request only clears progress, so the user can resubmit.
			cancelProgressDialog();
			break;
		case COMMGROUP_LIST:
			cancelProgressDialog();
			// Without a group list the picker can never be built, so the screen closes after 1000
			// ms.
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);

		question = (TextView) findViewById(R.id.joincommverify_question);
		edit = (EditText) findViewById(R.id.joincommverify_edit);
		group = (TextView) findViewById(R.id.joincommverify_group);
		btn = (Button) findViewById(R.id.joincommverify_btn);

	}

	@Override
	protected void getExras() {
		// Returns null if the extra is absent, and later uses of `comm` then throw.
		comm = (Community) getIntent().getSerializableExtra("comm");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});
		titleTxt.setText("验证");
		titleRight.setVisibility(View.GONE);

		question.setText(comm.getVerifyquestion());

		group.setText("默认分组");
		group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				// Taps before the group list has loaded do nothing.
				if (pop == null) {
					return;
				}
				pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
			}
		});

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = edit.getText().toString().trim();
				// Input made only of whitespace is trimmed to empty and rejected before any
				// request is sent.
				if (isNull(answer)) {
					showTextDialog("请填写问题答案");
					return;
				}
				// Sends the currently chosen `groupId`, which is "0" unless a row was picked.
				getNetWorker().commOperate(
						getApplicationContext().getUser().getToken(), "1",
						groupId, comm.getId(), answer);
			}
		});
	}

	private void initPop() {
		popView = LayoutInflater.from(mContext).inflate(R.layout.popup_group,
				null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		// A background drawable is needed for a PopupWindow to close on outside touches and the
		// back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The area above the list closes the popup when tapped.
		View top = popView.findViewById(R.id.pop_group_top);
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		ListView gList = (ListView) popView.findViewById(R.id.pop_group_list);
		PopGroupAdapter adapter = new PopGroupAdapter(mContext, cgs);
		gList.setAdapter(adapter);
		gList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter was built on this same list, so `position` indexes `cgs` directly.
				CommGroup cg = cgs.get(position);
				group.setText(cg.getName());
				groupId = cg.getId();
				pop.dismiss();
			}
		});
	}
}
