/*
 * Shows a community's members as an expandable list of groups and lets managers move members
 * between groups or message them. getMem sends a client-list request, and the base class's
 * callback hooks route each reply by its JuyiHttpInformation value: CLIENT_LIST refills the shared
 * gs and cgs lists, and COMMGROUP_OPERATE triggers a reload. showBox and setBox switch the adapter
 * in and out of checkbox mode. The ok handler then reads the checked clients and either opens the
 * group picker to move them or starts MemMsgActivity. comm is assigned only in getExras, so it
 * must be filled before getMem or setListener read it.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.CommMemAdapter;
import com.welvatro.juyi.adapter.PopGroupAdapter;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.ClientGroup;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * 全体成员界面
 * 
 */
public class CommAllMemActivity extends JuyiActivity {
	private ImageView backBtn;// 返回按钮
	private ImageView setBtn;// 设置按钮
	private TextView cancel;
	private TextView ok;
	private RefreshLoadmoreLayout layout;
	private ExpandableListView list;
	private ProgressBar bar;
	private CommMemAdapter adapter;

	private Community comm;
	private User user;
	private PopupWindow setPop;
	private PopupWindow groupPop;
	private PopGroupAdapter gadapter;
	/**
	 * Comma-joined ids of the checked clients, built by the ok handler and sent when a target
	 * group is picked.
	 */
	private String ids;
	private View gpv;
	private View spv;
	/**
	 * Member groups shown by the adapter; it is refilled in place so the adapter keeps the same
	 * list.
	 */
	private ArrayList<ClientGroup> gs = new ArrayList<ClientGroup>();
	/**
	 * Mirror of gs as CommGroup entries for the group picker, each with an empty third field.
	 */
	private ArrayList<CommGroup> cgs = new ArrayList<CommGroup>();
	/**
	 * Clients to message, passed to MemMsgActivity under the "cs" extra.
	 */
	private ArrayList<Client> msg_cs = new ArrayList<Client>();
	private View bottom;
	private View msg;
	/**
	 * type=0 移动 type=1 发送消息
	 * */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_commallmem);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		getMem();
		initPop();
	}

	/**
	 * Requests this community's member list with fixed arguments; the reply arrives in the
	 * CLIENT_LIST branches below.
	 */
	private void getMem() {
		getNetWorker().clientList(user.getToken(), "7", "0", "无", comm.getId(),
				"0");
	}

	/**
	 * Builds the full-screen operate popup once; tapping its top area or cancel only dismisses it.
	 */
	private void initPop() {
		spv = LayoutInflater.from(mContext).inflate(
				R.layout.popup_mem_operate, null);
		setPop = new PopupWindow(spv);
		setPop.setFocusable(true);
		setPop.setBackgroundDrawable(new BitmapDrawable());
		setPop.setOutsideTouchable(true);
		setPop.setAnimationStyle(R.style.PopupAnimation);
		setPop.setWidth(LayoutParams.MATCH_PARENT);
		setPop.setHeight(LayoutParams.MATCH_PARENT);
		View top = spv.findViewById(R.id.memoperate_top);
		TextView edit = (TextView) spv.findViewById(R.id.memoperate_edit);
		TextView move = (TextView) spv.findViewById(R.id.memoperate_move);
		TextView pcancel = (TextView) spv.findViewById(R.id.memoperate_cancel);
		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPop.dismiss();
			}
		});
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPop.dismiss();
				Intent it = new Intent(mContext, ComMemGroupEditActivity.class);
				it.putExtra("commid", comm.getId());
				// Request code 1 is matched in onActivityResult, which reloads the list only on
				// RESULT_OK.
				startActivityForResult(it, 1);
			}
		});
		move.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPop.dismiss();
				// Move enters checkbox mode with type 0, so ok later opens the group picker.
				showBox(0);
			}
		});
		pcancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPop.dismiss();
			}
		});
	}

	/**
	 * Runs after the first successful list load; its adapter holds cgs itself, so later clear/add
	 * calls followed by a notify update the picker.
	 */
	private void initGroup() {
		gpv = LayoutInflater.from(mContext).inflate(R.layout.popup_group, null);
		groupPop = new PopupWindow(gpv);
		groupPop.setFocusable(true);
		groupPop.setBackgroundDrawable(new BitmapDrawable());
		groupPop.setOutsideTouchable(true);
		groupPop.setAnimationStyle(R.style.PopupAnimation);
		groupPop.setWidth(LayoutParams.MATCH_PARENT);
		groupPop.setHeight(LayoutParams.MATCH_PARENT);
		View top = gpv.findViewById(R.id.pop_group_top);
		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				groupPop.dismiss();
			}
		});
		ListView gList = (ListView) gpv.findViewById(R.id.pop_group_list);
		gadapter = new PopGroupAdapter(mContext, cgs);
		gList.setAdapter(gadapter);
		gList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes cgs directly, because the picker adapter shows that list;
				// operation "4" moves the clients in ids into the picked group.
				CommGroup cg = cgs.get(position);
				getNetWorker().commGroupOperate(user.getToken(), "4", ids,
						cg.getId(), comm.getId());

				groupPop.dismiss();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case COMMGROUP_OPERATE:
			showProgressDialog("正在移动到新分组");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			bar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case COMMGROUP_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			HemaPageArrayResult<ClientGroup> gResult = (HemaPageArrayResult<ClientGroup>) baseResult;
			// This local gs shadows the field; the field is reached through this.gs.
			ArrayList<ClientGroup> gs = gResult.getObjects();
			layout.refreshSuccess();
			// Clearing and refilling keeps the adapter's reference to the same list valid.
			this.gs.clear();
			this.gs.addAll(gs);
			freshData();
			// cgs is rebuilt from the same groups so the picker matches the list just shown.
			cgs.clear();
			for (ClientGroup g : gs) {
				cgs.add(new CommGroup(g.getId(), g.getName(), ""));
			}
			if (groupPop == null) {
				initGroup();
			} else {
				gadapter.notifyDataSetChanged();
			}
			break;
		case COMMGROUP_OPERATE:
			// A successful move reloads members; the bar shown here is hidden again when
			// CLIENT_LIST finishes.
			getMem();
			bar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the adapter on first use and afterwards only notifies it. Every group is then
	 * expanded, so with 3 groups indices 0, 1 and 2 are opened.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new CommMemAdapter(this, gs, false);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		for (int i = 0; i < gs.size(); i++) {
			list.expandGroup(i);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// On failure the list is still redrawn, so the data already in gs stays visible.
			layout.refreshFailed();
			freshData();
			break;
		case COMMGROUP_OPERATE:
			// The server's message explains the failed move; the dialog itself was closed in
			// callAfterDataBack.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			layout.refreshFailed();
			freshData();
			break;
		case COMMGROUP_OPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.allmem_back);
		setBtn = (ImageView) findViewById(R.id.allmem_set);
		cancel = (TextView) findViewById(R.id.allmem_cancel);
		ok = (TextView) findViewById(R.id.allmem_ok);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		list = (ExpandableListView) findViewById(R.id.allmem_list);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		bottom = findViewById(R.id.allmem_bottom);
		msg = findViewById(R.id.allmem_msg);
	}

	@Override
	protected void getExras() {
		comm = (Community) getIntent().getSerializableExtra("comm");
	}

	@Override
	protected void setListener() {
		// Role types "3" or "4" get the settings button; every role except "1" gets the bottom bar
		// with the message button.
		if ("3".equals(comm.getRoletype()) || "4".equals(comm.getRoletype())) {
			setBtn.setVisibility(View.VISIBLE);
		}
		if (!"1".equals(comm.getRoletype())) {
			bottom.setVisibility(View.VISIBLE);
		}
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPop.showAtLocation(spv, Gravity.CENTER, 0, 0);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBox();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					// Each checked id is prefixed with a comma, so checking 12 and 15 gives
					// ",12,15"; an empty string means nothing was checked.
					String id = "";
					for (ClientGroup g : gs) {
						for (Client c : g.getCs()) {
							if (c.isChecked()) {
								id += "," + c.getId();
							}
						}
					}
					if (isNull(id)) {
						showTextDialog("您没有选择移动的成员");
						return;
					}
					// Only the leading comma is removed, turning ",12,15" into "12,15".
					ids = id.replaceFirst(",", "");
					log_e(ids);
					groupPop.showAtLocation(gpv, Gravity.CENTER, 0, 0);
				} else {
					// In message mode the checked clients are collected in group order.
					msg_cs.clear();
					for (ClientGroup g : gs) {
						for (Client c : g.getCs()) {
							if (c.isChecked()) {
								msg_cs.add(c);
							}
						}
					}
					if (msg_cs.size() == 0) {
						showTextDialog("您没有选择成员");
						// Returning early skips setBox, so the user stays in checkbox mode and can
						// still make a choice.
						return;
					}
					toMsg();

				}
				// Leaves checkbox mode after either branch has acted.
				setBox();
			}
		});
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getMem();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Only pull-to-refresh is used; load-more is turned off and its handler does nothing.
		layout.setLoadmoreable(false);
		msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBox(1);
			}
		});
	}

	/**
	 * Leaves checkbox mode, brings back the header buttons allowed for this role and re-enables
	 * refresh.
	 */
	private void setBox() {
		backBtn.setVisibility(View.VISIBLE);
		if ("3".equals(comm.getRoletype()) || "4".equals(comm.getRoletype())) {
			setBtn.setVisibility(View.VISIBLE);
		}
		cancel.setVisibility(View.GONE);
		ok.setVisibility(View.GONE);
		layout.setRefreshable(true);
		adapter.setBoxShow(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Enters checkbox mode and disables pull-to-refresh, so a reload cannot run while the user is
	 * selecting. The mode is stored for the ok handler.
	 */
	private void showBox(int type) {
		backBtn.setVisibility(View.GONE);
		setBtn.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);
		ok.setVisibility(View.VISIBLE);
		layout.setRefreshable(false);
		adapter.setBoxShow(true);
		adapter.notifyDataSetChanged();
		this.type = type;
	}

	/**
	 * Messages one client directly; clearing msg_cs first drops any earlier selection.
	 */
	public void singleMsg(Client c) {
		msg_cs.clear();
		msg_cs.add(c);
		toMsg();
	}

	private void toMsg() {
		Intent it = new Intent(mContext, MemMsgActivity.class);
		it.putExtra("cs", msg_cs);
		startActivity(it);
		// The new screen slides in from the bottom.
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled result is ignored; request code 1, from the group-edit screen, reloads the
		// list.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			getMem();
			bar.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
