/*
 * Loads one existing activity by the id in the launching intent, fills an edit form with it, and
 * sends the edited values back to the server. onCreate requests the activity. On success, setData
 * copies its fields into the views and into string fields that hold the form state. Pickers for
 * times, location, type and extra settings are started for a result, and onActivityResult writes
 * their answers into those same fields. The confirm button checks the text inputs and submits
 * everything with the loaded activity's id. The network callbacks drive the progress dialog and
 * close the screen when loading fails or saving succeeds.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.ActivityFirst;
import com.welvatro.juyi.model.MActivity;
import com.welvatro.juyi.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import xtom.frame.util.XtomTimeUtil;

public class VerifyActActivity extends JuyiActivity{
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private EditText titleEdit;
	private TextView holdtime_before, holdtime_start_tv,holdtime_end_tv;
	private View holdtime_after, holdtime_start_view, holdtime_end_view;
	private TextView entertime_before, entertime_start_tv,entertime_end_tv;
	private View entertime_after, entertime_start_view, entertime_end_view;
	private View locView;
	private TextView loc_tv;
	private EditText maxnumEdit;
	private CheckBox box;
	private EditText feeEdit;
	private View typeView;
	private TextView type_tv;
	private EditText contentEdit;
	private View others;
	private Button confirmBtn;
	
	/**
	 * Form state sent on submit. setData fills it from the loaded activity, and onActivityResult
	 * replaces parts of it with picker results. The time strings use the yyyy-MM-dd HH:mm pattern
	 * that doChaMoreThan7 parses.
	 */
	private String mainbegin,mainend,signupbegin,signupend,lng,lat,address,paytype
			,payprice,typeid,repeatflag,checkflag,areatype,areaids,signupids;
	/**
	 * Set only when ACTIVITY_GET succeeds. The confirm handler submits its id, so the form must be
	 * loaded before it can be saved.
	 */
	private MActivity ma;
	private User user;
	/**
	 * Id of the activity to edit, read from the "id" extra in getExras.
	 */
	private String idExa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verifyact);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// Relies on idExa already holding the intent's id when this request is made.
		getNetWorker().activityGet(user.getToken(), idExa);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Shows a progress dialog with a different message for loading and for submitting.
		// callAfterDataBack dismisses it for both.
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(info){
		case ACTIVITY_GET:
			showProgressDialog("获取详情");
			break;
		case ACTIVITY_ADD:
			showProgressDialog("正在提交");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(info){
		case ACTIVITY_GET:
		case ACTIVITY_ADD:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(info){
		case ACTIVITY_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<MActivity> aResult = (HemaArrayResult<MActivity>) baseResult;
			// Only the first object of the array result is used, since the request names a single
			// id.
			ma = aResult.getObjects().get(0);
			setData();
			break;
		case ACTIVITY_ADD:
			showTextDialog("活动修改成功");
			// Finishing is delayed 2000 ms so the success message stays visible. titleLeft only
			// serves as a view to post the delayed task on.
			titleLeft.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		}
	}

	private void setData(){
		titleEdit.setText(ma.getName());
		// TransTime formats each stored time as yyyy-MM-dd HH:mm. The pickers receive the same
		// strings as start/end, and doChaMoreThan7 parses the same pattern.
		mainbegin = XtomTimeUtil.TransTime(ma.getMainbegintime(), "yyyy-MM-dd HH:mm");
		holdtime_start_tv.setText(mainbegin);
		mainend = XtomTimeUtil.TransTime(ma.getMainendtime(), "yyyy-MM-dd HH:mm");
		holdtime_end_tv.setText(mainend);
		signupbegin = XtomTimeUtil.TransTime(ma.getSignupbegintime(), "yyyy-MM-dd HH:mm");
		entertime_start_tv.setText(signupbegin);
		signupend = XtomTimeUtil.TransTime(ma.getSignupendtime(), "yyyy-MM-dd HH:mm");
		entertime_end_tv.setText(signupend);
		
		lng = ma.getLng();
		lat = ma.getLat();
		address = ma.getDistrict_name();
		loc_tv.setText(address);
		
		// "10000" is sent when no maximum member count was entered
		if(isNull(ma.getMaxmembercount())||"10000".equals(ma.getMaxmembercount())){
			maxnumEdit.setText("");
		}else {
			maxnumEdit.setText(ma.getMaxmembercount());
		}
		
		// A paytype of "1" means free: the box is unchecked, the fee field is hidden and payprice
		// is fixed to "0". Any other value checks the box and shows the stored price.
		paytype = ma.getPaytype();
		if("1".equals(paytype)){
			box.setChecked(false);
			feeEdit.setVisibility(View.GONE);
			payprice = "0";
		}else {
			box.setChecked(true);
			feeEdit.setVisibility(View.VISIBLE);
			payprice = ma.getPayprice();
			feeEdit.setText(payprice);
		}
		
		typeid = ma.getType_id();
		type_tv.setText(ma.getType_name());
		contentEdit.setText(ma.getContent());
		
		// These settings are not shown on this screen. They are passed to AddActSettingActivity
		// and sent back to the server unchanged, unless that screen returns new values.
		repeatflag = ma.getRepeatflag();
		checkflag = ma.getSignupcheckflag();
		areatype = ma.getSignupareatype();
		areaids = ma.getAreaids();
		signupids = ma.getSignuptype();
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(info){
		// A load failure leaves nothing to edit, so the screen closes 2000 ms after showing the
		// message. An ACTIVITY_ADD failure keeps the form open for another try.
		case ACTIVITY_GET:
			showTextDialog(baseResult.getMsg());
			titleLeft.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
			break;
		case ACTIVITY_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Handles failures to get any data back. Loading closes the screen after 1000 ms without a
		// message, while submitting only dismisses the dialog.
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch(info){
		case ACTIVITY_GET:
			cancelProgressDialog();
			titleLeft.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		case ACTIVITY_ADD:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		
		titleEdit = (EditText) findViewById(R.id.addact_title);
		
		holdtime_before = (TextView) findViewById(R.id.addact_holdtime_before);
		holdtime_after = findViewById(R.id.addact_holdtime_after);
		holdtime_start_view = findViewById(R.id.addact_holdstart_view);
		holdtime_start_tv = (TextView) findViewById(R.id.addact_holdstart_tv);
		holdtime_end_view = findViewById(R.id.addact_holdend_view);
		holdtime_end_tv = (TextView) findViewById(R.id.addact_holdend_tv);
		
		entertime_before = (TextView) findViewById(R.id.addact_entertime_before);
		entertime_after = findViewById(R.id.addact_entertime_after);
		entertime_start_view = findViewById(R.id.addact_enterstart_view);
		entertime_start_tv = (TextView) findViewById(R.id.addact_enterstart_tv);
		entertime_end_view = findViewById(R.id.addact_enterend_view);
		entertime_end_tv = (TextView) findViewById(R.id.addact_enterend_tv);
		
		locView = findViewById(R.id.addact_loc_view);
		loc_tv = (TextView) findViewById(R.id.addact_loc_tv);
		
		maxnumEdit = (EditText) findViewById(R.id.addact_maxnum);
		box = (CheckBox) findViewById(R.id.addact_box);
		feeEdit = (EditText) findViewById(R.id.addact_fee);
		typeView = findViewById(R.id.addact_type);
		type_tv = (TextView) findViewById(R.id.addact_type_tv);
		contentEdit = (EditText) findViewById(R.id.addact_content);
		others = findViewById(R.id.addact_others);
		confirmBtn = (Button) findViewById(R.id.addact_confirm);
	}

	@Override
	protected void getExras() {
		idExa = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		
		titleTxt.setText("修改活动");
		titleRight.setVisibility(View.GONE);
		
		holdtime_before.setVisibility(View.GONE);
		holdtime_after.setVisibility(View.VISIBLE);
		// Each time row opens ShowTimeActivity with the current start and end. The "type" extra is
		// 2 when picking a start and 3 when picking an end. Request codes 2/3 (hold time) and 5/6
		// (sign-up time) tell onActivityResult which field to update.
		holdtime_start_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 2);
				it.putExtra("start", mainbegin);
				it.putExtra("end", mainend);
				startActivityForResult(it, 2);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		holdtime_end_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 3);
				it.putExtra("start", mainbegin);
				it.putExtra("end", mainend);
				startActivityForResult(it, 3);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		
		entertime_before.setVisibility(View.GONE);
		entertime_after.setVisibility(View.VISIBLE);
		entertime_start_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 2);
				it.putExtra("start", signupbegin);
				it.putExtra("end", signupend);
				startActivityForResult(it, 5);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		entertime_end_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ShowTimeActivity.class);
				it.putExtra("type", 3);
				it.putExtra("start", signupbegin);
				it.putExtra("end", signupend);
				startActivityForResult(it, 6);
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		});
		
		// Request code 7 returns lng, lat and address together.
		locView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ActivityLocationActivity.class);
				startActivityForResult(it, 7);
			}
		});
		
		// Only paytype changes here. payprice is decided in the confirm handler from the box state
		// at that moment.
		box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(box.isChecked()){
					feeEdit.setVisibility(View.VISIBLE);
					paytype = "2";
				}else {
					feeEdit.setVisibility(View.GONE);
					paytype = "1";
				}
			}
		});
		
		typeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ActivityTypeListActivity.class);
				startActivityForResult(it, 8);
			}
		});
		
		others.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddActSettingActivity.class);
				// more is true when the hold period spans at least 7 whole days, as counted by
				// doChaMoreThan7.
				boolean more = doChaMoreThan7(mainbegin, mainend);
				if(more){
					it.putExtra("more", true);
				}else {
					it.putExtra("more", false);
				}
				it.putExtra("repeat", repeatflag);
				it.putExtra("check", checkflag);
				it.putExtra("areatype", areatype);
				it.putExtra("areaids", areaids);
				it.putExtra("signupids", signupids);
				startActivityForResult(it, 9);
			}
		});
		
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order (title, then fee, then content), and the first missing value
				// stops the submit with a prompt.
				String title = titleEdit.getText().toString().trim();
				if(isNull(title)){
					showTextDialog("请输入活动标题");
					return;
				}
				
				String maxnum = maxnumEdit.getText().toString();
				// An empty maximum is sent as "10000", which setData turns back into an empty
				// field on the next load.
				if(isNull(maxnum)){
					maxnum = "10000";
				}
				
				// payprice is read from the fee field only when the box is checked. Otherwise "0"
				// is sent.
				if(box.isChecked()){
					payprice = feeEdit.getText().toString();
					if(isNull(payprice)){
						showTextDialog("请输入活动费用");
						return;
					}
				} else {
					payprice = "0";
				}
				
				String content = contentEdit.getText().toString().trim();
				if(isNull(content)){
					showTextDialog("请输入活动介绍");
					return;
				}
				
				// Submits through activityAdd, but with the loaded activity's id, so that record
				// is the one being saved. The city comes from getCityName, not from the form.
				getNetWorker().activityAdd(user.getToken(),ma.getId(), title, content, typeid, getCityName(), mainbegin, mainend, 
						signupbegin, signupend, lng, lat, address, maxnum, paytype, payprice, repeatflag, checkflag, areatype, areaids, signupids);
			}
		});
	}
	
	/**
	 * Parses both strings with yyyy-MM-dd HH:mm, then divides the millisecond difference by
	 * 86,400,000, which truncates to whole days. An end 6 days 23 hours after the start gives 6
	 * and returns false. Exactly 7 days gives 7 and returns true. An end before the start gives a
	 * negative count, so the result is false.
	 */
	private boolean doChaMoreThan7(String start,String end){
		Date s = null,e = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			s = sdf.parse(start);
			e = sdf.parse(end);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long f = (e.getTime() - s.getTime())/(1000*60*60*24);
		
		if(f>=7){
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling a picker leaves every field as
		// it was.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 2://开始时间
				mainbegin = data.getStringExtra("start");
				holdtime_start_tv.setText(mainbegin);
				break;
			case 3://结束时间
				mainend = data.getStringExtra("end");
				holdtime_end_tv.setText(mainend);
				break;
			case 5://开始时间
				signupbegin = data.getStringExtra("start");
				entertime_start_tv.setText(signupbegin);
				break;
			case 6://结束时间
				signupend = data.getStringExtra("end");
				entertime_end_tv.setText(signupend);
				break;
			case 7://地点
				lng = data.getStringExtra("lng");
				lat = data.getStringExtra("lat");
				address = data.getStringExtra("address");
				loc_tv.setText(address);
				break;
			case 8://活动类型
				// The type picker returns a serialized ActivityFirst. Its id becomes typeid for
				// submission, and its name is only displayed.
				ActivityFirst af = (ActivityFirst) data.getSerializableExtra("af");
				typeid = af.getId();
				type_tv.setText(af.getName());
				break;
			case 9:
				// The settings screen returns all five values together, replacing the loaded ones
				// even if some were left untouched there.
				repeatflag = data.getStringExtra("repeat");
				checkflag = data.getStringExtra("check");
				areatype = data.getStringExtra("areatype");
				areaids = data.getStringExtra("areaids");
				signupids = data.getStringExtra("signupids");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
