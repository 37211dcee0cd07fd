/*
 * Lists groups for editing, each row showing a name with edit and delete icons, and shows a single
 * placeholder row when the list is empty. Clicking either icon stores that row's group in the
 * public field g. Edit then asks the hosting activity to open its group dialog, while delete opens
 * a reused confirmation dialog whose confirm button sends a delete request for g. The type field
 * picks the request: 0 sends a community-group operation that includes commid, and any other value
 * sends a friend-group operation.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.model.CommGroup;
import com.welvatro.juyi.view.GroupDeleteDialog;

import java.util.ArrayList;

public class ComGroupEditAdapter extends HemaAdapter {
	private JuyiActivity mContext;
	private ArrayList<CommGroup> cgs;
	private GroupDeleteDialog deleteDialog;
	/**
	 * Group whose icon was clicked last; both click handlers set it and the delete confirmation
	 * reads it, so it stays null until a row icon has been tapped.
	 */
	public CommGroup g;
	private String commid;
	private int type;
	/**
	 * The context must be a JuyiActivity, because it is cast here and later used for dialogs and
	 * network calls.
	 */
	public ComGroupEditAdapter(Context context,
			ArrayList<CommGroup> cgs, String commid, int type) {
		super(context);
		mContext = (JuyiActivity) context;
		this.cgs = cgs;
		this.commid = commid;
		this.type = type;
	}

	
	@Override
	public boolean isEmpty() {
		return cgs == null || cgs.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView can return the empty placeholder
		// for position 0.
		return isEmpty() ? 1 : cgs.size();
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
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_groupedit, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position);

		return convertView;
	}

	private void setData(ViewHolder h, int position) {
		CommGroup cg = cgs.get(position);
		h.name.setText(cg.getName());
		// The group is stored on the view tag and read back at click time, so the handler acts on
		// whatever group the row was last bound to.
		h.edit.setTag(R.id.TAG, cg);
		h.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				g = (CommGroup) v.getTag(R.id.TAG);
				mContext.showGroupEditDialog("修改分组", "修改", 2);
			}
		});
		h.delete.setTag(R.id.TAG, cg);
		h.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				g = (CommGroup) v.getTag(R.id.TAG);
				showDeleteDialog();
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.name = (TextView) v.findViewById(R.id.group_name);
		h.edit = (ImageView) v.findViewById(R.id.group_edit);
		h.delete = (ImageView) v.findViewById(R.id.group_delete);
	}

	private class ViewHolder {
		TextView name;
		ImageView edit;
		ImageView delete;
	}

	private void showDeleteDialog() {
		// The dialog is created on first use and then kept, so its button listener is attached
		// only once.
		if (null == deleteDialog) {
			deleteDialog = new GroupDeleteDialog(mContext);
			deleteDialog.setButtonListener(new DeleteListener());
		}
		deleteDialog.show();
	}

	private class DeleteListener implements GroupDeleteDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(GroupDeleteDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(GroupDeleteDialog dialog) {
			dialog.cancel();
			// Both requests send the user token, "3", "0" and g's id; only the community variant
			// also sends commid.
			if(type == 0)
				mContext.getNetWorker().commGroupOperate(JuyiApplication.getInstance().getUser().getToken(), "3", "0", g.getId(), commid);
			else{
				mContext.getNetWorker().friendGroupOperate(JuyiApplication.getInstance().getUser().getToken(), "3", "0", g.getId());
			}
		}

	}

}
