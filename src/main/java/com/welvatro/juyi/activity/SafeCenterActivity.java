/*
 * Lets the signed-in user choose an account verification type, "1", "2" or "3", tied to the rows
 * phone, email and both, and marks the current choice with one of three check images. setListener
 * copies the user's saved type into the shared field type and wires the rows. A click on an
 * unmarked row sets type, sends it through saveData and moves the mark at once. The CLIENT_SAVE
 * callbacks then either store type on the user and close the screen, or restore the mark from the
 * user's unchanged saved type.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.User;

/**
 * 安全中心
 */
public class SafeCenterActivity extends JuyiActivity {

	// 控件
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	// 声明变量
	private User user;

	/**
	 * Type being shown or sent, one of "1", "2" or "3". saveData reads it, and on success it
	 * becomes the user's saved type.
	 */
	private String type;
	private View phone, email, both;
	/**
	 * Check marks for the phone, email and both rows. A row's click does nothing while its own
	 * mark is visible.
	 */
	private ImageView img1, img2, img3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_safecenter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_SAVE:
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
			// The user is only updated after the server confirms, so a failed save can fall back
			// to the old value through showSavedType.
			user.setVerifytype(type);
			// The screen closes 2000 ms later, which leaves the success dialog on screen for that
			// time.
			titleTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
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
			showTextDialog(baseResult.getMsg());
			// Undoes the early check-mark move made by the click handler, since the user's
			// verifytype still holds the old value.
			showSavedType();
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
			// The progress dialog is cancelled here as well as in callAfterDataBack, and the mark
			// is reverted as for a server failure.
			cancelProgressDialog();
			showSavedType();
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
		phone = findViewById(R.id.safecenter_phone);
		email = findViewById(R.id.safecenter_email);
		both = findViewById(R.id.safecenter_both);

		img1 = (ImageView) findViewById(R.id.safecenter_img1);
		img2 = (ImageView) findViewById(R.id.safecenter_img2);
		img3 = (ImageView) findViewById(R.id.safecenter_img3);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		user = getApplicationContext().getUser();
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("安全中心");
		titleRight.setVisibility(View.GONE);
		// Any saved value other than "2" or "3" falls back to "1". For example, a null verifytype
		// shows img1 and sets type to "1".
		if ("2".equals(user.getVerifytype())) {
			img2.setVisibility(View.VISIBLE);
			type = "2";
		} else if ("3".equals(user.getVerifytype())) {
			img3.setVisibility(View.VISIBLE);
			type = "3";
		} else {
			img1.setVisibility(View.VISIBLE);
			type = "1";
		}
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img1.getVisibility() != View.VISIBLE) {
					type = "1";
					saveData();
					// The mark moves before the server answers. The failure callbacks move it back
					// if the save does not go through.
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.INVISIBLE);
				}
			}
		});
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img2.getVisibility() != View.VISIBLE) {
					// Email-based types need a bound email. A value isNull rejects, or the
					// placeholder "无", blocks the change and leaves type and the marks as they
					// were.
					if (isNull(user.getEmail())
							|| "无".equals(user.getEmail())) {
						showTextDialog("您还没有绑定邮箱");
					} else {
						type = "2";
						saveData();
						img1.setVisibility(View.INVISIBLE);
						img2.setVisibility(View.VISIBLE);
						img3.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		both.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (img3.getVisibility() != View.VISIBLE) {
					if (isNull(user.getEmail())
							|| "无".equals(user.getEmail())) {
						showTextDialog("您还没有绑定邮箱");
					} else {
						type = "3";
						saveData();
						img1.setVisibility(View.INVISIBLE);
						img2.setVisibility(View.INVISIBLE);
						img3.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void saveData() {
		// Sends the current type with the user's token, so type must be assigned before this call.
		getNetWorker().clientSave(user.getToken(), "8", type);
	}

	private void showSavedType() {
		String saved = user.getVerifytype();
		// Same fallback as setListener. For example, a saved "5" or null yields "1", and only img1
		// stays visible.
		type = "2".equals(saved) ? "2" : "3".equals(saved) ? "3" : "1";
		img1.setVisibility("1".equals(type) ? View.VISIBLE : View.INVISIBLE);
		img2.setVisibility("2".equals(type) ? View.VISIBLE : View.INVISIBLE);
		img3.setVisibility("3".equals(type) ? View.VISIBLE : View.INVISIBLE);
	}
}
