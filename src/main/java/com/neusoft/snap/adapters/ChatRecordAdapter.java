/*
 * Backs a list of chat-record search results. Each row shows the conversation partner's name and
 * avatar, plus either a count of matching records or the single matching message with the search
 * string's first case-insensitive occurrence colored green. Tapping a row reads back the bean
 * stored on the row view. A row that groups several matches opens a results screen with the search
 * string, and a single match opens the user or group chat at that message's time. The list and the
 * search string are shared state, swapped together by setListAndSearchStr.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.search.SearchChatRecordShowActivity;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<ReceivedMessageBodyBean> mDataList;
    // 搜索关键词
    private String searchStr;

    /**
     * The list is kept as the passed reference, and getCount and getView read it directly. It must
     * therefore be non-null, and searchStr must be non-null once a single-match row is drawn.
     */
    public ChatRecordAdapter(Context context, List<ReceivedMessageBodyBean> list, String str) {
        mContext = context;
        mDataList = list;
        searchStr = str;
    }

    /**
     * The search string is assigned before notifyDataSetChanged so that the redrawn rows highlight
     * the new term.
     */
    public void setListAndSearchStr(List<ReceivedMessageBodyBean> list, String str) {
        searchStr = str;
        this.mDataList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not survive a list swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceivedMessageBodyBean bean = mDataList.get(position);
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated and kept in the tag. A
        // recycled row reuses its holder, so every field must be reset below on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record, null);
            holder.tvChatContent = (EmojiconTextView) convertView.findViewById(R.id.talk_content);
            holder.tvChatName = (TextView) convertView.findViewById(R.id.talk_name);
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.talk_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = MessageUtil.getTargetNameByMsg(bean);
        holder.tvChatName.setText(name);
        // A count above 1 marks a grouped result. For example, a count of 3 shows "3条相关的聊天记录"
        // instead of any message text.
        if (bean.getMsgCount() > 1) {
            holder.tvChatContent.setText(bean.getMsgCount() + "条相关的聊天记录");
        } else {

            String msg = bean.getMessage().getMsg();
            // Both strings are lowercased so the match ignores case, and the found index is reused
            // as an offset into the original msg. For example, "Hello World" searched with "world"
            // gives index 6, so the span covers 6 to 11, which is "World". Only the first
            // occurrence is colored.
            int index = msg.toLowerCase().indexOf(searchStr.toLowerCase());
            if (index > -1) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(msg);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
                stringBuilder.setSpan(colorSpan, index, index + searchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvChatContent.setText(stringBuilder);
            } else {
                holder.tvChatContent.setText(msg);
            }
        }
        String avatarUrl = MessageUtil.getAvatarUrlByMsg(bean);
        ImageLoader.getInstance().displayImage(avatarUrl, holder.ivAvatar);
        // The bean goes under its own tag key so it does not replace the ViewHolder stored by
        // setTag(holder). The click listener reads it back from that key.
        convertView.setTag(R.id.tag_msg, bean);
        convertView.setOnClickListener(mItemClickListener);
        return convertView;
    }

    /**
     * One listener instance serves every row and identifies the tapped item only through the tag
     * set in getView.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean messageBodyBean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            if (messageBodyBean != null) {
                String friendId = MessageUtil.getTargetIdByMsg(messageBodyBean);
                String name = MessageUtil.getTargetNameByMsg(messageBodyBean);
                String type = messageBodyBean.getType();
                String creatorId = messageBodyBean.getCreatorId();
                long time = messageBodyBean.getTime();
                String avatar = messageBodyBean.getAvatar();
                // A grouped result passes the target id, name, type and search string so the next
                // screen can list all matches.
                if (messageBodyBean.getMsgCount() > 1) {
                    // 进入查询结果显示界面
                    Intent intent = new Intent();
                    intent.setClass(mContext, SearchChatRecordShowActivity.class);
                    intent.putExtra("targetUserId", friendId);
                    intent.putExtra("targetUserName", name);
                    intent.putExtra("message_type", type);
                    intent.putExtra("searchStr", searchStr);
                    mContext.startActivity(intent);
                } else {
                    // 直接进入聊天画面，定位到那条信息
                    if (TextUtils.equals("user", type)) {
                        ContactUtils.SingleChatInfo singleChatInfo = new ContactUtils.SingleChatInfo();
                        singleChatInfo.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(friendId));
                        singleChatInfo.setUserId(friendId);
                        singleChatInfo.setName(name);
                        ContactUtils.doSingleChatBySearch(mContext, singleChatInfo, time);
                    } else if (TextUtils.equals("group", type) || TextUtils.equals("teamGroup", type)) {
                        ContactUtils.goToGroupChatBySearch(mContext, friendId, name, type, avatar, creatorId, time);
                    }
                }
            }
        }
    };

    /**
     * This holds the row's child views so that getView avoids repeated findViewById calls on
     * recycled rows.
     */
    class ViewHolder {
        CircleImageView ivAvatar;
        EmojiconTextView tvChatContent;
        TextView tvChatName;
    }
}
