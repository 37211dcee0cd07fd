/*
 * Lists every shop category from the "type" extra. Each top-level category gets a padded header
 * line followed by a four-column grid of its subcategories, in list order. Each grid's adapter
 * receives its category and the whole list.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ShopTypeMoreAdapter;
import com.welvatro.juyi.model.ShopType;
import com.welvatro.juyi.view.JuyiGridView;

import java.util.ArrayList;

/**
 * 全部商家分类：每个一级分类一组二级分类
 */
public class ShopTypeMoreActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleText;
	private LinearLayout ll;
	private ArrayList<ShopType> sts;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shoptypemore);
		super.onCreate(savedInstanceState);
		// 8 dp converted to pixels; at density 2.0 this is 16 px of padding on each side of the
		// header.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		// sts comes from getExras during super.onCreate and must not be null here, since it is
		// iterated without a check.
		for (ShopType st : sts) {
			TextView name = new TextView(mContext);
			name.setText(st.getName());
			name.setTextColor(getResources().getColor(R.color.green_text));
			name.setPadding(pad, pad, pad, pad);
			ll.addView(name);
			JuyiGridView grid = new JuyiGridView(mContext, null);
			// JuyiGridView is created in code with a null attribute set, so the column count is
			// set here.
			grid.setNumColumns(4);
			// 每个分类只建一次adapter：它会在二级分类前面加"全部"
			grid.setAdapter(new ShopTypeMoreAdapter(mContext, st, sts));
			ll.addView(grid);
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		ll = (LinearLayout) findViewById(R.id.shoptypemore_ll);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		// The list is read from the "type" extra and cast to ArrayList<ShopType>; no check is made
		// that it is present or has that type.
		sts = (ArrayList<ShopType>) getIntent().getSerializableExtra("type");
	}

	@Override
	protected void setListener() {
		titleText.setText("全部分类");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
