/*
 * Lets the user edit one text attribute of a group, chosen by the integer "type" extra, and
 * submits it through the group-operate request. The incoming "str" extra prefills the input box.
 * The confirm button sends the trimmed text with a key type mapped from type. When the server
 * accepts it, the text goes back to the caller as a RESULT_OK result under the same "str" key. The
 * network callbacks react only to GROUP_OPERATE, pairing a progress dialog with its dismissal or
 * an error dialog.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;

/**
 * 编辑群名称、群简介、群昵称或验证问题的界面
 */
public class GroupEditActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private String groupid;// 群id
	/**
	 * Holds the incoming text until confirm is pressed, then the trimmed edited text, which is
	 * what the success callback returns to the caller.
	 */
	private String content;

	private EditText edit;
	private int type;
	/**
	 * Key type sent to the server; it stays null when type is outside 1 to 4.
	 */
	private String keytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupedit);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			showProgressDialog("正在保存");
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
		case GROUP_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GROUP_OPERATE:
			// Reuses the launching intent, so the caller's own extras, such as groupid and type,
			// travel back along with the new text.
			Intent intent = getIntent();
			intent.putExtra("str", content);
			setResult(RESULT_OK, intent);
			finish();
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
		case GROUP_OPERATE:
			// The server rejected the edit; the activity stays open and shows the server's message
			// so the user can retry.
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
		case GROUP_OPERATE:
			// On a transport failure this method only dismisses the progress dialog and shows no
			// message of its own.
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
		edit = (EditText) findViewById(R.id.groupedit_edit);
	}

	@Override
	protected void getExras() {
		// A missing "type" defaults to 1, so the screen then edits the group name.
		type = getIntent().getIntExtra("type", 1);
		content = getIntent().getStringExtra("str");
		groupid = getIntent().getStringExtra("groupid");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		// Maps the screen type to the server's key type; type 4, the verification question, is
		// sent as "5", not "4".
		switch (type) {
		case 1:
			titleTxt.setText("编辑群名称");
			keytype = "1";
			break;
		case 2:
			titleTxt.setText("编辑群简介");
			keytype = "2";
			break;
		case 3:
			titleTxt.setText("编辑群昵称");
			keytype = "3";
			break;
		case 4:
			titleTxt.setText("编辑验证问题");
			keytype = "5";
			break;

		default:
			break;
		}
		titleRight.setText("确定");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means "  abc  " is submitted and returned as "abc", and whitespace-only
				// input becomes empty before the check below.
				content = edit.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("输入不能为空");
				} else {
					// 隐藏软键盘
					mInputMethodManager.hideSoftInputFromWindow(v
							.getWindowToken(), 0);
					// The final empty argument is the same for every type; the outcome arrives
					// through the callbacks above.
					getNetWorker().groupOperate(
							getApplicationContext().getUser().getToken(),
							keytype, groupid, content, "");
				}

			}
		});
		// Prefills the box with the caller's current value; a null value leaves the box empty.
		edit.setText(content);
	}

}
