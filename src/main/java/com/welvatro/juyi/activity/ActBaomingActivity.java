/*
 * Builds and submits an event signup form whose fields are chosen at runtime. The comma-separated
 * ids extra is matched against a fixed catalogue of field types. Each match becomes a text row, a
 * two-choice radio row, or reveals the fixed note or message box. On the finish button, the rows
 * are checked and joined into one "name:value" string, and the head count goes in a separate
 * argument to activityOperate. The network callbacks show and cancel a progress dialog, report
 * server errors, and close the screen two seconds after a successful signup.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.SignupType;

import java.util.ArrayList;

/**
 * 活动报名
 * 
 */
public class ActBaomingActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private View top;
	private LinearLayout mLL;
	private View msgView;
	private EditText msgEdit;
	private View noteView;
	private EditText noteEdit;
	private View finish;
	private String[] tids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_baoming);
		super.onCreate(savedInstanceState);
		init();
		// ids and the views used by addView are assigned only in getExras and findView, which this
		// method never calls itself, so both must have run before this point; the order of the ids
		// here fixes the order of the rows.
		tids = ids.split(",");
		getItems();
		addView();
	}

	/**
	 * Appends to sts, so each call adds the full catalogue again; the first field of each entry is
	 * the id string matched against the ids extra.
	 */
	private void init() {
		sts.add(new SignupType("1", "姓名", false));
		sts.add(new SignupType("2", "性别", false));
		sts.add(new SignupType("3", "出生年月", false));
		sts.add(new SignupType("4", "电话", false));
		sts.add(new SignupType("5", "手机", false));
		sts.add(new SignupType("6", "证件类型", false));
		sts.add(new SignupType("7", "证件号", false));
		sts.add(new SignupType("8", "通讯地址", false));
		sts.add(new SignupType("9", "邮编", false));
		sts.add(new SignupType("10", "出生城市", false));
		sts.add(new SignupType("11", "居住小区", false));
		sts.add(new SignupType("12", "毕业学校", false));
		sts.add(new SignupType("13", "学历", false));
		sts.add(new SignupType("14", "专业", false));
		sts.add(new SignupType("15", "公司", false));
		sts.add(new SignupType("16", "职业", false));
		sts.add(new SignupType("17", "职位", false));
		sts.add(new SignupType("18", "婚姻状况", false));
		sts.add(new SignupType("19", "E-mail", false));
		sts.add(new SignupType("20", "qq", false));
		sts.add(new SignupType("21", "微信", false));
		sts.add(new SignupType("22", "支付宝", false));
		sts.add(new SignupType("23", "兴趣爱好", false));
		sts.add(new SignupType("24", "房号", false));
		sts.add(new SignupType("25", "是否有车", false));
		sts.add(new SignupType("26", "车的品牌", false));
		sts.add(new SignupType("27", "车型", false));
		sts.add(new SignupType("28", "携带人数", false));
		sts.add(new SignupType("29", "车牌号", false));
		sts.add(new SignupType("30", "暗号", false));
		sts.add(new SignupType("31", "备注", false));
		sts.add(new SignupType("32", "留言", false));
		sts.add(new SignupType("33", "会员卡", false));
	}

	/**
	 * For each requested id in order, takes the first catalogue entry with that id; e.g. "5,99,1"
	 * yields 手机 then 姓名, the unknown 99 is skipped, and a repeated id gives a repeated row.
	 */
	private void getItems() {
		for (int i = 0; i < tids.length; i++) {
			for (SignupType st : sts) {
				if (tids[i].equals(st.getId())) {
					mTypes.add(st);
					break;
				}
			}
		}
	}

	/**
	 * Ids 2 and 25 become radio rows and keep their holder for submission; 31 and 32 only show the
	 * fixed note and message views; every other type becomes a text row.
	 */
	private void addView() {
		for (SignupType st : mTypes) {
			View view = null;
			if ("2".equals(st.getId())) {
				view = LayoutInflater.from(mContext)
						.inflate(R.layout.item_rg, null);
				RgHolder h = new RgHolder();
				sexHolder = h;
				findRg(h, view);
				h.sign.setText(st.getName());
				h.rb0.setText("男");
				h.rb1.setText("女");
			} else if ("25".equals(st.getId())) {
				view = LayoutInflater.from(mContext)
						.inflate(R.layout.item_rg, null);
				RgHolder h = new RgHolder();
				carHolder = h;
				findRg(h, view);
				h.sign.setText(st.getName());
				h.rb0.setText("有");
				h.rb1.setText("无");
			} else if ("31".equals(st.getId())) {
				noteView.setVisibility(View.VISIBLE);
			} else if ("32".equals(st.getId())) {
				msgView.setVisibility(View.VISIBLE);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_edit, null);
				EditHolder h = new EditHolder();
				findEdit(h, view);
				// ehs and mNames are filled together, so index i in both refers to the same row;
				// the submit handler depends on this.
				ehs.add(h);
				mNames.add(st.getName());
				h.sign.setText(st.getName());
				// Phone, mobile, postcode, qq and head-count rows get a numeric keyboard.
				if ("4".equals(st.getId()) || "5".equals(st.getId())
						|| "9".equals(st.getId()) || "20".equals(st.getId())
						|| "28".equals(st.getId())) {
					h.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
			if (view != null) {
				mLL.addView(view);
			}
		}
		// Counts only inflated rows, so a form with only note or message hides the top section.
		if (mLL.getChildCount() == 0) {
			top.setVisibility(View.GONE);
		}
	}

	private void findEdit(EditHolder h, View v) {
		h.sign = (TextView) v.findViewById(R.id.edit_sign);
		h.edit = (EditText) v.findViewById(R.id.edit_edit);
	}

	private void findRg(RgHolder h, View v) {
		h.sign = (TextView) v.findViewById(R.id.rg_sign);
		h.rb0 = (RadioButton) v.findViewById(R.id.rg_rb0);
		h.rb1 = (RadioButton) v.findViewById(R.id.rg_rb1);
	}

	private class EditHolder {
		TextView sign;
		EditText edit;
	}

	private class RgHolder {
		TextView sign;
		RadioButton rb0, rb1;
	}

	/**
	 * Text-row holders in form order, parallel to mNames.
	 */
	private ArrayList<EditHolder> ehs = new ArrayList<EditHolder>();
	/**
	 * Stays null when the requested ids do not include that choice, and submit then skips it.
	 */
	private RgHolder sexHolder;
	private RgHolder carHolder;

	private ArrayList<String> mNames = new ArrayList<String>();

	/**
	 * 更新服务器回调前方法
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// The progress dialog is shown only for the signup request.
			showProgressDialog("正在报名");
			break;
		default:
			break;
		}
	}

	/**
	 * 更新服务器回调后方法
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// The progress dialog is closed whether the server accepted or rejected the signup.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新服务器回调方法-服务器返回正确信息
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			showTextDialog("报名成功");
			// The post is delayed 2000 ms so the success dialog stays visible before RESULT_OK is
			// returned and the screen closes.
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新服务器回调方法-服务器返回错误信息
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// The server's own message is shown, and the form stays open for another try.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * 更新服务器回调方法-服务器访问失败
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// A failed connection only removes the progress dialog; no message is shown here.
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
		top = findViewById(R.id.baoming_top);
		mLL = (LinearLayout) findViewById(R.id.baoming_ll);
		msgView = findViewById(R.id.baoming_msg_view);
		msgEdit = (EditText) findViewById(R.id.baoming_msg_edit);
		noteView = findViewById(R.id.baoming_note_view);
		noteEdit = (EditText) findViewById(R.id.baoming_note_edit);
		finish = findViewById(R.id.baoming_finish);
	}

	private String act_id;
	private String ids;
	private ArrayList<SignupType> sts = new ArrayList<SignupType>();
	private ArrayList<SignupType> mTypes = new ArrayList<SignupType>();

	/**
	 * act_id is only passed through to the signup request, while ids drives which rows are built.
	 */
	@Override
	protected void getExras() {
		act_id = getIntent().getStringExtra("act_id");
		ids = getIntent().getStringExtra("ids");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("立即报名");
		// The right title button is not used on this screen.
		titleRight.setVisibility(View.GONE);
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The head count goes in its own request argument, is optional, and defaults to
				// "0" when empty.
				String peoplecount = "0";
				String content = "";
				if (ehs.size() > 0) {
					for (int i = 0; i < ehs.size(); i++) {
						if ("携带人数".equals(mNames.get(i))) {
							peoplecount = ehs.get(i).edit.getText().toString();
							if (isNull(peoplecount))
								peoplecount = "0";
						} else {
							// Every other text row is required: the first empty one shows a prompt
							// naming the field and aborts the submit.
							String text = ehs.get(i).edit.getText().toString();
							if (isNull(text)) {
								showTextDialog("请填写" + mNames.get(i));
								return;
							}
							// Each field is prefixed with a comma, so content always begins with
							// one until it is stripped below.
							content = content + "," + mNames.get(i) + ":" + text;
						}
					}
				}
				// A radio row with neither button checked adds nothing, so these choices are not
				// required.
				if (sexHolder != null) {
					if (sexHolder.rb0.isChecked())
						content = content + ",性别:男";
					if (sexHolder.rb1.isChecked())
						content = content + ",性别:女";
				}
				if (carHolder != null) {
					if (carHolder.rb0.isChecked())
						content = content + ",是否有车:有";
					if (carHolder.rb1.isChecked())
						content = content + ",是否有车:无";
				}
				// Message and note are optional; they are trimmed and added even when blank.
				if (msgView.getVisibility() == View.VISIBLE) {
					content = content + ",留言:"
							+ msgEdit.getText().toString().trim();
				}
				if (noteView.getVisibility() == View.VISIBLE) {
					content = content + ",备注:"
							+ noteEdit.getText().toString().trim();
				}
				// Example: ",姓名:Li,性别:男" becomes "姓名:Li,性别:男" after the first comma is removed;
				// when isNull reports content empty, 无 is sent instead.
				if (isNull(content)) {
					content = "无";
				} else {
					content = content.replaceFirst(",", "");
				}
				// The token comes from the logged-in user; the remaining arguments are fixed
				// constants.
				getNetWorker().activityOperate(
						getApplicationContext().getUser().getToken(),
						act_id, "1", peoplecount, content, "", "", "", "0");
			}
		});
	}
}
