/*
 * Lets the user pick a city area and hands it back to the caller. The title comes from the "name"
 * extra that getExras reads. The OK text returns the picker's current city string under "district"
 * with RESULT_OK, while tapping the top view closes without a result. Both paths close through the
 * overridden finish, so the bottom slide animations play.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.citypicker.CityPicker;

public class CityPickerActivity  extends JuyiActivity{

	private String name;

	private View top;
	private TextView title,ok;
	private CityPicker citypicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_citypicker);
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
		top = findViewById(R.id.citypicker_top);
		title = (TextView) findViewById(R.id.citypicker_title);
		ok = (TextView) findViewById(R.id.citypicker_ok);

		citypicker = (CityPicker) findViewById(R.id.citypicker);
	}

	@Override
	protected void getExras() {
		Intent it = getIntent();
		name = it.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Uses the value getExras stored from the "name" extra.
		title.setText(name);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whatever the picker currently shows is returned, even if the user never changed
				// it.
				String s = citypicker.getCity_string();
				Intent it = getIntent();
				it.putExtra("district", s);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so both the top tap and the OK path play the bottom_in and
		// bottom_out transitions.
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}
}
