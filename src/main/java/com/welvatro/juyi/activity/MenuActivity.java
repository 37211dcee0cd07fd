/*
 * Base screen with a title, a back arrow and up to three tappable text rows. A subclass gives the
 * title and row texts, and a tap on a row calls onRow with that row's position. Rows are built in
 * setListener from views looked up in findView.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 几行入口的界面共同部分（activity_menu，最多三行）
 */
public abstract class MenuActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleText;
	/**
	 * Three slots; entries of rows() beyond the third are ignored.
	 */
	private TextView[] rowViews = new TextView[3];

	protected abstract String title();

	/** 各行文字；null的行不显示 */
	protected abstract String[] rows();

	protected abstract void onRow(int index);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		rowViews[0] = (TextView) findViewById(R.id.menu_row0);
		rowViews[1] = (TextView) findViewById(R.id.menu_row1);
		rowViews[2] = (TextView) findViewById(R.id.menu_row2);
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
		String[] texts = rows();
		// A null entry keeps its slot, so later rows keep their index; with { null, "B" }, tapping
		// B calls onRow(1).
		for (int i = 0; i < texts.length && i < 3; i++) {
			if (texts[i] == null)
				continue;
			// Copied into a final local so each listener reports its own row rather than the
			// loop's final value.
			final int index = i;
			rowViews[i].setText(texts[i]);
			rowViews[i].setVisibility(View.VISIBLE);
			rowViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRow(index);
				}
			});
		}
	}
}
