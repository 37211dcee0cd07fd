/*
 * Builds a sectioned group member list: a header row, one row per entry of manageMs, a second
 * header, then one row per entry of otherMs. getItemViewType maps each position to one of four row
 * kinds, and getView inflates and fills the matching holder. Avatars load through the shared
 * XtomListView, and tapping an avatar opens SelfInfoActivity for anyone but the current user. When
 * the group's admintype is "1", the top header opens an EditDialog whose confirm sends
 * groupOperate with "8", and manager rows not of admintype "1" show a cancel button whose dialog
 * sends groupOperate with "13", with gm carrying the tapped member between the two.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Group;
import com.welvatro.juyi.model.GroupMem;
import com.welvatro.juyi.view.EditDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class GroupMemAdapter extends HemaAdapter{
	/**
	 * Cast from the constructor's Context, so the adapter must be built with a JuyiActivity; its
	 * getNetWorker sends both group requests.
	 */
	private JuyiActivity mContext;
	private Group group;
	private XtomListView list;
	private ArrayList<GroupMem> manageMs;
	private ArrayList<GroupMem> otherMs;
	/**
	 * Row kinds returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
	 * because ListView uses them as indexes when recycling views.
	 */
	private static final int ITEM_TOP_SIGN = 0;
	private static final int ITEM_TOP = 1;
	private static final int ITEM_MEM_SIGN = 2;
	private static final int ITEM_MEMBER = 3;
	private HemaButtonDialog bd;
	private EditDialog ed;
	/**
	 * Member whose cancel button was tapped last; set just before showBd and read by
	 * CancelBtnListener when that dialog is confirmed.
	 */
	private GroupMem gm;
	public GroupMemAdapter(Context context, ArrayList<GroupMem> manageMs,
			ArrayList<GroupMem> otherMs, XtomListView list, Group group){
		super(context);
		this.mContext = (JuyiActivity) context;
		this.manageMs = manageMs;
		this.otherMs = otherMs;
		this.list = list;
		this.group = group;
	}
	@Override
	public int getCount() {
		// Two extra rows for the two section headers, e.g. 2 managers and 3 others give 7 rows.
		return manageMs.size() + otherMs.size() + 2;
	}
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With manageMs.size() == 2: position 0 is the top header, 1 and 2 are managers, 3 is the
		// member header, and 4 and up are other members. With no managers, position 1 is already
		// the member header.
		int i;
		if(position == 0)
			i = ITEM_TOP_SIGN;
		else if(position < manageMs.size() + 1)	//mem position
			i = ITEM_TOP;
		else if(position == manageMs.size() + 1)	//mem sign position
			i = ITEM_MEM_SIGN;
		else		//other member position
			i = ITEM_MEMBER;
		return i;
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
		int type = getItemViewType(position);
		// A recycled view comes from a row of the same type, so its tag already holds the right
		// holder kind; only new views are inflated.
		if(convertView == null){
			switch (type) {
			case ITEM_TOP_SIGN:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_groupmem_sign, null);
				SignHolder sh0 = new SignHolder();
				findSignView(sh0, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, sh0);
				break;
			case ITEM_TOP:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_groupmem, null);
				MemHolder mh0 = new MemHolder();
				findMemView(mh0, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, mh0);
				break;
			case ITEM_MEM_SIGN:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_groupmem_sign, null);
				SignHolder sh1 = new SignHolder();
				findSignView(sh1, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, sh1);
				break;
			case ITEM_MEMBER:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_groupmem, null);
				MemHolder mh1 = new MemHolder();
				findMemView(mh1, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, mh1);
				break;
			}
		}
		// This filling step runs for new and recycled views alike, so each setter resets every
		// visibility, text and listener it touches.
		switch (type) {
		case ITEM_TOP_SIGN:
			SignHolder sHolder0 = (SignHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setSignTop(sHolder0, convertView);
			break;
		case ITEM_TOP:
			MemHolder mHolder0 = (MemHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setTopMem(mHolder0, position);
			break;
		case ITEM_MEM_SIGN:
			SignHolder sHolder1 = (SignHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setSignOther(sHolder1);
			break;
		case ITEM_MEMBER:
			MemHolder mHolder1 = (MemHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setOtherMem(mHolder1, position);
			break;
		}
		return convertView;
	}
	private void setTopMem(MemHolder h, int position) {
		// Position 1 maps to index 0, because row 0 is the header.
		GroupMem m = manageMs.get(position - 1);
		h.avatar.setCornerRadius(200f);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(m.getAvatar()), mContext);
			// The load is queued on the list under this row's position; an unparsable avatar URL
			// clears the image instead, so a recycled view does not keep the previous picture.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The client id rides on the view tag, so the listener reads the member currently bound to
		// this view rather than the one first bound.
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				// Tapping your own avatar does nothing.
				if(!JuyiApplication.getInstance().getUser().getId().equals(id)){
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		// The remark name is shown unless isNull flags it or it equals "无", in which case the
		// nickname is shown.
		if(isNull(m.getRemarkname()) || "无".equals(m.getRemarkname()))
			h.name.setText(m.getNickname());
		else
			h.name.setText(m.getRemarkname());
		// Reset to visible first because a recycled row may have hidden it; a sex value matching
		// neither string hides the icon.
		h.sex.setVisibility(View.VISIBLE);
		if("男".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nan);
		else if("女".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nv);
		else
			h.sex.setVisibility(View.GONE);
		if("1".equals(m.getAdmintype()))
			h.role.setVisibility(View.VISIBLE);
		else
			h.role.setVisibility(View.GONE);
		// Cancel appears only when the group's admintype is "1" and this member's admintype is not
		// "1".
		if("1".equals(group.getAdmintype())){
			if("1".equals(m.getAdmintype()))
				h.cancel.setVisibility(View.GONE);
			else
				h.cancel.setVisibility(View.VISIBLE);
		}
		else
			h.cancel.setVisibility(View.GONE);
		
		// The divider shows only under the last manager, e.g. position 2 when manageMs has 2
		// entries.
		if(position == manageMs.size())
			h.line.setVisibility(View.VISIBLE);
		else
			h.line.setVisibility(View.INVISIBLE);
		// The member rides on the cancel view's tag, so the click copies the bound member into gm
		// before the dialog opens.
		h.cancel.setTag(m);
		h.cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gm = (GroupMem) v.getTag();
				showBd();
			}
		});
	}
	
	/**
	 * Built once and reused; the listener reads gm at confirm time, so one dialog serves every
	 * row.
	 */
	private void showBd() {
		if(bd == null){
			bd= new HemaButtonDialog(mContext);
			bd.setRightButtonTextColor(mContext.getResources().getColor(R.color.green_text));
			bd.setText("确定解除TA的管理员权限？");
			bd.setLeftButtonText("取消");
			bd.setRightButtonText("解除");
			bd.setButtonListener(new CancelBtnListener());
		}
		bd.show();
	}
	
	private void setOtherMem(MemHolder h, int position) {
		// Subtracts the top header, the manager rows and the member header, e.g. with 2 managers
		// position 4 maps to index 0.
		GroupMem m = otherMs.get(position - manageMs.size() - 2);
		h.avatar.setCornerRadius(200f);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(m.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.avatar.setTag(R.id.TAG, m.getClient_id());
		h.avatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if(!JuyiApplication.getInstance().getUser().getId().equals(id)){
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		if(isNull(m.getRemarkname()) || "无".equals(m.getRemarkname()))
			h.name.setText(m.getNickname());
		else
			h.name.setText(m.getRemarkname());
		h.sex.setVisibility(View.VISIBLE);
		if("男".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nan);
		else if("女".equals(m.getSex()))
			h.sex.setImageResource(R.drawable.img_nv);
		else
			h.sex.setVisibility(View.GONE);
		// Plain member rows always hide the role label and the cancel button.
		h.role.setVisibility(View.GONE);
		h.cancel.setVisibility(View.GONE);
		// The divider shows only under the last row of the whole list, e.g. position 6 with 2
		// managers and 3 others.
		if(position == otherMs.size() + manageMs.size() + 1)
			h.line.setVisibility(View.VISIBLE);
		else
			h.line.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The whole header view takes the click, but it opens the add dialog only when the group's
	 * admintype is "1", checked again at click time.
	 */
	private void setSignTop(SignHolder h, View v) {
		h.tv.setText("群主和群管理员");
		if("1".equals(group.getAdmintype()))
			h.arrow.setVisibility(View.VISIBLE);
		else
			h.arrow.setVisibility(View.GONE);
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if("1".equals(group.getAdmintype())){
					showED();
				}
			}
		});
	}
	
	/**
	 * Built once on first tap; later taps reshow the same dialog, and MyBtnListener sends the
	 * request.
	 */
	private void showED() {
		if(ed == null){
			ed = new EditDialog(mContext);
			ed.setTitle("添加管理员");
			ed.setSign("管理员可以辅助管理群组");
			ed.setHint("输入要添加为管理员的居易号");
			ed.setButtonListener(new MyBtnListener());
		}
		ed.show();
	}
	
	/**
	 * The second header never shows the arrow and gets no click listener.
	 */
	private void setSignOther(SignHolder h) {
		h.tv.setText("群成员");
		h.arrow.setVisibility(View.GONE);
	}
	private void findSignView(SignHolder h, View v) {
		h.tv = (TextView) v.findViewById(R.id.commem_parent_tv);
		h.arrow = (ImageView) v.findViewById(R.id.commem_parent_arrow);
	}
	private void findMemView(MemHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.groupmem_avatar);
		h.name = (TextView) v.findViewById(R.id.groupmem_name);
		h.sex = (ImageView) v.findViewById(R.id.groupmem_sex);
		h.role = (TextView) v.findViewById(R.id.groupmem_role);
		h.cancel = (TextView) v.findViewById(R.id.groupmem_cancel);
		h.line = (View) v.findViewById(R.id.groupmem_line);
	}
	/**
	 * Holder for both header rows, stored on the view under R.id.TAG_VIEWHOLDER.
	 */
	private class SignHolder{
		TextView tv;
		ImageView arrow;
	}
	/**
	 * Holder shared by manager rows and other member rows.
	 */
	private class MemHolder{
		RoundedImageView avatar;
		TextView name;
		ImageView sex;
		TextView role;
		View line;
		TextView cancel;
	}
	private class MyBtnListener implements EditDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(EditDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(EditDialog dialog) {
			String id = dialog.getEditText();
			// Blank input leaves the dialog open. Otherwise the keyboard is hidden from the
			// dialog's edit field, the request goes out with the entered text as its target, and
			// the dialog closes.
			if(!isNull(id)){
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog.edit.getWindowToken(),0);
				mContext.getNetWorker().groupOperate(JuyiApplication.getInstance()
						.getUser().getToken(), "8", group.getId(), id, "");
				dialog.cancel();
			}
		}
	}
	private class CancelBtnListener implements HemaButtonDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Closes first, then sends operation "13" for gm's client id; gm is set here because
			// this dialog only opens from a cancel tap.
			dialog.cancel();
			mContext.getNetWorker().groupOperate(JuyiApplication.getInstance().getUser().getToken(),
					"13", group.getId(), gm.getClient_id(), "");
		}
	}
}
