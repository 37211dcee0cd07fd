/*
 * Lets the user pick a start and/or end time on five wheels (year, month, day, hour, minute) and
 * returns it to the caller. The launching intent's "type", "start" and "end" extras choose the
 * mode and seed the wheels. Each finished scroll rebuilds the "yyyy-MM-dd HH:mm" strings, the
 * display strings and the millisecond gap in cha. The confirm button accepts only a positive gap
 * and sends the strings back as result extras. In type 1 the isFirst flag splits picking into a
 * start step and an end step, and the left and right buttons move between the two steps.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowTimeActivity extends JuyiActivity {
	private View topView;
	private View dialogView;
	private TextView startTxt;
	private TextView endTxt;
	private TextView totalTxt;
	private TextView left;
	private TextView title;
	private TextView right;
	private LinearLayout mLL;
	private SimpleDateFormat sdf;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView min;
	private int type;// 1：开始和结束,2：开始，3：结束
	/**
	 * In type 1, true while the wheels edit the start time and false while they edit the end time;
	 * the two title buttons flip it.
	 */
	private boolean isFirst = true;
	private int curYear;
	private int curMonth;
	private int curDate;
	private int curHour;
	private int curMin;
	private String start_show;
	private String end_show;
	/**
	 * start_exa and end_exa hold times as "yyyy-MM-dd HH:mm", the form sdf parses and the form
	 * returned to the caller; the *_show fields hold the same times as "M月d日H点m分" for display.
	 */
	private String start_exa;
	private String end_exa;
	/**
	 * Last end-minus-start gap in milliseconds, written only by docha; the confirm button rejects
	 * the choice while it is zero or negative.
	 */
	private long cha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showtime);
		super.onCreate(savedInstanceState);
		// mLL must already be set by this point or addView throws; getPicker also needs sdf and,
		// for types 2 and 3, the parsed start/end extras.
		mLL.addView(getPicker());
	}
	
	/**
	 * Builds the wheel view and seeds it: type 1 starts from the current clock time and also fills
	 * in the start strings, while types 2 and 3 parse the incoming start or end string with sdf.
	 */
	private View getPicker(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.wheel_date_picker, null);
		NumericWheelAdapter numericWheelAdapter = null;
		
		Calendar c = Calendar.getInstance();
		
		if (type == 1){
			curYear  = c.get(Calendar.YEAR);
        	curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        	curDate = c.get(Calendar.DATE);
        	curHour = c.get(Calendar.HOUR_OF_DAY);
        	curMin = c.get(Calendar.MINUTE);
        	start_show = new StringBuilder(String.valueOf(curMonth)).append("月").append(curDate).append("日").append(curHour).append("点").append(curMin).append("分").toString();
        	start_exa = new StringBuilder(String.valueOf(curYear)).append("-")
        			.append(twowei(curMonth)).append("-")
        			.append(twowei(curDate)).append(" ")
        			.append(twowei(curHour)).append(":")
        			.append(twowei(curMin)).toString();
		}else if (type == 2){
			Date date=null;
			try {
				date = sdf.parse(start_exa);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.setTime(date);
			curYear  = c.get(Calendar.YEAR);
			curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
			curDate = c.get(Calendar.DATE);
			curHour = c.get(Calendar.HOUR_OF_DAY);
			curMin = c.get(Calendar.MINUTE);
		}else {
			Date date=null;
			try {
				date = sdf.parse(end_exa);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			c.setTime(date);
			curYear  = c.get(Calendar.YEAR);
			curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
			curDate = c.get(Calendar.DATE);
			curHour = c.get(Calendar.HOUR_OF_DAY);
			curMin = c.get(Calendar.MINUTE);
		}
		
		year = (WheelView) view.findViewById(R.id.year);
    	// The year wheel covers curYear-1 to curYear+3, so index 0 is the year before;
    	// setCurrentItem(1) below selects curYear, and the scroll listener maps index i back to i
    	// + curYear - 1.
    	numericWheelAdapter = new NumericWheelAdapter(this, curYear - 1, curYear + 3);//最大和最小值
        numericWheelAdapter.setLabel("年");
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(false);//是否循环
        year.addScrollingListener(scrollListener);
        
        month = (WheelView) view.findViewById(R.id.month);
        numericWheelAdapter = new NumericWheelAdapter(this, 1, 12, "%02d"); //"%02d"是说不够两位直接在前面补零
        numericWheelAdapter.setLabel("月");
        month.setViewAdapter(numericWheelAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);
        
        day = (WheelView) view.findViewById(R.id.day);
        // The day wheel's length depends on the seeded year and month, so it is built through
        // initDay rather than with a fixed range.
        initDay(curYear, curMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);
        
        hour = (WheelView) view.findViewById(R.id.min);
        numericWheelAdapter = new NumericWheelAdapter(this, 0, 23, "%02d"); //"%02d"是说不够两位直接在前面补零
        numericWheelAdapter.setLabel("时");
        hour.setViewAdapter(numericWheelAdapter);
        hour.setCyclic(true);
        hour.addScrollingListener(scrollListener);
        
        min = (WheelView) view.findViewById(R.id.sec);
        numericWheelAdapter = new NumericWheelAdapter(this, 0, 59, "%02d"); //"%02d"是说不够两位直接在前面补零
        numericWheelAdapter.setLabel("分");
        min.setViewAdapter(numericWheelAdapter);
        min.setCyclic(true);
        min.addScrollingListener(scrollListener);
        
    	year.setVisibleItems(7);//设置显示行数
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        hour.setVisibleItems(7);
        min.setVisibleItems(7);
        year.setCurrentItem(1);
        // Month and day wheels start at 1, so their index is value - 1; hour and minute start at
        // 0, so index equals value.
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        hour.setCurrentItem(curHour);
        min.setCurrentItem(curMin);
        return view;
	}
	/**
	 * Zero-pads to two digits for the sdf pattern, e.g. 7 gives "07" and 12 stays "12".
	 */
	private String twowei(int s){
		String i;
		if (s < 10){
			 i = "0"+s;
		}else {
			 i = new StringBuilder(String.valueOf(s)).toString();
		}
		return i;
	}
	/**
	 * Parses both "yyyy-MM-dd HH:mm" strings, stores their gap in cha as a side effect, and
	 * returns the gap as a day/hour/minute text for the total line.
	 */
	private String docha(String s,String e){
		String txt = "";
		Date s_date = null;
		Date e_date = null;
		try {
			s_date = sdf.parse(s);
			e_date = sdf.parse(e);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		cha = e_date.getTime() - s_date.getTime();
		// Splits milliseconds into whole days, hours and minutes. For example, 95,400,000 ms gives
		// 1天2小时30分钟. When the end is earlier, the minus sign is shown once at the front.
		long cha_day = cha/(24*60*60*1000);
		long cha_hour = (cha%(24*60*60*1000))/(60*60*1000);
		long cha_min = ((cha%(24*60*60*1000))%(60*60*1000))/(60*1000);
		// With a negative gap of under a day, cha_day is 0, so the minus sign is added here
		// instead; if cha_day is nonzero it already carries the sign.
		if (cha_day != 0){
			txt +=cha_day + "天";
		}else if (cha < 0){
			txt += "-";
		}
		if (cha_hour != 0){
			txt += Math.abs(cha_hour) + "小时";
		}
		if (cha_min != 0){
			txt += Math.abs(cha_min) + "分钟";
		}
		return txt;
	}

	OnWheelScrollListener scrollListener =	new OnWheelScrollListener(){

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		// Runs when any wheel stops; it rereads all five wheels, so the result does not depend on
		// which wheel moved.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + curYear -1;//年
            int n_month = month.getCurrentItem() + 1;//月
            int n_hour = hour.getCurrentItem() ;//小时
            int n_min = min.getCurrentItem() ;//分钟
            
            // The day adapter is rebuilt for the chosen year and month, so the day count follows
            // the month; a day past the month's end, read before the rebuild, becomes its last day.
            int dayIndex = day.getCurrentItem();
            initDay(n_year,n_month);
            if (dayIndex >= getDay(n_year, n_month)){
            	day.setCurrentItem(getDay(n_year, n_month) - 1);
            }
            
            int n_day = day.getCurrentItem() + 1;//日

            // Type 1 writes the start while isFirst is set; on the end step it writes the end and
            // only then shows the summary panel with both times and the total.
            if (type == 1){
            	if (isFirst){
                	start_show = new StringBuilder(String.valueOf(n_month)).append("月").append(n_day).append("日").append(n_hour).append("点").append(n_min).append("分").toString();
                	start_exa = new StringBuilder(String.valueOf(n_year)).append("-")
                			.append(twowei(n_month)).append("-")
                			.append(twowei(n_day)).append(" ")
                			.append(twowei(n_hour)).append(":")
                			.append(twowei(n_min)).toString();
                }else {
                	end_show = new StringBuilder(String.valueOf(n_month)).append("月").append(n_day).append("日").append(n_hour).append("点").append(n_min).append("分").toString();
                	end_exa = new StringBuilder(String.valueOf(n_year)).append("-")
                	.append(twowei(n_month)).append("-")
                	.append(twowei(n_day)).append(" ")
                	.append(twowei(n_hour)).append(":")
                	.append(twowei(n_min)).toString();
                	dialogView.setVisibility(View.VISIBLE);
                	startTxt.setText("开始时间:"+start_show);
                	endTxt.setText("结束时间:"+end_show);
                	totalTxt.setText("总计："+docha(start_exa, end_exa));
                }
            }else if (type == 2){
            	start_show = new StringBuilder(String.valueOf(n_month)).append("月").append(n_day).append("日").append(n_hour).append("点").append(n_min).append("分").toString();
            	start_exa = new StringBuilder(String.valueOf(n_year)).append("-")
            	.append(twowei(n_month)).append("-")
            	.append(twowei(n_day)).append(" ")
            	.append(twowei(n_hour)).append(":")
            	.append(twowei(n_min)).toString();
            	startTxt.setText("开始时间:"+start_show);
            	totalTxt.setText("总计："+docha(start_exa, end_exa));
            }else {
            	end_show = new StringBuilder(String.valueOf(n_month)).append("月").append(n_day).append("日").append(n_hour).append("点").append(n_min).append("分").toString();
            	end_exa = new StringBuilder(String.valueOf(n_year)).append("-")
            	.append(twowei(n_month)).append("-")
            	.append(twowei(n_day)).append(" ")
            	.append(twowei(n_hour)).append(":")
            	.append(twowei(n_min)).toString();
            	endTxt.setText("结束时间:"+end_show);
            	totalTxt.setText("总计："+docha(start_exa, end_exa));
            }
		}};
	
	/**
	 * Returns the month length; February has 29 days when year % 4 is 0 and 28 otherwise, e.g.
	 * month 2 of a year divisible by 4 gives 29.
	 */
	private int getDay(int year,int month){
		int day;
        boolean flag;
        switch (year % 4){
        case 0:
         flag = true;
         break;
        default:
         flag = false;
         break;
        }
        switch (month){
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
         day = 31;
         break;
        case 2:
         day = flag ? 29:28;
         break;
        default:
         day = 30;
         break;
        }
		return day;
	}
	
	/**
	 * Replaces the day wheel's adapter with 1..getDay(year, month); the scroll listener keeps the
	 * selected index within the new range.
	 */
	private void initDay(int year,int month){
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(year, month), "%02d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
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
		topView = findViewById(R.id.showtime_top);
		dialogView = findViewById(R.id.showtime_dialog);
		startTxt = (TextView) findViewById(R.id.showtime_start);
		endTxt = (TextView) findViewById(R.id.showtime_end);
		totalTxt = (TextView) findViewById(R.id.showtime_total);
		left = (TextView) findViewById(R.id.showtime_left);
		title = (TextView) findViewById(R.id.showtime_title);
		right = (TextView) findViewById(R.id.showtime_right);
		mLL = (LinearLayout) findViewById(R.id.showtime_ll);
	}
	/**
	 * Turns a "yyyy-MM-dd HH:mm" string into the unpadded display form, e.g. "…-03-05 08:07"
	 * becomes "3月5日8点7分", the same form the scroll listener builds by hand.
	 */
	private String transShow(String s){
		Date date = null;
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdft = new SimpleDateFormat("M月d日H点m分");
		String str = sdft.format(date);
		return str;
	}
	@Override
	protected void getExras() {
		type = getIntent().getIntExtra("type", 1);
		start_exa = getIntent().getStringExtra("start");
		end_exa = getIntent().getStringExtra("end");
	}

	@Override
	protected void setListener() {
		// sdf is created here, before onCreate's getPicker parses start_exa or end_exa with it.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// When only one end is edited, both incoming times and their total are shown at once, and
		// docha sets cha so that confirming without scrolling still passes the check.
		if (type != 1){
			if (type == 3){
				title.setText("结束时间");
			}
			right.setText("确定");
			dialogView.setVisibility(View.VISIBLE);
			start_show=transShow(start_exa);
			end_show=transShow(end_exa);
			startTxt.setText("开始时间:"+start_show);
        	endTxt.setText("结束时间:"+end_show);
        	totalTxt.setText("总计："+docha(start_exa, end_exa));
		}
		
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the end step of type 1 this goes back to the start step and clears the end
				// strings, so the confirm button later reports that no end time was chosen.
				if (type == 1){
					if (isFirst){
						finish();
					}else {
						left.setText("取消");
				        right.setText("下一步");
				        title.setText("开始时间");
				        isFirst = true;
				        dialogView.setVisibility(View.GONE);
				        end_show = "";
				        end_exa = "";
					}
				}else {
					finish();
				}
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In type 1 the first press only moves to the end step; the second press checks
				// that an end was chosen and that cha is positive, then returns both strings.
				if (type == 1){
					if (isFirst){
				        left.setText("上一步");
				        right.setText("确定");
				        title.setText("结束时间");
				        isFirst = false;
				        }else {
				        	if (isNull(end_exa)){
								showTextDialog("请选择结束时间");
							}else if (cha <= 0){
								showTextDialog("时间不正确");
							}else {
								Intent it = getIntent();
								it.putExtra("start", start_exa);
								it.putExtra("end", end_exa);
								setResult(RESULT_OK, it);
								finish();
							}
				        }
				}else if (type == 2){
					if (cha <= 0){
						showTextDialog("时间不正确");
					}else {
						Intent it = getIntent();
						it.putExtra("start", start_exa);
						setResult(RESULT_OK, it);
						finish();
					}
				}else {
					if (cha <= 0){
						showTextDialog("时间不正确");
					}else {
						Intent it = getIntent();
						it.putExtra("end", end_exa);
						setResult(RESULT_OK, it);
						finish();
					}
				}
			}
		});
		
	}
	
	@Override
	public void finish() {
		// Every close, including back and confirm, uses the bottom slide animations.
		super.finish();
		overridePendingTransition(R.anim.bottom_in,R.anim.bottom_out);
	}

}
