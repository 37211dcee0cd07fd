/*
 * Feeds a contact list to a list view, with a letter header above each run of rows that share the
 * same index letter. The constructor records where each letter's run starts, and getAlphaIndexer
 * hands that map out. getView reuses rows through ViewHolder, and setData chooses the header, the
 * button label and the tap action for each entry: picking a group, or an SMS invite. The context
 * passed in must be a ContactActivity.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ChooseGroupActivity;
import com.welvatro.juyi.activity.ContactActivity;
import com.welvatro.juyi.model.InviteInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAdapter extends HemaAdapter {
	private ContactActivity mContext;
	private ArrayList<InviteInfo> is;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Set on each button tap to the tapped row's entry; being public, it keeps that choice
	 * reachable after the group-choice screen is started for result.
	 */
	public InviteInfo iii;

	/**
	 * 获取字母索引表
	 */
	public HashMap<String, Integer> getAlphaIndexer() {
		return this.alphaIndexer;
	}

	/**
	 * The context must be a ContactActivity or the cast throws ClassCastException, and is must be
	 * non-null since its size is read at once. Example: letters A, A, B, C, C give {A=0, B=2,
	 * C=3}; a letter that comes back after another, as in A, B, A, is overwritten with its later
	 * start, giving {A=2, B=1}.
	 */
	public ContactAdapter(Context mContext, ArrayList<InviteInfo> is) {
		super(mContext);
		this.mContext = (ContactActivity) mContext;
		this.is = is;

		// 实例化汉语拼音首字母出现的位置
		alphaIndexer = new HashMap<String, Integer>();
		int listSize = is.size();
		for (int i = 0; i < listSize; i++) {
			// 当前汉语拼音首字母
			String currentStr = is.get(i).getCharindex();
			// 上一个汉语拼音首字母，如果不存在为" "
			String previewStr = (i - 1) >= 0 ? is.get(i - 1).getCharindex() : " ";
			// Row 0 is compared against a single space, so it is indexed unless its own letter is
			// a space.
			if (!previewStr.equals(currentStr)) {
				// name为拼音,i为位置
				String name = is.get(i).getCharindex();
				alphaIndexer.put(name, i);
			}
		}
	}

	public void setIs(ArrayList<InviteInfo> is) {
		this.is = is;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return is.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_contact, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);
		return convertView;
	}

	private class ViewHolder {
		View alphaView;
		TextView alpha;
		View divider;

		TextView name;
		TextView btn;
		TextView flag;
		View line;
	}

	/**
	 * Uses the same previous-letter test as the constructor, so a header appears at the start of
	 * each run and the divider only between rows of one run.
	 */
	private void setData(ViewHolder h, final int position) {
		InviteInfo ii = is.get(position);

		String currentStr = ii.getCharindex();
		String previewStr = (position - 1) >= 0 ? is.get(position - 1)
				.getCharindex() : " ";

		if (previewStr.equals(currentStr)) {
			h.alphaView.setVisibility(View.GONE);
			h.divider.setVisibility(View.VISIBLE);
		} else {
			h.alphaView.setVisibility(View.VISIBLE);
			h.alpha.setText(currentStr);
			h.divider.setVisibility(View.GONE);
		}

		h.name.setText(ii.getName());
		// Flag "0" shows the add button, "1" hides the button and shows the flag view, and any
		// other value, null included, shows the invite button; each branch sets both views because
		// a recycled row keeps its last state.
		if ("0".equals(ii.getFriendflag())) {
			h.btn.setVisibility(View.VISIBLE);
			h.btn.setText("添加");
			h.flag.setVisibility(View.GONE);
		} else if ("1".equals(ii.getFriendflag())) {
			h.btn.setVisibility(View.GONE);
			h.flag.setVisibility(View.VISIBLE);
		} else {
			h.btn.setVisibility(View.VISIBLE);
			h.btn.setText("邀请");
			h.flag.setVisibility(View.GONE);
		}
		// Only the last row shows the bottom line; with 5 entries that is position 4.
		if (position == is.size() - 1) {
			h.line.setVisibility(View.VISIBLE);
		} else
			h.line.setVisibility(View.GONE);

		// The entry rides on the button's tag, so the click reads the data of the row the button
		// currently belongs to.
		h.btn.setTag(ii);
		h.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iii = (InviteInfo) v.getTag();
				if ("0".equals(iii.getFriendflag())) {// 添加
					Intent it = new Intent(mContext, ChooseGroupActivity.class);
					mContext.startActivityForResult(it, 1);
				} else {// 邀请好友
					// Any flag other than "0" lands here and opens an SMS composer addressed to
					// the entry's mobile number, with the body taken from the application's init
					// info invite message.
					Uri smsToUri = Uri.fromParts("smsto",
							iii.getMobile(), null);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra(
							"sms_body",
							JuyiApplication.getInstance().getSysInitInfo()
									.getMsg_invite());
					mContext.startActivity(intent);
				}

			}
		});
	}

	private void findView(ViewHolder holder, View v) {
		holder.alphaView = v.findViewById(R.id.alpha_view);
		holder.alpha = (TextView) v.findViewById(R.id.alpha);
		holder.divider = v.findViewById(R.id.divider);

		holder.name = (TextView) v.findViewById(R.id.contact_name);
		holder.btn = (TextView) v.findViewById(R.id.contact_btn);
		holder.flag = (TextView) v.findViewById(R.id.contact_flag);
		holder.line = v.findViewById(R.id.contact_line);
	}

}
