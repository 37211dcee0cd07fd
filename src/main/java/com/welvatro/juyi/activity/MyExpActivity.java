/*
 * Shows the signed-in user's experience value, maps it to a level icon and title, and pages
 * between two tabs. onCreate sets the content view, calls the parent, and then attaches a two-page
 * adapter built from getParams to the pager assigned in findView. setListener reads the user,
 * fills the experience text, runs calVIP, and keeps the radio buttons and pager in step through
 * two listeners that drive each other. The network callbacks are empty, so the screen works only
 * from the cached user.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.MyExpVPAdapter;
import com.welvatro.juyi.adapter.MyExpVPAdapter.Params;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

/**
 * 经验值界面
 * 
 */
public class MyExpActivity extends JuyiActivity {
	private ImageView backBtn;
	private TextView exp;
	private ImageView vip;
	private TextView name;
	/**
	 * Its two buttons, myexp_rb0 and myexp_rb1, pick pager pages 0 and 1.
	 */
	private RadioGroup rg;// 上面的按钮
	/**
	 * Only one underline is visible at a time, and it marks the checked button.
	 */
	private View line0, line1;// 按钮下边的线
	
	private ViewPager vp;// 下面的viewpager
	private MyExpVPAdapter adapter;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myexp);
		super.onCreate(savedInstanceState);
		// 设置viewpager
		adapter = new MyExpVPAdapter(mContext, getParams());
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	/**
	 * 获取显示的两个界面的参数
	 * 
	 * @return
	 */
	private ArrayList<Params> getParams() {
		// The list order sets the page order: "0" becomes page 0 and "1" becomes page 1. Both
		// listeners in setListener assume exactly these two pages.
		ArrayList<Params> list = new ArrayList<Params>();
		list.add(new Params("0"));
		list.add(new Params("1"));
		return list;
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
		backBtn = (ImageView) findViewById(R.id.myexp_back);
		exp = (TextView) findViewById(R.id.myexp_num);
		vip = (ImageView) findViewById(R.id.myexp_img);
		name = (TextView) findViewById(R.id.myexp_name);
		
		rg = (RadioGroup) findViewById(R.id.myexp_rg);
		line0 = (View) findViewById(R.id.myexp_line0);
		line1 = (View) findViewById(R.id.myexp_line1);
		vp = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// The user must be non-null here, because both the text below and calVIP dereference it.
		user = getApplicationContext().getUser();
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		exp.setText(user.getExp());
		// calVIP must run after user is assigned, since it reads the experience from it.
		calVIP();

		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Any other checked id falls through both cases and changes nothing.
				switch (arg1) {
				case R.id.myexp_rb0:
					line0.setVisibility(View.VISIBLE);
					line1.setVisibility(View.INVISIBLE);
					// Switching the page fires onPageSelected, which checks the same button again,
					// so control does not bounce between the two listeners.
					vp.setCurrentItem(0);
					break;
				case R.id.myexp_rb1:
					line0.setVisibility(View.INVISIBLE);
					line1.setVisibility(View.VISIBLE);
					vp.setCurrentItem(1);
					break;
				}
			}
		});
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// When the user swipes, the matching button is checked, and its listener then sets
				// the underline. Indexes other than 0 and 1 are ignored.
				switch (index) {
				case 0:
					rg.check(R.id.myexp_rb0);
					break;
				case 1:
					rg.check(R.id.myexp_rb1);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 设置VIP等级
	 */
	private void calVIP() {
		// If the experience value is text that is not a number, Integer.valueOf throws a
		// NumberFormatException before any view changes.
		Integer integer=Integer.valueOf(user.getExp());
		// The bounds rise in order and the first match wins, so each branch covers from the
		// previous bound up to its own bound, with the lower end included and the upper end
		// excluded. For example, 250 fails <100 and passes <300, which gives level_2. A value of
		// 7900 passes <8100, which gives level_13.
		if (integer<0) {
			// A negative value hides the icon and shows a title only.
			vip.setVisibility(View.INVISIBLE);
			name.setText("限制会员");
		}else if (integer<100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_1);
			name.setText("幼儿园托班");
		}else if (integer<300) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_2);
			name.setText("幼儿园小班");
		}else if (integer<600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_3);
			name.setText("幼儿园中班");
		}else if (integer<1000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_4);
			name.setText("幼儿园大班");
		}else if (integer<1500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_5);
			name.setText("小学一年级");
		}else if (integer<2100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_6);
			name.setText("小学二年级");
		}else if (integer<2800) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_7);
			name.setText("小学三年级");
		}else if (integer<3600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_8);
			name.setText("小学四年级");
		}else if (integer<4500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_9);
			name.setText("小学五年级");
		}else if (integer<5500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_10);
			name.setText("小学六年级");
		}else if (integer<6600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_11);
			name.setText("初中一年级");
		}else if (integer<7800) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_12);
			name.setText("初中二年级");
		}else if (integer<8100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_13);
			name.setText("初中三年级");
		}else if (integer<9500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_14);
			name.setText("高中一年级");
		}else if (integer<11000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_15);
			name.setText("高中二年级");
		}else if (integer<12600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_16);
			name.setText("高中三年级");
		}else if (integer<30000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_17);
			name.setText("大学一年级");
		}else if (integer<35000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_18);
			name.setText("大学二年级");
		}else if (integer<45000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_19);
			name.setText("大学三年级");
		}else if (integer<50000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_20);
			name.setText("大学四年级");
		}else if (integer<60000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_21);
			name.setText("硕士");
		}else if (integer<70000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_22);
			name.setText("博士");
		}else {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_23);
			name.setText("博士后");
		}
	}
	
}
