/*
 * Shows a checklist of signup fields and returns the chosen ones to the caller. It fills a fixed
 * list of options with ids 1–27 and 29–33, ticks those named in the comma-separated "ids" extra
 * unless that extra is "无", and lets a row tap toggle its tick. On submit it sends back
 * comma-joined ids and names as result extras, always starting with id "28" ("携带人数").
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.SignupTypeAdapter;
import com.welvatro.juyi.model.SignupType;

import java.util.ArrayList;

public class SignupTypeActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private ListView list;
	/** 报名选项 */
	private String ids;
	/**报名选项的集合*/
	private ArrayList<SignupType> sts = new ArrayList<SignupType>();
	private SignupTypeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activitytypelist);
		super.onCreate(savedInstanceState);
		init();
	}
	private void init(){
		sts.add(new SignupType("1", "姓名",false));
		sts.add(new SignupType("2", "性别", false));
		sts.add(new SignupType("3", "出生年月", false));
		sts.add(new SignupType("4", "电话", false));
		sts.add(new SignupType("5", "手机", false));
		sts.add(new SignupType("6", "证件类型", false));
		sts.add(new SignupType("7", "证件号", false));
		sts.add(new SignupType("8", "通讯地址", false));
		sts.add(new SignupType("9", "邮编", false));
		sts.add(new SignupType("10", "出生城市", false));
		sts.add(new SignupType("11", "居住小区", false));
		sts.add(new SignupType("12", "毕业学校", false));
		sts.add(new SignupType("13", "学历", false));
		sts.add(new SignupType("14", "专业", false));
		sts.add(new SignupType("15", "公司", false));
		sts.add(new SignupType("16", "职业", false));
		sts.add(new SignupType("17", "职位", false));
		sts.add(new SignupType("18", "婚姻状况", false));
		sts.add(new SignupType("19", "E-mail", false));
		sts.add(new SignupType("20", "qq", false));
		sts.add(new SignupType("21", "微信", false));
		sts.add(new SignupType("22", "支付宝", false));
		sts.add(new SignupType("23", "兴趣爱好", false));
		sts.add(new SignupType("24", "房号", false));
		sts.add(new SignupType("25", "是否有车", false));
		sts.add(new SignupType("26", "车的品牌", false));
		sts.add(new SignupType("27", "车型", false));
		sts.add(new SignupType("29", "车牌号", false));
		sts.add(new SignupType("30", "暗号", false));
		sts.add(new SignupType("31", "备注", false));
		sts.add(new SignupType("32", "留言", false));
		sts.add(new SignupType("33", "会员卡", false));
		
		// Id "28" is skipped because it is not in the list; submit always puts it first. For
		// example, "28,3,19" ticks 出生年月 and E-mail.
		if (!"无".equals(ids)){
		String[] id = ids.split(",");
		for (int i = 0; i < id.length; i++) {
			if (id[i].equals("28")) {
				continue;
			}
			for (SignupType st : sts) {
				if (st.getId().equals(id[i])) {
					st.setCheck(true);
					break;
				}
			}
		}
		}
		// The adapter shares sts, so the toggles in the row click listener show after
		// notifyDataSetChanged.
		adapter = new SignupTypeAdapter(mContext, sts);
		list.setAdapter(adapter);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}
	
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		
	}
	
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		
	}
	
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		
	}
	
	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		list = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	protected void getExras() {
		ids = getIntent().getStringExtra("ids");
	}
	
	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTxt.setText("报名选项");
		titleRight.setText("提交");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result lists ticked entries in list order, not in the order they came in;
				// e.g. ticking 19 and then 3 returns "28,3,19" with names "携带人数,出生年月,E-mail".
				String ids = "28";
				String names = "携带人数";
				for (SignupType st : sts) {
					if (st.isCheck()){
						ids = ids+","+st.getId();
						names = names +","+st.getName();
					}
				}
				Intent it = getIntent();
				it.putExtra("ids", ids);
				it.putExtra("names", names);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		// Each tap flips the row's tick and redraws the list; nothing is sent until submit.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SignupType st = sts.get(position);
				st.setCheck(!st.isCheck());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
