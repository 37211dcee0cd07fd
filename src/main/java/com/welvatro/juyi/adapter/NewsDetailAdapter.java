/*
 * Backs a list that shows one news item at the top and its replies below it: row 0 binds the
 * item's title, images, text and the avatars of users who liked it, and row n binds reply n-1.
 * Rows are recycled per type, with a holder kept under R.id.TAG_VIEWHOLDER and refilled on every
 * getView call. Avatar images are queued as tasks on the list passed in. One voice player is
 * shared by all reply rows and is exposed through getVoicePlayer. Tapping the like area, an avatar
 * or a reply button opens other activities.
 */
package com.welvatro.juyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.AddReplyActivity;
import com.welvatro.juyi.activity.DianzanActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.SelfInfoActivity;
import com.welvatro.juyi.model.Client;
import com.welvatro.juyi.model.News;
import com.welvatro.juyi.model.Reply;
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

/**
 * 信息详情
 */
public class NewsDetailAdapter extends HemaAdapter {
	private static final int TYPE_TOP = 0;
	private static final int TYPE_REPLY = 1;
	private News news;
	private ArrayList<Client> cs;
	private ArrayList<Reply> rs;
	private XtomVoicePlayer voicePlayer;
	private NewsDetailActivity mContext;
	private XtomListView list;

	public NewsDetailAdapter(Context context, News news,
			ArrayList<Client> cs, ArrayList<Reply> rs,XtomListView list) {
		super(context);
		// The cast makes any Context other than NewsDetailActivity throw here; the activity type
		// is needed later for startActivityForResult and overridePendingTransition.
		mContext = (NewsDetailActivity) context;
		this.news = news;
		this.cs = cs;
		this.rs = rs;
		this.list = list;
	}

	/**
	 * Replaces the header data; rows show it only when getView runs again.
	 */
	public void setNews(News news) {
		this.news = news;
	}

	/**
	 * There is no matching setter for replies, so reply changes must be made in the list given to
	 * the constructor.
	 */
	public void setCs(ArrayList<Client> cs) {
		this.cs = cs;
	}

	@Override
	public int getCount() {
		// One header row plus one row per reply, so an empty reply list still gives a count of 1;
		// a null list throws.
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
		return 2;
	}

	/**
	 * Position 0 is always the header; every other position is a reply.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		switch (position) {
		case 0:
			type = TYPE_TOP;
			break;

		default:
			type = TYPE_REPLY;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled; with two view types the recycled view
		// matches the type, so the holder casts below hold.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_TOP:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_nd_top, null);
				NewsHolder newsHolder = new NewsHolder();
				findViewNews(newsHolder, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, newsHolder);
				break;
			case TYPE_REPLY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bd_reply, null);
				ReplyHolder replyHolder = new ReplyHolder();
				findViewReply(replyHolder, convertView);
				convertView.setTag(R.id.TAG_VIEWHOLDER, replyHolder);
				break;
			}
		}

		switch (getItemViewType(position)) {
		case TYPE_TOP:
			NewsHolder nh = (NewsHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataNews(nh);
			break;
		case TYPE_REPLY:
			ReplyHolder rh = (ReplyHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataReply(rh, position);
			break;
		}
		return convertView;
	}

	private void setDataNews(NewsHolder h) {
		h.title.setText(news.getShop_title());
		h.reg.setText(news.getRegdate());
		// 图片部分
		if (news.getImgs() == null || news.getImgs().size() == 0) {
			h.gv.setVisibility(View.GONE);
		} else {
			h.gv.setVisibility(View.VISIBLE);
			BDImgAdapter imgAdapter = new BDImgAdapter(mContext,news.getImgs());
			h.gv.setAdapter(imgAdapter);
		}

		// 内容部分
		if (isNull(news.getContent())) {
			h.content.setVisibility(View.GONE);
		} else {
			h.content.setVisibility(View.VISIBLE);
			h.content.setText(news.getContent());
		}

		// 点赞部分
		if (cs == null || cs.size() == 0) {
			h.zanView.setVisibility(View.GONE);
		} else {
			h.zanView.setVisibility(View.VISIBLE);
			h.zanNum.setText(news.getGoodcount() + "人赞过");
			// Up to four avatars are shown and the last branch covers four or more, using only the
			// first four; with two likers zan0 and zan1 show and the rest are INVISIBLE so the
			// spacing stays. A malformed URL clears the image so a recycled view shows no old
			// avatar.
			if (cs.size() == 1) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.INVISIBLE);
				h.zan2.setVisibility(View.INVISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);

				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs.get(0)
							.getAvatar()), mContext);
					list.addTask(0, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}

			} else if (cs.size() == 2) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.INVISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);

				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs.get(0)
							.getAvatar()), mContext);
					list.addTask(0, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs.get(1)
							.getAvatar()), mContext);
					list.addTask(0, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
			} else if (cs.size() == 3) {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.VISIBLE);
				h.zan3.setVisibility(View.INVISIBLE);

				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs.get(0)
							.getAvatar()), mContext);
					list.addTask(0, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs.get(1)
							.getAvatar()), mContext);
					list.addTask(0, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
				try {
					XtomImageTask t2 = new XtomImageTask(h.zan2, new URL(cs.get(2)
							.getAvatar()), mContext);
					list.addTask(0, 0, t2);
				} catch (MalformedURLException e) {
					h.zan2.setImageDrawable(null);
				}
			} else {
				h.zan0.setVisibility(View.VISIBLE);
				h.zan1.setVisibility(View.VISIBLE);
				h.zan2.setVisibility(View.VISIBLE);
				h.zan3.setVisibility(View.VISIBLE);

				try {
					XtomImageTask t0 = new XtomImageTask(h.zan0, new URL(cs.get(0)
							.getAvatar()), mContext);
					list.addTask(0, 0, t0);
				} catch (MalformedURLException e) {
					h.zan0.setImageDrawable(null);
				}
				try {
					XtomImageTask t1 = new XtomImageTask(h.zan1, new URL(cs.get(1)
							.getAvatar()), mContext);
					list.addTask(0, 0, t1);
				} catch (MalformedURLException e) {
					h.zan1.setImageDrawable(null);
				}
				try {
					XtomImageTask t2 = new XtomImageTask(h.zan2, new URL(cs.get(2)
							.getAvatar()), mContext);
					list.addTask(0, 0, t2);
				} catch (MalformedURLException e) {
					h.zan2.setImageDrawable(null);
				}
				try {
					XtomImageTask t3 = new XtomImageTask(h.zan3, new URL(cs.get(3)
							.getAvatar()), mContext);
					list.addTask(0, 0, t3);
				} catch (MalformedURLException e) {
					h.zan3.setImageDrawable(null);
				}
			}

		}
		// The listener is set even when the like area is hidden.
		h.zanView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,DianzanActivity.class);
				it.putExtra("id", news.getId());
				mContext.startActivity(it);
			}
		});
		// The divider under the header is hidden when there are no replies.
		if(rs.size() == 0){
			h.divider.setVisibility(View.INVISIBLE);
		}else{
			h.divider.setVisibility(View.VISIBLE);
		}
	}

	private void setDataReply(ReplyHolder h, int position) {

		// Row positions are offset by the header, so position 3 reads rs.get(2).
		Reply r = rs.get(position - 1);

		h.avatar.setCornerRadius(100);
		try {
			XtomImageTask task = new XtomImageTask(h.avatar, new URL(r.getAvatar()), mContext);
			// Each avatar task is keyed by the row position on the list.
			list.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			h.avatar.setImageDrawable(null);
		}
		// The client id is kept on the view so the listener reads this row's id even after the
		// view is recycled.
		h.avatar.setTag(R.id.TAG, r.getClient_id());
		h.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.TAG);
				// Tapping your own avatar does nothing; any other opens that user's profile.
				if(!JuyiApplication.getInstance().getUser().getId().equals(id)){
					Intent it = new Intent(mContext,SelfInfoActivity.class);
					it.putExtra("id", id);
					mContext.startActivity(it);
				}
			}
		});

		h.nickname.setText(r.getNickname());
		// The first reply shows "沙发"; later ones show position - 1, so position 2 reads "1楼" and
		// position 4 reads "3楼".
		if (position == 1) {
			h.floor.setText("沙发");
		} else {
			h.floor.setText((position - 1) + "楼");
		}
		// 盖楼部分
		if (isNull(r.getParentcontent()) || "无".equals(r.getParentcontent())) {
			h.parent.setVisibility(View.GONE);
		} else {
			h.parent.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.parent,
					r.getParentcontent());
		}

		// 内容部分
		if (isNull(r.getContent())) {
			h.content.setVisibility(View.GONE);
		} else {
			h.content.setVisibility(View.VISIBLE);
			HemaUtil.SetMessageTextView(mContext, h.content, r.getContent());
		}

		// 音频部分
		if (isNull(r.getAudiourl())) {
			h.audio.setVisibility(View.GONE);
		} else {
			h.audio.setVisibility(View.VISIBLE);
			h.second.setText(r.getDuration() + "''");
		}
		// The default tag holds this row's progress bar and R.id.TAG holds the audio URL; both are
		// set even when the audio view is hidden, and an empty path makes the click do nothing.
		h.audio.setTag(h.audioBar);
		h.audio.setTag(R.id.TAG, r.getAudiourl());

		h.audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = (String) v.getTag(R.id.TAG);
				AudioProgressBar bar = (AudioProgressBar) v.getTag();
				if (!isNull(path)) {
					// The first tap creates the player; a later tap on the same URL toggles stop
					// and start.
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
							// A different URL releases the old player before a new one is made, so
							// only one clip plays, and the new listener drives the tapped row's
							// bar.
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

		// 图片部分
		if (r.getImages() == null || r.getImages().size() == 0) {
			h.grid.setVisibility(View.GONE);
		} else {
			h.grid.setVisibility(View.VISIBLE);
			BlogImgAdapter imgAdapter = new BlogImgAdapter(mContext, r.getImages());
			h.grid.setAdapter(imgAdapter);
		}

		h.reg.setText(HemaUtil.transTime(r.getRegdate()));
		// This reads the floor label set above, so it must come after the floor text is assigned.
		h.reply.setOnClickListener(new MyClickListener(r, h.floor.getText()
				.toString()));
		// Only the last reply hides its divider and shows the blank spacer; with 3 replies that is
		// position 3.
		if(position == rs.size()){
			h.divider.setVisibility(View.INVISIBLE);
			h.blank.setVisibility(View.VISIBLE);
		}else{
			h.divider.setVisibility(View.VISIBLE);
			h.blank.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null until the first audio tap.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	private void findViewNews(NewsHolder h, View v) {
		h.title = (TextView) v.findViewById(R.id.news_title);
		h.reg = (TextView) v.findViewById(R.id.news_reg);
		h.gv = (JuyiGridView) v.findViewById(R.id.news_grid);
		h.content = (TextView) v.findViewById(R.id.news_content);
		h.zanView = v.findViewById(R.id.news_zan_view);
		h.zan0 = (RoundedImageView) v.findViewById(R.id.news_zan0);
		h.zan1 = (RoundedImageView) v.findViewById(R.id.news_zan1);
		h.zan2 = (RoundedImageView) v.findViewById(R.id.news_zan2);
		h.zan3 = (RoundedImageView) v.findViewById(R.id.news_zan3);
		h.zanNum = (TextView) v.findViewById(R.id.news_zan_num);
		h.divider = v.findViewById(R.id.news_top_divider);
		
		// The avatar corners are set once when the header view is created, not on each bind.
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

	private class NewsHolder {
		TextView title, reg;
		JuyiGridView gv;// 图片
		TextView content;
		View zanView;// 点赞部分
		RoundedImageView zan0, zan1, zan2, zan3;
		TextView zanNum;
		View divider;
	}

	private class ReplyHolder {
		RoundedImageView avatar;
		TextView nickname, floor, parent, content;
		View audio;
		AudioProgressBar audioBar;
		TextView second;
		JuyiGridView grid;// 图片
		TextView reg;
		TextView reply;
		View divider;
		View blank;
	}

	/**
	 * Builds the quoted text when the row is bound: "回复" + floor + nickname + ":" + content, plus
	 * "[语音]" if there is audio and "[图片]" if there are images; for example, floor "2楼", nickname A
	 * and content "hi" with audio give "回复2楼A:hi[语音]".
	 */
	private class MyClickListener implements OnClickListener {
		Reply reply;
		String parentCon, floor;

		public MyClickListener(Reply reply, String floor) {
			this.reply = reply;
			this.floor = floor;
			parentCon = "回复" + floor + reply.getNickname() + ":"
					+ reply.getContent();
			if (!isNull(reply.getAudiourl())) {
				parentCon += "[语音]";
			}
			if (reply.getImages() != null && reply.getImages().size() > 0) {
				parentCon += "[图片]";
			}
		}

		/**
		 * Opens the reply screen with request code 1, so the result comes back to
		 * NewsDetailActivity's onActivityResult; keytype "9" and the parent reply's id are passed
		 * along.
		 */
		@Override
		public void onClick(View v) {
			Intent it = new Intent(mContext, AddReplyActivity.class);
			it.putExtra("keytype", "9");
			it.putExtra("id", news.getId());
			it.putExtra("title", floor + " " + reply.getNickname());
			it.putExtra("parentId", reply.getId());
			it.putExtra("parentCon", parentCon);
			mContext.startActivityForResult(it, 1);
			mContext.overridePendingTransition(R.anim.bottom_in,
					R.anim.bottom_out);
		}
	}

	/**
	 * Links player events to one row's progress bar: loadSuccess starts playback after a download,
	 * the bar starts on onStart and stops on onStop, onComplete or onError, and load or play
	 * failures show a toast.
	 */
	private class VoicePlayerListener implements XtomVoicePlayListener {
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
}
