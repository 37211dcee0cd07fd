/*
 * Lists the user's own shops, each row showing avatar, name, a five-star rating and either a
 * status text or a status button, chosen from the shop's status code and end date. getView reuses
 * or inflates a row, then setData binds the Shop and installs two click handlers. The status
 * button opens ShopReuseActivity with the whole Shop, while a tap on the row routes by status to
 * ShopDetailActivity or MyShopBadActivity. For status "1", dateDifference supplies the millisecond
 * gap that decides between the approved and about-to-expire states.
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
import com.welvatro.juyi.activity.MyShopBadActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.activity.ShopReuseActivity;
import com.welvatro.juyi.model.Shop;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class MyShopAdapter extends HemaAdapter{
	private ArrayList<Shop> ss;
	private XtomListView list;
	public MyShopAdapter(Context mContext, ArrayList<Shop> ss,XtomListView list) {
		super(mContext);
		this.ss=ss;
		this.list=list;
	}
	@Override
	public boolean isEmpty() {
		return ss ==null || ss.size()==0;
	}

	@Override
	public int getCount() {
		return isEmpty()?1:ss.size();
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
	public View getView(int position, View v, ViewGroup arg2) {
		if (isEmpty()){
			return getEmptyView(arg2);
		}
		ViewHolder holder=null;
		if (v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_myshop, null);
			holder = new ViewHolder();
			findView(holder, v);
			// The holder is stored under the TAG_VIEWHOLDER key, apart from the unkeyed tag slot
			// that setData overwrites with the Shop on every bind, so the two never collide.
			v.setTag(R.id.TAG_VIEWHOLDER, holder);
		}else{
			holder = (ViewHolder) v.getTag(R.id.TAG_VIEWHOLDER);
		}
		setData(holder, position, v);
		return v;
	}
	private void setData(ViewHolder h,int position,View v ){
		Shop s=ss.get(position);
		try {
			XtomImageTask task = new XtomImageTask(h.img, new URL(
					s.getAvatar()), mContext);
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.img.setImageDrawable(null);
		}
		h.name.setText(s.getName());
		// A replylevel from "1" to "5" lights that many stars in order; any other value, null
		// included, leaves all five off. Every branch sets all five views because a recycled row
		// still shows its last rating.
		if("1".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("2".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("3".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("4".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("5".equals(s.getReplylevel())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_y);
		}else{
			h.star0.setImageResource(R.drawable.shop_star_n);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}
		// Status "0" and "3" show the review-pending text, "4" shows the expired button, "1"
		// splits on remaining days, and every other value falls to the failure text. Each branch
		// sets both tv and btn visibility, so exactly one of them shows.
		if("0".equals(s.getStatus()) || "3".equals(s.getStatus())){//待审核
			h.tv.setVisibility(View.VISIBLE);
			h.tv.setText("审核中");
			h.tv.setTextColor(mContext.getResources().getColor(R.color.green_light));
			h.btn.setVisibility(View.GONE);
		}else if("4".equals(s.getStatus())){//已过期
			h.tv.setVisibility(View.GONE);
			h.btn.setVisibility(View.VISIBLE);
			h.btn.setText("已过期");
		}else if("1".equals(s.getStatus())){
			// Whole days are the millisecond gap divided by 86,400,000, truncated. An end date 30
			// days after nowdate gives 30 and the approved text; 29 days gives 29 and the
			// about-to-expire button. A past end date, or an unparseable date (gap 0), also lands
			// on about-to-expire.
			boolean more30=(dateDifference(s.getEnddate(),s.getNowdate())/(24 * 60 * 60 * 1000))>29;
			if (more30){//已审核
				h.tv.setVisibility(View.VISIBLE);
				h.tv.setText("通过审核");
				h.tv.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				h.btn.setVisibility(View.GONE);
			}else{//即将到期
				h.tv.setVisibility(View.GONE);
				h.btn.setVisibility(View.VISIBLE);
				h.btn.setText("即将到期");
			}
		}else{//审核失败
			h.tv.setVisibility(View.VISIBLE);
			h.tv.setText("审核失败");
			h.tv.setTextColor(mContext.getResources().getColor(R.color.red_light));
			h.btn.setVisibility(View.GONE);
		}
		// The listener reads the Shop back from the button's tag at click time, so a recycled
		// button opens the shop it was bound to last. Shop can go into the Intent only because it
		// is Serializable or Parcelable.
		h.btn.setTag(s);
		h.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Shop shop=(Shop) v.getTag();
				//跳转到续费界面下
			   Intent it=new Intent(mContext, ShopReuseActivity.class);
			   it.putExtra("shop", shop);
			   mContext.startActivity(it);
			}
		});
		// Only the last row shows its divider; with four shops only position 3 matches. INVISIBLE
		// keeps the spacing of the other rows.
		if(ss.size() == position + 1){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
		v.setTag(s);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routing mirrors the status display: "0" and "3" open MyShopBadActivity with type
				// 0, "4" does nothing, "1" opens ShopDetailActivity with the shop id, and anything
				// else opens MyShopBadActivity with type 1.
				Shop ss=(Shop) v.getTag();
				if("0".equals(ss.getStatus()) || "3".equals(ss.getStatus())){//待审核
					Intent it = new Intent(mContext, MyShopBadActivity.class);
					it.putExtra("type", 0);
					mContext.startActivity(it);
				}else if("4".equals(ss.getStatus())){
					//已过期不处理
				}else{
					if("1".equals(ss.getStatus())){//跳转到商家详情界面
						Intent it = new Intent(mContext, ShopDetailActivity.class);
						it.putExtra("shopid", ss.getId());
						mContext.startActivity(it);
					}else{//审核失败
						Intent it = new Intent(mContext, MyShopBadActivity.class);
						it.putExtra("type", 1);
						mContext.startActivity(it);
					}
				}
				
			}
		});
	}
	
	private class ViewHolder{
		ImageView img;
		TextView name;
		ImageView star0,star1,star2,star3,star4;
		TextView tv,btn;
		View line;
	}

	private void findView(ViewHolder h, View v) {
		h.img = (ImageView) v.findViewById(R.id.myshop_img);
		h.name = (TextView) v.findViewById(R.id.myshop_name);
		h.star0 = (ImageView) v.findViewById(R.id.myshop_star0);
		h.star1 = (ImageView) v.findViewById(R.id.myshop_star1);
		h.star2 = (ImageView) v.findViewById(R.id.myshop_star2);
		h.star3 = (ImageView) v.findViewById(R.id.myshop_star3);
		h.star4 = (ImageView) v.findViewById(R.id.myshop_star4);
		h.tv =  (TextView) v.findViewById(R.id.myshop_tv);
		h.btn =  (TextView) v.findViewById(R.id.myshop_btn);
		h.line = v.findViewById(R.id.myshop_line);
	}
	/**
	 * 计算两个日期之间的相差毫秒数
	 * @param time1
	 * @param time2
	 * @return  毫秒
	 */
	private long dateDifference(String time1,String time2){
		// Parses both strings at day precision in the default locale and returns time1 minus time2
		// in milliseconds, negative when time1 is earlier; a ParseException from either string
		// yields 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);			
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		long diff = d1.getTime()- d2.getTime();
		return diff;
	}

}
