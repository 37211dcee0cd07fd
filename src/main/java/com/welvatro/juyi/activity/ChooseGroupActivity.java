/*
 * Lets the user pick one friend group and returns its id to the caller. Tapping the arrow image
 * builds a dropdown popup on first use and asks the server for the friend group list. A successful
 * reply fills the popup's list with the server groups, placed behind a local default group of id
 * "0". Choosing a row shows its name in the text view, stores its id in groupId and closes the
 * popup. The right button sends that id back under "groupid" with RESULT_OK, and the left button
 * leaves without a result.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.PopGroupAdapter;
import com.welvatro.juyi.model.CommGroup;

import java.util.ArrayList;

/**
 * 选择分组
 */
public class ChooseGroupActivity extends JuyiActivity{
	private Button left,right;
	private TextView tv;
	private ImageView img;
	private PopupWindow mPop;
	private ListView list;
	/**
	 * Backs the popup list, so a list position is also an index here, with the default group at
	 * index 0.
	 */
	private ArrayList<CommGroup> gs = new ArrayList<CommGroup>();
	private ProgressBar bar;
	/**
	 * Starts as "0", the id of the default group, so confirming without choosing a row returns the
	 * default group.
	 */
	private String groupId = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_choose);
		super.onCreate(savedInstanceState);
	}

	private void initPop() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.popup_group_choose, null);
		mPop = new PopupWindow(v);
		mPop.setFocusable(true);
		// The background drawable together with outside touchable lets a tap outside the popup
		// dismiss it.
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setOutsideTouchable(true);
		mPop.setWidth(LayoutParams.WRAP_CONTENT);
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		// Every dismissal, by row choice or outside tap, turns the arrow back to pointing down.
		mPop.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				img.setImageResource(R.drawable.group_down);
			}
		});
		// bar and list exist only after initPop, so every request and callback that touches them
		// must follow the first image tap.
		bar = (ProgressBar) v.findViewById(R.id.progressbar);
		list = (ListView) v.findViewById(R.id.pop_group_list);
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FRIEND_GROUP_LIST:
			// Hiding the bar when a group list request ends is the signal the image click checks
			// before allowing a retry.
			bar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FRIEND_GROUP_LIST:
			HemaPageArrayResult<CommGroup>gResult = (HemaPageArrayResult<CommGroup>) baseResult;
			// This runs once, because the request is only sent again while the list is still empty
			// and no request is pending. A second run would add the groups again.
			gs.addAll(gResult.getObjects());
			// Inserted after the server groups so it lands at index 0 ahead of them; for example,
			// two server groups give a list of three rows.
			gs.add(0, new CommGroup("0", "默认分组", ""));
			PopGroupAdapter adapter = new PopGroupAdapter(mContext, gs);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CommGroup cg = gs.get(position);
					tv.setText(cg.getName());
					groupId = cg.getId();
					mPop.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FRIEND_GROUP_LIST:
			// Shows the server's message; gs stays empty, so a later image tap can request the
			// list again once the bar is hidden.
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {

		default:
			break;
		}
	}

	@Override
	protected void findView() {
		tv = (TextView) findViewById(R.id.group_choose_tv);
		img = (ImageView) findViewById(R.id.group_choose_img);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap builds the popup and sends the request; later taps resend only
				// when no groups have arrived and the bar is hidden, meaning no request is still
				// pending.
				if (mPop == null) {
					initPop();
					getNetWorker().friendGroupList(getApplicationContext().getUser().getToken());
				} else if (gs.isEmpty() && bar.getVisibility() == View.GONE) {
					bar.setVisibility(View.VISIBLE);
					getNetWorker().friendGroupList(getApplicationContext().getUser().getToken());
				}
				// Shown on every tap, even while still loading, anchored under the text view with
				// a 1 pixel vertical offset.
				mPop.showAsDropDown(tv, 0, 1);
				img.setImageResource(R.drawable.group_up);
			}
		});
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = getIntent();
				// The intent that started this activity is reused as the result intent.
				it.putExtra("groupid", groupId);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

}
