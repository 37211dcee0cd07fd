/*
 * Lists shops where the user holds a membership, each row showing avatar, name, the membership's
 * content, an expiry line and a gold or ordinary badge. getView reuses or inflates a
 * listitem_vipright row, and setData binds one Shop and queues its avatar on the list view by row
 * position. Tapping a row opens ShopDetailActivity with the shop id. A null or empty list shows
 * one placeholder from getEmptyView.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.model.Shop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 会员权益适配器 我的会员更多
 */
public class MyVipAdapter extends HemaAdapter{
	private ArrayList<Shop> shops;
	private XtomListView list;
	public MyVipAdapter(Context mContext,ArrayList<Shop> shops,XtomListView list) {
		super(mContext);
		this.shops =shops;
		this.list =list;
	}

	@Override
	public boolean isEmpty() {
		return shops ==null || shops.size() ==0;
	}

	@Override
	public int getCount() {
		// One row when empty so the placeholder is drawn; otherwise one row per shop.
		return isEmpty()?1:shops.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (isEmpty()){
			return getEmptyView(arg2);
		}
		ViewHolder holder =null;
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_vipright, null);
			holder = new ViewHolder();
			findView(holder,  convertView);
			// The holder sits under the TAG_VIEWHOLDER key, so setData's unkeyed setTag with the
			// shop id leaves it intact.
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, convertView);
		return convertView;
	}
	
	private class ViewHolder{
	   ImageView img,flag;
	   TextView name,content,date;
	   View line;
	}
	
	private void setData(ViewHolder h,int position,View v){
		Shop s=shops.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					s.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.img.setImageDrawable(null);
		}
		h.name.setText(s.getName());
		
		// Gold membership (membertype2flag) wins over ordinary. Content, expiry date and badge
		// come from the matching member fields. If neither flag is "1", these three views are
		// cleared in this call.
		if("1".equals(s.getMembertype2flag())){
			h.content.setText(s.getMember2content());
			// The date line is the fixed prefix joined to the raw end-date string; a null end date
			// prints as "null" after the prefix.
			h.date.setText("有效期至"+s.getMember2enddate());
			h.flag.setImageResource(R.drawable.shop_goldcard);
		}else if("1".equals(s.getMembertype1flag())){
			h.content.setText(s.getMember1content());
			h.date.setText("有效期至"+s.getMember1enddate());
			h.flag.setImageResource(R.drawable.shop_ordinary);
		}else{
			h.content.setText("");
			h.date.setText("");
			h.flag.setImageDrawable(null);
		}
		// Only the last row shows its divider; with five shops only position 4 does.
		if(shops.size() == position + 1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
		// The click handler reads the id back from the row's tag, so it follows the shop most
		// recently bound to a recycled row.
		v.setTag(s.getId());
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=(String) v.getTag();

				//跳转到商家详情界面
			    Intent it=new Intent(mContext, ShopDetailActivity.class);
			    it.putExtra("shopid", id);
			    mContext.startActivity(it);
			}
		});
	}

	private void findView(ViewHolder h, View v) {
		h.img =(ImageView) v.findViewById(R.id.right_img);
		h.name=(TextView) v.findViewById(R.id.right_name);
		h.content=(TextView) v.findViewById(R.id.right_content);
		h.date=(TextView) v.findViewById(R.id.right_date);
		h.flag=(ImageView) v.findViewById(R.id.right_flag);
		h.line = v.findViewById(R.id.right_line);
	}

}
