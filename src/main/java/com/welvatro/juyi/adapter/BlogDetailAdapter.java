/*
 * Feeds a list view for one blog post: row 0 shows the post itself with its author, text, voice
 * clip, images, relayed item and liker avatars, and each later row shows one reply taken from rs
 * at position minus one. getView picks a layout by getItemViewType, inflates it and caches a
 * holder under R.id.TAG_VIEWHOLDER on first use, then refills that holder through setDataBlog or
 * setDataReply on every call. Image downloads are queued on the XtomListView through addTask. The
 * post and all replies share a single XtomVoicePlayer, so tapping a different clip releases the
 * one playing. Tapping a reply's reply button opens AddReplyActivity for a result through the
 * hosting BlogDetailActivity.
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
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.AddReplyActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.DianzanActivity;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.Reply;
import com.welvatro.juyi.view.AudioProgressBar;
import com.welvatro.juyi.view.JuyiGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class BlogDetailAdapter extends HemaAdapter{
	/**
	 * View type ids returned by getItemViewType; Android requires them to lie in
	 * 0..getViewTypeCount()-1. TYPE_TOP doubles as the row key passed to list.addTask for every
	 * image in the post row.
	 */
	private final static int TYPE_TOP = 0;
	private final static int TYPE_REPLY = 1;

	/**
	 * Read on every bind of row 0 and again at click time by the like-row and reply-button
	 * listeners, so it must be set before the list is shown.
	 */
	private Blog blog;
	private ArrayList<Client> cs; // 点赞人
	private ArrayList<Reply>rs; // 全部评论

	/**
	 * Keeps the caller's list objects themselves, so replies the caller adds to rs appear after
	 * the next notifyDataSetChanged. rs must not be null because getCount calls rs.size(); cs may
	 * be null.
	 */
	public BlogDetailAdapter(Context mContext, Blog blog,
			ArrayList<Client> cs, ArrayList<Reply> rs,XtomListView list) {
		super(mContext);
		this.blog = blog;
		this.cs = cs;
		this.rs = rs;
		this.list = list;
	}

	/**
	 * Only the reference changes; row 0 and the listeners that read blog at click time see the new
	 * post after the next refresh.
	 */
	public void setBlog(Blog blog) {
		this.blog = blog;
	}

	/**
	 * Passing null or an empty list hides the liker row on the next bind of row 0.
	 */
	public void setCs(ArrayList<Client> cs) {
		this.cs = cs;
	}

	/**
	 * Target for every image download queued by this adapter; addTask takes a row key, an index
	 * within the row and the task.
	 */
	private XtomListView list;

	@Override
	public int getCount() {
		// One header row plus one row per reply, e.g. 3 replies give 4 rows; an empty rs still
		// gives 1 row, so the post is always shown.
		return rs.size() + 1;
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
		// Must equal the number of distinct values from getItemViewType so ListView hands a
		// recycled convertView only to a row of the same kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		switch (position) {
		case 0:
			return TYPE_TOP;
		default:
			return TYPE_REPLY;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Because recycling is per type, any convertView arriving here was inflated by the same
		// branch, so the tag holds the matching holder class for the cast below.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_TOP:
			// findViewById runs only when a view is inflated; recycled views reuse the cached
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bd_top, null);
				BlogHolder holder = new BlogHolder();
				findViewBlog(holder, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			}
			BlogHolder bh = (BlogHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			// Every field is rewritten on each bind because a recycled view still shows its
			// previous state.
			setDataBlog(bh);
			break;
		case TYPE_REPLY:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bd_reply, null);
				ReplyHolder replyHolder = new ReplyHolder();
				findViewReply(replyHolder, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, replyHolder);
			}
			ReplyHolder rh = (ReplyHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			// The position is passed through so setDataReply can map it to an rs index and a floor
			// label.
			setDataReply(rh, position);
			break;
		}
		return convertView;
	}

	/**
	 * Null until the first clip is tapped; one instance serves the post and every reply, and the
	 * owner reaches it through getVoicePlayer.
	 */
	private XtomVoicePlayer voicePlayer;

	/**
	 * Cached child views of the post row, filled once by findViewBlog.
	 */
	private static class BlogHolder {
		RoundedImageView avatar;
		TextView nickname;
		ImageView sex;
		TextView role;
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
		TextView reply;
		View zanView;
		RoundedImageView zan0;
		RoundedImageView zan1;
		RoundedImageView zan2;
		RoundedImageView zan3;
		TextView zanNum;
		View divider;
	}

	/**
	 * Cached child views of a reply row, filled once by findViewReply.
	 */
	private static class ReplyHolder {
		RoundedImageView avatar;
		TextView nickname;
		TextView floor;
		TextView parent;
		TextView content;
		View audio;
		AudioProgressBar audioBar;
		TextView second;
		JuyiGridView grid;
		TextView reg;
		TextView reply;
		View divider;
		View blank;
	}

	private void findViewBlog(BlogHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.blog_avatar);
		h.nickname = (TextView) v.findViewById(R.id.blog_name);
		h.sex = (ImageView)v.findViewById(R.id.blog_sex);
		h.role = (TextView) v.findViewById(R.id.blog_role);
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
		h.reply = (TextView) v.findViewById(R.id.blog_reply_num);
		h.zanView = v.findViewById(R.id.blog_zan_view);
		h.zan0 = (RoundedImageView) v.findViewById(R.id.blog_zan0);
		h.zan1 = (RoundedImageView) v.findViewById(R.id.blog_zan1);
		h.zan2 = (RoundedImageView) v.findViewById(R.id.blog_zan2);
		h.zan3 = (RoundedImageView) v.findViewById(R.id.blog_zan3);
		h.zanNum = (TextView) v.findViewById(R.id.blog_zan_num);
		h.divider = v.findViewById(R.id.blog_top_divider);
		// The liker avatars get their radius once at inflation, since the value never changes
		// between binds; the author avatar's radius is set in setDataBlog instead.
		h.zan0.setCornerRadius(100);
		h.zan1.setCornerRadius(100);
		h.zan2.setCornerRadius(100);
		h.zan3.setCornerRadius(100);
	}

	private void findViewReply(ReplyHolder h, View v) {
		h.avatar = (RoundedImageView) v.findViewById(R.id.reply_avatar);
		h.nickname = (TextView) v.findViewById(R.id.reply_name);
		h.floor = (TextView) v.findViewById(R.id.reply_position);
		h.parent = (TextView) v.findViewById(R.id.reply_parent);
		h.content = (TextView) v.findViewById(R.id.reply_content);
		h.audio = v.findViewById(R.id.reply_audio);
		h.audioBar = (AudioProgressBar) v.findViewById(R.id.audio_bar);
		h.second = (TextView) v.findViewById(R.id.reply_audio_second);
		h.grid = (JuyiGridView) v.findViewById(R.id.reply_grid);
		h.reg = (TextView) v.findViewById(R.id.reply_reg);
		h.reply = (TextView) v.findViewById(R.id.reply_reply);
		h.divider = v.findViewById(R.id.reply_divider);
		h.blank = v.findViewById(R.id.reply_blank);
	}

	private void setDataBlog(BlogHolder h) {
		h.avatar.setCornerRadius(200);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(blog.getAvatar()), mContext);
			// The author avatar, relay thumbnail and liker avatars of this row are all queued with
			// row key TYPE_TOP and index 0.
			list.addTask(TYPE_TOP, 0, task);
		} catch (MalformedURLException e) {
			// An unparseable address clears the image so a recycled view does not keep another
			// picture.
			h.avatar.setImageDrawable(null);
		}
		// The client id rides on the view so the listener reads it at click time rather than
		// capturing it.
		h.avatar.setTag(R.id.TAG, blog.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				// Tapping your own avatar does nothing; any other id opens SelfInfoActivity with
				// that id under "id".
				if (!JuyiApplication.getInstance().getUser().getId()
						.equals(id)) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		// A friendflag of "0" shows the nickname; otherwise the friend name wins unless it is
		// empty or "无", which is treated the same as empty.
		if ("0".equals(blog.getFriendflag())) {
			h.nickname.setText(blog.getNickname());
		} else {
			if (isNull(blog.getFriendname()) || "无".equals(blog.getFriendname())) {
				h.nickname.setText(blog.getNickname());
			} else {
				h.nickname.setText(blog.getFriendname());
			}
		}
		h.sex.setVisibility(View.VISIBLE);
		// Any value other than the two matched strings hides the sex icon.
		if("男".equals(blog.getSex())){
			h.sex.setImageResource(R.drawable.img_nan);
		}else if("女".equals(blog.getSex())){
			h.sex.setImageResource(R.drawable.img_nv);
		}else{
			h.sex.setVisibility(View.GONE);
		}
		// Role "4" and "3" show fixed labels, "2" shows the community remark name, and any other
		// value, including null, hides the badge.
		if ("4".equals(blog.getCmty_roletype())) {
			h.role.setVisibility(View.VISIBLE);
			h.role.setText("地主");
		} else if ("3".equals(blog.getCmty_roletype())) {
			h.role.setVisibility(View.VISIBLE);
			h.role.setText("管家");
		} else if ("2".equals(blog.getCmty_roletype())) {
			h.role.setVisibility(View.VISIBLE);
			h.role.setText(blog.getCmty_remarkname());
		} else {
			h.role.setVisibility(View.GONE);
		}
		if(isNull(blog.getContent())||"无".equals(blog.getContent())){
			h.content.setVisibility(View.GONE);
		}else{
			h.content.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.content,
					blog.getContent());
		}
		// The duration gets a double-quote suffix, e.g. a duration of 5 shows as 5''.
		if (isNull(blog.getAudiourl())) {
			h.audioView.setVisibility(View.GONE);
		} else {
			h.audioView.setVisibility(View.VISIBLE);
			h.senond.setText(blog.getDuration() + "''");
		}
		// The progress bar goes in the plain tag and the clip URL under R.id.TAG, so one listener
		// type can find both from the clicked view; both are set even when the clip is hidden.
		h.audioView.setTag(h.audioBar);
		h.audioView.setTag(R.id.TAG, blog.getAudiourl());
		h.audioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				AudioProgressBar bar = (AudioProgressBar) v.getTag();
				if (isNull(path)) {
					return;
				}
				// First tap creates and starts a player; tapping the same clip again toggles stop
				// and start; tapping a different clip releases the old player and creates a new
				// one whose listener drives the new bar. Example: play the post clip, then tap a
				// reply clip, and the post's player is released before the reply starts.
				if (voicePlayer == null) {
					voicePlayer = new XtomVoicePlayer(mContext, path);
					voicePlayer
							.setXtomVoicePlayListener(new VoicePlayerListener(
									bar));
					voicePlayer.start();
				} else {
					String oldPath = voicePlayer.getPath();
					if (path.equals(oldPath)) {
						if (voicePlayer.isPlaying()) {
							voicePlayer.stop();
						} else {
							voicePlayer.start();
						}
					} else {
						voicePlayer.release();
						voicePlayer = new XtomVoicePlayer(mContext, path);
						voicePlayer
								.setXtomVoicePlayListener(new VoicePlayerListener(
										bar));
						voicePlayer.start();
					}
				}
			}
		});
		// A new BDImgAdapter is built on each bind; a null or empty image list hides the grid.
		if(blog.getImgItems()==null||blog.getImgItems().size()==0){
			h.grid.setVisibility(View.GONE);
		}else{
			h.grid.setVisibility(View.VISIBLE);
			BDImgAdapter imgAdapter = new BDImgAdapter(mContext, blog.getImgItems());
			h.grid.setAdapter(imgAdapter);
		}
		// A relaytype of "0" hides the relay block; any other value shows its thumbnail and text.
		if ("0".equals(blog.getRelaytype())) {
			h.zhuanView.setVisibility(View.GONE);
		} else {
			h.zhuanView.setVisibility(View.VISIBLE);
			try {
				XtomImageTask task = new XtomImageTask(h.zhuanImg, new URL(
						blog.getRelay_imgurl()), mContext);
				list.addTask(TYPE_TOP, 0, task);
			} catch (MalformedURLException e) {
				h.zhuanImg.setImageDrawable(null);
			}
			h.zhuanCon.setText(blog.getRelay_content());
		}
		// The whole post rides on the view, and the click picks a target by relaytype: "1" another
		// post, "2" an activity, "3" a group with click=false, "4" the main screen, "5" a shop,
		// and any other value a news page, each given the relay id.
		h.zhuanView.setTag(blog);
		h.zhuanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog bbb = (Blog) v.getTag();
				if ("1".equals(bbb.getRelaytype())) {
					Intent it = new Intent(mContext, BlogDetailActivity.class);
					it.putExtra("id", bbb.getRelay_id());
					mContext.startActivity(it);
				} else if ("2".equals(bbb.getRelaytype())) {
					Intent it = new Intent(mContext,
							ActivityDetailActivity.class);
					it.putExtra("activityid", bbb.getRelay_id());
					mContext.startActivity(it);
				} else if ("3".equals(bbb.getRelaytype())) {
					Intent it = new Intent(mContext, GroupDetailActivity.class);
					it.putExtra("groupid", bbb.getRelay_id());
					it.putExtra("click", false);
					mContext.startActivity(it);
				}else if ("4".equals(bbb.getRelaytype())) {
					// The relay id travels only in the broadcast; MainActivity is then started
					// with no extras.
					Intent i = new Intent();
					i.setAction("com.welvatro.juyi.changefragment");
					i.putExtra("id", bbb.getRelay_id());
					mContext.sendBroadcast(i);
					Intent it = new Intent(mContext, MainActivity.class);
					mContext.startActivity(it);
				} else if ("5".equals(bbb.getRelaytype())) {
					Intent it = new Intent(mContext, ShopDetailActivity.class);
					it.putExtra("shopid", bbb.getRelay_id());
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext, NewsDetailActivity.class);
					it.putExtra("newsid", bbb.getRelay_id());
					mContext.startActivity(it);
				}
			}
		});
		h.reg.setText(HemaUtil.transTime(blog.getRegdate()));
		h.reply.setText(blog.getReplycount());
		// The type label is hidden when type_id is empty or "0", otherwise it shows the post's
		// name field.
		if (isNull(blog.getType_id()) || "0".equals(blog.getType_id())) {
			h.type.setVisibility(View.GONE);
		} else {
			h.type.setVisibility(View.VISIBLE);
			h.type.setText(blog.getName());
		}
		// The count text comes from goodcount, not from cs.size(), so it can exceed the avatars
		// shown. Unused slots are INVISIBLE, which keeps their space: with 2 likers zan0 and zan1
		// load and zan2, zan3 stay blank; with 4 or more only the first four load.
		if (cs == null || cs.size() == 0) {
			h.zanView.setVisibility(View.GONE);
		} else {
			h.zanView.setVisibility(View.VISIBLE);
			h.zanNum.setText(blog.getGoodcount() + "人赞过");
			if (cs.size() == 1) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.INVISIBLE);
				h.zan2.setVisibility(View.INVISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);
				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs
							.get(0).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
			} else if (cs.size() == 2) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.INVISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);
				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs
							.get(0).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs
							.get(1).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
			} else if (cs.size() == 3) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.VISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);
				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs
							.get(0).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs
							.get(1).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
				try {
					XtomImageTask t2 = new XtomImageTask(h.zan2, new URL(cs
							.get(2).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t2);
				} catch (MalformedURLException e) {
					h.zan2.setImageDrawable(null);
				}
			} else {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.VISIBLE);
				h.zan3.setVisibility(View.VISIBLE);
				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs
							.get(0).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs
							.get(1).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
				try {
					XtomImageTask t2 = new XtomImageTask(h.zan2, new URL(cs
							.get(2).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t2);
				} catch (MalformedURLException e) {
					h.zan2.setImageDrawable(null);
				}
				try {
					XtomImageTask t3 = new XtomImageTask(h.zan3, new URL(cs
							.get(3).getAvatar()), mContext);
					list.addTask(TYPE_TOP, 0, t3);
				} catch (MalformedURLException e) {
					h.zan3.setImageDrawable(null);
				}
			}
		}
		// The post id is read from the blog field when tapped, so a later setBlog changes which
		// like list opens.
		h.zanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DianzanActivity.class);
				it.putExtra("id", blog.getId());
				mContext.startActivity(it);
			}
		});
		// The divider under the post is hidden when there are no replies to separate.
		if (rs.size() == 0)
			h.divider.setVisibility(View.INVISIBLE);
		else
			h.divider.setVisibility(View.VISIBLE);
	}

	/**
	 * Row positions are one ahead of rs, e.g. position 1 reads rs[0] and shows the fixed
	 * first-floor label, position 3 reads rs[2] and shows "2楼".
	 */
	private void setDataReply(ReplyHolder h, int position) {
		Reply r = rs.get(position - 1);
		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar,
					new URL(r.getAvatar()), mContext);
			// Each reply's avatar download is keyed by its own row position.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		h.avatar.setTag(R.id.TAG, r.getClient_id());
		h.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				if (!JuyiApplication.getInstance().getUser().getId()
						.equals(id)) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});
		h.nickname.setText(r.getNickname());
		if (position == 1)
			h.floor.setText("沙发");
		else
			h.floor.setText((position - 1) + "楼");
		// The quoted parent text is hidden when empty or "无".
		if (isNull(r.getParentcontent())||"无".equals(r.getParentcontent())) {
			h.parent.setVisibility(View.GONE);
		} else {
			h.parent.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.parent,
					r.getParentcontent());
		}
		// Unlike the post text, only an empty value hides reply content; "无" is shown as written.
		if (isNull(r.getContent())) {
			h.content.setVisibility(View.GONE);
		} else {
			h.content.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.content, r.getContent());
		}
		if (isNull(r.getAudiourl())) {
			h.audio.setVisibility(View.GONE);
		} else {
			h.audio.setVisibility(View.VISIBLE);
			h.second.setText(r.getDuration() + "''");
		}
		h.audio.setTag(h.audioBar);
		h.audio.setTag(R.id.TAG, r.getAudiourl());
		// Same toggle as the post clip and the same shared player, so a reply clip stops whatever
		// was playing from another row.
		h.audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				AudioProgressBar bar = (AudioProgressBar) v.getTag();
				if (isNull(path)) {
					return;
				}
				if (voicePlayer == null) {
					voicePlayer = new XtomVoicePlayer(mContext, path);
					voicePlayer
							.setXtomVoicePlayListener(new VoicePlayerListener(
									bar));
					voicePlayer.start();
				} else {
					String oldPath = voicePlayer.getPath();
					if (path.equals(oldPath)) {
						if (voicePlayer.isPlaying()) {
							voicePlayer.stop();
						} else {
							voicePlayer.start();
						}
					} else {
						voicePlayer.release();
						voicePlayer = new XtomVoicePlayer(mContext, path);
						voicePlayer
								.setXtomVoicePlayListener(new VoicePlayerListener(
										bar));
						voicePlayer.start();
					}
				}
			}
		});
		// Reply images use BlogImgAdapter, while the post's images use BDImgAdapter.
		if (r.getImages() == null || r.getImages().size() == 0) {
			h.grid.setVisibility(View.GONE);
		} else {
			h.grid.setVisibility(View.VISIBLE);
			BlogImgAdapter imgAdapter = new BlogImgAdapter(mContext,
					r.getImages());
			h.grid.setAdapter(imgAdapter);
		}
		h.reg.setText(HemaUtil.transTime(r.getRegdate()));
		// The listener is built from the floor label set just above, so it carries exactly the
		// text the row shows.
		h.reply.setOnClickListener(new MyClickListener(r, h.floor.getText()
				.toString()));
		// Only the last reply, where position equals rs.size(), hides its divider and shows the
		// blank spacer; e.g. with 3 replies that is position 3.
		if (position == rs.size()) {
			h.divider.setVisibility(View.INVISIBLE);
			h.blank.setVisibility(View.VISIBLE);
		} else {
			h.divider.setVisibility(View.VISIBLE);
			h.blank.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one reply and builds its quote text once at bind time for the reply screen.
	 */
	private class MyClickListener implements View.OnClickListener {
		Reply reply;
		String floor;
		String parentCon;

		public MyClickListener(Reply reply, String floor) {
			this.reply = reply;
			this.floor = floor;
			// Quote format is "回复" + floor + nickname + ":" + content, e.g. floor "2楼", nickname
			// "A", content "hi" gives "回复2楼A:hi".
			parentCon = "回复" + floor + reply.getNickname() + ":"
					+ reply.getContent();
			// Markers are appended for a voice clip and for images, so a reply with both ends in
			// "[语音][图片]".
			if (!isNull(reply.getAudiourl())) {
				parentCon += "[语音]";
			}
			if (reply.getImages() != null && reply.getImages().size() > 0) {
				parentCon += "[图片]";
			}
		}

		@Override
		public void onClick(View v) {
			// Sends keytype "2", the post id, a title of floor plus nickname, and the parent
			// reply's id and quote. mContext is cast to BlogDetailActivity, so the adapter must be
			// built with that activity; the result arrives there with request code 1.
			Intent it = new Intent(mContext, AddReplyActivity.class);
			it.putExtra("keytype", "2");
			it.putExtra("id", blog.getId());
			it.putExtra("title", floor + " " + reply.getNickname());
			it.putExtra("parentId", reply.getId());
			it.putExtra("parentCon", parentCon);
			((BlogDetailActivity) mContext).startActivityForResult(it, 1);
			((BlogDetailActivity) mContext).overridePendingTransition(
					R.anim.bottom_in, R.anim.bottom_out);
		}
	}

	/**
	 * Ties one player to the progress bar of the row that started it. loadSuccess starts playback
	 * once the clip is fetched, onStart animates the bar, and stop, complete and error stop it;
	 * load or play failures also show a toast.
	 */
	private class VoicePlayerListener implements XtomVoicePlayer.XtomVoicePlayListener {
		private AudioProgressBar bar;

		public VoicePlayerListener(AudioProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader) {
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
	 * Returns null if no clip has been tapped yet.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}
}
