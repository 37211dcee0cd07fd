/*
 * Lets the user edit a remark name passed in under the "name" extra and hands it back to the
 * caller. The title-bar "完成" button trims the text and returns it in the same extra with
 * RESULT_OK. The back icon closes the screen without setting any result. The network callbacks are
 * left empty, and no request is started here.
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
import com.welvatro.juyi.R;

/**
 * 备注名编辑界面
 * 
 */
public class RemarknameEditActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	/**
	 * Pre-filled with the incoming name in setListener, which reads the name field, so getExras
	 * must run before it.
	 */
	private EditText edit;

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nicknameedit);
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
		edit=(EditText) findViewById(R.id.nameedit_edit);
		
	}

	@Override
	protected void getExras() {
		name=getIntent().getStringExtra("name");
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
		titleTxt.setText("编辑备注");
		titleRight.setText("完成");
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or all-blank entry returns silently: the screen stays open and nothing
				// is sent back.
				name=edit.getText().toString().trim();
				if(isNull(name)){
					return;
				}
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Reuses the launching intent as the result, so its other extras go back too, with
				// "name" overwritten by the edited text.
				Intent it=getIntent();
				it.putExtra("name", name);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		edit.setText(name);
		// Clears the layout's hint, so an emptied field shows nothing.
		edit.setHint("");
	}

}
