/*
 * Base screen with a title, a back arrow, up to three text fields and a confirm button. A subclass
 * supplies the title and the hint texts, and one field is shown per hint. On confirm, the trimmed
 * field texts are passed to the subclass's confirm, which validates them and sets the result.
 * Fields are looked up in findView before setListener uses them.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 填几项后确定、把结果交回上一页的界面共同部分（activity_form，最多三项）
 */
public abstract class FormActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleText;
	private Button button;
	/**
	 * Fixed at three slots, so hints() must return at most three entries or setListener indexes
	 * past the array.
	 */
	protected EditText[] edits = new EditText[3];

	protected abstract String title();

	/** 各项的提示文字 */
	protected abstract String[] hints();

	/** 点确定：检查并交回结果 */
	protected abstract void confirm(String[] values);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist when findView looks them up.
		setContentView(R.layout.activity_form);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		button = (Button) findViewById(R.id.form_btn);
		edits[0] = (EditText) findViewById(R.id.form_edit0);
		edits[1] = (EditText) findViewById(R.id.form_edit1);
		edits[2] = (EditText) findViewById(R.id.form_edit2);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText(title());
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] hints = hints();
		// Only the first hints.length fields are made visible; the rest keep whatever visibility
		// the layout gives them.
		for (int i = 0; i < hints.length; i++) {
			edits[i].setHint(hints[i]);
			edits[i].setVisibility(View.VISIBLE);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// values has one entry per hint, so confirm sees index 0 to hints.length - 1, each
				// trimmed, and "" for an empty field.
				String[] values = new String[hints.length];
				for (int i = 0; i < hints.length; i++)
					values[i] = edits[i].getText().toString().trim();
				confirm(values);
			}
		});
	}
}
