/*
 * Builds a screen with a row of tabs above a ViewPager. The subclass supplies the title, the tab
 * names and the pager adapter. The tabs are radio buttons created at runtime. Radio id and pager
 * page are tied by the rule id = page + 1. Each listener drives the other, so tapping a tab turns
 * the page and swiping checks the matching tab. rg and vp are only assigned in findView, yet
 * onCreate uses them right after super.onCreate, so that call must already have run findView.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

/**
 * 上面一排标签、下面ViewPager的"我的..."界面共同部分（同MyExpActivity）
 */
public abstract class TabPagerActivity extends JuyiActivity {
	protected ViewPager vp;
	private RadioGroup rg;
	private ImageView titleLeft;
	private TextView titleText;

	protected abstract String title();

	protected abstract String[] tabs();

	protected abstract PagerAdapter createAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tabpager);
		super.onCreate(savedInstanceState);
		String[] names = tabs();
		for (int i = 0; i < names.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			// The id is the tab index plus one, and both listeners convert with this same offset.
			// For example, tab 2 gets id 3 and maps back to page 2.
			rb.setId(i + 1);
			rb.setText(names[i]);
			rb.setButtonDrawable(null);
			rb.setGravity(Gravity.CENTER);
			rb.setTextColor(getResources().getColorStateList(R.color.tab_text));
			// Width 0 with weight 1 makes every tab take an equal share of the row.
			rg.addView(rb, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
		}
		vp.setAdapter(createAdapter());
		// Checking id 1 selects the first tab; through the checked-change listener this shows page
		// 0.
		rg.check(1);
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		rg = (RadioGroup) findViewById(R.id.pager_rg);
		vp = (ViewPager) findViewById(R.id.viewpager);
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
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup does not fire this listener again when the id is already checked.
				// This stops the loop between this listener and onPageSelected.
				vp.setCurrentItem(checkedId - 1);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page position maps to its tab id by adding one, e.g. page 0 checks id 1.
				rg.check(position + 1);
			}
		});
	}
}
