/*
 * Edits the extra settings of an activity and returns them to the caller. Those settings are a
 * repeat flag, a check flag, an area type, free-text area ids and sign-up type ids. getExras loads
 * the current values from the launching intent, and setListener sets the widgets from them. Saving
 * turns the widgets back into strings and returns them on the launching intent with RESULT_OK.
 * Sign-up types are chosen in SignupTypeActivity under request code 1. The network callbacks are
 * empty because this screen sends no requests.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 活动的其他设置界面
 */
public class AddActSettingActivity extends JuyiActivity {
	/**
	 * When true, the repeat box is disabled and repeatflag is not used to pre-check it.
	 */
	private boolean more7;
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private CheckBox box0, box1;
	private RadioGroup rg;
	private EditText edit;
	private TextView typeView, type_tv;

	/**
	 * These strings hold the settings as they move from the launching extras to the widgets and
	 * back into the result; flags use "1" and "0".
	 */
	private String repeatflag, checkflag, areatype, areaids, signupids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addactset);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);

		box0 = (CheckBox) findViewById(R.id.addactset_box0);
		box1 = (CheckBox) findViewById(R.id.addactset_box1);

		rg = (RadioGroup) findViewById(R.id.addactset_rg);

		edit = (EditText) findViewById(R.id.addactset_edit);
		
		typeView = (TextView) findViewById(R.id.addactset_type_view);
		type_tv = (TextView) findViewById(R.id.addactset_type_tv);
	}

	@Override
	protected void getExras() {
		Intent it = getIntent();
		// Defaults to false when the caller sends no "more" extra.
		more7 = it.getBooleanExtra("more", false);
		repeatflag = it.getStringExtra("repeat");
		checkflag = it.getStringExtra("check");
		areatype = it.getStringExtra("areatype");
		areaids = it.getStringExtra("areaids");
		signupids = it.getStringExtra("signupids");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				finish();
			}
		});
		titleTxt.setText("其他设置");
		titleRight.setText("保存");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				// A checked box is saved as "1" and an unchecked one as "0", whatever value came
				// in.
				if (box0.isChecked()) {
					repeatflag = "1";
				} else {
					repeatflag = "0";
				}
				if (box1.isChecked()) {
					checkflag = "1";
				} else {
					checkflag = "0";
				}
				areaids = edit.getText().toString().trim();
				// Empty area text is saved as "无"; on load, "无" is shown as an empty field again.
				if(isNull(areaids)) {
					areaids = "无";
				}
				Intent it = getIntent();
				it.putExtra("repeat", repeatflag);
				it.putExtra("check", checkflag);
				// areatype goes back as received unless the radio listener has changed it.
				it.putExtra("areatype", areatype);
				it.putExtra("areaids", areaids);
				it.putExtra("signupids", signupids);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		if (more7) {
			box0.setEnabled(false);
		} else {
			box0.setEnabled(true);
			if("1".equals(repeatflag)) {
				box0.setChecked(true);
			}
		}
		
		if("1".equals(checkflag)) {
			box1.setChecked(true);
		}
		
		// Only "2" selects the second button; any other value leaves the group's layout default.
		// The listener is attached after this, so this call does not change areatype.
		if("2".equals(areatype)) {
			rg.check(R.id.addactset_rb1);
		}
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.addactset_rb0:
					areatype = "1";
					break;
				case R.id.addactset_rb1:
					areatype = "2";
					break;
				default:
					break;
				}
			}
		});
		
		// The "无" placeholder is shown as an empty field so the user never edits the placeholder
		// text.
		if(isNull(areaids) || "无".equals(areaids)) {
			edit.setText("");
		} else {
			edit.setText(areaids);
		}
		
		typeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SignupTypeActivity.class);
				// Sends the current ids under "ids"; the choice comes back in onActivityResult
				// under request code 1.
				it.putExtra("ids", signupids);
				startActivityForResult(it, 1);
			}
		});
		
		// Shows the raw ids at first; after a pick, the label shows the returned names instead.
		type_tv.setText(signupids);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored, and super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The ids are kept for the saved result, while the names are only displayed.
				signupids = data.getStringExtra("ids");
				String names = data.getStringExtra("names");
				type_tv.setText(names);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
