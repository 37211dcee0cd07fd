/*
 * Binds a store detail screen as one list: position 0 is a header about the store, and every later
 * position is one reply from the list passed in. getView inflates one of two layouts by view type,
 * caches its child views in a holder stored under R.id.TAG_VIEWHOLDER, and then either setShopData
 * or setReplyData fills that holder from the fields given to the constructor. The header shares
 * one image pager adapter and the current pager across binds, which stopPagerNext uses to stop
 * paging. Taps on header and reply items start other activities from the owning ShopDetailActivity
 * with the chosen record's id or the whole store as extras.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.model.Image;
import com.welvatro.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.AddQuanReplyActivity;
import com.welvatro.juyi.activity.CardDetailActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.NewsListActivity;
import com.welvatro.juyi.activity.QuanDetailActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.activity.ShopQuanListActivity;
import com.welvatro.juyi.activity.ShopShowLocActivity;
import com.welvatro.juyi.model.Coupon;
import com.welvatro.juyi.model.News;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.model.Shop;
import com.welvatro.juyi.model.User;
import com.welvatro.juyi.view.JuyiViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * List adapter that puts a store header above a scrolling list of its replies; the store can be
 * swapped through setShop, while the coupon, news, image and reply lists stay the ones given to
 * the constructor.
 */
public class ShopDetailAdapter extends HemaAdapter{
	/**
	 * Kept as the concrete activity so click handlers can call showTextDialog and
	 * startActivityForResult on it; the constructor casts, so any other Context type fails there
	 * with ClassCastException.
	 */
	private ShopDetailActivity mContext;
	private Shop shop;
	/**
	 * Single coupon shown in the header; when null the coupon area stays empty.
	 */
	private Coupon quan;
	/**
	 * News items for the header; at most the first three are shown.
	 */
	private ArrayList<News> ns;
	/**
	 * Images for the header's pager; the same list object is handed to each ImgsVPAdapter, so
	 * changes to it show after a rebind.
	 */
	private ArrayList<Image> imgs;
	/**
	 * Replies; reply i in this list is shown at list position i + 1, and its size sets getCount.
	 */
	private ArrayList<Reply> rs;
	
	/**
	 * List that owns this adapter; each image load is queued on it through addTask.
	 */
	private XtomListView list;
	/**
	 * Read once in the constructor and used by click handlers to compare ids and check member
	 * type.
	 */
	private User user;
	
	/**
	 * View type of position 0, the store header; ITEM_REPLY is every other position.
	 * getViewTypeCount returns 2 to match these two values.
	 */
	private final static int ITEM_TOP = 0;
	private final static int ITEM_REPLY = 1;

	/**
	 * Stores the given references as they are and fetches the current user once, so a later change
	 * of user is not seen by this adapter.
	 */
	public ShopDetailAdapter(Context mContext,Shop shop,Coupon quan,
			ArrayList<News> ns,ArrayList<Image> imgs,ArrayList<Reply> rs,XtomListView list) {
		super(mContext);
		this.mContext = (ShopDetailActivity) mContext;
		this.shop = shop;
		this.quan = quan;
		this.ns = ns;
		this.imgs = imgs;
		this.rs  = rs;
		this.list = list;
		user = JuyiApplication.getInstance().getUser();
	}
	

	/**
	 * Replaces the store shown in the header; the caller must refresh the list for the new data to
	 * appear.
	 */
	public void setShop(Shop shop) {
		this.shop = shop;
	}


	@Override
	public int getCount() {
		// One header row plus one row per reply, so an empty reply list still gives a count of 1
		// and rs must not be null.
		return rs.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Items are taken straight from the adapter's fields by position, so no item object or
		// stable id is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; e.g. position 3 is ITEM_REPLY and shows rs.get(2).
		return position == 0?ITEM_TOP:ITEM_REPLY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both which layout to inflate and which holder class to read back, so a
		// recycled view always matches its row type.
		int type = getItemViewType(position);
		// A new view is inflated and its holder built only when none is recycled; a recycled view
		// of the same type already carries its holder in the tag.
		if(convertView == null){
			switch (type) {
			case ITEM_TOP:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shopdetail0, null);
				ShopHolder sh = new ShopHolder();
				findViewShop(sh, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, sh);
				break;
			case ITEM_REPLY:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_reply, null);
				ReplyHolder rh = new ReplyHolder();
				findViewReply(rh, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, rh);
				break;
			}
		}
		// Binding runs on every call, fresh or recycled, so each bind must set every child it uses
		// or old values would stay.
		switch (type) {
		case ITEM_TOP:
			ShopHolder shopHolder = (ShopHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setShopData(shopHolder);
			break;
		case ITEM_REPLY:
			ReplyHolder replyHolder = (ReplyHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setReplyData(replyHolder, position);
			break;
		}
		return convertView;
	}
	
	/**
	 * Pager adapter and pager from the last header bind, kept across calls so setShopData can
	 * reuse the adapter and stopPagerNext can reach the pager.
	 */
	private ImgsVPAdapter imgAdapter;
	private JuyiViewPager vp;
	
	/**
	 * Fills the header from shop, quan, ns and imgs: pager, name, phone and district links,
	 * avatar, expandable description, coupon, member cards, latest news, reply button and star
	 * rating. Each dynamic container is emptied before it is filled, so rebinding does not stack
	 * duplicate child views.
	 */
	private void setShopData(ShopHolder h){
		// Stops paging on the pager from the previous bind before switching to the pager of this
		// holder.
		if(vp != null){
			vp.stopNext();
		}
		vp = h.pager;
		// The image adapter is created and attached once per pager. Later binds of the same pager
		// only refresh its data from the same imgs list.
		if(imgAdapter == null || vp.getAdapter() != imgAdapter){
			imgAdapter = new ImgsVPAdapter(mContext,imgs);
			vp.setAdapter(imgAdapter);
		}else{
			imgAdapter.notifyDataSetChanged();
		}
		// Selecting the name TextView lets a marquee ellipsize in the layout scroll, since marquee
		// only runs on a selected view.
		h.name.setSelected(true);
		h.name.setText(shop.getName());
		h.phone.setText(shop.getMobile());
		// The listener reads shop when tapped, so after setShop it dials the current number;
		// isNull from the base adapter decides whether there is a number to dial.
		h.phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isNull(shop.getMobile())){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+shop.getMobile()));
					mContext.startActivity(intent); 
				}
			}
		});
		h.loc.setText(shop.getDistrict_name());
		h.loc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ShopShowLocActivity.class);
				it.putExtra("shop", shop);
				mContext.startActivity(it);
			}
		});
		// A URL that cannot be parsed clears the avatar instead of leaving the image from a
		// recycled row.
		XtomImageTask at;
		try {
			at = new XtomImageTask(h.avatar, new URL(shop.getAvatar()), mContext);
			list.addTask(0,0,at);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The line count is known only after layout, so the check runs in a posted Runnable; it
		// reads the shared fields con and moreC, which the next header bind overwrites.
		h.content.setText(shop.getContent());
		this.con = h.content;
		this.moreC = h.moreCon;
		h.content.post(new Runnable() {
			@Override
			public void run() {
				// More than two laid out lines shows the "more" control and clips the text to
				// three lines with an ending ellipsis; two or fewer lines shows the full text and
				// hides the control.
				lines = con.getLineCount();
				if(lines > 2){
					con.setMaxLines(3);
					con.setEllipsize(TruncateAt.END);
					moreC.setVisibility(View.VISIBLE);
				}else{
					con.setSingleLine(false);
					con.setEllipsize(null);
					moreC.setVisibility(View.GONE);
				}
			}
		});
		// A new listener per bind starts collapsed, matching the clipped state set by the posted
		// check.
		h.moreCon.setOnClickListener(new MoreContentListener(h));
		// The "more coupons" link is hidden only when the coupon count is exactly the string "0";
		// any other value, including null, shows it.
		if("0".equals(shop.getCouponcount())){
			h.moreQuan.setVisibility(View.GONE);
		}else{
			h.moreQuan.setVisibility(View.VISIBLE);
		}
		h.moreQuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,ShopQuanListActivity.class);
				it.putExtra("shopid", shop.getId());
				mContext.startActivity(it);
			}
		});
		// Emptied on every bind so the single coupon row is not added again each time the header
		// is rebound.
		h.quanView.removeAllViews();
		// Builds the coupon row by hand with the shared coupon item layout, hiding its location
		// icon and putting the coupon description where the district would be.
		if(quan != null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_quan, null);
			ImageView quanImg = (ImageView) view.findViewById(R.id.quan_img);
			TextView quanName = (TextView) view.findViewById(R.id.quan_name);
			ImageView locimg = (ImageView) view.findViewById(R.id.quan_locimg);
			TextView quanLoc = (TextView) view.findViewById(R.id.quan_district);
			TextView quanDate = (TextView) view.findViewById(R.id.quan_enddate);
			TextView quanNum = (TextView) view.findViewById(R.id.quan_num);
			View quanLine = view.findViewById(R.id.quan_line);
			try {
				XtomImageTask qt = new XtomImageTask(quanImg, new URL(quan.getAvatar()), mContext);
				list.addTask(0,0,qt);
			} catch (MalformedURLException e) {
				quanImg.setImageDrawable(null);
			}
			quanName.setText(quan.getName());
			locimg.setVisibility(View.GONE);
			quanLoc.setText(quan.getContent());
			// The prefix reads "valid until" before the end date string.
			quanDate.setText("有效期至"+quan.getEnddate());
			// The suffix reads "people have claimed" after the send count.
			quanNum.setText(quan.getSendcount()+"人已认领");
			quanLine.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,QuanDetailActivity.class);
					it.putExtra("quanid", quan.getId());
					mContext.startActivity(it);
				}
			});
			h.quanView.addView(view);
		}
		// Each card block is added only when its flag is exactly "1", so zero, one or two cards
		// can show.
		h.cardView.removeAllViews();
		// The first card type: tapping opens CardDetailActivity with type 1 unless the card's end
		// date has passed.
		if("1".equals(shop.getMembertype1flag())){
			View ordinary = LayoutInflater.from(mContext).inflate(R.layout.item_card, null);
			CardHolder oh = new CardHolder();
			findViewCard(oh, ordinary);
			try {
				XtomImageTask ct1 = new XtomImageTask(oh.img, new URL(shop.getMember1imgurl()), mContext);
				list.addTask(0,0,ct1);
			} catch (MalformedURLException e) {
				oh.img.setImageDrawable(null);
			}
			oh.name.setText(shop.getMember1title());
			oh.content.setText(shop.getMember1content());
			oh.flag.setImageResource(R.drawable.shop_ordinary);
			ordinary.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// doCha(now, end) > 0 means the current date is after the end date; e.g. one
					// day later gives 86,400,000 ms, so the expired dialog shows. A parse failure
					// gives 0 and lets the card open.
					if(doCha(shop.getNowdate(), shop.getMember1enddate())>0){
						mContext.showTextDialog("会员卡已过期");
					}else{
						Intent it = new Intent(mContext,CardDetailActivity.class);
						it.putExtra("type", 1);
						it.putExtra("shop", shop);
						mContext.startActivity(it);
					}
				}
			});
			h.cardView.addView(ordinary);
		}
		// The second card type: it also checks the end date, and then opens only for a user whose
		// member type is exactly "2".
		if("1".equals(shop.getMembertype2flag())){
			View gold = LayoutInflater.from(mContext).inflate(R.layout.item_card, null);
			CardHolder gh = new CardHolder();
			findViewCard(gh, gold);
			try {
				XtomImageTask ct2 = new XtomImageTask(gh.img, new URL(shop.getMember2imgurl()), mContext);
				list.addTask(0,0,ct2);
			} catch (MalformedURLException e) {
				gh.img.setImageDrawable(null);
			}
			gh.name.setText(shop.getMember2title());
			gh.content.setText(shop.getMember2content());
			gh.flag.setImageResource(R.drawable.shop_goldcard);
			gold.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(doCha(shop.getNowdate(), shop.getMember2enddate())>0){
						mContext.showTextDialog("会员卡已过期");
					}else if("2".equals(user.getMembertype())){
						Intent it = new Intent(mContext,CardDetailActivity.class);
						it.putExtra("type", 2);
						it.putExtra("shop", shop);
						mContext.startActivity(it);
					}else{
						mContext.showTextDialog("您还不是金卡会员");
					}
				}
			});
			h.cardView.addView(gold);
		}
		// Opens the full news list for the current store id.
		h.moreNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,NewsListActivity.class);
				it.putExtra("shopid", shop.getId());
				mContext.startActivity(it);
			}
		});
		// Emptied before adding rows so a rebind shows only the current news.
		h.newsView.removeAllViews();
		// Shows min(3, size) items; e.g. five news give three rows, two give two.
		if(ns != null && ns.size() != 0){
			int size = 0;
			if(ns.size() >3){
				size = 3;
			}else{
				size = ns.size();
			}
			for(int i=0;i<size;i++){
				News n = ns.get(i);
				View newsV = LayoutInflater.from(mContext).inflate(R.layout.listitem_news, null);
				TextView newsName = (TextView) newsV.findViewById(R.id.news_name);
				TextView newsReg = (TextView) newsV.findViewById(R.id.news_reg);
				newsName.setText(n.getShop_title());
				newsReg.setText(n.getRegdate());
				// The news id is stored on the row view so the shared click code reads it back
				// instead of holding the loop variable.
				newsV.setTag(n.getId());
				newsV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = (String) v.getTag();
						Intent it = new Intent(mContext, NewsDetailActivity.class);
						it.putExtra("newsid", id);
						mContext.startActivity(it);
					}
				});
				h.newsView.addView(newsV);
			}
		}
		// The reply button opens the reply form only when replyflag is not exactly "0"; otherwise
		// a dialog says there is no unrated member purchase.
		h.reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(shop.getReplyflag())){
					mContext.showTextDialog("无未评价的会员消费记录");
				}else{
					Intent it = new Intent(mContext,AddQuanReplyActivity.class);
					it.putExtra("type", 0);
					it.putExtra("shop", shop);
					// Started for a result with request code 1 so the owning activity can react
					// when the reply form returns.
					mContext.startActivityForResult(it,1);
				}
			}
		});
		// Both star rows show the same level: level n fills the first n stars, e.g. "3" fills
		// stars 0 to 2 and leaves 3 and 4 empty. A level outside "0" to "5", or null, changes no
		// star images.
		if("0".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_n);
			h.upStar1.setImageResource(R.drawable.shop_star_n);
			h.upStar2.setImageResource(R.drawable.shop_star_n);
			h.upStar3.setImageResource(R.drawable.shop_star_n);
			h.upStar4.setImageResource(R.drawable.shop_star_n);
			h.downStar0.setImageResource(R.drawable.shop_star_n);
			h.downStar1.setImageResource(R.drawable.shop_star_n);
			h.downStar2.setImageResource(R.drawable.shop_star_n);
			h.downStar3.setImageResource(R.drawable.shop_star_n);
			h.downStar4.setImageResource(R.drawable.shop_star_n);
		}else if("1".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_y);
			h.upStar1.setImageResource(R.drawable.shop_star_n);
			h.upStar2.setImageResource(R.drawable.shop_star_n);
			h.upStar3.setImageResource(R.drawable.shop_star_n);
			h.upStar4.setImageResource(R.drawable.shop_star_n);
			h.downStar0.setImageResource(R.drawable.shop_star_y);
			h.downStar1.setImageResource(R.drawable.shop_star_n);
			h.downStar2.setImageResource(R.drawable.shop_star_n);
			h.downStar3.setImageResource(R.drawable.shop_star_n);
			h.downStar4.setImageResource(R.drawable.shop_star_n);
		}else if("2".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_y);
			h.upStar1.setImageResource(R.drawable.shop_star_y);
			h.upStar2.setImageResource(R.drawable.shop_star_n);
			h.upStar3.setImageResource(R.drawable.shop_star_n);
			h.upStar4.setImageResource(R.drawable.shop_star_n);
			h.downStar0.setImageResource(R.drawable.shop_star_y);
			h.downStar1.setImageResource(R.drawable.shop_star_y);
			h.downStar2.setImageResource(R.drawable.shop_star_n);
			h.downStar3.setImageResource(R.drawable.shop_star_n);
			h.downStar4.setImageResource(R.drawable.shop_star_n);
		}else if("3".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_y);
			h.upStar1.setImageResource(R.drawable.shop_star_y);
			h.upStar2.setImageResource(R.drawable.shop_star_y);
			h.upStar3.setImageResource(R.drawable.shop_star_n);
			h.upStar4.setImageResource(R.drawable.shop_star_n);
			h.downStar0.setImageResource(R.drawable.shop_star_y);
			h.downStar1.setImageResource(R.drawable.shop_star_y);
			h.downStar2.setImageResource(R.drawable.shop_star_y);
			h.downStar3.setImageResource(R.drawable.shop_star_n);
			h.downStar4.setImageResource(R.drawable.shop_star_n);
		}else if("4".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_y);
			h.upStar1.setImageResource(R.drawable.shop_star_y);
			h.upStar2.setImageResource(R.drawable.shop_star_y);
			h.upStar3.setImageResource(R.drawable.shop_star_y);
			h.upStar4.setImageResource(R.drawable.shop_star_n);
			h.downStar0.setImageResource(R.drawable.shop_star_y);
			h.downStar1.setImageResource(R.drawable.shop_star_y);
			h.downStar2.setImageResource(R.drawable.shop_star_y);
			h.downStar3.setImageResource(R.drawable.shop_star_y);
			h.downStar4.setImageResource(R.drawable.shop_star_n);
		}else if("5".equals(shop.getReplylevel())){
			h.upStar0.setImageResource(R.drawable.shop_star_y);
			h.upStar1.setImageResource(R.drawable.shop_star_y);
			h.upStar2.setImageResource(R.drawable.shop_star_y);
			h.upStar3.setImageResource(R.drawable.shop_star_y);
			h.upStar4.setImageResource(R.drawable.shop_star_y);
			h.downStar0.setImageResource(R.drawable.shop_star_y);
			h.downStar1.setImageResource(R.drawable.shop_star_y);
			h.downStar2.setImageResource(R.drawable.shop_star_y);
			h.downStar3.setImageResource(R.drawable.shop_star_y);
			h.downStar4.setImageResource(R.drawable.shop_star_y);
		}
	}
	
	/**
	 * Looks up the four child views of one card layout; the result is only used inside the bind
	 * that inflated it.
	 */
	private void findViewCard(CardHolder h,View v){
		h.img = (ImageView) v.findViewById(R.id.card_avatar);
		h.name = (TextView) v.findViewById(R.id.card_name);
		h.content = (TextView) v.findViewById(R.id.card_content);
		h.flag = (ImageView) v.findViewById(R.id.card_flag);
	}
	
	/**
	 * Fills one reply row from rs.get(position - 1): poster name and avatar, star count, up to
	 * four thumbnails, text, time and the bottom line. Every view that varies is set in each
	 * branch so recycled rows don't keep the previous reply's state.
	 */
	private void setReplyData(ReplyHolder h,int position){
		Reply r = rs.get(position-1);
		// A large radius makes the rounded avatar view draw as a circle at usual avatar sizes.
		h.avatar.setCornerRadius(100);
		// The poster id is kept on the view so the shared click code opens the tapped poster's
		// profile.
		h.avatar.setTag(R.id.TAG, r.getClient_id());
		h.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				// Tapping the current user's own avatar does nothing; any other id opens that
				// user's profile.
				if(!user.getId().equals(id)){
					Intent it = new Intent(mContext,SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		// A reply whose client id equals the store's client id is shown as the store owner: label
		// "店主", with avatar and stars hidden but still holding their space.
		if(r.getClient_id().equals(shop.getClient_id())){
			h.name.setText("店主");
			h.avatar.setVisibility(View.INVISIBLE);
			h.star0.setVisibility(View.INVISIBLE);
			h.star1.setVisibility(View.INVISIBLE);
			h.star2.setVisibility(View.INVISIBLE);
			h.star3.setVisibility(View.INVISIBLE);
			h.star4.setVisibility(View.INVISIBLE);
		}else{
			h.name.setText(r.getNickname());
			h.avatar.setVisibility(View.VISIBLE);
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(r.getAvatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageDrawable(null);
			}
			h.star0.setVisibility(View.VISIBLE);
			h.star1.setVisibility(View.VISIBLE);
			h.star2.setVisibility(View.VISIBLE);
			h.star3.setVisibility(View.VISIBLE);
			h.star4.setVisibility(View.VISIBLE);
		}
		// The reply type string sets the star count like the header level, e.g. "4" fills four
		// stars; any value other than "1" to "5" shows all five empty.
		if("1".equals(r.getReplytype())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_n);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("2".equals(r.getReplytype())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_n);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("3".equals(r.getReplytype())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_n);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("4".equals(r.getReplytype())){
			h.star0.setImageResource(R.drawable.shop_star_y);
			h.star1.setImageResource(R.drawable.shop_star_y);
			h.star2.setImageResource(R.drawable.shop_star_y);
			h.star3.setImageResource(R.drawable.shop_star_y);
			h.star4.setImageResource(R.drawable.shop_star_n);
		}else if("5".equals(r.getReplytype())){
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
		// A local list of this reply's images, distinct from the header's imgs field.
		ArrayList<Image> imgs = r.getImages();
		// Shows min(4, size) thumbnails and hides the rest; e.g. six images show the first four,
		// and an empty or null list hides all four.
		if(imgs == null || imgs.size() ==0){
			h.img0.setVisibility(View.GONE);
			h.img1.setVisibility(View.GONE);
			h.img2.setVisibility(View.GONE);
			h.img3.setVisibility(View.GONE);
		}else if(imgs.size() == 1){
			h.img0.setVisibility(View.VISIBLE);
			h.img1.setVisibility(View.GONE);
			h.img2.setVisibility(View.GONE);
			h.img3.setVisibility(View.GONE);
			try {
				list.addTask(position, 0, new XtomImageTask(h.img0,new URL(imgs.get(0).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img0.setImageDrawable(null);
			}
		}else if(imgs.size() == 2){
			h.img0.setVisibility(View.VISIBLE);
			h.img1.setVisibility(View.VISIBLE);
			h.img2.setVisibility(View.GONE);
			h.img3.setVisibility(View.GONE);
			try {
				list.addTask(position, 0, new XtomImageTask(h.img0,new URL(imgs.get(0).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img0.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img1,new URL(imgs.get(1).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img1.setImageDrawable(null);
			}
		}else if(imgs.size() == 3){
			h.img0.setVisibility(View.VISIBLE);
			h.img1.setVisibility(View.VISIBLE);
			h.img2.setVisibility(View.VISIBLE);
			h.img3.setVisibility(View.GONE);
			try {
				list.addTask(position, 0, new XtomImageTask(h.img0,new URL(imgs.get(0).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img0.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img1,new URL(imgs.get(1).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img1.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img2,new URL(imgs.get(2).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img2.setImageDrawable(null);
			}
		}else{
			h.img0.setVisibility(View.VISIBLE);
			h.img1.setVisibility(View.VISIBLE);
			h.img2.setVisibility(View.VISIBLE);
			h.img3.setVisibility(View.VISIBLE);
			try {
				list.addTask(position, 0, new XtomImageTask(h.img0,new URL(imgs.get(0).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img0.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img1,new URL(imgs.get(1).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img1.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img2,new URL(imgs.get(2).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img2.setImageDrawable(null);
			}
			try {
				list.addTask(position, 0, new XtomImageTask(h.img3,new URL(imgs.get(3).getImgurl()),mContext));
			} catch (MalformedURLException e) {
				h.img3.setImageDrawable(null);
			}
		}
		// Each thumbnail keeps the whole image list and opens the large viewer at its own index,
		// so the viewer can page through every image of the reply.
		h.img0.setTag(R.id.TAG,imgs);
		h.img0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayList<Image> images = (ArrayList<Image>) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext,ShowLargePicActivity.class);
				it.putExtra("images", images);
				it.putExtra("position", 0);
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		h.img1.setTag(R.id.TAG,imgs);
		h.img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayList<Image> images = (ArrayList<Image>) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext,ShowLargePicActivity.class);
				it.putExtra("images", images);
				it.putExtra("position", 1);
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		h.img2.setTag(R.id.TAG,imgs);
		h.img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayList<Image> images = (ArrayList<Image>) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext,ShowLargePicActivity.class);
				it.putExtra("images", images);
				it.putExtra("position", 2);
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		h.img3.setTag(R.id.TAG,imgs);
		h.img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayList<Image> images = (ArrayList<Image>) v.getTag(R.id.TAG);
				Intent it = new Intent(mContext,ShowLargePicActivity.class);
				it.putExtra("images", images);
				it.putExtra("position", 3);
				it.putExtra("titleAndContentVisible", false);
				mContext.startActivity(it);
			}
		});
		// Text goes through HemaUtil.SetMessageTextView rather than setText, and the time through
		// HemaUtil.transTime.
		HemaUtil.SetMessageTextView(mContext, h.content, r.getContent());
		h.reg.setText(HemaUtil.transTime(r.getRegdate()));
		// Since reply i sits at position i + 1, position equal to rs.size() is the last reply;
		// only that row shows its line.
		if(rs.size() == position){
			h.line.setVisibility(View.VISIBLE);
		}else{
			h.line.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Looks up every child of the header layout once per inflated view; setShopData relies on each
	 * of these being set.
	 */
	private void findViewShop(ShopHolder h,View v){
		h.pager = (JuyiViewPager) v.findViewById(R.id.viewpager);
		h.name = (TextView) v.findViewById(R.id.shop0_name);
		h.upStar0 = (ImageView) v.findViewById(R.id.shop0_up_star0);
		h.upStar1 = (ImageView) v.findViewById(R.id.shop0_up_star1);
		h.upStar2 = (ImageView) v.findViewById(R.id.shop0_up_star2);
		h.upStar3 = (ImageView) v.findViewById(R.id.shop0_up_star3);
		h.upStar4 = (ImageView) v.findViewById(R.id.shop0_up_star4);
		h.phone = (TextView) v.findViewById(R.id.shop0_phone);
		h.loc = (TextView) v.findViewById(R.id.shop0_loc);
		h.avatar = (ImageView) v.findViewById(R.id.shop0_avatar);
		h.content = (TextView) v.findViewById(R.id.shop0_content);
		h.moreCon = v.findViewById(R.id.shop0_morecontent);
		h.arrow = (ImageView) v.findViewById(R.id.shop0_arrow);
		h.moreQuan = v.findViewById(R.id.shop0_morequan);
		h.quanView = (LinearLayout) v.findViewById(R.id.shop0_quan);
		h.cardView = (LinearLayout) v.findViewById(R.id.shop0_card);
		h.moreNews = v.findViewById(R.id.shop0_morenews);
		h.newsView = (LinearLayout) v.findViewById(R.id.shop0_news);
		h.reply = v.findViewById(R.id.shop_reply);
		h.downStar0 = (ImageView) v.findViewById(R.id.shop0_down_star0);
		h.downStar1 = (ImageView) v.findViewById(R.id.shop0_down_star1);
		h.downStar2 = (ImageView) v.findViewById(R.id.shop0_down_star2);
		h.downStar3 = (ImageView) v.findViewById(R.id.shop0_down_star3);
		h.downStar4 = (ImageView) v.findViewById(R.id.shop0_down_star4);
	}
	
	/**
	 * Looks up every child of the reply layout once per inflated view for setReplyData.
	 */
	private void findViewReply(ReplyHolder h,View v){
		h.avatar = (RoundedImageView) v.findViewById(R.id.reply_avatar);
		h.name = (TextView) v.findViewById(R.id.reply_name);
		h.star0 = (ImageView) v.findViewById(R.id.reply_star0);
		h.star1 = (ImageView) v.findViewById(R.id.reply_star1);
		h.star2 = (ImageView) v.findViewById(R.id.reply_star2);
		h.star3 = (ImageView) v.findViewById(R.id.reply_star3);
		h.star4 = (ImageView) v.findViewById(R.id.reply_star4);
		h.content = (TextView) v.findViewById(R.id.reply_content);
		h.img0 = (ImageView) v.findViewById(R.id.reply_img0);
		h.img1 = (ImageView) v.findViewById(R.id.reply_img1);
		h.img2 = (ImageView) v.findViewById(R.id.reply_img2);
		h.img3 = (ImageView) v.findViewById(R.id.reply_img3);
		h.reg = (TextView) v.findViewById(R.id.reply_reg);
		h.line = v.findViewById(R.id.reply_line);
	}
	
	/**
	 * Toggles the header description between clipped and full on each tap and flips the arrow to
	 * match; its state belongs to one bind of the header.
	 */
	private class MoreContentListener implements OnClickListener{
		/**
		 * Starts false to match the clipped state applied when the description has more than two
		 * lines.
		 */
		boolean isOpen = false;
		ShopHolder holder;

		public MoreContentListener(ShopHolder holder){
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			if(isOpen){
				holder.content.setMaxLines(3);
				holder.content.setEllipsize(TruncateAt.END);
				holder.arrow.setImageResource(R.drawable.arrow_down);
			}else{
				holder.content.setSingleLine(false);
				holder.content.setEllipsize(null);
				holder.arrow.setImageResource(R.drawable.arrow_up);
			}
			// Flips the stored state so the next tap does the opposite action.
			isOpen = !isOpen? true:false;
		}
		
	}
	
	/**
	 * Shared with the Runnable posted in setShopData, which reads the latest header's description
	 * view and its "more" control.
	 */
	private TextView con;
	private View moreC;
	/**
	 * Line count written by the posted Runnable from the description's layout.
	 */
	private int lines;
	
	/**
	 * Child views of the header layout, found once in findViewShop and stored in the view's tag.
	 */
	private class ShopHolder{
		JuyiViewPager pager;
		TextView name;
		TextView phone;
		TextView loc;
		ImageView avatar;
		TextView content;
		View moreCon;
		ImageView arrow;
		View moreQuan;
		LinearLayout quanView;
		LinearLayout cardView;
		View moreNews;
		LinearLayout newsView;
		View reply;
		ImageView downStar0;
		ImageView downStar1;
		ImageView downStar2;
		ImageView downStar3;
		ImageView downStar4;
		ImageView upStar0;
		ImageView upStar1;
		ImageView upStar2;
		ImageView upStar3;
		ImageView upStar4;
	}
	
	/**
	 * Child views of one member card, built for each card row inflated in setShopData.
	 */
	private class CardHolder{
		ImageView img;
		TextView name;
		TextView content;
		ImageView flag;
	}
	
	/**
	 * Child views of a reply layout, found once in findViewReply and stored in the view's tag.
	 */
	private class ReplyHolder{
		RoundedImageView avatar;
		TextView name;
		ImageView star0;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		TextView content;
		ImageView img0;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView reg;
		View line;
	}
	
	/** Difference in milliseconds between two yyyy-MM-dd dates (time1 - time2). */
	private long doCha(String time1,String time2){
		// A new formatter per call; only the date part is parsed, so times within one day give a
		// difference of 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparsable input is reported as a zero difference, which card clicks treat as not
			// expired.
			return 0;
		}
		return d1.getTime() - d2.getTime();
	}
	
	/**
	 * Stops paging on the pager from the last header bind; does nothing before the header has been
	 * bound.
	 */
	public void stopPagerNext(){
		if(vp != null){
			vp.stopNext();
		}
	}

}
