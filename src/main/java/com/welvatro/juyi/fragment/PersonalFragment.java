/*
 * Shows the signed-in user's profile page: the membership card header, avatar, nickname, score, an
 * experience-level badge, and a list of reminder rows loaded from the server. Each onResume
 * reloads the user from the application object, asks for the notice list and repaints the header.
 * The network callbacks then store the notices in ns and rebuild the rows in setList. Tapping a
 * row's image stores its id in act_id and opens a confirm dialog; confirming sends an
 * activity-operate request, and its success asks for the notice list again. The remaining views
 * only launch other activities.
 */
package com.welvatro.juyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.JuyiNoticeResult;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.GetCardActivity;
import com.welvatro.juyi.activity.MallActivity;
import com.welvatro.juyi.activity.MyActivityActivity;
import com.welvatro.juyi.activity.MyBlogActivity;
import com.welvatro.juyi.activity.MyCollectActivity;
import com.welvatro.juyi.activity.MyCommActivity;
import com.welvatro.juyi.activity.MyExpActivity;
import com.welvatro.juyi.activity.MyFriendActivity;
import com.welvatro.juyi.activity.MyGroupActivity;
import com.welvatro.juyi.activity.MyQuanActivity;
import com.welvatro.juyi.activity.MyScoreActivity;
import com.welvatro.juyi.activity.MyShopActivity;
import com.welvatro.juyi.activity.MyVipActivity;
import com.welvatro.juyi.activity.PersonalCenterActivity;
import com.welvatro.juyi.activity.SettingActivity;
import com.welvatro.juyi.model.Notice;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class PersonalFragment extends JuyiFragment {
	private HemaButtonDialog mDialog;
	private View top, right, coupon, moneyView, memberRight, sign;
	private TextView left, card, num, getCard, setting, collect, topic, shop,
			nameTxt, underName, money, friend, group, activity, comm, mall;
	private ImageView vip;
	private RoundedImageView avatar;
	private User user;
	private LinearLayout mLL;
	/**
	 * Latest notices from the server. It stays null until the first NOTICE_LIST success, and
	 * setList is only called after that success.
	 */
	private ArrayList<Notice> ns;
	/**
	 * Key id of the reminder whose close image was tapped most recently. It carries the id from
	 * that tap to the dialog's confirm button.
	 */
	private String act_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_personal);
		super.onCreate(savedInstanceState);
	}

	private void getList() {
		// Uses the token of the user field, so user must already be set; onResume assigns it just
		// before this call. The reply arrives in callBackForServerSuccess as NOTICE_LIST.
		getNetWorker().noticeList(user.getToken(), "-1", "0");
	}

	@Override
	public void onResume() {
		// Read again on every resume, so changes made on other screens, such as a newly claimed
		// card or a new score, appear when the user returns.
		user = JuyiApplication.getInstance().getUser();
		getList();
		// Membertype "0" hides the card details and shows the get-card link. "1" and "2" choose
		// the card background and label. Any other value shows the card details but keeps whatever
		// background and label were set before.
		if ("0".equals(user.getMembertype())) {
			top.setBackgroundResource(R.drawable.bg_nocard);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			getCard.setVisibility(View.VISIBLE);
			underName.setText("领取会员卡，享受优惠特权");
		} else {
			if ("1".equals(user.getMembertype())) {
				top.setBackgroundResource(R.drawable.bg_ordinarycard);
				card.setText("普卡");
			} else if ("2".equals(user.getMembertype())) {
				top.setBackgroundResource(R.drawable.bg_goldcard);
				card.setText("金卡");
			}
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			num.setText("No." + user.getMembernum());
			getCard.setVisibility(View.INVISIBLE);
			underName.setText("有效期" + user.getMembegindate() + "至"
					+ user.getMemenddate());
		}
		// If the avatar string is not a valid URL, the image is cleared so a stale picture is not
		// left showing.
		try {
			imageWorker.loadImage(new XtomImageTask(avatar, new URL(user
					.getAvatar()), getActivity()));
		} catch (MalformedURLException e) {
			avatar.setImageDrawable(null);
		}
		// calVIP parses user.getExp() as an integer, so that value must be a numeric string.
		calVIP();
		nameTxt.setText(user.getNickname());
		money.setText(user.getScore());
		super.onResume();
	}

	@Override 
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			showProgressDialog("正在关闭提醒");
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
		case ACTIVITY_OPERATE:
		case NOTICE_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
			// After a reminder is closed, the list is fetched again so the rows are redrawn from
			// the server's current data.
			getList();
			break;
		case NOTICE_LIST:
			// The cast relies on the NOTICE_LIST request always being answered with a
			// JuyiNoticeResult.
			JuyiNoticeResult<Notice> nResult = (JuyiNoticeResult<Notice>) baseResult;
			ns = nResult.getObjects();
			setList();
			break;
		default:
			break;
		}
	}

	private void setList() {
		// The sign view is shown only while there is at least one notice.
		if (ns.size() == 0)
			sign.setVisibility(View.GONE);
		else
			sign.setVisibility(View.VISIBLE);
		// Old rows are removed first; otherwise each refresh would append a second copy of the
		// list.
		mLL.removeAllViews();
		for (Notice n : ns) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_actremind, null);
			TextView title = (TextView) v.findViewById(R.id.remind_title);
			TextView time = (TextView) v.findViewById(R.id.remind_time);
			ImageView img = (ImageView) v.findViewById(R.id.remind_img);
			View line = v.findViewById(R.id.remind_line);
			title.setText(n.getNickname());
			time.setText(n.getContent());
			// indexOf compares with equals and returns the first match. For three distinct notices
			// only the one at index 2 gets a visible divider.
			if (ns.indexOf(n) == ns.size() - 1) {
				line.setVisibility(View.VISIBLE);
			} else
				line.setVisibility(View.INVISIBLE);
			// The key id is stored on both the image and the row. Each listener reads the id from
			// its clicked view's tag instead of capturing the loop variable.
			img.setTag(R.id.TAG, n.getKeyid());
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saved in the field because the dialog's confirm button runs later and needs
					// this id.
					act_id = (String) v.getTag(R.id.TAG);
					showCloseRemindDialog();
				}
			});
			v.setTag(n.getKeyid());
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					Intent it = new Intent(getActivity(),
							ActivityDetailActivity.class);
					it.putExtra("activityid", id);
					startActivity(it);
				}
			});
			mLL.addView(v);
		}
	}

	private void showCloseRemindDialog() {
		// The dialog is built once and reused. Its listener reads act_id at click time, so reuse
		// always acts on the latest tapped reminder.
		if (mDialog == null) {
			mDialog = new HemaButtonDialog(getActivity());
			mDialog.setRightButtonTextColor(getResources().getColor(
					R.color.green_text));
			mDialog.setText("确定要关闭周期提醒？");
			mDialog.setLeftButtonText("取消");
			mDialog.setRightButtonText("关闭");
			mDialog.setButtonListener(new ButtonLogoutListener());
		}
		mDialog.show();
	}

	/**
	 * The left button just closes the dialog. The right button closes it and sends the
	 * close-reminder request for act_id.
	 */
	private class ButtonLogoutListener implements OnButtonListener {
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// Handled as ACTIVITY_OPERATE: callBeforeDataBack shows progress, and on success
			// callBackForServerSuccess refetches the list.
			getNetWorker().activityOperate(user.getToken(), act_id, "10", "",
					"", "", "", "", act_id);
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
		case NOTICE_LIST:
			// For both request types, the server's own message is shown to the user.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ACTIVITY_OPERATE:
		case NOTICE_LIST:
			// On a network failure the progress dialog is only dismissed; no message is shown.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Binds every view that onResume, setList and setListener use, so those methods depend on
		// this having run.
		top = findViewById(R.id.personal_top);
		left = (TextView) findViewById(R.id.personal_left);
		right = findViewById(R.id.personal_right);
		card = (TextView) findViewById(R.id.personal_card);
		num = (TextView) findViewById(R.id.personal_num);
		getCard = (TextView) findViewById(R.id.personal_getcard);
		avatar = (RoundedImageView) findViewById(R.id.personal_avatar);
		vip = (ImageView) findViewById(R.id.personal_vip);
		nameTxt = (TextView) findViewById(R.id.personal_nickname);
		underName = (TextView) findViewById(R.id.personal_undername);
		coupon = findViewById(R.id.personal_coupon);
		moneyView = findViewById(R.id.personal_money_view);
		money = (TextView) findViewById(R.id.personal_money);
		memberRight = findViewById(R.id.personal_memberright);
		sign = findViewById(R.id.personal_sign);
		mLL = (LinearLayout) findViewById(R.id.personal_ll);
		collect = (TextView) findViewById(R.id.personal_collect);
		topic = (TextView) findViewById(R.id.personal_topic);
		friend = (TextView) findViewById(R.id.personal_friend);
		group = (TextView) findViewById(R.id.personal_group);
		activity = (TextView) findViewById(R.id.personal_activity);
		comm = (TextView) findViewById(R.id.personal_comm);
		shop = (TextView) findViewById(R.id.personal_shop);
		mall = (TextView) findViewById(R.id.personal_mall);
		setting = (TextView) findViewById(R.id.personal_set);
	}

	@Override
	protected void setListener() {
		getCard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), GetCardActivity.class);
				startActivity(it);
			}
		});
		// The right-hand card area opens the same GetCardActivity as the get-card link.
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), GetCardActivity.class);
				startActivity(it);
			}
		});
		avatar.setCornerRadius(100);
		avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						PersonalCenterActivity.class);
				startActivity(it);
			}
		});
		vip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyExpActivity.class);
				startActivity(it);
			}
		});
		coupon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyQuanActivity.class);
				startActivity(it);
			}
		});
		moneyView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyScoreActivity.class);
				startActivity(it);
			}
		});
		memberRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyVipActivity.class);
				startActivity(it);
			}
		});
		collect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyCollectActivity.class);
				startActivity(it);
			}
		});
		topic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyBlogActivity.class);
				startActivity(it);
			}
		});
		friend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyFriendActivity.class);
				startActivity(it);
			}
		});
		group.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyGroupActivity.class);
				startActivity(it);
			}
		});
		activity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyActivityActivity.class);
				startActivity(it);
			}
		});
		comm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyCommActivity.class);
				startActivity(it);
			}
		});
		shop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MyShopActivity.class);
				startActivity(it);
			}
		});
		mall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MallActivity.class);
				startActivity(it);
			}
		});
		setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SettingActivity.class);
				startActivity(it);
			}
		});

	}

	/**
	 * The thresholds rise in order and the first matching branch chooses the badge. For example,
	 * exp 250 is not below 100 but is below 300, so it gets level_2. A negative exp hides the
	 * badge, and 70000 or more gets level_23.
	 */
	private void calVIP() {
		Integer exp = Integer.valueOf(user.getExp());
		if (exp < 0)
			vip.setVisibility(View.INVISIBLE);
		else if (exp < 100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_1);
		} else if (exp < 300) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_2);
		} else if (exp < 600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_3);
		} else if (exp < 1000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_4);
		} else if (exp < 1500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_5);
		} else if (exp < 2100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_6);
		} else if (exp < 2800) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_7);
		} else if (exp < 3600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_8);
		} else if (exp < 4500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_9);
		} else if (exp < 5500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_10);
		} else if (exp < 6600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_11);
		} else if (exp < 7800) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_12);
		} else if (exp < 8100) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_13);
		} else if (exp < 9500) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_14);
		} else if (exp < 11000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_15);
		} else if (exp < 12600) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_16);
		} else if (exp < 30000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_17);
		} else if (exp < 35000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_18);
		} else if (exp < 45000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_19);
		} else if (exp < 50000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_20);
		} else if (exp < 60000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_21);
		} else if (exp < 70000) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_22);
		} else {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.level_23);
		}
	}
}
