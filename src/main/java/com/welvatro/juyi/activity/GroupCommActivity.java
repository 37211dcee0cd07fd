/*
 * A screen that lists the communities linked to the group whose id arrives in the "groupid" intent
 * extra, unlinks one after a confirmation dialog, and links one whose id is typed into the edit
 * field. onCreate reads the user and requests the list. Each server success rebuilds the rows or
 * reloads the list. The commid field carries the tapped row's id from its cancel button to the
 * dialog's confirm handler, so the dialog must only be confirmed after a row click has set it.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class GroupCommActivity extends JuyiActivity {
	private ImageView titleLeft, img;
	private TextView titleTxt;
	private Button titleRight;
	private LinearLayout mLL;
	private EditText edit;
	private User user;
	private String groupid;
	private ArrayList<Community> cs;
	private HemaButtonDialog bd;
	private String commid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and getComm runs after it, using the stored
		// user and groupid.
		setContentView(R.layout.activity_groupcomm);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getComm();
	}

	private void getComm() {
		getNetWorker().commList("", "5", groupid, "无", user.getId(), "0");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case COMM_LIST:
			showProgressDialog("获取关联社区");
			break;

		case GROUP_OPERATE:
			showProgressDialog("请稍候");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case COMM_LIST:
		case GROUP_OPERATE:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * After a successful group operation the list is always fetched again instead of being patched
	 * locally.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case COMM_LIST:
			HemaPageArrayResult<Community> cResult = (HemaPageArrayResult<Community>) baseResult;
			cs = cResult.getObjects();
			setLL();
			break;

		case GROUP_OPERATE:
			// Keytype "6" comes from the dialog's confirm button and "12" from the image click.
			// Only the latter clears the typed id.
			if ("6".equals(netTask.getParams().get("keytype"))) {
				getComm();
			} else {
				getComm();
				edit.setText("");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rows are rebuilt from scratch each time, so an empty result leaves the container blank.
	 */
	private void setLL() {
		mLL.removeAllViews();
		for (Community c : cs) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_groupcomm, null);
			ViewHolder h = new ViewHolder();
			findCommView(h, v);
			setData(h, c);
			// The position comes from indexOf, so the first row shows the top divider and the last
			// shows the bottom one. A list with one community shows both.
			if (cs.indexOf(c) == 0) {
				h.top.setVisibility(View.VISIBLE);
			}
			if (cs.indexOf(c) == cs.size() - 1) {
				h.bottom.setVisibility(View.VISIBLE);
			}
			mLL.addView(v);
		}
	}

	private void setData(ViewHolder h, Community c) {
		// If the avatar string is not a valid URL, no load task is started and the default
		// drawable is shown instead.
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(c.getAvatar()), mContext);
			imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			h.avatar.setImageResource(R.drawable.default_bg2);
		}
		h.name.setText(c.getName());
		h.num.setText(c.getMembercount());
		h.loc.setText(c.getDistrict_name());
		// The community id is stored on the cancel view so that the shared click logic can tell
		// which row was tapped.
		h.cancel.setTag(c.getId());
		h.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commid = (String) v.getTag();
				showBD();
			}
		});
	}

	/**
	 * The dialog is built once and reused. Its confirm handler reads commid at click time, so it
	 * acts on the most recently tapped row.
	 */
	private void showBD() {
		if (bd == null) {
			bd = new HemaButtonDialog(mContext);
			bd.setRightButtonTextColor(getResources().getColor(R.color.green_text));
			bd.setText("确定取消关联社区？");
			bd.setLeftButtonText("取消");
			bd.setRightButtonText("确定");
			bd.setButtonListener(new MyBtnListener());
		}
		bd.show();
	}

	private class MyBtnListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// The unlink request uses the current commid. The list then reloads through
			// callBackForServerSuccess.
			getNetWorker().groupOperate(user.getToken(), "6", groupid, commid, "");
		}
	}

	private class ViewHolder {
		RoundedImageView avatar;
		TextView name, num, loc, cancel;
		View top, bottom;
	}

	private void findCommView(ViewHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.comm_avatar);
		h.name = (TextView) v.findViewById(R.id.comm_name);
		h.num = (TextView) v.findViewById(R.id.comm_population);
		h.loc = (TextView) v.findViewById(R.id.comm_address);
		h.cancel = (TextView) v.findViewById(R.id.comm_cancel);
		h.top = v.findViewById(R.id.comm_topline);
		h.bottom = v.findViewById(R.id.comm_bottomline);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case COMM_LIST:
		case GROUP_OPERATE:
			// Server-side failures for both requests show the returned message. Network-level
			// failures below only dismiss the progress dialog.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case COMM_LIST:
		case GROUP_OPERATE:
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
		mLL = (LinearLayout) findViewById(R.id.groupcomm_ll);
		edit = (EditText) findViewById(R.id.groupcomm_edit);
		img = (ImageView) findViewById(R.id.groupcomm_img);
	}

	@Override
	protected void getExras() {
		groupid = getIntent().getStringExtra("groupid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("关联社区");
		titleRight.setVisibility(View.GONE);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = edit.getText().toString();
				// Nothing is sent when the typed id is empty, as judged by isNull.
				if (!isNull(id)) {
					getNetWorker().groupOperate(user.getToken(), "12", groupid, id, "");
				}
			}
		});
	}

}
