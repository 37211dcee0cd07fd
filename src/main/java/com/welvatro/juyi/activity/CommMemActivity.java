/*
 * Shows a community's members in three sections, loaded one after another: landlord, stewards and
 * certified owners. onCreate sends the first clientList request, and callBackForServerSuccess
 * reads the finished task's "keyid" parameter to decide which section it fills. It then issues the
 * next request, keyid "4" then "3" then "2", so the sections always load in that order. A failed
 * request breaks the chain, and the sections after it stay unfilled. Both onCreate and setListener
 * read comm, which getExras fills from the "comm" intent extra. Section headers open detail
 * screens, and member avatars open other users' profile screens.
 */
package com.welvatro.juyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Community;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiHScrollView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 社区成员
 * 
 */
@SuppressWarnings("unchecked")
public class CommMemActivity extends JuyiActivity {
	// 头部
	private ImageView titleLeft;
	private TextView titleTxt;
	private Button titleRight;

	private User user;
	private Community comm;

	private View dizhu_top, guanjia_top, renzheng_top;
	private View dizhu_no, dizhu_yes;
	private TextView dizhu_apply;
	private TextView guanjia_no;
	private TextView mem_num;
	private JuyiHScrollView hsv;
	private LinearLayout guanjia_ll;
	private LinearLayout renzheng_ll;
	private View all_view;
	private MemHolder dizhuHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_commmem);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		// Starts the chain with the landlord query. Only the third argument differs between the
		// three calls, and it matches the keyid values tested in callBackForServerSuccess.
		getNetWorker().clientList(user.getToken(), "6", "4", "无",
				comm.getId(), "0");// 查询地主
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		// All three chained requests share CLIENT_LIST, so the progress dialog opens once before
		// each of them.
		switch (information) {
		case CLIENT_LIST:
			showProgressDialog("获取成员列表");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// Closing the dialog here, and also in callBackForGetDataFailed, keeps it from staying
			// on screen after any of the three requests.
			cancelProgressDialog();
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
			// keyid is the only thing that tells the three CLIENT_LIST responses apart, because
			// they all arrive through this one case.
			String keyid = netTask.getParams().get("keyid");
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			ArrayList<Client> cs = cResult.getObjects();
			// For the landlord result, an empty list shows the no-landlord view with its apply
			// link. Otherwise only the first client, cs.get(0), is shown, even if the list holds
			// more.
			if ("4".equals(keyid)) {// 地主
				if (cs.size() == 0) {
					dizhu_no.setVisibility(View.VISIBLE);
					dizhu_yes.setVisibility(View.GONE);
				} else {
					dizhu_no.setVisibility(View.GONE);
					dizhu_yes.setVisibility(View.VISIBLE);
					Client dizhu = cs.get(0);
					setMem(dizhuHolder, dizhu);
				}
				// The steward query is sent only after the landlord result has been handled, which
				// keeps the sections in order.
				getNetWorker().clientList(user.getToken(), "6", "3", "无",
						comm.getId(), "0");// 查询管家
			} else if ("3".equals(keyid)) {// 管家
				setGuanjia(cs);
				getNetWorker().clientList(user.getToken(), "6", "2", "无",
						comm.getId(), "0");// 查询认证
			} else {// 认证
				setRenzheng(cs);
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			// A server failure only shows the message. Nothing is requested next, so later
			// sections stay as the layout left them.
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void findView() {
		// 头部
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);

		dizhu_top = findViewById(R.id.mem_dizhu_top);
		dizhu_no = findViewById(R.id.no_dizhu);// 无地主
		dizhu_apply = (TextView) findViewById(R.id.dizhu_apply);// 申请地主
		dizhu_yes = findViewById(R.id.dizhu);// 有地主
		guanjia_top = findViewById(R.id.mem_guanjia_top);
		guanjia_no = (TextView) findViewById(R.id.mem_no_guanjia);// 管家无
		hsv = (JuyiHScrollView) findViewById(R.id.hsv);
		guanjia_ll = (LinearLayout) findViewById(R.id.mem_guanjia_ll);

		renzheng_top = findViewById(R.id.mem_renzheng_top);
		renzheng_ll = (LinearLayout) findViewById(R.id.mem_renzheng_ll);

		all_view = findViewById(R.id.mem_all_top);
		mem_num = (TextView) findViewById(R.id.mem_num);// 成员人数

		// One holder serves the single landlord row. It is bound to the views inside dizhu_yes,
		// and setMem fills it once the landlord result arrives.
		dizhuHolder = new MemHolder();
		findMemView(dizhuHolder, dizhu_yes);
	}

	@Override
	protected void getExras() {
		comm = (Community) getIntent().getSerializableExtra("comm");
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommMemActivity.this.finish();
			}
		});
		titleTxt.setText("社区成员");
		titleRight.setVisibility(View.GONE);

		dizhu_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DizhuInfoActivity.class);
				it.putExtra("comm", comm);
				startActivity(it);
			}
		});
		dizhu_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DizhuApplyActivity.class);
				it.putExtra("commid", comm.getId());
				startActivity(it);
			}
		});

		guanjia_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AgreementActivity.class);
				it.putExtra("type", 3);
				startActivity(it);
			}
		});

		renzheng_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RenzhengInfoActivity.class);
				it.putExtra("comm", comm);
				startActivity(it);
			}
		});

		all_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CommAllMemActivity.class);
				it.putExtra("comm", comm);
				startActivity(it);
			}
		});

		// The count comes from the passed-in Community, not from the three lists, so it can differ
		// from the number of rows shown.
		mem_num.setText(comm.getMembercount() + "人");
	}

	/**
	 * 
	 * @param h
	 *            MemHolder 对象
	 * @param v
	 *            整个view
	 */
	private void findMemView(MemHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.mem_avatar);
		h.name = (TextView) v.findViewById(R.id.mem_name);
		h.sex = (ImageView) v.findViewById(R.id.mem_sex);
		h.role = (TextView) v.findViewById(R.id.mem_role);
		h.line = v.findViewById(R.id.mem_line);
	}

	/**
	 * Fills one member row from a Client. The avatar loads through imageWorker, and an unparsable
	 * avatar URL clears the image instead of throwing.
	 */
	private void setMem(MemHolder h, Client c) {
		h.avatar.setCornerRadius(200);
		try {
			imageWorker.loadImage(new XtomImageTask(h.avatar, new URL(c
					.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The client id is stored as a tag so the click listener reads the id from the tapped
		// view. Tapping your own avatar does nothing; any other avatar opens SelfInfoActivity with
		// that id.
		h.avatar.setTag(R.id.TAG, c.getId());
		h.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if (!user.getId().equals(id)) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		h.name.setText(c.getNickname());
		// A value other than "男" or "女" hides the sex icon altogether.
		if ("男".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nan);
		} else if ("女".equals(c.getSex())) {
			h.sex.setImageResource(R.drawable.img_nv);
		} else {
			h.sex.setVisibility(View.GONE);
		}
		// Role type "4" hides the role label and shows the divider line. Every other role shows
		// remarkname as its label.
		if ("4".equals(c.getRoletype())) {
			h.role.setVisibility(View.GONE);
			h.line.setVisibility(View.VISIBLE);
		} else {
			h.role.setVisibility(View.VISIBLE);
			h.role.setText(c.getRemarkname());
		}
	}

	/**
	 * 管家布局
	 */
	private void setGuanjia(ArrayList<Client> cs) {
		// Clearing the container first means a second result does not append duplicate avatars.
		guanjia_ll.removeAllViews();
		if (cs.size() == 0) {
			guanjia_no.setVisibility(View.VISIBLE);
			hsv.setVisibility(View.GONE);
		} else {
			guanjia_no.setVisibility(View.GONE);
			hsv.setVisibility(View.VISIBLE);
			for (int i = 0; i < cs.size(); i++) {
				Client c = cs.get(i);
				// Each steward gets a freshly inflated item holding only an avatar, plus spacer
				// views at its left and right edges.
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_comm_guanjia, null);
				RoundedImageView avatar = (RoundedImageView) view
						.findViewById(R.id.member_avatar);
				View left = view.findViewById(R.id.member_left);
				View right = view.findViewById(R.id.member_right);
				avatar.setCornerRadius(200);
				try {
					imageWorker.loadImage(new XtomImageTask(avatar, new URL(c
							.getAvatar()), mContext));
				} catch (MalformedURLException e) {
					avatar.setImageDrawable(null);
				}
				avatar.setTag(R.id.TAG, c.getId());
				avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = (String) v.getTag(R.id.TAG);
						if (!user.getId().equals(id)) {
							Intent it = new Intent(mContext,
									SelfInfoActivity.class);
							it.putExtra("id", id);
							mContext.startActivity(it);
						}
					}
				});
				// The left spacer shows only on the first item and the right spacer only on the
				// last. With a single steward, i is 0 and also cs.size() - 1, so both show.
				if (i == 0) {
					left.setVisibility(View.VISIBLE);
				}
				if (i == cs.size() - 1) {
					right.setVisibility(View.VISIBLE);
				}
				guanjia_ll.addView(view);
			}
		}
	}

	/**
	 * 认证业主布局
	 */
	private void setRenzheng(ArrayList<Client> cs) {
		// Each certified owner gets a new row and holder, filled through the same findMemView and
		// setMem path as the landlord row.
		renzheng_ll.removeAllViews();
		for (Client c : cs) {
			MemHolder h = new MemHolder();
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_commmem, null);
			findMemView(h, view);
			setMem(h, c);
			// indexOf looks up c's position on each pass. Only the row matching the last index
			// turns its divider visible here, in addition to the one setMem already shows for role
			// type "4".
			if (cs.indexOf(c) == cs.size() - 1) {
				h.line.setVisibility(View.VISIBLE);
			}
			renzheng_ll.addView(view);
		}
	}

	/**
	 * Caches the views of one member row so setMem can fill any row without looking the views up
	 * again.
	 */
	private class MemHolder {
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		TextView role;
		View line;
	}

}
