/*
 * Shows the members of one activity, named by the act_id intent extra, and lets the user set each
 * member's status and submit a count and a note. onCreate requests the member list, and the
 * success callback wraps it in a DianmingAdapter. A centered popup offers three choices, each
 * sending an activityOperate request with keytype "6" for adapter.member. On success that status
 * is copied into the member and the list redrawn. The finish button sends keytype "7" with the
 * count and note.
 */
package com.welvatro.juyi.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.DianmingAdapter;
import com.welvatro.juyi.model.ActivityMember;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiListView;

import java.util.ArrayList;

/**
 * 点名
 *
 */
public class DianmingActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private Button finishbtn;
	private EditText numedit;
	private EditText noteedit;
	private JuyiListView list;

	/**
	 * Read from the intent in getExras and sent with every request this screen makes.
	 */
	private String act_id;
	private User user;
	private ArrayList<ActivityMember> ms;
	/**
	 * Stays null until the member list arrives; the popup handlers read its member field to know
	 * which member to update.
	 */
	private DianmingAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dianming);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// Asks for the member list of act_id; its reply builds the adapter in
		// callBackForServerSuccess.
		getNetWorker().activityMember(user.getToken(), act_id, "1", "");
		initPop();
	}
	private PopupWindow pop;
	private View popView;
	/**
	 * Builds the popup once; it fills the screen and closes on a back press or an outside touch.
	 */
	private void initPop(){
		popView = LayoutInflater.from(mContext).inflate(R.layout.popup_dianming, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View top = popView.findViewById(R.id.dianming_pop_top);
		TextView normal = (TextView) popView.findViewById(R.id.dianming_normal);
		TextView qingjia = (TextView) popView.findViewById(R.id.dianming_qingjia);
		TextView gezi = (TextView) popView.findViewById(R.id.dianming_gezi);
		TextView cancel = (TextView) popView.findViewById(R.id.dianming_cancel);
		// The top area works as a transparent backdrop, so tapping it dismisses the popup without
		// sending anything.
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		normal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Status "1" goes in the sixth argument; the second and third choices differ only
				// in sending "2" or "3".
				getNetWorker().activityOperate(user.getToken(), act_id, "6", "", "", "1","","",adapter.member.getClient_id());
				pop.dismiss();
			}
		});
		qingjia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getNetWorker().activityOperate(user.getToken(), act_id, "6", "", "", "2","","",adapter.member.getClient_id());
				pop.dismiss();
			}
		});
		gezi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getNetWorker().activityOperate(user.getToken(), act_id, "6", "", "", "3","","",adapter.member.getClient_id());
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/**
	 * Shows the popup prepared by initPop, centered on screen.
	 */
	public void showPop(){
		pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			showProgressDialog("获取活动成员");
			break;
		case ACTIVITY_OPERATE:
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			cancelProgressDialog();
			break;
		case ACTIVITY_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
			// Each list reply replaces both ms and the adapter, so earlier local status changes
			// are lost.
			HemaPageArrayResult<ActivityMember> mResult = (HemaPageArrayResult<ActivityMember>) baseResult;
			ms = mResult.getObjects();
			adapter = new DianmingAdapter(mContext, ms, list);
			list.setAdapter(adapter);
			break;
		case ACTIVITY_OPERATE:
			// The new status is taken from the request's own "status" parameter, not the reply.
			// For example, the third popup choice sends "3", so on success adapter.member gets
			// status "3" and the row redraws.
			if("6".equals(netTask.getParams().get("keytype"))){
				String status = netTask.getParams().get("status");
				adapter.member.setStatus(status);
				adapter.notifyDataSetChanged();
			}else{
				// Only the keytype "7" request from the finish button sends another keytype, so
				// this confirms that submission.
				showTextDialog("提交成功");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
		case ACTIVITY_OPERATE:
			// Shows the server's message; callAfterDataBack closes the progress dialog.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ACTIVITY_MEMBER_LIST:
		case ACTIVITY_OPERATE:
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
		list = (JuyiListView) findViewById(R.id.dianming_list);
		numedit = (EditText) findViewById(R.id.dianming_numedit);
		noteedit = (EditText) findViewById(R.id.dianming_noteedit);
		finishbtn = (Button) findViewById(R.id.dianming_finish);
	}

	@Override
	protected void getExras() {
		act_id = getIntent().getStringExtra("act_id");
	}

	@Override
	protected void setListener() {
		// Hides the soft keyboard before closing, since the two text fields may still have focus.
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("点名");
		titleRight.setVisibility(View.GONE);
		finishbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is not trimmed, but the note is trimmed before the empty check.
				String num = numedit.getText().toString();
				String note = noteedit.getText().toString().trim();
				// A blank count is sent as "0" and a blank note as "无". For example, leaving both
				// fields empty sends num "0" and note "无".
				if(isNull(num)){
					num = "0";
				}
				if(isNull(note)){
					note = "无";
				}
				// Sends "0" as the last argument, where the popup requests send a member's client
				// id.
				getNetWorker().activityOperate(user.getToken(), act_id, "7", "", "", "",num,note,"0");

			}
		});
	}

}
