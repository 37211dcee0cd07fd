/*
 * Feeds a one-to-one chat list from a shared list of ChatMessage objects. Each row gets one of ten
 * layouts, chosen by whether the user sent the message and by its pack type, and a placeholder row
 * is shown when the list is empty. Each row is inflated once, with a view holder stored under
 * R.id.TAG_VIEWHOLDER. setData then rebinds it, filling the common header, avatar and send state
 * before the type-specific content. Tappable views carry their message under R.id.TAG, and onClick
 * dispatches on the view id to open links, large images, videos, detail screens or voice playback.
 * Date headers are recomputed over the whole list before every refresh, and one lazily created
 * voice player is shared by all voice rows.
 */
package com.welvatro.juyi.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiUtil;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.ActivityDetailActivity;
import com.welvatro.juyi.activity.BlogDetailActivity;
import com.welvatro.juyi.activity.GroupDetailActivity;
import com.welvatro.juyi.activity.MainActivity;
import com.welvatro.juyi.activity.NewsDetailActivity;
import com.welvatro.juyi.activity.ShopDetailActivity;
import com.welvatro.juyi.chatutil.ChatConfig;
import com.welvatro.juyi.chatutil.ChatDBClient;
import com.welvatro.juyi.chatutil.ChatMessage;
import com.welvatro.juyi.videoplayer.PlayActivity;
import com.welvatro.juyi.view.SoundProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * Acts as its own click and long-click listener for every interactive view in every row, so
 * handlers find the message through view tags rather than by position.
 */
public class ChatPrivateAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Host activity, passed to the large-image viewer and to the voice player.
	 */
	private Activity activity;
	/**
	 * Root view handed to ShowLargeImageView when an image is enlarged.
	 */
	private View rootView;
	/**
	 * Held by reference, so deleting a message here removes it from the caller's list too. A null
	 * list counts as empty.
	 */
	private ArrayList<ChatMessage> messages;
	/**
	 * Message most recently long-pressed. onLongClick sets it, and showLongDialog and
	 * DialogClickListener read it, so it must be set before the menu opens.
	 */
	private ChatMessage longMessage;
	/**
	 * Shared by all voice rows; stays null until the first voice tap with a usable path.
	 */
	private XtomVoicePlayer voicePlayer;
	/**
	 * Queues image loads per row position; slot 0 is the avatar and slot 1 the content image.
	 */
	private XtomListView listView;
	/**
	 * View type values run from 0 to 10 and must stay below getViewTypeCount, which returns 11.
	 * EMPTY is used only for the placeholder row when no messages exist.
	 */
	private static final int EMPTY = 0;
	/**
	 * Each type ending in _MY is for messages whose sender equals ChatConfig.LOGIN_CID; its
	 * partner without the suffix is for everyone else.
	 */
	private static final int VIEWTYPE_TEXT_MY = 1;
	private static final int VIEWTYPE_TEXT = 2;
	private static final int VIEWTYPE_IMAGE_MY = 3;
	private static final int VIEWTYPE_IMAGE = 4;
	private static final int VIEWTYPE_VOICE_MY = 5;
	private static final int VIEWTYPE_VOICE = 6;
	private static final int VIEWTYPE_VIDEO_MY = 7;
	private static final int VIEWTYPE_VIDEO = 8;
	private static final int VIEWTYPE_SHARE_MY = 9;
	private static final int VIEWTYPE_SHARE = 10;

	public ChatPrivateAdapter(Activity activity, View rootView,
			ArrayList<ChatMessage> messages, XtomListView listView) {
		super(activity);
		this.activity = activity;
		this.rootView = rootView;
		this.messages = messages;
		this.listView = listView;
		// Flags are computed here once so the first layout pass already knows which rows show a
		// date header.
		isTimeVisiable();
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs before the superclass call so every row bound during the refresh sees current
		// header flags, including after a deletion.
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	/**
	 * 计算表头日期是否显示
	 */
	private void isTimeVisiable() {
		// The first message always shows its header. A later message shows one only if it comes
		// more than five minutes after the last message that showed a header, not after the
		// message just before it. For example, at 10:00:00 shown, 10:03:00 hidden, 10:06:00 shown
		// (six minutes after 10:00:00), 10:09:00 hidden.
		if (messages != null) {
			String previousTime = null;
			for (ChatMessage message : messages) {
				if (previousTime == null) {
					previousTime = message.getRegdatedatetime();
					message.setTimeVisiable(true);
				} else {
					// 5 * 60 * 1000 is five minutes in milliseconds, matching doCha's millisecond
					// result; a gap of exactly five minutes stays hidden.
					if (doCha(message.getRegdatedatetime(), previousTime) > 5 * 60 * 1000) {
						previousTime = message.getRegdatedatetime();
						message.setTimeVisiable(true);
					} else {
						message.setTimeVisiable(false);
					}
				}
			}
		}
	}

	/**
	 * 获取两个时间戳之间的毫秒差
	 */
	private long doCha(String time1, String time2) {
		// Both timestamps must be in yyyy-MM-dd HH:mm:ss form. The result is time1 minus time2 in
		// milliseconds, positive when time1 is later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d1.getTime() - d2.getTime();
	}

	@Override
	public int getCount() {
		// With no messages the list still reports one row so the empty placeholder can be drawn;
		// getListSize gives the real message count.
		int count = getListSize();
		count = (count == 0) ? 1 : count;
		return count;
	}

	/**
	 * 获取列表长度
	 */
	private int getListSize() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public boolean isEmpty() {
		// Tied to the real message count rather than getCount, which never goes below one;
		// getItemViewType relies on this to choose EMPTY.
		return getListSize() == 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are never looked up by item or id; handlers read their message from view tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		if (isEmpty()) {
			viewType = EMPTY;
		} else {
			ChatMessage message = messages.get(position);
			String from = message.getFromjid();
			String packtype = message.getdxpacktype();
			// Compares the sender id with the logged-in id, so getFromjid must return non-null
			// here.
			if (from.equals(ChatConfig.LOGIN_CID)) {// 我发的消息
				// Pack types 1 to 4 map to video, voice, image and text in reverse order. Any
				// other value, such as the 5 to 9 codes handled in onClick, falls to the share
				// layout.
				if ("4".equals(packtype)) {
					viewType = VIEWTYPE_VIDEO_MY;
				} else if ("3".equals(packtype)) {
					viewType = VIEWTYPE_VOICE_MY;
				} else if ("2".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE_MY;
				} else if ("1".equals(packtype)) {
					viewType = VIEWTYPE_TEXT_MY;
				} else {// 分享的消息
					viewType = VIEWTYPE_SHARE_MY;
				}
			} else {// 别人发的消息
				if ("4".equals(packtype)) {
					viewType = VIEWTYPE_VIDEO;
				} else if ("3".equals(packtype)) {
					viewType = VIEWTYPE_VOICE;
				} else if ("2".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE;
				} else if ("1".equals(packtype)) {
					viewType = VIEWTYPE_TEXT;
				} else {// 分享的消息
					viewType = VIEWTYPE_SHARE;
				}
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// One more than the largest type value: EMPTY plus the ten message layouts.
		return 11;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int type = getItemViewType(position);
		// The placeholder comes from getEmptyView on every call and is never reused.
		if (type == EMPTY) {
			view = getEmptyView(parent);
		} else {
			// A non-null convertView can be reused as is only because the list offers views of the
			// type given by getItemViewType; a mismatched view would make setData's holder cast
			// fail.
			if (convertView == null) {
				view = getView(type);
			} else {
				view = convertView;
			}
			// Binding runs on both fresh and recycled views, so every binder must overwrite any
			// visible state an earlier row left behind.
			setData(position, type, view);
		}
		return view;
	}

	/**
	 * Inflates the layout for one message type and attaches a holder whose fields are looked up
	 * once, so later binding needs no view lookups. An unknown type returns null, which
	 * getItemViewType never produces.
	 */
	private View getView(int type) {
		View view = null;
		ViewHolderTextMy holderTextMy;
		ViewHolderText holderText;
		ViewHolderImageMy holderImageMy;
		ViewHolderImage holderImage;
		ViewHolderVoiceMy holderVoiceMy;
		ViewHolderVoice holderVoice;
		ViewHolderVideoMy holderVideoMy;
		ViewHolderVideo holderVideo;
		ViewHolderMerchantMy holderMerchantMy;
		ViewHolderMerchant holderMerchant;
		switch (type) {
		case VIEWTYPE_TEXT_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text_my, null);
			holderTextMy = new ViewHolderTextMy();
			findViewTextMy(view, holderTextMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text, null);
			holderText = new ViewHolderText();
			findViewText(view, holderText);
			view.setTag(R.id.TAG_VIEWHOLDER, holderText);
			break;
		case VIEWTYPE_IMAGE_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image_my, null);
			holderImageMy = new ViewHolderImageMy();
			findViewImageMy(view, holderImageMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image, null);
			holderImage = new ViewHolderImage();
			findViewImage(view, holderImage);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice_my, null);
			holderVoiceMy = new ViewHolderVoiceMy();
			findViewVoiceMy(view, holderVoiceMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice, null);
			holderVoice = new ViewHolderVoice();
			findViewVoice(view, holderVoice);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoice);
			break;
		case VIEWTYPE_VIDEO_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_video_my, null);
			holderVideoMy = new ViewHolderVideoMy();
			findViewVideoMy(view, holderVideoMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVideoMy);
			break;
		case VIEWTYPE_VIDEO:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_video, null);
			holderVideo = new ViewHolderVideo();
			findViewVideo(view, holderVideo);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVideo);
			break;
		case VIEWTYPE_SHARE_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_merchant_my, null);
			holderMerchantMy = new ViewHolderMerchantMy();
			findViewMerchantMy(view, holderMerchantMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderMerchantMy);
			break;
		case VIEWTYPE_SHARE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_merchant, null);
			holderMerchant = new ViewHolderMerchant();
			findViewMerchant(view, holderMerchant);
			view.setTag(R.id.TAG_VIEWHOLDER, holderMerchant);
			break;
		default:
			break;
		}
		return view;
	}
	/**
	 * Holder finders chain: each type adds its own views on top of findViewNormalMy for own
	 * messages or findViewNormal for others.
	 */
	private void findViewVideoMy(View view, ViewHolderVideoMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.videocontent);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewVideo(View view, ViewHolderVideo holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.videocontent);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewVoiceMy(View view, ViewHolderVoiceMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) view
				.findViewById(R.id.soundbar);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewVoice(View view, ViewHolderVoice holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) view
				.findViewById(R.id.soundbar);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewImageMy(View view, ViewHolderImageMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
	}

	private void findViewImage(View view, ViewHolderImage holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
	}

	private void findViewTextMy(View view, ViewHolderTextMy holder) {
		findViewNormalMy(view, holder);
		holder.content = (TextView) view.findViewById(R.id.content);
	}

	private void findViewText(View view, ViewHolderText holder) {
		findViewNormal(view, holder);
		holder.content = (TextView) view.findViewById(R.id.content);
	}

	/**
	 * Own messages add the sending spinner and the failed-retry button to the common header views.
	 */
	private void findViewNormalMy(View view, ViewHolderNormalMy holder) {
		findViewNormal(view, holder);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.failed = (ImageButton) view.findViewById(R.id.failed);
	}

	private void findViewNormal(View view, ViewHolderNormal holder) {
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.avatar = (RoundedImageView) view.findViewById(R.id.avatar);
		// Set once at inflation; recycled holders keep the radius.
		holder.avatar.setCornerRadius(300);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.worker = (TextView) view.findViewById(R.id.worker);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
	}

	/**
	 * Merchant holders serve every share pack type, not only shops.
	 */
	private void findViewMerchantMy(View view, ViewHolderMerchantMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.merchantcontent);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.info = (TextView) view.findViewById(R.id.info);
	}

	private void findViewMerchant(View view, ViewHolderMerchant holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.merchantcontent);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.info = (TextView) view.findViewById(R.id.info);
	}

	/**
	 * Recovers the holder stored by getView under R.id.TAG_VIEWHOLDER and calls the matching
	 * binder. The cast holds because type and view both come from the same getItemViewType result.
	 */
	private void setData(int position, int type, View view) {
		ViewHolderTextMy holderTextMy;
		ViewHolderText holderText;
		ViewHolderImageMy holderImageMy;
		ViewHolderImage holderImage;
		ViewHolderVoiceMy holderVoiceMy;
		ViewHolderVoice holderVoice;
		ViewHolderVideoMy holderVideoMy;
		ViewHolderVideo holderVideo;
		ViewHolderMerchantMy holderMerchantMy;
		ViewHolderMerchant holderMerchant;
		switch (type) {
		case VIEWTYPE_TEXT_MY:
			holderTextMy = (ViewHolderTextMy) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataTextMy(position, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			holderText = (ViewHolderText) view.getTag(R.id.TAG_VIEWHOLDER);
			setDataText(position, holderText);
			break;
		case VIEWTYPE_IMAGE_MY:
			holderImageMy = (ViewHolderImageMy) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataImageMy(position, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			holderImage = (ViewHolderImage) view.getTag(R.id.TAG_VIEWHOLDER);
			setDataImage(position, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			holderVoiceMy = (ViewHolderVoiceMy) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoiceMy(position, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			holderVoice = (ViewHolderVoice) view.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoice(position, holderVoice);
			break;
		case VIEWTYPE_VIDEO_MY:
			holderVideoMy = (ViewHolderVideoMy) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVideoMy(position, holderVideoMy);
			break;
		case VIEWTYPE_VIDEO:
			holderVideo = (ViewHolderVideo) view.getTag(R.id.TAG_VIEWHOLDER);
			setDataVideo(position, holderVideo);
			break;
		case VIEWTYPE_SHARE_MY:
			holderMerchantMy = (ViewHolderMerchantMy) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataMerchantMy(position, holderMerchantMy);
			break;
		case VIEWTYPE_SHARE:
			holderMerchant = (ViewHolderMerchant) view
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataMerchant(position, holderMerchant);
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are blanked first so a recycled row never shows the previous share when parsing
	 * fails.
	 */
	private void setDataMerchantMy(int position, ViewHolderMerchantMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.name.setText("");
		holder.info.setText("");
		holder.imageView.setImageBitmap(null);

		try {
			String dxdetail = message.getdxdetail();
			// dxdetail is read as @-separated parts. Part 0 is the id used on click, part 1 the
			// title, part 2 the image URL, and the last part the description. For
			// id@title@imageUrl@text the row shows title and text and loads imageUrl.
			String[] details = dxdetail.split("@");
			holder.name.setText(details[1]);
			HemaUtil.SetMessageTextView(mContext, holder.info, details[details.length - 1]);
			String path = details[2];
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageView, url,
					mContext);
			// Slot 1 holds the content image, kept apart from the avatar queued in slot 0 for the
			// same position.
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageView.setImageBitmap(null);
		}catch (Exception e) {
		}
	}

	/**
	 * Same parsing as setDataMerchantMy, but with another user's header (who = 1) and no send
	 * state.
	 */
	private void setDataMerchant(int position, ViewHolderMerchant holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder, 1);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.name.setText("");
		holder.info.setText("");
		holder.imageView.setImageBitmap(null);

		try {
			String dxdetail = message.getdxdetail();
			String[] details = dxdetail.split("@");
			holder.name.setText(details[1]);
			HemaUtil.SetMessageTextView(mContext, holder.info, details[details.length - 1]);
			String path = details[2];
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageView, url,
					mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageView.setImageBitmap(null);
		}catch (Exception e) {
		}
	}

	private void setDataVideoMy(int position, ViewHolderVideoMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		// dxdetail holds the length, shown with a seconds mark, so 15 becomes 15''.
		holder.duration.setText(message.getdxdetail() + "''");
	}

	private void setDataVideo(int position, ViewHolderVideo holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder, 1);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
	}

	private void setDataVoiceMy(int position, ViewHolderVoiceMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);

		// The message goes under R.id.TAG and the sound bar in the plain tag; voicePlay reads both
		// from the tapped view.
		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
		// The animation follows the message's playing flag, which the player listener keeps
		// current. A row scrolled back into view therefore shows the right state.
		if (message.isVoicePlaying()) {
			holder.soundbar.start();
		} else {
			holder.soundbar.stop();
		}
	}

	/**
	 * Same binding as setDataVoiceMy, with another user's header and no send state.
	 */
	private void setDataVoice(int position, ViewHolderVoice holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder, 1);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
		if (message.isVoicePlaying()) {
			holder.soundbar.start();
		} else {
			holder.soundbar.stop();
		}
	}

	private void setDataImageMy(int position, ViewHolderImageMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			// The stanza is the image URL shown in the row, while a tap opens dxdetail in the
			// large viewer.
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	private void setDataImage(int position, ViewHolderImage holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder, 1);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	private void setDataTextMy(int position, ViewHolderTextMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);

		// The stanza goes through HemaUtil.SetMessageTextView; a tap reacts only when the text
		// looks like a web address.
		HemaUtil.SetMessageTextView(mContext, holder.content,
				message.getStanza());
	}

	private void setDataText(int position, ViewHolderText holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder, 1);

		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);

		HemaUtil.SetMessageTextView(mContext, holder.content,
				message.getStanza());
	}

	private void setDataNormalMy(int position, ChatMessage message,
			ViewHolderNormalMy holder) {
		// who = 2 marks the own-message header, which may use the current user's avatar.
		setDataNormal(position, message, holder, 2);
		// issend "1" means sent, "2" means sending, and any other value, including null, counts as
		// failed.
		if ("1".equals(message.getIssend())) {// 发送成功
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		} else if ("2".equals(message.getIssend())) {// 正在发送
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failed.setVisibility(View.GONE);
		} else {// 发送失败
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.VISIBLE);
			// The failed button carries its message in the plain tag, not under R.id.TAG, matching
			// how onClick reads it for R.id.failed.
			holder.failed.setTag(message);
			holder.failed.setOnClickListener(this);
		}
	}

	private void setDataNormal(int position, ChatMessage message,
			ViewHolderNormal holder, int who) {
		// Header text comes from transTimeChat only when isTimeVisiable flagged this message.
		if (message.isTimeVisiable()) {
			holder.time.setText(JuyiUtil.transTimeChat(message
					.getRegdatedatetime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		String path;
		try {
			// who = 1 always uses the sender avatar from the message. For own messages, client
			// type "0@" switches to the avatar of the user held by JuyiApplication.
			if (who == 1) {
				path = message.getdxavatar();
			} else {
				if ("0@".equals(message.getdxclienttype())) {
					path = JuyiApplication.getInstance().getUser()
							.getAvatar();
				} else {
					path = message.getdxavatar();
				}
			}
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.avatar, url, mContext);
			// Slot 0 keeps the avatar load separate from any content image at the same position.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageBitmap(null);
		}
		holder.avatar.setTag(R.id.TAG, message);
		holder.avatar.setOnClickListener(this);

		String nickname = message.getdxnickname();
		// Names longer than four characters are cut to three plus an ellipsis: "Jonathan" becomes
		// "Jon...", while "Anna" stays whole.
		if (nickname.length() > 4) {
			nickname = nickname.substring(0, 3) + "...";
		}
		holder.nickname.setText(nickname);

		// The worker label is hidden for every row.
		holder.worker.setVisibility(View.GONE);

		// Footer timestamp in month-day hour:minute form, separate from the section header above.
		String regdate = XtomTimeUtil.TransTime(message.getRegdatedatetime(),
				"MM-dd HH:mm");
		holder.regdate.setText(regdate);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view, so the binder for that id must have set the
		// needed tag before any tap.
		switch (v.getId()) {
		case R.id.content:
			checkText(v);
			break;
		case R.id.avatar:
			ChatMessage message = (ChatMessage) v.getTag(R.id.TAG);
			// Avatar taps act only for messages from someone else whose client type is not "0@"
			// and whose dxextend part 3 is "1". The shop id is then part 1 of the client type, so
			// client type x@17 opens the shop screen with shopid 17.
			if (!"0@".equals(message.getdxclienttype())) {
				String fromid = message.getFromjid();
				String[] info = message.getdxextend().split("@");
				if (!fromid.equals(ChatConfig.LOGIN_CID)) {//不是我发送的消息
					if ("1".equals(info[3])) {//商家消息
						String[] type = message.getdxclienttype().split("@");
						Intent it = new Intent(mContext,ShopDetailActivity.class);
						it.putExtra("shopid", type[1]);
						mContext.startActivity(it);
					}
				}
			}
			break;
		case R.id.imagecontent:
			// A tap on an image opens dxdetail in the full-screen viewer, not the stanza URL shown
			// in the row.
			ChatMessage lMessage = (ChatMessage) v.getTag(R.id.TAG);
			String imgurlbig = lMessage.getdxdetail();
			ShowLargeImageView mView = new ShowLargeImageView(activity,
					rootView);
			mView.show();
			mView.setImageURL(imgurlbig);
			break;
		case R.id.failed:
			// Needs the hosting context to be a ChatPrivateActivity, which performs the resend.
			ChatMessage failedMessage = (ChatMessage) v.getTag();
			((ChatPrivateActivity) mContext).sendAgain(failedMessage);
			break;
		case R.id.merchantcontent:
			ChatMessage shareMessage = (ChatMessage) v.getTag(R.id.TAG);
			// Pack types 5 to 9 choose the blog, main page, activity, shop and group screens; any
			// other share type opens the news screen. Part 0 of dxdetail is the id passed on in
			// every branch.
			String type = shareMessage.getdxpacktype();
			String dxdetail = shareMessage.getdxdetail();
			String[] parts = dxdetail.split("@");
			if ("5".equals(type)) {//博文
				Intent it = new Intent(mContext,BlogDetailActivity.class);
				it.putExtra("id", parts[0]);
				mContext.startActivity(it);
			} else if ("6".equals(type)) {
				// Type 6 broadcasts the id on the change-fragment action first, then brings up
				// MainActivity, so any receiver registered for that action gets the id.
				Intent intent = new Intent();
				intent.setAction("com.welvatro.juyi.changefragment");				
				intent.putExtra("id", parts[0]);
				mContext.sendBroadcast(intent);
				Intent it = new Intent(mContext,MainActivity.class);
				mContext.startActivity(it);
			} else if ("7".equals(type)) {//活动
				Intent it = new Intent(mContext,ActivityDetailActivity.class);
				it.putExtra("activityid", parts[0]);
				mContext.startActivity(it);
			} else if ("8".equals(type)) {//商家
				Intent it = new Intent(mContext,ShopDetailActivity.class);
				it.putExtra("shopid", parts[0]);
				mContext.startActivity(it);
			} else if ("9".equals(type)) {//群组
				Intent it = new Intent(mContext,GroupDetailActivity.class);
				it.putExtra("groupid", parts[0]);
				it.putExtra("click", false);
				mContext.startActivity(it);
			} else {//资讯
				Intent it = new Intent(mContext,NewsDetailActivity.class);
				it.putExtra("newsid", parts[0]);
				mContext.startActivity(it);
			}
			break;
		case R.id.videocontent:
			ChatMessage videoMessage = (ChatMessage) v.getTag(R.id.TAG);
			Intent videoIntent = new Intent(mContext, PlayActivity.class);
			// The playback path is the video message's stanza.
			videoIntent.putExtra("path", videoMessage.getStanza());
			mContext.startActivity(videoIntent);
			break;
		case R.id.voicecontent:
			voicePlay(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击消息执行相关操作
	 */
	private void checkText(View v) {
		ChatMessage message = (ChatMessage) v.getTag(R.id.TAG);
		String content = message.getStanza();
		boolean isUrl = false;
		if (content.startsWith("http://") || content.startsWith("www.")) {
			isUrl = true;
		}
		if (isUrl) {
			String[] operates = { "打开网址", "取消" };
			showTextDialog(message, operates);
		}
	}

	/**
	 * 显示文本操作对话框
	 */
	public void showTextDialog(ChatMessage message, String[] operates) {
		// The listener receives the same array as the items so it can map the chosen index back to
		// its label.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(operates,
				new TextDialogClickListener(message, operates));
		builder.show();
	}

	/**
	 * 语音播放
	 */
	private void voicePlay(View v) {
		// Uses both tags set by the voice binder: the message under R.id.TAG and its sound bar in
		// the plain tag.
		ChatMessage voiceMessage = (ChatMessage) v.getTag(R.id.TAG);
		SoundProgressBar soundbar = (SoundProgressBar) v.getTag();
		String path = voiceMessage.getStanza();
		// Paths that isNull rejects are ignored.
		if (!isNull(path)) {
			// One player serves all rows. Tapping the row the player already holds toggles stop
			// and start. Tapping another row releases the old player and builds a new one, with a
			// listener bound to the new row's bar and message.
			if (voicePlayer == null) {
				voicePlayer = new XtomVoicePlayer(activity, path);
				voicePlayer
						.setXtomVoicePlayListener(new VoicePlayerListener(
								soundbar, voiceMessage));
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
					voicePlayer = new XtomVoicePlayer(activity, path);
					voicePlayer
							.setXtomVoicePlayListener(new VoicePlayerListener(
									soundbar, voiceMessage));
					voicePlayer.start();
				}
			}
		}
	}

	/**
	 * 语音播放监听
	 */
	private class VoicePlayerListener implements XtomVoicePlayer.XtomVoicePlayListener {
		/**
		 * Bound to one row's bar and message for the life of one player instance.
		 */
		SoundProgressBar soundbar;
		ChatMessage message;

		public VoicePlayerListener(SoundProgressBar soundbar,
				ChatMessage message) {
			this.soundbar = soundbar;
			this.message = message;
		}

		/**
		 * Shows a wait dialog while the file downloads; the host must be a ChatPrivateActivity.
		 */
		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).showProgressDialog("请稍候");
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).cancelProgressDialog();
			// Playback starts only after the download finishes; loadFailed closes the dialog
			// without playing.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).cancelProgressDialog();
			XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			// setDataVoice reads this flag on rebinding, so it must change together with the bar.
			message.setVoicePlaying(true);
			soundbar.start();
		}

		@Override
		public void onPause(XtomVoicePlayer player) {

		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {

		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			// Stop, completion and error each clear the flag so the row returns to idle.
			message.setVoicePlaying(false);
			soundbar.stop();
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			message.setVoicePlaying(false);
			soundbar.stop();
		}

		@Override
		public void onError(XtomVoicePlayer player) {
			message.setVoicePlaying(false);
			soundbar.stop();
			XtomToastUtil.showLongToast(mContext, "语音文件播放失败");
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The message is kept in a field because the dialog listener acts on it after this method
		// returns.
		longMessage = (ChatMessage) v.getTag(R.id.TAG);
		showLongDialog();
		// Returning true consumes the long press, so no click is delivered when the finger lifts.
		return true;
	}

	/**
	 * 长按显示菜单
	 */
	public void showLongDialog() {
		// Text messages (pack type "1") get copy, delete and cancel, and all others get delete and
		// cancel. DialogClickListener relies on this order to map indexes.
		String title = longMessage.getdxnickname();
		String packtype = longMessage.getdxpacktype();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String[] items;
		if ("1".equals(packtype)) {
			items = new String[] { "复制", "删除", "取消" };
			builder.setItems(items, new DialogClickListener(packtype));
		} else {
			items = new String[] { "删除", "取消" };
			builder.setItems(items, new DialogClickListener(packtype));
		}
		builder.setTitle(title);
		builder.show();
	}

	private class TextDialogClickListener implements DialogInterface.OnClickListener {
		ChatMessage message;
		String[] operates;

		public TextDialogClickListener(ChatMessage message, String[] operates) {
			this.message = message;
			this.operates = operates;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Picks the label by index, so only the open-link entry acts and cancel does nothing.
			String operate = operates[which];
			if ("打开网址".equals(operate)) {
				String content = message.getStanza();
				if (!content.contains("http://")) {
					content = "http://" + content;
				}
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
				mContext.startActivity(it);
			}
		}
	}

	private class DialogClickListener implements DialogInterface.OnClickListener {
		private String packtype;

		public DialogClickListener(String packtype) {
			this.packtype = packtype;
		}

		/**
		 * Deletes from the database, then from the shared list, then refreshes. The refresh also
		 * recomputes date headers, so the next message may gain one.
		 */
		private void delete() {
			ChatDBClient client = ChatDBClient.get(mContext);
			client.delete(longMessage);
			messages.remove(longMessage);
			notifyDataSetChanged();
		}

		@SuppressWarnings("deprecation")
		private void copy() {
			// Uses the older text clipboard API and stores the stanza as plain text.
			ClipboardManager cbm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setText(longMessage.getStanza());
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 is copy for text and delete for others; index 1 is delete for text and
			// cancel for others. Index 2, cancel for text, falls to default.
			switch (which) {
			case 0:
				if ("1".equals(packtype)) {// 复制
					copy();
				} else {// 删除
					delete();
				}
				break;
			case 1:
				if ("1".equals(packtype)) {
					delete();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Views common to every message row, filled by findViewNormal.
	 */
	private static class ViewHolderNormal {
		TextView time;
		RoundedImageView avatar;
		TextView nickname;
		TextView worker;
		TextView regdate;
	}

	/**
	 * Adds send-state views for the user's own messages; each holder ending in My extends this
	 * one.
	 */
	private static class ViewHolderNormalMy extends ViewHolderNormal {
		ProgressBar progressBar;
		ImageButton failed;
	}

	/**
	 * Content fields are declared separately under each base holder, since a class can extend only
	 * one of them.
	 */
	private static class ViewHolderVideo extends ViewHolderNormal {
		View content;
		TextView duration;
	}

	private static class ViewHolderVideoMy extends ViewHolderNormalMy {
		View content;
		TextView duration;
	}

	/**
	 * Holds the share card views: title, description and image inside merchantcontent.
	 */
	private static class ViewHolderMerchant extends ViewHolderNormal {
		View content;
		ImageView imageView;
		TextView name;
		TextView info;
	}

	private static class ViewHolderMerchantMy extends ViewHolderNormalMy {
		View content;
		ImageView imageView;
		TextView name;
		TextView info;
	}

	/**
	 * The sound bar is also stored as the plain tag of content so voicePlay can animate it.
	 */
	private static class ViewHolderVoice extends ViewHolderNormal {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	private static class ViewHolderVoiceMy extends ViewHolderNormalMy {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	/**
	 * imageview shows the stanza URL; the content view is the tap target.
	 */
	private static class ViewHolderImage extends ViewHolderNormal {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderImageMy extends ViewHolderNormalMy {
		View content;
		ImageView imageview;
	}

	/**
	 * content is both the shown text and the view that carries the message tag.
	 */
	private static class ViewHolderText extends ViewHolderNormal {
		TextView content;
	}

	private static class ViewHolderTextMy extends ViewHolderNormalMy {
		TextView content;
	}

	/**
	 * Returns the shared player, which stays null until the first voice tap.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}
}
