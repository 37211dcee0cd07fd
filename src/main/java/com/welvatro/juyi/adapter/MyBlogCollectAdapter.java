/*
 * Binds a list of Blog objects to rows of a list view, one row per post, with a single placeholder
 * row from getEmptyView when the list is null or empty. getView inflates a row once, caches its
 * child views in a BlogHolder, and setBlog refills every field and click handler on each call, so
 * recycled rows never keep stale state. One XtomVoicePlayer is shared by all rows. Clicking a row
 * or its reply count records the row in mPos and opens the detail screen for a result. The host
 * later passes the updated post to setmBlog, which copies its like and reply counts back into that
 * row.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiActivity;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.activity.SpreadBlogWebActivity;
import com.welvatro.juyi.activity.SpreadDetailActivity;
import com.welvatro.juyi.model.Blog;
import com.welvatro.juyi.view.AudioProgressBar;
import com.welvatro.juyi.view.JuyiGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.media.XtomVoicePlayer.XtomVoicePlayListener;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MyBlogCollectAdapter extends HemaAdapter {
	/**
	 * Shared with the caller and changed in place: setmBlog and the like handler edit its Blog
	 * objects, then redraw.
	 */
	private ArrayList<Blog> bs;
	private JuyiActivity mContext;
	private XtomListView list;
	/**
	 * Index of the row whose detail screen was last opened for a result; stays 0 until a row or
	 * reply count is clicked.
	 */
	private int mPos;
	/**
	 * One player for the whole list; null until the first audio tap, then replaced whenever a
	 * different audio URL is tapped.
	 */
	private XtomVoicePlayer voicePlayer;

	public MyBlogCollectAdapter(Context context, ArrayList<Blog> bs,
			XtomListView list) {
		super(context);
		this.mContext = (JuyiActivity) context;
		this.bs = bs;
		this.list = list;
	}

	/**
	 * Only the like flag, like count and reply count are copied, so the rest of the stored Blog is
	 * kept. It must follow a click that set mPos, or it updates row 0.
	 */
	public void setmBlog(Blog mBlog) {
		Blog b = bs.get(mPos);
		b.setGoodflag(mBlog.getGoodflag());
		b.setGoodcount(mBlog.getGoodcount());
		b.setReplycount(mBlog.getReplycount());
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return bs == null || bs.size() == 0;
	}

	@Override
	public int getCount() {
		// Reports one row when empty so the list can show the placeholder view instead of nothing.
		return isEmpty() ? 1 : bs.size();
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		// The holder is built only when a row is first inflated; recycled views reuse it through
		// the TAG_VIEWHOLDER tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_cc3, null);
			BlogHolder holder = new BlogHolder();
			findViewBlog(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}

		setBlog((BlogHolder) convertView.getTag(R.id.TAG_VIEWHOLDER),
				position, convertView);
		return convertView;
	}

	private void findViewBlog(BlogHolder h, View v) {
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
	 * Every view whose visibility depends on the post is set in both branches, because a recycled
	 * row may still show another post's state.
	 */
	private void setBlog(BlogHolder h, int position, View v) {
		Blog blog = bs.get(position);

		h.avatar.setCornerRadius(200);
		// Listeners read the Blog from the view's tag, not from the enclosing variable, so a
		// recycled view always acts on the post it currently shows.
		h.avatar.setTag(R.id.TAG, blog);
		h.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog bb = (Blog) v.getTag(R.id.TAG);
				// Opens the author's profile only for non-spread posts that were not written by
				// the logged-in user.
				if (!"2".equals(bb.getBlogtype())
						&& !JuyiApplication.getInstance().getUser().getId()
								.equals(bb.getClient_id())) {
					Intent it = new Intent(mContext, SelfInfoActivity.class);
					it.putExtra("id", bb.getClient_id());
					mContext.startActivity(it);
				}
			}
		});
		// Content is hidden when null or empty (as isNull judges it), or when it equals the
		// literal 无.
		if (isNull(blog.getContent()) || "无".equals(blog.getContent())) {
			h.content.setVisibility(View.GONE);
		} else {
			h.content.setVisibility(View.VISIBLE);
			h.content.setText(blog.getContent());
		}
		if (isNull(blog.getAudiourl())) {
			h.audioView.setVisibility(View.GONE);
		} else {
			h.audioView.setVisibility(View.VISIBLE);
			h.senond.setText(blog.getDuration() + "''");
		}
		// The progress bar goes in the plain tag and the audio URL in the TAG key, so the handler
		// can read both from the clicked view.
		h.audioView.setTag(h.audioBar);
		h.audioView.setTag(R.id.TAG, blog.getAudiourl());
		h.audioView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				AudioProgressBar bar = (AudioProgressBar) v.getTag();
				if (!isNull(path)) {
					if (voicePlayer == null) {
						voicePlayer = new XtomVoicePlayer(mContext, path);
						voicePlayer
								.setXtomVoicePlayListener(new VoicePlayerListener(
										bar));
						voicePlayer.start();
					} else {
						String oldPath = voicePlayer.getPath();
						// Tapping the same URL again toggles: it stops if playing, otherwise it
						// starts again.
						if (path.equals(oldPath)) {
							if (voicePlayer.isPlaying()) {
								voicePlayer.stop();
							} else {
								voicePlayer.start();
							}
						} else {
							// A different URL releases the old player first, then builds a new one
							// whose listener drives this row's progress bar.
							voicePlayer.release();
							voicePlayer = new XtomVoicePlayer(mContext, path);
							voicePlayer
									.setXtomVoicePlayListener(new VoicePlayerListener(
											bar));
							voicePlayer.start();
						}
					}
				}
			}
		});
		// A fresh BlogImgAdapter is set on each bind, so the grid always shows this post's images.
		if (blog.getImgItems() == null || blog.getImgItems().size() == 0) {
			h.grid.setVisibility(View.GONE);
		} else {
			h.grid.setVisibility(View.VISIBLE);
			BlogImgAdapter imgAdapter = new BlogImgAdapter(mContext,
					blog.getImgItems());
			h.grid.setAdapter(imgAdapter);
		}
		// Relay type 0 hides the forwarded block; any other value shows its image and text.
		if ("0".equals(blog.getRelaytype())) {
			h.zhuanView.setVisibility(View.GONE);
		} else {
			h.zhuanView.setVisibility(View.VISIBLE);
			try {
				XtomImageTask task1 = new XtomImageTask(h.zhuanImg, new URL(
						blog.getRelay_imgurl()), mContext);
				// Hands the image task to the list with the row position and index 0; a malformed
				// URL clears the image instead.
				list.addTask(position, 0, task1);
			} catch (MalformedURLException e) {
				h.zhuanImg.setImageDrawable(null);
			}
			h.zhuanCon.setText(blog.getRelay_content());
		}
		h.zhuanView.setTag(blog);
		h.zhuanView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each relay type opens its own screen, with the relay id under a different extra
				// key; any value other than 1 to 5 opens the news detail screen.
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
					mContext.startActivity(it);
				} else if ("4".equals(bbb.getRelaytype())) {
					// Type 4 sends the changefragment broadcast with the relay id, then brings up
					// MainActivity.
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
		// Flag 0 shows the not-liked icon; any other value shows the liked icon.
		if ("0".equals(blog.getGoodflag())) {
			h.good.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good_before,
					0, 0, 0);
		} else {
			h.good.setCompoundDrawablesWithIntrinsicBounds(R.drawable.good_after,
					0, 0, 0);
		}
		h.good.setTag(blog);
		h.good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the operation to the server and updates the flag and count locally without
				// waiting for a reply. The count must parse as an integer.
				Blog b = (Blog) v.getTag();
				Integer goodcount = Integer.valueOf(b.getGoodcount());
				if ("0".equals(b.getGoodflag())) {
					mContext.getNetWorker().blogOperate(
							JuyiApplication.getInstance().getUser().getToken(),
							b.getId(), "2");
					b.setGoodflag("1");
					// For example, flag 0 and count 5 send operation 2, set flag 1 and store count
					// 6; a second tap sends 4 and restores 5.
					goodcount++;
				} else {
					mContext.getNetWorker().blogOperate(
							JuyiApplication.getInstance().getUser().getToken(),
							b.getId(), "4");
					b.setGoodflag("0");
					goodcount--;
				}
				b.setGoodcount(goodcount.toString());
				notifyDataSetChanged();
			}
		});
		h.reply.setTag(blog);
		h.reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog mBlog = (Blog) v.getTag();
				// The row is found again by indexOf, so mPos matches the post even if this view
				// was recycled since it was bound.
				mPos = bs.indexOf(mBlog);
				Intent it = new Intent(mContext, BlogDetailActivity.class);
				it.putExtra("id", mBlog.getId());
				mContext.startActivityForResult(it, 1);
			}
		});
		// Blog type 2 shows the spread avatar and nickname and hides sex, role, type, like and
		// reply.
		if ("2".equals(blog.getBlogtype())) {
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(blog
						.getSpread_avatar()), mContext);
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
		} else {
			try {
				XtomImageTask task = new XtomImageTask(h.avatar, new URL(blog
						.getAvatar()), mContext);
				list.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				h.avatar.setImageDrawable(null);
			}
			// Friend flag 0 always shows the nickname; otherwise the friend name wins unless it is
			// empty or the literal 无.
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
			if ("男".equals(blog.getSex())) {
				h.sex.setImageResource(R.drawable.img_nan);
			} else if ("女".equals(blog.getSex())) {
				h.sex.setImageResource(R.drawable.img_nv);
			} else {
				h.sex.setVisibility(View.GONE);
			}
			// Role types 4 and 3 show fixed labels; type 2 shows the community remark name; any
			// other type hides the label.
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
			// INVISIBLE rather than GONE keeps the space of the spread marker, so normal rows keep
			// the same layout width.
			h.spread.setVisibility(View.INVISIBLE);
			if (isNull(blog.getType_id()) || "0".equals(blog.getType_id())) {
				h.type.setVisibility(View.GONE);
			} else {
				h.type.setVisibility(View.VISIBLE);
				h.type.setText(blog.getName());
			}
			h.good.setVisibility(View.VISIBLE);
			h.good.setText(blog.getGoodcount());
			h.reply.setVisibility(View.VISIBLE);
			h.reply.setText(blog.getReplycount());
		}
		v.setTag(blog);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Blog mBlog = (Blog) v.getTag();
				// Spread type 1 passes the whole Blog to the local detail screen; any other spread
				// type opens its URL in the web screen.
				if ("2".equals(mBlog.getBlogtype())) {
					if ("1".equals(mBlog.getSpread_type())) {
						// 本地广告
						Intent it = new Intent(mContext,
								SpreadDetailActivity.class);
						it.putExtra("blog", mBlog);
						mContext.startActivity(it);
					} else {
						// URL广告
						Intent it = new Intent(mContext,
								SpreadBlogWebActivity.class);
						it.putExtra("url", mBlog.getSpread_url());
						mContext.startActivity(it);
					}
				} else {
					// 普通blog
					mPos = bs.indexOf(mBlog);
					Intent it = new Intent(mContext, BlogDetailActivity.class);
					it.putExtra("id", mBlog.getId());
					mContext.startActivityForResult(it, 1);
				}
			}
		});
		// Reset first, because a recycled view may have been the last row before.
		h.divider.setVisibility(View.VISIBLE);
		h.blank.setVisibility(View.GONE);
		// Only the last row hides its divider and shows the trailing blank; with 3 posts that is
		// position 2.
		if (bs.size() == position + 1) {
			h.divider.setVisibility(View.INVISIBLE);
			h.blank.setVisibility(View.VISIBLE);
		}
	}

	private static class BlogHolder {
		RoundedImageView avatar;
		TextView nickname;
		ImageView sex;
		TextView role, spread, content, senond, zhuanCon;
		View audioView;
		AudioProgressBar audioBar;
		JuyiGridView grid;
		View zhuanView;
		ImageView zhuanImg;
		TextView reg, type, good, reply;
		View divider, blank;
	}

	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	/**
	 * Created for each new player and bound to the progress bar of the row that was tapped.
	 */
	private class VoicePlayerListener implements XtomVoicePlayListener {
		private AudioProgressBar bar;

		public VoicePlayerListener(AudioProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void loadStart(XtomVoicePlayer player,
				XtomFileDownLoader downloader) {

		}

		@Override
		public void loading(XtomVoicePlayer player,
				XtomFileDownLoader downloader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer player,
				XtomFileDownLoader downloader) {
			// Playback starts only once buffering succeeds; a failed load just shows a toast.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player,
				XtomFileDownLoader downloader) {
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
			// An error stops the bar as stop and completion do, and also shows a toast.
			bar.stop();
			XtomToastUtil.showLongToast(mContext, "语音文件播放失败");
		}
	}

}
