/*
 * Shows the user's friend groups in a pull-to-refresh list and lets them add or rename a group
 * through a dialog. getList starts a load, both from onCreate and from a pull-to-refresh. The
 * server callbacks fill the shared cgs list, which the adapter renders, and they show or hide the
 * progress bar and the refresh layout. Each successful add or rename reloads the list and sets
 * hasChanged, so closing the screen by the title button or the back key returns RESULT_OK.
 */
package com.welvatro.juyi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ComGroupEditAdapter;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.GroupEditDialog;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 设置好友分组
 */
public class FriendGroupEditActivity extends JuyiActivity{
	private ImageView titleLeft;
	private Button titleRight;
	private TextView titleTxt;
	private RefreshLoadmoreLayout layout;
	private ProgressBar bar;
	private XtomListView list;
	/**
	 * This is the backing list handed to the adapter. It is cleared and refilled in place, so the
	 * adapter keeps seeing the same object.
	 */
	private ArrayList<CommGroup> cgs = new ArrayList<>();
	private ComGroupEditAdapter adapter;
	private User user;
	private View addGroup;
    /**
     * Set only after a successful group operation and read only by finishThis.
     */
    private boolean hasChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_commemgroupedit);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getList();
	}

	/**
	 * Both the first load and pull-to-refresh use this method. It reads the token from the user
	 * fetched in onCreate, so it must not run before that assignment.
	 */
	private void getList(){
		getNetWorker().friendGroupList(user.getToken());
	}

	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		// Only the add/rename request shows the bar before its call. The list response hides the
		// bar in callAfterDataBack.
		case FRIEND_GROUP_OPERATE:
			bar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FRIEND_GROUP_LIST:
			// Runs after any list response, successful or not, so the list area becomes visible
			// after the first load ends.
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case FRIEND_GROUP_OPERATE:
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
			HemaPageArrayResult<CommGroup> gResult = (HemaPageArrayResult<CommGroup>) baseResult;
			ArrayList<CommGroup> gs = gResult.getObjects();
			layout.refreshSuccess();
			// Clearing before adding replaces the previous contents instead of appending
			// duplicates on each refresh.
			cgs.clear();
			cgs.addAll(gs);
			freshData();
			break;
		case FRIEND_GROUP_OPERATE:
			// After a change, the whole list is fetched again rather than edited locally.
			getList();
            hasChanged = true;
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter is created once and later calls only notify it. The failed-list path also calls
	 * this, so a first load that fails still gets an adapter that can show the empty-list message.
	 */
	private void freshData(){
		if(adapter == null){
			adapter = new ComGroupEditAdapter(mContext, cgs,"",1);
			adapter.setEmptyString("只有默认分组且不可改");
			list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation info = (JuyiHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case FRIEND_GROUP_LIST:
			layout.refreshFailed();
			freshData();
			break;
		case FRIEND_GROUP_OPERATE:
			bar.setVisibility(View.GONE);
			// When the server rejects an add or rename, its message is shown to the user.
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
		case FRIEND_GROUP_LIST:
			layout.refreshFailed();
			break;
		case FRIEND_GROUP_OPERATE:
			// On a network-level failure of an operation, the bar is hidden and no message is
			// shown.
			bar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	
	
	
	@Override
	protected void findView() {
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (XtomListView) findViewById(R.id.listview);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		addGroup = findViewById(R.id.add_group);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThis();
			}
		});
		titleTxt.setText("设置成员分组");
		titleRight.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// getList sends no page argument, so only refresh is wired and load-more is turned off.
		layout.setLoadmoreable(false);
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGroupEditDialog("添加分组","添加", 1);
			}
		});
		groupEditDialog = new GroupEditDialog(mContext);
		groupEditDialog.setButtonListener(new GroupEditDialog.OnButtonListener() {
			
			@Override
			public void onRightButtonClick(GroupEditDialog dialog) {
				String name = dialog.getEditText();
				// If the name is empty, the dialog stays open and no request is sent.
				if(!isNull(name)){
					mInputMethodManager.hideSoftInputFromWindow(
							dialog.edit.getWindowToken(),
							0); // 强制隐藏键盘
					dialog.cancel();
					// Type 1 sends operation "1" with id "0". Any other type sends operation "2"
					// with the id taken from adapter.g.
					if(dialog.getType() == 1){
						getNetWorker().friendGroupOperate(user.getToken(), "1", name, "0");
					}else{
						getNetWorker().friendGroupOperate(user.getToken(), "2", name, adapter.g.getId());
					}
				}
			}

			@Override
			public void onLeftButtonClick(GroupEditDialog dialog) {
				mInputMethodManager.hideSoftInputFromWindow(
						dialog.edit.getWindowToken(),
						0); // 强制隐藏键盘
				dialog.cancel();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key press is intercepted. It is routed through finishThis so the result can
		// be set, and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishThis();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void finishThis() {
        // If nothing changed, no result is set before finishing.
        if(hasChanged)
            setResult(RESULT_OK);
		finish();
	}
}
