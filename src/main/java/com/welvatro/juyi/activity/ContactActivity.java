/*
 * Shows the phone's address book as a sorted, letter-indexed list, and asks the server which of
 * those numbers belong to registered users and friends. onCreate adds a floating letter overlay to
 * the window, reads the contacts into all, and sends their numbers as one comma-joined string in a
 * mobile-list request. When the server replies, ids and friend flags are copied onto matching
 * entries. On success or failure the adapter is built from all, and its letter indexer then drives
 * the side letter bar. The search box filters all, and a friend-add request is sent when a screen
 * started with request code 1 returns RESULT_OK.
 */
package com.welvatro.juyi.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiHttpInformation;
import com.welvatro.juyi.R;
import com.welvatro.juyi.adapter.ContactAdapter;
import com.welvatro.juyi.model.CharacterParser;
import com.welvatro.juyi.model.InviteComparator;
import com.welvatro.juyi.model.InviteInfo;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.ClearEditText;
import com.welvatro.juyi.view.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class ContactActivity extends JuyiActivity {
	private ImageView backBtn;
	private Button titleRight;
	private TextView titleText;
	private ClearEditText edit;
	private ListView list;
	private LetterListView letterList;
	private ProgressBar bar;

	/**
	 * Every usable contact, kept sorted; filled by getPhoneContacts, updated with server data, and
	 * used as the unfiltered list when the search text is empty.
	 */
	private ArrayList<InviteInfo> all = new ArrayList<InviteInfo>();

	private WindowManager windowManager;

	private User user;
	private TextView overlay;

	private OverlayThread overlayThread;

	/**
	 * Maps an index letter to a list position; stays null until setData runs, so before that only
	 * "#" moves the list.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private ContactAdapter adapter;
	private Handler handler;
	private CharacterParser characterParser;
	/**
	 * When the search text is empty this is the same object as all, so sorting it sorts all
	 * itself.
	 */
	private ArrayList<InviteInfo> filterDateList;
	private InviteComparator comparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay must be added here because onDestroy removes it unconditionally.
		initOverlay();
		// initViews uses edit, which only findView assigns, so findView must already have run by
		// this point.
		initViews();
		userList();
	}

	private void userList() {
		// getPhoneContacts runs before the request is built, so all is filled and sorted first;
		// the number string is null when no contact qualifies.
		getNetWorker().mobileList(user.getToken(), getPhoneContacts());
	}

	@Override
	protected void onDestroy() {
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	private void initOverlay() {
		// The overlay is not focusable and not touchable, so touches pass through to the list
		// beneath it.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		comparator = new InviteComparator();
		edit.addTextChangedListener(new TextChageListener());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FRIEND_ADD:
			showProgressDialog("正在添加");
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
		case FRIEND_ADD:
			cancelProgressDialog();
			break;
		case MOBILE_LIST:
			// Hides the inline progress bar used for the contact request; only friend-add uses the
			// progress dialog.
			bar.setVisibility(View.GONE);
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
		case MOBILE_LIST:
			HemaArrayResult<InviteInfo> arrayResult = (HemaArrayResult<InviteInfo>) baseResult;
			ArrayList<InviteInfo> serves = arrayResult.getObjects();
			// For each local contact, the first server entry with an equal mobile supplies the id
			// and friend flag. For example, with three local contacts and two server matches, two
			// entries are updated and the third keeps its null id.
			for (InviteInfo all_el : all) {
				for (InviteInfo serve_el : serves) {
					if (all_el.getMobile().equals(serve_el.getMobile())) {
						all_el.setId(serve_el.getId());
						all_el.setFriendflag(serve_el.getFriendflag());
						break;
					}
				}
			}
			setData();
			break;
		case FRIEND_ADD:
			showTextDialog("已提交申请，等待对方回应");
			break;
		default:
			break;
		}
	}

	private void setData() {
		// A new adapter replaces the old one, and alphaIndexer is read after it so letter
		// positions match what is shown.
		adapter = new ContactAdapter(mContext, all);
		list.setAdapter(adapter);
		alphaIndexer = adapter.getAlphaIndexer();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		JuyiHttpInformation information = (JuyiHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MOBILE_LIST:
			showTextDialog(baseResult.getMsg());
			// Even on server failure the local contacts are listed, just without ids or friend
			// flags.
			setData();
			break;
		case FRIEND_ADD:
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
		case MOBILE_LIST:
			setData();
			break;
		case FRIEND_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (Button) findViewById(R.id.title_right);
		edit = (ClearEditText) findViewById(R.id.contact_edit);
		list = (ListView) findViewById(R.id.listview);
		letterList = (LetterListView) findViewById(R.id.contact_letter);
		bar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				finish();
			}
		});
		titleText.setText("手机通讯录");
		titleRight.setVisibility(View.GONE);

		letterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	/**
	 * 获得联系人电话
	 */
	private String getPhoneContacts() {// 得到手机通讯录联系人信息
		String mobile_list = null;
		ContentResolver resolver = getContentResolver();
		// 这个内容解析者相当于数据库的连接者
		String[] PHONES_PROJECTION = new String[] {
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Photo.PHOTO_ID,
				Phone.CONTACT_ID };
		// These indices follow the projection order; the photo and contact-id columns are fetched
		// but never read.
		final int PHONES_DISPLAY_NAME_INDEX = 0;// 联系人名称
		final int PHONES_NUMBER_INDEX = 1;// 电话号码
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Only spaces are removed, so numbers compare with the user's mobile and the
				// server values in that form; other separators stay in place.
				phoneNumber = phoneNumber == null ? null : phoneNumber.replace(" ", "");
				// 当手机号码为空或者为自己的，则跳过
				if (TextUtils.isEmpty(phoneNumber)
						|| user.getMobile().equals(phoneNumber)) {
					continue;
				}
				//得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				if (mobile_list == null) {
					mobile_list = phoneNumber;
				} else {
					// Each number is put in front, so cursor rows A, B, C give "C,B,A"; a repeated
					// number appears twice.
					mobile_list = phoneNumber + "," + mobile_list;
				}
				InviteInfo invite = new InviteInfo(null, phoneNumber,
						contactName, null);
				all.add(invite);
			}

			phoneCursor.close();
		}
		for (InviteInfo sort : all) {
			// The index is the first character of getSelling's result, uppercased with the default
			// locale; for example, a result starting with "z" gives "Z".
			String sortString = characterParser.getSelling(sort.getName())
					.substring(0, 1).toUpperCase(Locale.getDefault());
			sort.setCharindex(sortString);
		}
		Collections.sort(all, comparator);
		return mobile_list;
	}

	private class TextChageListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			filterData(s.toString());
		}
	}

	private void filterData(String filterStr) {
		filterDateList = new ArrayList<InviteInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = all;
		} else {
			filterDateList.clear();
			for (InviteInfo sortmodel : all) {
				String name = sortmodel.getName();
				// An entry matches if its name contains the typed text as it stands, or if
				// getSelling(name) starts with the lowercased text; "zh" matches any name whose
				// getSelling result begins with "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString().toLowerCase(
										Locale.getDefault()))) {
					filterDateList.add(sortmodel);
				}
			}
		}
		Collections.sort(filterDateList, comparator);
		// adapter is null until the contact request ends, so text typed earlier builds the
		// filtered list but changes nothing on screen.
		if (adapter != null) {
			adapter.setIs(filterDateList);
		}
	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@SuppressLint("NewApi")
		@Override
		public void onTouchingLetterChanged(final String s) {
			// A letter found in the indexer jumps to its first position; "#" jumps to the top when
			// it has no entry.
			if (alphaIndexer != null && (alphaIndexer.get(s) != null)) {
				int position = alphaIndexer.get(s);
				log_w("=s=" + s);
				list.setSelection(position);
			} else if ("#".equals(s)) {
				list.setSelection(0);
			}
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide restarts the one-second timer, so the overlay stays
			// visible while the finger slides and hides one second after the last letter change.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回数据时判断返回的请求码
		if (resultCode == RESULT_OK) {
			// Request code 1 returns a groupid, which is sent with the id of adapter.iii in a
			// friend-add request.
			if (requestCode == 1)
			{
				String groupid = data.getStringExtra("groupid");
				getNetWorker().friendAdd(user.getToken(),
						adapter.iii.getId(), groupid);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
