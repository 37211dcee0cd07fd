/*
 * Shows another user's profile, loaded by the "id" intent extra, and lets the viewer add or remove
 * that user as a friend, set a remark name, pick a friend group, toggle the blocking checkbox and
 * open a private chat. onCreate starts a CLIENT_GET request, and its success stores the user in
 * friend and renders the views through setData; the later actions all read that field. The network
 * hooks open and close progress dialogs and route each result by its request type. Leaving through
 * the back key or the title-left icon sends a friend or stranger save, and that save's success
 * chains into HIDE_CLIENT, which updates ChatReceiver's shield ids and closes the screen.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.PopGroupAdapter;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.ChatReceiver;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 个人资料
 *
 */
public class SelfInfoActivity extends JuyiActivity {
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;
	private RoundedImageView avatar;
	private TextView name;
	private View friendView;
	private View remarkView;
	private TextView remarkTxt;
	private View groupView;
	private TextView groupTxt;
	private TextView idTxt;
	private CheckBox box;
	private Button chat;
	private Button deal;
	
	/**
	 * Logged-in user taken from the application; its token goes with every request made here.
	 */
	private User user;
	
	/**
	 * id is the viewed user's id from the intent; remarkname holds the pending remark, seeded by
	 * setData and replaced by the edit screen's result.
	 */
	private String id, remarkname;
	private String hideflag;//设置用于记录是否屏蔽,
	/**
	 * Group chosen for the friend, seeded by setData or set from the popup, and sent by
	 * friendSave.
	 */
	private String group_id;
	
	/**
	 * Null until CLIENT_GET succeeds; the back key and the title-left icon check it before saving.
	 */
	private User friend;
	
	private PopupWindow pop;
	private ListView gList;
	private View popView;
	private PopGroupAdapter adapter;
	private ProgressBar bar;
	
	/**
	 * Backs the popup adapter, so adding to this list and calling notifyDataSetChanged updates the
	 * shown groups.
	 */
	private ArrayList<CommGroup> cgs = new ArrayList<CommGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selfinfo);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// Starts the profile load; its success arrives as CLIENT_GET in callBackForServerSuccess.
		getNetWorker().clientGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		// FRIEND_GROUP_LIST and HIDE_CLIENT get no dialog; the group list shows the popup's
		// progress bar instead.
		switch (info) {
			case CLIENT_GET:
				showProgressDialog("获取个人资料");
				break;
			case FRIEND_ADD:
				showProgressDialog("发送请求");
				break;
			case FRIEND_SAVE:
				showProgressDialog("正在保存");
				break;
			case FRIEND_REMOVE:
				showProgressDialog("正在解除");
				break;
			case STRANGE_SAVE:
				showProgressDialog("正在保存");
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			// Closes the dialog for the same five request types that opened one.
			case CLIENT_GET:
			case FRIEND_ADD:
			case FRIEND_SAVE:
			case FRIEND_REMOVE:
			case STRANGE_SAVE:
				cancelProgressDialog();
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
				HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
				// The first element of the result list becomes the viewed user.
				friend = uResult.getObjects().get(0);
				setData();
				break;
			case FRIEND_GROUP_LIST:
				HemaPageArrayResult<CommGroup> cResult = (HemaPageArrayResult<CommGroup>) baseResult;
				// Server groups are appended first, then the default group with id "0" goes to
				// index 0, so two server groups give [default, g1, g2] and list position 0 picks
				// the default.
				cgs.addAll(cResult.getObjects());
				cgs.add(0,new CommGroup("0","默认分组",""));
				adapter.notifyDataSetChanged();
				bar.setVisibility(View.GONE);
				break;
			case FRIEND_ADD:
				showTextDialog("等待对方验证");
				break;
			case FRIEND_REMOVE:
				// Marks the user as a stranger locally instead of reloading; setData then hides
				// the friend rows and relabels the button as add.
				friend.setFriendflag("0");
				setData();
				break;
			case FRIEND_SAVE:
			case STRANGE_SAVE:
				// After either save succeeds, reloads the hidden-client list; its HIDE_CLIENT
				// success closes the screen.
				getNetWorker().hideClients(user.getToken());
				break;
			case HIDE_CLIENT:
				HemaArrayResult<String> sResult = (HemaArrayResult<String>)baseResult;
				// The first element is the shield-id string handed to ChatReceiver before
				// finishing.
				String cIds = sResult.getObjects().get(0);
				ChatReceiver.setShieldIds(cIds);
				finish();
				break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
				showTextDialog(baseResult.getMsg());
				// Leaves the error message up for 2000 ms before closing, since the screen is
				// useless without a profile.
				titleTxt.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				break;
			case FRIEND_GROUP_LIST:
			case FRIEND_ADD:
			case FRIEND_REMOVE:
			case FRIEND_SAVE:
			case STRANGE_SAVE:
				showTextDialog(baseResult.getMsg());
				break;
			case HIDE_CLIENT:
				finish();
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
			case CLIENT_GET:
				cancelProgressDialog();
				titleTxt.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				break;
			case FRIEND_GROUP_LIST:
				// Dismissing and nulling pop makes the next group tap rebuild the popup and
				// request the list again.
				pop.dismiss();
				pop = null;
				break;
			case FRIEND_ADD:
			case FRIEND_REMOVE:
			case FRIEND_SAVE:
			case STRANGE_SAVE:
				cancelProgressDialog();
				break;
			case HIDE_CLIENT:
				// The save already went through, so the screen closes even when the hidden-client
				// reload fails.
				finish();
				break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		avatar = (RoundedImageView) findViewById(R.id.info_avatar);
		name = (TextView) findViewById(R.id.info_name);
		friendView = findViewById(R.id.info_friend_view);
		remarkView = findViewById(R.id.info_remark_view);
		remarkTxt = (TextView) findViewById(R.id.info_remark_tv);
		groupView = findViewById(R.id.info_group_view);
		groupTxt = (TextView) findViewById(R.id.info_group_tv);
		idTxt = (TextView) findViewById(R.id.info_id);
		box = (CheckBox) findViewById(R.id.info_box);
		chat  = (Button) findViewById(R.id.info_chat);
		deal = (Button) findViewById(R.id.info_deal);
	}

	@Override
	protected void getExras() {
		id = getIntent().getStringExtra("id");
	}

	@Override
	protected void setListener() {
		// Same save-then-close path as onKeyDown, so either way out saves the current choices.
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(friend == null){
					finish();
				}else if("1".equals(friend.getFriendflag())){//是好友
					friendSave();
				}else{
					strangeSave();
				}
			}
		});
		titleTxt.setText("个人资料");
		titleRight.setVisibility(View.GONE);
		avatar.setCornerRadius(300);
		
		remarkView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RemarknameEditActivity.class);
				it.putExtra("name", friend.getRemarkname());
				// Request code 1 is the one onActivityResult treats as a remark edit.
				startActivityForResult(it, 1);
			}
		});
		groupView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built and the group list fetched only on the first tap; later taps
				// reuse the loaded list.
				if(pop == null){
					initPop();
					getNetWorker().friendGroupList(user.getToken());
				}
				pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
			}
		});
		
		box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hideflag feeds friendSave; strangeSave reads the checkbox directly instead.
				if(box.isChecked()){
					hideflag = "1";
				}else{
					hideflag = "0";
				}
			}
		});
		chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChatPrivateActivity.class);
				it.putExtra("to_client_id", friend.getId());
				it.putExtra("to_nickname", friend.getNickname());
				it.putExtra("to_avatar", friend.getAvatar());
				it.putExtra("dxclienttype", "0@");
				it.putExtra("dxextend", "");
				it.putExtra("from_id", user.getId());
				startActivity(it);
			}
		});
		deal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A friendflag of "0" sends an add request; any other value sends a remove. A
				// successful add only shows a waiting dialog and leaves the flag unchanged.
				if("0".equals(friend.getFriendflag())){
					getNetWorker().friendAdd(user.getToken(), id, "0");
				}else{
					getNetWorker().friendRemove(user.getToken(), id);
				}
			}
		});
	}

	private void initPop(){
		popView = LayoutInflater.from(mContext).inflate(R.layout.popup_group, null);
		pop = new PopupWindow(popView);
		pop.setFocusable(true);
		// A background drawable together with outside touch lets a tap outside the popup dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.FILL_PARENT);
		
		View top = popView.findViewById(R.id.pop_group_top);
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		
		bar = (ProgressBar) popView.findViewById(R.id.progressbar);
		// Stays visible until the FRIEND_GROUP_LIST success hides it.
		bar.setVisibility(View.VISIBLE);
		gList = (ListView) popView.findViewById(R.id.pop_group_list);
		adapter = new PopGroupAdapter(mContext, cgs);
		gList.setAdapter(adapter);
		gList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cgs directly because the adapter was built on that same
				// list.
				CommGroup cg = cgs.get(position);
				groupTxt.setText(cg.getName());
				group_id = cg.getId();
				pop.dismiss();
			}
		});
	}
	
	private void setData(){
		try {
			imageWorker.loadImage(new XtomImageTask(avatar, new URL(friend.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			// An avatar string that is not a valid URL leaves the image empty instead of failing.
			avatar.setImageDrawable(null);
		}
		name.setText(friend.getNickname());
		idTxt.setText(friend.getId());
		// hideflag keeps the raw server value; the box is unchecked only for exactly "0", and any
		// other value, null included, checks it.
		hideflag = friend.getHideflag();
		if("0".equals(friend.getHideflag())){
			box.setChecked(false);
		}else{
			box.setChecked(true);
		}
		// Only "0" counts as a stranger; every other friendflag value shows the remark and group
		// rows.
		if("0".equals(friend.getFriendflag())){
			friendView.setVisibility(View.GONE);
			deal.setText("加好友");
			deal.setVisibility(View.VISIBLE);
		}else{
			friendView.setVisibility(View.VISIBLE);
			remarkname = friend.getRemarkname();
			remarkTxt.setText(friend.getRemarkname());
			groupTxt.setText(friend.getGroup_name());
			group_id = friend.getGroup_id();
			deal.setText("解除好友");
			deal.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, including the call to super.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				remarkname = data.getStringExtra("name");
				remarkTxt.setText(remarkname);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void friendSave(){
		// Sends remarkname, group_id and hideflag as they stand, so values not edited here go back
		// as loaded by setData.
		getNetWorker().friendSave(user.getToken(), id, remarkname, group_id, hideflag);
	}
	
	private void strangeSave(){
		String keytype ;
		if(box.isChecked()){//点击有效
			// A checked box sends keytype "1" and an unchecked box sends "2".
			keytype = "1";
		}else{
			keytype = "2";
		}
		getNetWorker().strangeSave(user.getToken(), keytype, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Once the profile is loaded, the back key is consumed on ACTION_DOWN and returns true, so
		// the default finish never runs. The screen closes only after the save and HIDE_CLIENT chain. If the save fails, it
		// stays open.
		if(friend == null){
			handled = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if("1".equals(friend.getFriendflag())){//是好友
				friendSave();
			}else{
				strangeSave();
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
