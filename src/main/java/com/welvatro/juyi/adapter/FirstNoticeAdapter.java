/*
 * Turns one shared list of items into rows of listitem_notice. Each item is either a Notice or a
 * FirPagCount chat-conversation record, and setData picks the row's text and click behavior by its
 * runtime type. Avatars are loaded asynchronously through image tasks queued on the XtomListView
 * by row position. Tapping a row opens the matching screen or sends a broadcast. A long press on a
 * conversation stores it in deleteCount and shows a reused confirmation dialog; its delete button
 * removes that record from FirPagDBClient and from the caller's own list, then refreshes the rows.
 */
package com.welvatro.juyi.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.juyi.JuyiApplication;
import com.welvatro.juyi.JuyiFragment;
import com.welvatro.juyi.R;
import com.welvatro.juyi.activity.OtherMsgActivity;
import com.welvatro.juyi.activity.SysMsgActivity;
import com.welvatro.juyi.chat.ChatGroupActivity;
import com.welvatro.juyi.chat.ChatPrivateActivity;
import com.welvatro.juyi.chatutil.FirPagCount;
import com.welvatro.juyi.chatutil.FirPagDBClient;
import com.welvatro.juyi.model.JuyiBaseNotice;
import com.welvatro.juyi.model.Notice;
import com.welvatro.juyi.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

/**
 * 通知专用适配器
 *
 */
public class FirstNoticeAdapter extends HemaAdapter {
    /**
     * Held by reference, so removals here also change the caller's list; setData treats every
     * element that is not a Notice as a FirPagCount.
     */
    private ArrayList<JuyiBaseNotice> ns;
    /**
     * Cast from the constructor argument, so passing an XtomFragment that is not a JuyiFragment
     * throws ClassCastException; it starts activities and supplies the network worker.
     */
    private JuyiFragment mFragment;
    /**
     * Read once at construction; its token goes into each noticeOperate call made by the click
     * handlers.
     */
    private User user;
    private XtomListView list;
    private HemaButtonDialog bd;
    /**
     * The conversation picked by the most recent long press; the dialog's delete handler reads it,
     * and a newer long press overwrites it.
     */
    private FirPagCount deleteCount;

    public FirstNoticeAdapter(XtomFragment mFragment,
                              ArrayList<JuyiBaseNotice> ns, XtomListView list) {
        super(mFragment);
        this.mFragment = (JuyiFragment) mFragment;
        this.ns = ns;
        this.list = list;
        user = JuyiApplication.getInstance().getUser();
    }

    @Override
    public boolean isEmpty() {
        // An empty list makes getCount report one row, so getView returns the placeholder from
        // getEmptyView instead of indexing ns; for example, 0 items gives 1 row and 3 items give 3
        // rows.
        return ns.size() == 0;
    }

    @Override
    public int getCount() {
        return isEmpty() ? 1 : ns.size();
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
        View result;
        if (isEmpty()) {
            result = getEmptyView(parent);
        } else {
            ViewHolder holder;
            // The holder is stored under the TAG_VIEWHOLDER key, which keeps the plain tag free
            // for the row's data object set in setData.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_notice, null);
                holder = new ViewHolder();
                findView(holder, convertView);
                convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
            } else
                holder = (ViewHolder) convertView
                        .getTag(R.id.TAG_VIEWHOLDER);
            // Runs on every call because a recycled row still carries the text, badge and
            // listeners of its previous item.
            setData(holder, position, convertView);
            result = convertView;
        }
        return result;
    }

    private void setData(ViewHolder h, int position, View v) {
        JuyiBaseNotice bn = ns.get(position);
        h.avatar.setCornerRadius(200);
        if (bn instanceof Notice) {
            Notice n = (Notice) bn;
            try {
                // If the avatar string is not a valid URL, the image is cleared so a recycled row
                // does not keep another item's picture.
                XtomImageTask task = new XtomImageTask(h.avatar, new URL(n.getAvatar()), mContext);
                list.addTask(position, 0, task);
            } catch (MalformedURLException e) {
                h.avatar.setImageDrawable(null);
            }
            h.reg.setText(XtomTimeUtil.TransTime(n.getRegdate(), "MM-dd HH:mm"));
            // Types "1", "2" and "4" get a fixed title and an unread badge; an unread value of "0"
            // or empty hides the badge with INVISIBLE, which keeps its space. Any other type shows
            // the sender's nickname and never a badge.
            if ("1".equals(n.getNoticetype())) {
                if ("0".equals(n.getUnread()) || isNull(n.getUnread()))
                    h.num.setVisibility(View.INVISIBLE);
                else {
                    h.num.setVisibility(View.VISIBLE);
                    h.num.setText(n.getUnread());
                }
                h.name.setText("系统通知");
                // A keytype of "1" shows the content alone; any other keytype prefixes it with the
                // sender's nickname.
                if ("1".equals(n.getKeytype())) {
                    h.content.setText(n.getContent());
                } else {
                    h.content.setText(n.getNickname() + ":" + n.getContent());
                }
            } else if ("2".equals(n.getNoticetype())) {
                if ("0".equals(n.getUnread()) || isNull(n.getUnread()))
                    h.num.setVisibility(View.INVISIBLE);
                else {
                    h.num.setVisibility(View.VISIBLE);
                    h.num.setText(n.getUnread());
                }
                h.name.setText("新评论");
                String content = n.getNickname() + ":" + n.getContent();
                HemaUtil.SetMessageTextView(mContext, h.content, content);
            } else if ("4".equals(n.getNoticetype())) {
                if ("0".equals(n.getUnread()) || isNull(n.getUnread()))
                    h.num.setVisibility(View.INVISIBLE);
                else {
                    h.num.setVisibility(View.VISIBLE);
                    h.num.setText(n.getUnread());
                }
                h.name.setText("活动通知");
                h.content.setText(n.getNickname() + ":" + n.getContent());
            } else {
                h.num.setVisibility(View.INVISIBLE);
                h.name.setText(n.getNickname());
                HemaUtil.SetMessageTextView(mContext, h.content,
                        n.getContent());
            }

            // The click handler reads the Notice back from the view's tag rather than capturing
            // position, so a recycled row always acts on the item it currently shows.
            v.setTag(n);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Notice nn = (Notice) v.getTag();
                    if ("1".equals(nn.getNoticetype())) {
                        Intent it = new Intent(mContext, SysMsgActivity.class);
                        mFragment.startActivity(it);
                    } else if ("2".equals(nn.getNoticetype())) {
                        Intent it = new Intent(mContext, OtherMsgActivity.class);
                        it.putExtra("type", "2");
                        mFragment.startActivity(it);
                        // After opening the list screen, the same type code ("2" here, "4" in the
                        // next branch) is sent to the server through noticeOperate with the user's
                        // token.
                        mFragment.getNetWorker().noticeOperate(
                                user.getToken(), "0", "2", "0", "2", "");
                    } else if ("4".equals(nn.getNoticetype())) {
                        Intent it = new Intent(mContext, OtherMsgActivity.class);
                        it.putExtra("type", "4");
                        mFragment.startActivity(it);
                        mFragment.getNetWorker().noticeOperate(
                                user.getToken(), "0", "4", "0", "2", "");
                    } else {
                        // Other notice types open no activity; they broadcast the changefragment
                        // action carrying the sender's from_id for any receiver registered for
                        // that action.
                        Intent in = new Intent();
                        in.setAction("com.welvatro.juyi.changefragment");
                        in.putExtra("id", nn.getFrom_id());
                        mContext.sendBroadcast(in);

                    }
                }
            });
            // Clears the delete listener a recycled row may still hold from a conversation item,
            // because notices cannot be deleted.
            v.setOnLongClickListener(null);
        } else {
            FirPagCount fpc = (FirPagCount) bn;
            String dxgroupid = fpc.getdxgroupid();
            String content;
            String dxpacktype = fpc.getdxpacktype();
            // dxpacktype "1" shows the text itself, while "2", "3" and "4" show bracketed labels
            // for image, voice and video; any other value falls back to the share label.
            if ("4".equals(dxpacktype)) {
                content = "[视频]";
            } else if ("3".equals(dxpacktype)) {
                content = "[语音]";
            } else if ("2".equals(dxpacktype)) {
                content = "[图片]";
            } else if ("1".equals(dxpacktype)) {
                content = fpc.getcontent();
            } else {
                content = "[分享]";
            }
            // A row is a group chat when dxgroupid is neither empty nor "0"; the click handler
            // uses the inverse of the same test, so the display and the navigation always agree.
            if (!isNull(dxgroupid) && !("0".equals(dxgroupid))) {
                // 说明是群
                try {
                    XtomImageTask task = new XtomImageTask(h.avatar, new URL(fpc.getdxgroupavatar()), mContext);
                    list.addTask(position, 0, task);
                } catch (MalformedURLException e) {
                    h.avatar.setImageResource(R.drawable.default_group);
                }

                h.name.setText(fpc.getdxgroupname());
                // Group previews name the sender, for example "sender: [图片]" for an image message.
                content = fpc.getdxclientname() + ": " + content;
                HemaUtil.SetMessageTextView(mContext, h.content, content);
            } else {
                try {
                    XtomImageTask task = new XtomImageTask(h.avatar, new URL(fpc.getdxclientavatar()), mContext);
                    list.addTask(position, 0, task);
                } catch (MalformedURLException e) {
                    h.avatar.setImageDrawable(null);
                }

                // Client type "0@" shows the name alone. Otherwise the first "@"-separated part of
                // dxextend is appended; for example, dxextend "A@B" shows the name followed by "
                // 来自:A".
                if ("0@".equals(fpc.getdxclientype())) {
                    h.name.setText(fpc.getdxclientname());
                } else {
                    String[] shopinfo = fpc.getdxextend().split("@");
                    h.name.setText(fpc.getdxclientname() + " 来自:" + shopinfo[0]);
                }
                HemaUtil.SetMessageTextView(mContext, h.content, content);
            }

            String regdate = XtomTimeUtil.TransTime(fpc.gettime(), "MM-dd HH:mm");
            h.reg.setText(regdate);

            String count = fpc.getcount();
            // Only the exact string "0" hides the badge, and it uses GONE here, unlike notice
            // rows; any other count is shown as given.
            if ("0".equals(count)) {
                h.num.setVisibility(View.GONE);
            } else {
                h.num.setVisibility(View.VISIBLE);
                h.num.setText(count);
            }

            v.setTag(fpc);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FirPagCount count = (FirPagCount) v.getTag();
                    String dxgroupid = count.getdxgroupid();
                    // Private chats receive the peer's id, name, avatar, client type, extend
                    // string and from id; group chats receive only the topic id, name and avatar.
                    if (isNull(dxgroupid) || ("0".equals(dxgroupid))) {
                        Intent it = new Intent(mContext, ChatPrivateActivity.class);
                        it.putExtra("to_client_id", count.getdxclientid());
                        it.putExtra("to_nickname", count.getdxclientname());
                        it.putExtra("to_avatar", count.getdxclientavatar());
                        it.putExtra("dxclienttype", count.getdxclientype());
                        it.putExtra("dxextend", count.getdxextend());
                        it.putExtra("from_id", count.getFromid());
                        mContext.startActivity(it);
                    } else {

                        Intent it = new Intent(mContext, ChatGroupActivity.class);
                        it.putExtra("topic_id", count.getdxgroupid());
                        it.putExtra("topic_name", count.getdxgroupname());
                        it.putExtra("topic_avator", count.getdxgroupavatar());
                        mContext.startActivity(it);
                    }
                }
            });

            // Only conversation rows get this listener. Returning true consumes the press, so the
            // click handler does not also fire.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteCount = (FirPagCount) v.getTag();
                    showBD();
                    return true;
                }
            });
        }

    }

    private void showBD() {
        // The dialog is built on first use and then reused; because its listener reads deleteCount
        // when the button is pressed, it always deletes the latest long-pressed conversation.
        if (null == bd) {
            bd = new HemaButtonDialog(mContext);
            bd.setText("确定删除该聊天？");
            bd.setLeftButtonText("取消");
            bd.setRightButtonText("删除");
            bd.setRightButtonTextColor(mContext.getResources().getColor(
                    R.color.green_text));
            bd.setButtonListener(new MyBtnListener());
        }
        bd.show();
    }

    private class MyBtnListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            // Cancel only dismisses the dialog; deleteCount keeps its value until the next long
            // press.
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            // The stored record is deleted first, then the same object is removed from ns by
            // equality.
            FirPagDBClient client = FirPagDBClient.get(mContext);
            client.delete(deleteCount);
            JuyiBaseNotice bn = deleteCount;
            ns.remove(bn);
            // Redraws the list; removing the last conversation makes getCount fall back to the
            // single empty-row placeholder.
            FirstNoticeAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Runs once per inflated row, so later binds reuse these lookups instead of searching the view
     * tree again.
     */
    private void findView(ViewHolder h, View v) {
        h.avatar = (RoundedImageView) v.findViewById(R.id.notice_avatar);
        h.num = (TextView) v.findViewById(R.id.notice_num);
        h.name = (TextView) v.findViewById(R.id.notice_name);
        h.reg = (TextView) v.findViewById(R.id.notice_reg);
        h.content = (TextView) v.findViewById(R.id.notice_content);
    }

    private class ViewHolder {
        private TextView num;
        private TextView name;
        private RoundedImageView avatar;
        private TextView reg;
        private TextView content;
    }
}
