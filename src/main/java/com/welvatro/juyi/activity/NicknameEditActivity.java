/*
 * Nickname editing screen: the current nickname arrives in the launching intent's "name" extra and
 * is pre-filled into the edit box. Tapping the right title button trims the text and sends it
 * through clientSave with the user's token. A progress dialog covers the request. On server
 * success the new name goes back to the caller as the activity result, and on server failure the
 * server's message is shown.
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
 * 昵称编辑页
 */
public class NicknameEditActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText edit;
	/**
	 * Starts as the incoming extra and is overwritten by the trimmed input on each save attempt;
	 * this value is what gets returned.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist by the time the base
		// class's onCreate runs.
		setContentView(R.layout.activity_nicknameedit);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_SAVE:
			// Shown only for the save request and dismissed in callAfterDataBack or
			// callBackForGetDataFailed.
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
		case CLIENT_SAVE:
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
		case CLIENT_SAVE:
			showTextDialog("保存成功");
			// The 2000 ms delay keeps the success dialog visible before the screen closes;
			// titleTxt is only used to post the Runnable.
			titleTxt.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The launching intent is reused, so any other extras it carried are returned
					// along with the updated "name".
					Intent it = getIntent();
					it.putExtra("name", name);
					setResult(RESULT_OK, it);
					finish();
				}
			}, 2000);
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
		case CLIENT_SAVE:
			// On failure the screen stays open, so the user can correct the name and retry.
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
		case CLIENT_SAVE:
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
		edit = (EditText) findViewById(R.id.nameedit_edit);
	}

	@Override
	protected void getExras() {
		name = getIntent().getStringExtra("name");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});

		titleTxt.setText("编辑昵称");
		titleRight.setText("完成");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = edit.getText().toString().trim();
				// Empty or whitespace-only input is ignored without feedback, and no request is
				// sent.
				if (isNull(name)) {
					return;
				}
				mInputMethodManager
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				getNetWorker().clientSave(getApplicationContext().getUser().getToken(), "1",
						name);
			}
		});

		edit.setText(name);
	}
}
