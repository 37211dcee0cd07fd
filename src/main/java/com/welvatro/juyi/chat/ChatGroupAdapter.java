/*
 * Renders a group chat as a list, one row per message, with separate layouts for text, image,
 * voice, video and shared-content messages, each in a variant for the signed-in user and one for
 * other senders. getItemViewType picks a layout from the sender and pack type. getView inflates
 * that layout once, caches its child views in a holder, then fills the holder from the message on
 * each bind. Click and long-click handlers read the message back from view tags to open detail
 * screens, play voice, resend, copy or delete. A single voice player and the messages' playing
 * flags are shared across rows, so recycled rows redraw the right playback state.
 */
package com.welvatro.juyi.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.welvatro.juyi.activity.SelfInfoActivity;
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

public class ChatGroupAdapter extends HemaAdapter implements View.OnLongClickListener, View.OnClickListener {
	private Activity activity;
	/**
	 * Passed to ShowLargeImageView when an image message is tapped.
	 */
	private View rootView;// 显示大图片所用
	private ArrayList<ChatMessage> messages;
	/**
	 * The message last long-pressed; the copy and delete actions of the dialog act on whatever
	 * this holds when an item is picked.
	 */
	private ChatMessage longMessage;
	/**
	 * At most one player exists at a time; it stays null until the first voice row is tapped and
	 * is replaced when a different voice is played.
	 */
	private XtomVoicePlayer voicePlayer;
	private XtomListView listView;
	
	

	/**
	 * Row type for the single placeholder row shown when there are no messages; the ten message
	 * types are 1 to 10, so getViewTypeCount must return at least 11.
	 */
	private static final int EMPTY = 0;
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

	/**
	 * Computes the time-header flags right away so the first layout pass already knows which rows
	 * show a time.
	 */
	public ChatGroupAdapter(Activity activity, View rootView, ArrayList<ChatMessage> messages, XtomListView listView) {
		super(activity);
		this.activity = activity;
		this.rootView = rootView;
		this.messages = messages;
		this.listView = listView;
		isTimeVisiable();

	}

	/**
	 * Flags are recomputed before the list is told to redraw, so additions and the delete action
	 * both get correct time headers.
	 */
	@Override
	public void notifyDataSetChanged() {
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	/**
	 * Decides which messages show a time header. The first message always shows one, and each
	 * later message is compared with the last message that showed a time, not with its direct
	 * predecessor. It shows a header only when more than 300000 ms (5 minutes) have passed. For
	 * example, messages at 12:00:00, 12:03:00 and 12:06:00 give shown, hidden (180000 ms), shown
	 * (360000 ms after 12:00:00).
	 */
	private void isTimeVisiable() {
		if (messages != null) {
			String regdate = null;
			for (ChatMessage everymessage : messages) {
				if (regdate == null) {
					regdate = everymessage.getRegdatedatetime();
					everymessage.setTimeVisiable(true);
				} else {
					long cha = doCha(everymessage.getRegdatedatetime(), regdate);
					if (cha > 300000L) {// 间隔大于5min
						regdate = everymessage.getRegdatedatetime();
						everymessage.setTimeVisiable(true);
					} else {
						everymessage.setTimeVisiable(false);
					}
				}
			}
		}
	}

	/**
	 * Returns the millisecond difference one minus two, after parsing both as "yyyy-MM-dd
	 * HH:mm:ss" in the default locale; 12:06:00 minus 12:00:00 on the same day gives 360000.
	 */
	private long doCha(String one, String two) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(one);
			d2 = sdf.parse(two);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d1.getTime() - d2.getTime();
	}

	/**
	 * Reports one row when the list is null or empty, so the placeholder row from getView is shown
	 * instead of a blank list.
	 */
	@Override
	public int getCount() {
		int count = getListSize();
		if (count == 0)
			count = 1;
		return count;
	}

	private int getListSize() {
		return messages == null ? 0 : messages.size();
	}

	/**
	 * Tied to the real message count, not getCount, so it is true while the single placeholder row
	 * is displayed.
	 */
	@Override
	public boolean isEmpty() {
		return getListSize() == 0;
	}

	/**
	 * Rows are bound straight from the messages list by position, so the item and id lookups are
	 * not used for data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Maps a position to one of the row types. Rows whose sender equals ChatConfig.LOGIN_CID use
	 * the "my" variants. Pack type "4" is video, "3" voice, "2" image and "1" text. Any other pack
	 * type, including null, falls through to the shared-content layout.
	 */
	@Override
	public int getItemViewType(int position) {
		if (isEmpty()) {
			return EMPTY;
		}
		ChatMessage message = messages.get(position);
		String fromjid = message.getFromjid();
		String packtype = message.getdxpacktype();
		if (fromjid.equals(ChatConfig.LOGIN_CID)) {// 当前登录用户发送的消息
			if ("4".equals(packtype)) {// 视频消息
				return VIEWTYPE_VIDEO_MY;
			} else if ("3".equals(packtype)) {// 语音消息
				return VIEWTYPE_VOICE_MY;
			} else if ("2".equals(packtype)) {// 图片消息
				return VIEWTYPE_IMAGE_MY;
			} else if ("1".equals(packtype)) {// 文本消息
				return VIEWTYPE_TEXT_MY;
			} else {// 分享消息
				return VIEWTYPE_SHARE_MY;
			}
		} else {// 其它用户发送的消息
			if ("4".equals(packtype)) {
				return VIEWTYPE_VIDEO;
			} else if ("3".equals(packtype)) {
				return VIEWTYPE_VOICE;
			} else if ("2".equals(packtype)) {
				return VIEWTYPE_IMAGE;
			} else if ("1".equals(packtype)) {
				return VIEWTYPE_TEXT;
			} else {
				return VIEWTYPE_SHARE;
			}
		}
	}

	/**
	 * Covers EMPTY plus the ten message layouts, so the list keeps a separate recycle pool for
	 * each value returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}

	/**
	 * The placeholder row is built fresh each time. Message rows reuse convertView, which the list
	 * only hands back from the pool of the same view type, so the holder tagged on it matches
	 * viewType. A new view is inflated only when nothing is recycled, then bound by setData.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View view = null;
		if (viewType == EMPTY) {
			view = getEmptyView(parent);
		} else {
			if (convertView == null) {
				convertView = getView(viewType);
			}
			setData(position, viewType, convertView);
			view = convertView;
		}
		return view;
	}

	/**
	 * Inflates the layout for a message type and stores its holder under R.id.TAG_VIEWHOLDER, so
	 * setData can fetch it without further findViewById calls. An unknown type returns null.
	 */
	private View getView(int viewType) {
		View view = null;
		switch (viewType) {
		case VIEWTYPE_TEXT_MY:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text_my, null);
			ViewHolderTextMy holderTextMy = new ViewHolderTextMy();
			findViewTextMy(view, holderTextMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_text, null);
			ViewHolderText holderText = new ViewHolderText();
			findViewText(view, holderText);
			view.setTag(R.id.TAG_VIEWHOLDER, holderText);
			break;
		case VIEWTYPE_IMAGE_MY:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_image_my, null);
			ViewHolderImageMy holderImageMy = new ViewHolderImageMy();
			findViewImageMy(view, holderImageMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_image, null);
			ViewHolderImage holderImage = new ViewHolderImage();
			findViewImage(view, holderImage);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_voice_my, null);
			ViewHolderVoiceMy holderVoiceMy = new ViewHolderVoiceMy();
			findViewVoiceMy(view, holderVoiceMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_voice, null);
			ViewHolderVoice holderVoice = new ViewHolderVoice();
			findViewVoice(view, holderVoice);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoice);
			break;
		case VIEWTYPE_VIDEO_MY:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_video_my, null);
			ViewHolderVideoMy holderVideoMy = new ViewHolderVideoMy();
			findViewVideoMy(view, holderVideoMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVideoMy);
			break;
		case VIEWTYPE_VIDEO:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_video, null);
			ViewHolderVideo holderVideo = new ViewHolderVideo();
			findViewVideo(view, holderVideo);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVideo);
			break;
		case VIEWTYPE_SHARE_MY:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_merchant_my, null);
			ViewHolderMerchantMy holderMerchantMy = new ViewHolderMerchantMy();
			findViewMerchantMy(view, holderMerchantMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderMerchantMy);
			break;
		case VIEWTYPE_SHARE:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_merchant, null);
			ViewHolderMerchant holderMerchant = new ViewHolderMerchant();
			findViewMerchant(view, holderMerchant);
			view.setTag(R.id.TAG_VIEWHOLDER, holderMerchant);
			break;
		default:
		}
		return view;
	}

	/**
	 * Each findView helper first fills the shared header fields through findViewNormal or
	 * findViewNormalMy, then the fields of its own layout; the "my" layouts also carry the send
	 * progress bar and retry button.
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
		holder.soundbar = (SoundProgressBar) view.findViewById(R.id.soundbar);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewVoice(View view, ViewHolderVoice holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) view.findViewById(R.id.soundbar);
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

	private void findViewNormalMy(View view, ViewHolderNormalMy holder) {
		findViewNormal(view, holder);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.failed = (ImageButton) view.findViewById(R.id.failed);
	}

	/**
	 * Looks up the header views every row layout has. A large corner radius is set once at
	 * inflation, so the avatar is drawn rounded on every bind.
	 */
	private void findViewNormal(View view, ViewHolderNormal holder) {
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.avatar = (RoundedImageView) view.findViewById(R.id.avatar);
		holder.avatar.setCornerRadius(300);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.worker = (TextView) view.findViewById(R.id.worker);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
	}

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
	 * Fetches the holder cached by getView(int) and hands it to the bind method for the same type;
	 * the cast only holds because getView(int) stored that holder class for that type.
	 */
	private void setData(int position, int viewType, View convertView) {
		switch (viewType) {
		case VIEWTYPE_TEXT_MY:
			ViewHolderTextMy holderTextMy = (ViewHolderTextMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataTextMy(position, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			ViewHolderText holderText = (ViewHolderText) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataText(position, holderText);
			break;
		case VIEWTYPE_IMAGE_MY:
			ViewHolderImageMy holderImageMy = (ViewHolderImageMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataImageMy(position, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			ViewHolderImage holderImage = (ViewHolderImage) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataImage(position, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			ViewHolderVoiceMy holderVoiceMy = (ViewHolderVoiceMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoiceMy(position, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			ViewHolderVoice holderVoice = (ViewHolderVoice) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoice(position, holderVoice);
			break;
		case VIEWTYPE_VIDEO_MY:
			ViewHolderVideoMy holderVideoMy = (ViewHolderVideoMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataVideoMy(position, holderVideoMy);
			break;
		case VIEWTYPE_VIDEO:
			ViewHolderVideo holderVideo = (ViewHolderVideo) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataVideo(position, holderVideo);
			break;
		case VIEWTYPE_SHARE_MY:
			ViewHolderMerchantMy holderMerchantMy = (ViewHolderMerchantMy) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataMerchantMy(position, holderMerchantMy);
			break;
		case VIEWTYPE_SHARE:
			ViewHolderMerchant holderMerchant = (ViewHolderMerchant) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataMerchant(position, holderMerchant);
			break;
		default:
		}
	}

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
			// A detail with fewer than three parts throws inside the try, and the general catch
			// below leaves the already-cleared fields empty.
			String[] p = dxdetail.split("@");
			holder.name.setText(p[1]);
			HemaUtil.SetMessageTextView(mContext, holder.info, p[p.length - 1]);
			String path = p[2];
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageView, url, mContext);
			// Slot 1 is the content image of this row; the avatar uses slot 0 in setDataNormal, so
			// both loads are registered for the same position.
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageView.setImageBitmap(null);
		}catch(Exception e){
			
		}
	}

	/**
	 * Same layout and parsing as setDataMerchantMy, but with the plain header for messages from
	 * other users.
	 */
	private void setDataMerchant(int position, ViewHolderMerchant holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.name.setText("");
		holder.info.setText("");
		holder.imageView.setImageBitmap(null);
		try {
			String dxdetail = message.getdxdetail();
			String[] p = dxdetail.split("@");
			holder.name.setText(p[1]);
			HemaUtil.SetMessageTextView(mContext, holder.info, p[p.length - 1]);
			String path = p[2];
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageView, url, mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageView.setImageBitmap(null);
		}catch(Exception e){
			
		}
	}

	/**
	 * Video rows show the detail field followed by two apostrophes as the duration, so "12" is
	 * shown as 12''. The tapped content opens the player with the stanza as the path.
	 */
	private void setDataVideoMy(int position, ViewHolderVideoMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
	}

	private void setDataVideo(int position, ViewHolderVideo holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
	}

	/**
	 * The content view keeps the message under R.id.TAG and the sound bar in its untagged slot;
	 * voicePlay reads both back. The bar animation is restarted or stopped from the message's
	 * playing flag, so a recycled row follows the actual playback.
	 */
	private void setDataVoiceMy(int position, ViewHolderVoiceMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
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

	/**
	 * Same binding as setDataVoiceMy, with the plain header for other senders.
	 */
	private void setDataVoice(int position, ViewHolderVoice holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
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

	/**
	 * The stanza holds the thumbnail URL loaded here, while a tap opens the detail field as the
	 * large image. An invalid URL clears the image so a recycled row does not keep the old
	 * picture.
	 */
	private void setDataImageMy(int position, ViewHolderImageMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url, mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	private void setDataImage(int position, ViewHolderImage holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url, mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	/**
	 * The stanza is the text body. HemaUtil.SetMessageTextView renders it, and the content view
	 * carries the message so long-press can copy or delete it.
	 */
	private void setDataTextMy(int position, ViewHolderTextMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		HemaUtil.SetMessageTextView(mContext, holder.content, message.getStanza());
	}

	private void setDataText(int position, ViewHolderText holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		HemaUtil.SetMessageTextView(mContext, holder.content, message.getStanza());
	}

	/**
	 * Shows the send state of the own message. Status "1" hides both indicators, "2" shows the
	 * spinner, and any other value shows the retry button. The retry button keeps the message in
	 * its plain tag, not under R.id.TAG, which is where onClick reads it for sendAgain.
	 */
	private void setDataNormalMy(int position, ChatMessage message, ViewHolderNormalMy holder) {
		setDataNormal(position, message, holder);
		String issend = message.getIssend();
		if ("1".equals(issend)) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		} else if ("2".equals(issend)) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failed.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.VISIBLE);
			holder.failed.setTag(message);
			holder.failed.setOnClickListener(this);
		}
	}

	/**
	 * Fills the header common to all rows: an optional time header, the avatar loaded into slot 0
	 * (cleared on a bad URL), the nickname and a short date. A nickname longer than four
	 * characters is cut to three plus "...", so "Alexander" becomes "Ale..." while a
	 * four-character name is kept whole. The worker label is always hidden.
	 */
	private void setDataNormal(int position, ChatMessage message, ViewHolderNormal holder) {
		if (message.isTimeVisiable()) {
			holder.time.setText(JuyiUtil.transTimeChat(message.getRegdatedatetime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		try {
			String path = message.getdxavatar();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.avatar, url, mContext);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageBitmap(null);
		}
		holder.avatar.setTag(R.id.TAG, message);
		holder.avatar.setOnClickListener(this);
		String nickname = message.getdxnickname();
		if (nickname.length() > 4) {
			nickname = nickname.substring(0, 3) + "...";
		}
		holder.nickname.setText(nickname);
		holder.worker.setVisibility(View.GONE);
		String regdate = XtomTimeUtil.TransTime(message.getRegdatedatetime(), "MM-dd HH:mm");
		holder.regdate.setText(regdate);

	}

	/**
	 * Each holder keeps the views of one layout; the "my" holders inherit the send-state views
	 * from ViewHolderNormalMy, and all inherit the header views from ViewHolderNormal.
	 */
	private static class ViewHolderTextMy extends ViewHolderNormalMy {
		TextView content;
	}

	private static class ViewHolderImageMy extends ViewHolderNormalMy {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderImage extends ViewHolderNormal {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderText extends ViewHolderNormal {
		TextView content;
	}

	private static class ViewHolderVoiceMy extends ViewHolderNormalMy {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	private static class ViewHolderVoice extends ViewHolderNormal {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	private static class ViewHolderVideoMy extends ViewHolderNormalMy {
		View content;
		TextView duration;
	}

	private static class ViewHolderVideo extends ViewHolderNormal {
		View content;
		TextView duration;
	}

	private static class ViewHolderMerchantMy extends ViewHolderNormalMy {
		View content;
		TextView name;
		ImageView imageView;
		TextView info;
	}

	private static class ViewHolderMerchant extends ViewHolderNormal {
		View content;
		TextView name;
		ImageView imageView;
		TextView info;
	}

	private static class ViewHolderNormalMy extends ViewHolderNormal {
		ProgressBar progressBar;
		ImageButton failed;
	}

	private static class ViewHolderNormal {
		TextView time;
		RoundedImageView avatar;
		TextView nickname;
		TextView worker;
		TextView regdate;
	}

	/**
	 * Dispatches on the id of the clicked view; each view reads its message back from the tag set
	 * during binding.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the profile of the sender unless the sender id equals the current application
		// user, so tapping your own avatar does nothing.
		case R.id.avatar: {
			ChatMessage message = (ChatMessage) v.getTag(R.id.TAG);
			String id = message.getFromjid();
			if (!JuyiApplication.getInstance().getUser().getId()
					.equals(id)) {
				Intent intent = new Intent(mContext, SelfInfoActivity.class);
				intent.putExtra("id", id);
				mContext.startActivity(intent);
			}
		}
			break;
		case R.id.imagecontent: {
			ChatMessage lMessage = (ChatMessage) v.getTag(R.id.TAG);
			String imgurlbig = lMessage.getdxdetail();
			ShowLargeImageView mView = new ShowLargeImageView(activity,
					rootView);
			mView.show();
			mView.setImageURL(imgurlbig);
		}
			break;
		// The message lives in the untagged slot, set by setDataNormalMy; the cast requires the
		// adapter's context to be a ChatGroupActivity.
		case R.id.failed: {
			ChatMessage failedMessage = (ChatMessage) v.getTag();
			((ChatGroupActivity) mContext).sendAgain(failedMessage);
		}
			break;
		// Routes by pack type, using part 0 of the detail as the target id. Type "5" opens a blog,
		// "7" an activity, "8" a shop, "9" a group and any other type a news page. Type "6" sends
		// a broadcast carrying the id and then opens MainActivity.
		case R.id.merchantcontent:
		{
			ChatMessage sMessage = (ChatMessage) v.getTag(R.id.TAG);
			String scope = sMessage.getdxpacktype();
			String dxdetail = sMessage.getdxdetail();
			String[] s = dxdetail.split("@");
			if("5".equals(scope)){//博客
				Intent it = new Intent(mContext, BlogDetailActivity.class);
				it.putExtra("id", s[0]);
				mContext.startActivity(it);
			}else if("6".equals(scope)){//公社
				Intent in = new Intent();
				in.setAction("com.welvatro.juyi.changefragment");
				in.putExtra("id", s[0]);
				mContext.sendBroadcast(in);
				Intent it = new Intent(mContext, MainActivity.class);
				mContext.startActivity(it);
			}else if("7".equals(scope)){//活动
				Intent it = new Intent(mContext, ActivityDetailActivity.class);
				it.putExtra("activityid", s[0]);
				mContext.startActivity(it);
			}else if("8".equals(scope)){//店铺
				Intent it = new Intent(mContext, ShopDetailActivity.class);
				it.putExtra("shopid", s[0]);
				mContext.startActivity(it);
			}else if("9".equals(scope)){//群组
				Intent it = new Intent(mContext, GroupDetailActivity.class);
				it.putExtra("groupid", s[0]);
				it.putExtra("click", false);
				mContext.startActivity(it);
			}else{//商家资讯
				Intent it = new Intent(mContext, NewsDetailActivity.class);
				it.putExtra("newsid", s[0]);
				mContext.startActivity(it);
			}
		}
			break;
		case R.id.videocontent: {
			ChatMessage vMessage = (ChatMessage) v.getTag(R.id.TAG);
			Intent videoIntent = new Intent(mContext, PlayActivity.class);
			videoIntent.putExtra("path", vMessage.getStanza());
			mContext.startActivity(videoIntent);
		}
			break;
		case R.id.voicecontent:
			voicePlay(v);
			break;
		default:
		}
	}

	/**
	 * Plays the voice for the tapped row. An empty path does nothing. Tapping the voice already
	 * loaded toggles stop and start on the same player. A different voice releases the old player
	 * and builds a new one, whose listener is bound to this row's sound bar and message.
	 */
	private void voicePlay(View v) {
		ChatMessage voiceMessage = (ChatMessage) v.getTag(R.id.TAG);
		SoundProgressBar soundbar = (SoundProgressBar) v.getTag();
		String path = voiceMessage.getStanza();
		if (isNull(path)) {
			return;
		}
		if (voicePlayer != null) {// 已经存在了
			String oldPath = voicePlayer.getPath();
			if (path.equals(oldPath)) {// 针对同一个语音
				if (voicePlayer.isPlaying()) {// 目前正在播放，暂停播放
					voicePlayer.stop();
				} else {// 再次播放
					voicePlayer.start();
				}
			} else {// 针对不同语音
				voicePlayer.release();
				voicePlayer = new XtomVoicePlayer(activity, path);
				voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(
						soundbar, voiceMessage));
				voicePlayer.start();
			}
		} else {
			voicePlayer = new XtomVoicePlayer(activity, path);
			voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(
					soundbar, voiceMessage));
			voicePlayer.start();
		}
	}

	/**
	 * Returning true consumes the long press, so the normal click on the same view does not fire
	 * as well.
	 */
	@Override
	public boolean onLongClick(View v) {
		longMessage = (ChatMessage) v.getTag(R.id.TAG);
		showLongDialog();
		return true;
	}

	/**
	 * Text messages, pack type "1", get copy, delete and cancel; all others get only delete and
	 * cancel. The item order here must match the index checks in DialogClickListener.
	 */
	public void showLongDialog() {
		String title = longMessage.getdxnickname();
		String[] items;
		String packtype = longMessage.getdxpacktype();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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

	/**
	 * Turns the picked index into an action using the pack type captured at creation. For text, 0
	 * copies and 1 deletes; for others, 0 deletes. The cancel entry matches no action and just
	 * closes the dialog.
	 */
	private class DialogClickListener implements
			DialogInterface.OnClickListener {
		private String packtype;

		public DialogClickListener(String packtype) {
			this.packtype = packtype;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if ("1".equals(packtype)) {
					copy();
				} else {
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

		/**
		 * Removes the message from the chat database and from the list. notifyDataSetChanged then
		 * recomputes time headers, so the next message can gain a header it did not show before.
		 */
		private void delete() {
			ChatDBClient client = ChatDBClient.get(mContext);
			client.delete(longMessage);
			messages.remove(longMessage);
			notifyDataSetChanged();
		}

		/**
		 * Copies the stanza, the text body, of the long-pressed message to the clipboard.
		 */
		private void copy() {
			ClipboardManager cbm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setText(longMessage.getStanza());
		}
	}

	/**
	 * Returns null until a voice message has been tapped; otherwise returns the current player,
	 * for example so the owner can stop it.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	/**
	 * Keeps one row's sound bar and message in step with the player. Load callbacks show and hide
	 * the progress dialog of the owning ChatGroupActivity. The start callback sets the playing
	 * flag and animation. The stop, complete and error callbacks clear them, so rebinding shows
	 * the correct state.
	 */
	private class VoicePlayerListener implements XtomVoicePlayer.XtomVoicePlayListener {
		SoundProgressBar soundbar;
		ChatMessage message;

		public VoicePlayerListener(SoundProgressBar soundbar,
				ChatMessage message) {
			this.soundbar = soundbar;
			this.message = message;
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatGroupActivity) mContext).showProgressDialog("请稍后");
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer player,
				XtomFileDownLoader loader) {
			((ChatGroupActivity) mContext).cancelProgressDialog();
			// Playback starts here once the file has loaded.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatGroupActivity) mContext).cancelProgressDialog();
			XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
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

}
