/*
 * Feeds a list with four row kinds: row 0 is an advertisement pager, row 1 a horizontal strip of
 * category tabs, row 2 up to five pinned posts, and every row from 3 on one post from bs. Tapping
 * a tab recolors the tabs, moves the underline image and calls the fragment's setTypeid,
 * setCurrPage(0), getDings and tongAdapter; tongbu lets the fragment trigger the same switch from
 * outside. Post rows wire clicks for avatar, audio, repost, like, reply and the whole row. mPos
 * records which post opened the detail screen so setmBlog can copy its returned counts back. One
 * voice player field is shared by all rows.
 */
package com.welvatro.juyi.adapter;

import android.content.Intent;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.activity.SpreadBlogWebActivity;
import com.welvatro.juyi.activity.SpreadDetailActivity;
import com.welvatro.juyi.fragment.CertainCommFragment;
import com.welvatro.juyi.model.Advertisement;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.model.BlogType;
import com.welvatro.juyi.view.AudioProgressBar;
import com.welvatro.juyi.view.JuyiGridView;
import com.welvatro.juyi.view.JuyiHScrollView;
import com.welvatro.juyi.view.JuyiViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomFragment;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.media.XtomVoicePlayer.XtomVoicePlayListener;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;
import xtom.frame.view.XtomListView;

/**
 *  圈子适配器
 */
public class CertainCommAdapter extends HemaAdapter {
	/**
	 * Cast from the constructor argument, so the adapter only works with a CertainCommFragment;
	 * any other fragment type throws ClassCastException there.
	 */
	private CertainCommFragment mFragment;
	/**
	 * The pager bound most recently in setTop, kept so its auto-advance can be stopped before
	 * rebinding or from stopPagerNext.
	 */
	private JuyiViewPager vp;
	private ArrayList<Advertisement> ads;
	private ArrayList<BlogType> bts;
	private ArrayList<Blog> dings;
	private ArrayList<Blog> bs;
	/**
	 * X offset where the underline image finished after the last tab switch; it is the start point
	 * of the next TranslateAnimation.
	 */
	private int endPosition;
	private XtomListView list;
	private XtomVoicePlayer voicePlayer;
	/**
	 * Tab views in the same order as bts, so tvs.get(i) is the tab for bts.get(i); rebuilt by each
	 * setType call.
	 */
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	/**
	 * Width of one tab, chosen so about four and a half tabs fit on screen.
	 */
	private int item_width;
	private LinearLayout mLL;
	private ImageView mImg;
	private int index = 0;//切换标示位
	/**
	 * Assigned only when the tab row is inflated, so it stays null until getView has built row 1.
	 */
	public JuyiHScrollView hsv;
	private int mScreenWidth;
	private int mPos;//当前点击item位置下标
	
	/**
	 * The first three view types equal their row positions; every position from 3 on is a BLOG
	 * row.
	 */
	private static final int TOP = 0;
	private static final int TYPE = 1;
	private static final int DING = 2;
	private static final int BLOG = 3;
	
	/**
	 * The lists are kept by reference, so the caller can change them and call notifyDataSetChanged
	 * to refresh rows.
	 */
	public CertainCommAdapter(XtomFragment mFragment,ArrayList<Advertisement> ads,ArrayList<BlogType> bts,ArrayList<Blog> dings,ArrayList<Blog> bs, XtomListView list) {
		super(mFragment);
		this.mFragment = (CertainCommFragment) mFragment;
		this.ads = ads;
		this.bts = bts;
		this.dings = dings;
		this.bs = bs;
		this.list = list;
		mScreenWidth = XtomWindowSize.getWidth(mContext);

		// Screen width divided by 4.5, rounded to the nearest pixel: a 1080 px screen gives 1080 /
		// 4.5 = 240.0, plus 0.5, cast to 240.
		item_width = (int) (mScreenWidth/4.5+0.5);
	}

	/**
	 * Called after the detail screen returns; mPos must still index the same post in bs, otherwise
	 * the counts land on another post.
	 */
	public void setmBlog(Blog mBlog){
		Blog b = bs.get(mPos);
		b.setGoodflag(mBlog.getGoodflag());
		b.setGoodcount(mBlog.getGoodcount());
		b.setReplycount(mBlog.getReplycount());
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The three header rows are always counted, even with no posts: 5 posts give 8 rows, 0
		// posts give 3.
		return 3 + bs.size();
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
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns so the ListView
		// recycles each row only into a row of the same kind.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The initial 3 is always overwritten by the switch below.
		int type = 3;
		switch (position) {
		case 0:
			type = TOP;
			break;
		case 1:
			type = TYPE;
			break;
		case 2:
			type = DING;
			break;

		default:
			type = BLOG;
			break;
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Views are inflated and holders built only when nothing is recycled; the holder is stored
		// under R.id.TAG_VIEWHOLDER and read back by the binding switch.
		if (convertView == null) {
			switch (type) {
			case TOP:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cc0, null);
				TopHolder th = new TopHolder();
				findViewTop(th,convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, th);
				break;
			case TYPE:
				// The tab row keeps no holder: its views go straight into adapter fields and
				// setType runs only here, so a recycled tab row is returned without rebinding.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cc1, null);
				hsv = (JuyiHScrollView) convertView.findViewById(R.id.hsv_view);
				mLL = (LinearLayout) convertView.findViewById(R.id.hsv_content);
				mImg = (ImageView) convertView.findViewById(R.id.line_img);
				setType();
				break;
			case DING:
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cc2, null);
				DingHolder dh = new DingHolder();
				findViewDing(dh,convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, dh);
				break;
			case BLOG:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cc3, null);
				BlogHolder bh = new BlogHolder();
				findViewBlog(bh,convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, bh);
				break;

			}
		} 
		// Binding runs on every call, fresh or recycled; the tab row has no case here.
		switch (type) {
		case TOP:
			TopHolder tHolder = (TopHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setTop(tHolder);
			break;
		case DING:
			DingHolder dHolder = (DingHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDing(dHolder);
			break;
		case BLOG:
			BlogHolder bh = (BlogHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			// The row view itself is passed so setBlog can attach the post and the whole-row click
			// handler to it.
			setBlog(bh,position,convertView);
			break;

		}

		return convertView;
	}

	//----view holder-----
	private static class TopHolder{
		JuyiViewPager viewpager;
		View top;
	}
	private void findViewTop(TopHolder h,View v){
		h.top = v.findViewById(R.id.vp_top);
		h.viewpager = (JuyiViewPager) v.findViewById(R.id.viewpager);
	}
	private static class DingHolder{
		View dingView;
		LinearLayout dingLayout;
		View bottom;
	}
	private void findViewDing(DingHolder h,View v){
		h.dingView = v.findViewById(R.id.ding_view);
		h.dingLayout = (LinearLayout) v.findViewById(R.id.ding_content);
		h.bottom = v.findViewById(R.id.ding_bottom);
	}
	private static class BlogHolder{
		RoundedImageView avatar;
		TextView nickname;
		ImageView sex;
		TextView role;
		TextView spread;
		TextView content;
		View audioView;
		AudioProgressBar audioBar;
		TextView senond;
		JuyiGridView grid;
		View zhuanView;
		ImageView zhuanImg;
		TextView zhuanCon;
		TextView reg;
		TextView type;
		TextView good;
		TextView reply;
		View divider;
		View blank;

	}
	private void findViewBlog(BlogHolder h,View v){
		h.avatar = (RoundedImageView) v.findViewById(R.id.blog_avatar);
		h.nickname = (TextView) v.findViewById(R.id.blog_name);
		h.sex = (ImageView) v.findViewById(R.id.blog_sex);
		h.role = (TextView) v.findViewById(R.id.blog_role);
		h.spread = (TextView) v.findViewById(R.id.blog_spread);
		h.content = (TextView) v.findViewById(R.id.blog_content);
		h.audioView = v.findViewById(R.id.blog_video);
		h.audioBar = (AudioProgressBar) v.findViewById(R.id.audio_bar);
		h.senond = (TextView) v.findViewById(R.id.blog_video_second);
		h.grid = (JuyiGridView) v.findViewById(R.id.blog_grid);
		h.zhuanView = v.findViewById(R.id.blog_zhuan);
		h.zhuanImg = (ImageView) v.findViewById(R.id.blog_zhuan_img);
		h.zhuanCon = (TextView) v.findViewById(R.id.blog_zhuan_content);
		h.reg = (TextView) v.findViewById(R.id.blog_reg);
		h.type = (TextView) v.findViewById(R.id.blog_type);
		h.good = (TextView) v.findViewById(R.id.blog_good);
		h.reply = (TextView) v.findViewById(R.id.blog_reply);
		h.divider = v.findViewById(R.id.blog_divider);
		h.blank = v.findViewById(R.id.blog_blank);
	}
	
	/**
	 * Each bind creates a new TopAdAdapter and listener, so the previous pager's auto-advance is
	 * stopped first and vp then points at the newly bound pager.
	 */
	private void setTop(TopHolder h){
		if(vp != null){
			vp.stopNext();
		}
		vp = h.viewpager;
		TopAdAdapter adapter = new TopAdAdapter(mContext, h.top, ads);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new PageChangeListener(adapter));
	}
	
	private void setType(){
		// The underline image is as wide as one tab so it can sit exactly under the selected tab.
		mImg.getLayoutParams().width = item_width;
		// Clearing both the layout and tvs keeps tvs index-aligned with bts when the strip is
		// rebuilt.
		mLL.removeAllViews();
		tvs.clear();
		for(int i = 0; i < bts.size(); i++){
			TextView tv = new TextView(mContext);
			tv.setText(bts.get(i).getName());
			tv.setTextColor(mContext.getResources().getColor(R.color.sign_text));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_8));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 0);
			// Width uses the same formula as item_width; the height -1 is MATCH_PARENT.
			mLL.addView(tv, (int) (mScreenWidth/4.5+0.5) , -1);
			tvs.add(tv);
			// On build the first tab is drawn in the selected color and all others in sign_text.
			if(i == 0){
				tv.setTextColor(mContext.getResources().getColor(R.color.green_text));
			}
			// The tab's position is stored as its tag so the shared click logic knows which
			// category was tapped.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int ii = (Integer) v.getTag();
					// Tapping the already selected tab does nothing; only a change runs
					// checkChange and updates index.
					if(ii != index){
						checkChange(ii);
						index = ii;
					}
				}
			});
		}

	}

	/**
	 * Recolors every tab, then animates the underline from endPosition to item_width * i with zero
	 * duration and fillAfter, so it jumps and stays there. With item_width 240, switching from tab
	 * 1 to tab 3 moves it from 240 to 720.
	 */
	private void checkChange(int i){
		for(int j = 0; j< tvs.size(); j++){
			if(j==i){
				tvs.get(j).setTextColor(mContext.getResources().getColor(R.color.green_text));
			}else{
				tvs.get(j).setTextColor(mContext.getResources().getColor(R.color.sign_text));
			}
		}
		Animation animation=new TranslateAnimation(endPosition,item_width * i,0f,0f);
		animation.setFillAfter(true);
		animation.setDuration(0);
		mImg.startAnimation(animation);
		endPosition = item_width * i;
		// The type id and page 0 are set on the fragment before getDings is called, then the list
		// scrolls to the top and the fragment is told which tab is now selected.
		mFragment.setTypeid(bts.get(i).getId());
		mFragment.setCurrPage(0);
		mFragment.getDings();
		list.setSelection(0);
		mFragment.tongAdapter(i);
	}
	
	/**
	 * Lets the fragment select tab j from outside, with the same guard that skips the current tab.
	 */
	public void tongbu(int j){
		if(j != index){
			checkChange(j);
			index = j;
		}
	}
	
	/**
	 * Shows at most five pinned posts: 8 pinned give 5 rows, 3 give 3, and 0 hides the whole
	 * section.
	 */
	private void setDing(DingHolder h){
		int size = 5;
		if(dings.size() > 5){
			size = 5;
		}else{
			size = dings.size();
		}
		if(size == 0){
			h.dingView.setVisibility(View.GONE);
		}else{
			h.dingView.setVisibility(View.VISIBLE);
			// Old entries are removed so rebinding a recycled row does not stack duplicates.
			h.dingLayout.removeAllViews();
			for(int i = 0; i< size; i++){
				Blog b = dings.get(i);
				View v = LayoutInflater.from(mContext).inflate(R.layout.item_ding, null);
				View content = v.findViewById(R.id.ding_content);
				TextView tv = (TextView) v.findViewById(R.id.ding_tv);
				HemaUtil.SetMessageTextView(mContext, tv, b.getContent());
				// The post id is kept as the tag so the click opens BlogDetailActivity for that
				// post.
				content.setTag(b.getId());
				content.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String id = (String) v.getTag();
						Intent it = new Intent(mContext,BlogDetailActivity.class);
						it.putExtra("id", id);
						mContext.startActivity(it);
					}
				});
				h.dingLayout.addView(v);
			}
		}
		// The bottom part under the pinned posts is shown only when there is at least one post
		// below it.
		if(bs.size() == 0){
			h.bottom.setVisibility(View.GONE);
		}else{
			h.bottom.setVisibility(View.VISIBLE);
		}
	}
	
	private void setBlog(BlogHolder h,int position,View v){
		// Subtracts the three header rows: position 3 maps to bs.get(0), position 7 to bs.get(4).
		Blog blog = bs.get(position - 3);
		
		h.avatar.setCornerRadius(200);
		h.avatar.setTag(R.id.TAG, blog);
		h.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog bb = (Blog) v.getTag(R.id.TAG);
				// Promotion posts (blogtype "2") and the current user's own avatar open nothing;
				// any other author's avatar opens SelfInfoActivity with their client id.
				if(!"2".equals(bb.getBlogtype())){
					if(!JuyiApplication.getInstance().getUser().getId().equals(bb.getClient_id())){
						Intent it = new Intent(mContext,SelfInfoActivity.class);
						it.putExtra("id", bb.getClient_id());
						mContext.startActivity(it);
					}
				}
			}
		});
		
		// The literal "无" counts as empty content, just like a null value.
		if(isNull(blog.getContent()) || "无".equals(blog.getContent())){
			h.content.setVisibility(View.GONE);
		}else{
			h.content.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.content, blog.getContent());
		}
		
		if(isNull(blog.getAudiourl())){
			h.audioView.setVisibility(View.GONE);
		}else{
			h.audioView.setVisibility(View.VISIBLE);
			h.senond.setText(blog.getDuration() + "''");
		}
		
		// The view carries two tags: the default tag holds this row's progress bar and R.id.TAG
		// holds the audio URL, both read back in the click handler.
		h.audioView.setTag(h.audioBar);
		h.audioView.setTag(R.id.TAG, blog.getAudiourl());
		h.audioView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				AudioProgressBar bar = (AudioProgressBar) v.getTag();
				// Empty paths are ignored. Tapping the clip already loaded toggles stop and start;
				// tapping another clip releases the old player and starts a new one bound to the
				// tapped row's bar.
				if(!isNull(path)){
					if(voicePlayer == null){
						voicePlayer = new XtomVoicePlayer(mContext, path);
						voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(bar));
						voicePlayer.start();
					}else{
						String oldPath = voicePlayer.getPath();
						if(path.equals(oldPath)){
							if(voicePlayer.isPlaying()){
								voicePlayer.stop();				
							}else{
								voicePlayer.start();
							}
						}else{
							voicePlayer.release();
							voicePlayer = new XtomVoicePlayer(mContext, path);
							voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(bar));
							voicePlayer.start();
						}
					}
				}
			}
		});
		
		if(blog.getImgItems() == null || blog.getImgItems().size() == 0){
			h.grid.setVisibility(View.GONE);
		}else{
			h.grid.setVisibility(View.VISIBLE);
			BlogImgAdapter imgAdapter = new BlogImgAdapter(mContext, blog.getImgItems());
			h.grid.setAdapter(imgAdapter);
		}
		
		// Relaytype "0" hides the repost block; otherwise the repost image is queued on the list's
		// task loader for this position, and a malformed URL clears the image instead.
		if("0".equals(blog.getRelaytype())){
			h.zhuanView.setVisibility(View.GONE);
		}else{
			h.zhuanView.setVisibility(View.VISIBLE);
			try {
				XtomImageTask task = new XtomImageTask(h.zhuanImg, new URL(blog.getRelay_imgurl()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.zhuanImg.setImageDrawable(null);
			}
			h.zhuanCon.setText(blog.getRelay_content());
		}
		
		h.zhuanView.setTag(blog);
		// Opens the reposted target by relaytype: 1 a post, 2 an activity, 3 a group, 4 a
		// broadcast to switch fragment, 5 a shop, anything else a news item.
		h.zhuanView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog bbb = (Blog) v.getTag();
				if("1".equals(bbb.getRelaytype())){
					Intent it = new Intent(mContext,BlogDetailActivity.class);
					it.putExtra("id", bbb.getRelay_id());
					mContext.startActivity(it);
				}else if("2".equals(bbb.getRelaytype())){
					Intent it = new Intent(mContext,ActivityDetailActivity.class);
					it.putExtra("activityid", bbb.getRelay_id());
					mContext.startActivity(it);
				}else if("3".equals(bbb.getRelaytype())){
					Intent it = new Intent(mContext,GroupDetailActivity.class);
					it.putExtra("groupid", bbb.getRelay_id());
					it.putExtra("click", false);
					mContext.startActivity(it);
				}else if("4".equals(bbb.getRelaytype())){
					Intent it = new Intent();
					it.setAction("com.welvatro.juyi.changefragment");
					it.putExtra("id", bbb.getRelay_id());
					mContext.sendBroadcast(it);
				}else if("5".equals(bbb.getRelaytype())){
					Intent it = new Intent(mContext,ShopDetailActivity.class);
					it.putExtra("shopid", bbb.getRelay_id());
					mContext.startActivity(it);
				}else{
					Intent it = new Intent(mContext,NewsDetailActivity.class);
					it.putExtra("newsid", bbb.getRelay_id());
					mContext.startActivity(it);
				}
			}
		});
		
		h.reg.setText(HemaUtil.transTime(blog.getRegdate()));
		// Goodflag "0" means not liked yet and shows the empty icon; any other value shows the
		// liked icon.
		if("0".equals(blog.getGoodflag())){
			h.good.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good_before, 0, 0, 0);
		}else{
			h.good.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good_after, 0, 0, 0);
		}
		h.good.setTag(blog);
		h.good.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Blog b = (Blog) v.getTag();
				// goodcount must be a numeric string or Integer.valueOf throws. The like ("2") or
				// unlike ("4") request is sent, and the local flag and count change at once
				// without waiting for the reply.
				int goodcount = Integer.valueOf(b.getGoodcount());
				if("0".equals(b.getGoodflag())){
					//点赞
					mFragment.getNetWorker().blogOperate(JuyiApplication.getInstance().getUser().getToken(), b.getId(), "2");
					b.setGoodflag("1");
					goodcount++;
				}else{
					mFragment.getNetWorker().blogOperate(JuyiApplication.getInstance().getUser().getToken(), b.getId(), "4");
					b.setGoodflag("0");
					goodcount--;
				}
				b.setGoodcount(goodcount + "");
				notifyDataSetChanged();
			}
		});
		
		h.reply.setTag(blog);
		h.reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Blog mBlog = (Blog) v.getTag();
				// Remembers the post's index so setmBlog can update it when the detail screen
				// returns its result.
				mPos = bs.indexOf(mBlog);
				Intent it = new Intent(mContext,BlogDetailActivity.class);
				it.putExtra("id", mBlog.getId());
				mFragment.startActivityForResult(it,1);
			}
		});
		
		// Promotion rows use the spread avatar and nickname and hide sex, role, type, like and
		// reply.
		if("2".equals(blog.getBlogtype())){
			//广告
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(blog.getSpread_avatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageDrawable(null);
			}
			h.nickname.setText(blog.getSpread_nickname());
			h.sex.setVisibility(View.GONE);
			h.role.setVisibility(View.GONE);
			h.spread.setVisibility(View.VISIBLE);
			h.type.setVisibility(View.GONE);
			h.good.setVisibility(View.GONE);
			h.reply.setVisibility(View.GONE);
		}else{
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(blog.getAvatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageDrawable(null);
			}
			// Friends ("0" means not a friend) are shown by friend name unless it is empty or "无",
			// in which case the nickname is used.
			if("0".equals(blog.getFriendflag())){
				h.nickname.setText(blog.getNickname());
			}else{
				if(isNull(blog.getFriendname()) || "无".equals(blog.getFriendname())){
					h.nickname.setText(blog.getNickname());
				}else{
					h.nickname.setText(blog.getFriendname());
				}
			}
			h.sex.setVisibility(View.VISIBLE);
			
			if("男".equals(blog.getSex())){
				h.sex.setImageResource(R.drawable.img_nan);
			}else if("女".equals(blog.getSex())){
				h.sex.setImageResource(R.drawable.img_nv);
			}else{
				h.sex.setVisibility(View.GONE);
			}
			
			// Role "4" and "3" get fixed labels, "2" shows the remark name, and any other value
			// hides the role.
			if("4".equals(blog.getCmty_roletype())){
				h.role.setVisibility(View.VISIBLE);
				h.role.setText("地主");
			}else if("3".equals(blog.getCmty_roletype())){
				h.role.setVisibility(View.VISIBLE);
				h.role.setText("管家");
			}else if("2".equals(blog.getCmty_roletype())){
				h.role.setVisibility(View.VISIBLE);
				h.role.setText(blog.getCmty_remarkname());
			}else{
				h.role.setVisibility(View.GONE);
			}
			
			// INVISIBLE rather than GONE keeps the spread label's space so normal rows keep the
			// same layout.
			h.spread.setVisibility(View.INVISIBLE);
			
			if(isNull(blog.getType_id()) ||"0".equals(blog.getType_id())){
				h.type.setVisibility(View.GONE);
			}else{
				h.type.setVisibility(View.VISIBLE);
				h.type.setText(blog.getName());
			}
			
			h.good.setVisibility(View.VISIBLE);
			h.good.setText(blog.getGoodcount());
			h.reply.setVisibility(View.VISIBLE);
			h.reply.setText(blog.getReplycount());
		}
		v.setTag(blog);
		// Promotion rows open SpreadDetailActivity with the whole post when spread_type is "1",
		// otherwise a web page at spread_url; normal posts open the detail screen for a result
		// with request code 1.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Blog mBlog = (Blog) v.getTag();
				if("2".equals(mBlog.getBlogtype())){
					if("1".equals(mBlog.getSpread_type())){
						Intent it = new Intent(mContext,SpreadDetailActivity.class);
						it.putExtra("blog", mBlog);
						mContext.startActivity(it);
					}else{
						Intent it = new Intent(mContext,SpreadBlogWebActivity.class);
						it.putExtra("url", mBlog.getSpread_url());
						mContext.startActivity(it);
					}
				}else{
					mPos = bs.indexOf(mBlog);
					Intent it = new Intent(mContext,BlogDetailActivity.class);
					it.putExtra("id", mBlog.getId());
					mFragment.startActivityForResult(it,1);
				}
			}
		});
		
		// The divider and blank are reset first because rows are recycled; only the last row, at
		// position bs.size() + 2, swaps them. With 5 posts the rows are 3 to 7 and 7 = 5 + 2.
		h.divider.setVisibility(View.VISIBLE);
		h.blank.setVisibility(View.GONE);
		if((bs.size() + 2) == position){
			h.divider.setVisibility(View.INVISIBLE);
			h.blank.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Lets the fragment stop the ad pager's auto-advance, for example when leaving the screen;
	 * does nothing before row 0 is bound.
	 */
	public void stopPagerNext(){
		if(vp != null){
			vp.stopNext();
		}
	}
	
	/**
	 * Null until the first audio clip is tapped.
	 */
	public XtomVoicePlayer getVoicePlayer(){
		return voicePlayer;
	}
	/**
	 * Ties one player to the progress bar of the row that was tapped: start runs the bar; stop,
	 * completion and error stop it.
	 */
	private class VoicePlayerListener implements XtomVoicePlayListener{
		private AudioProgressBar bar;
		
		public VoicePlayerListener(AudioProgressBar bar) {
			super();
			this.bar = bar;
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
			
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loadSuccess(XtomVoicePlayer player,	XtomFileDownLoader loader) {
			// Playback begins once the download finishes.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
			XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			bar.start();
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
			
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {
			
		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			bar.stop();
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			bar.stop();
		}

		@Override
		public void onError(XtomVoicePlayer player) {
			bar.stop();
			XtomToastUtil.showLongToast(mContext, "语音文件播放失败");
		}
		
	}
	/**
	 * Keeps the ad indicator in step with the pager by checking the radio button at the selected
	 * page's index.
	 */
	private class PageChangeListener implements OnPageChangeListener {
		TopAdAdapter mAdapter;

		public PageChangeListener(TopAdAdapter mAdapter) {
			super();
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each lookup is null-checked, so a missing indicator or a page index beyond its
			// children is skipped.
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator
							.getChildAt(position);
					if (rbt != null) {
						rbt.setChecked(true);
					}
				}
			}
		}
	}
}
