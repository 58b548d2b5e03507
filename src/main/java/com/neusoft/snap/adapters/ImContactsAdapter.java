package com.neusoft.snap.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapChatManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.activities.im.SystemWorkMsgChatActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.util.CommonUtil;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtil;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SimpleSwipeListener;
import com.neusoft.snap.views.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrorix.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ImContactsAdapter extends BaseAdapter {

    private final int INVALID_POSITION = -1;
    private Context context;
    private LayoutInflater mInflater;
    private List<Map.Entry<String, ReceivedMessageBodyBean>> list = new ArrayList<Map.Entry<String, ReceivedMessageBodyBean>>();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions mOptions;
    private String mCurrUserId;

    /**
     * 当前打开item的position
     */
    private int mOpenPosition = INVALID_POSITION;
    /**
     * 已创建的SwipeLayout集合
     */
    private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

    public ImContactsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)         // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_person_small)              // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnLoading(R.drawable.icon_default_person_small).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mCurrUserId = UserProfileManager.getInstance().getCurrentUserId();


    }

    public void setList(List<Map.Entry<String, ReceivedMessageBodyBean>> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
    }

    class ValueBox {
        SwipeMemory swipeMemory;
        OnLayoutListener onLayoutListener;
        int position;

        ValueBox(int position, SwipeMemory swipeMemory,
                 OnLayoutListener onLayoutListener) {
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
            this.position = position;
        }

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_im_fragment_list, parent, false);
            vh = new ViewHolder();
            vh.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.sl);
            vh.bgRootLayout = convertView.findViewById(R.id.item_im_list_bg_root);
            vh.topIconIv = (ImageView) convertView.findViewById(R.id.item_im_list_top);
            vh.topTv = (TextView) convertView.findViewById(R.id.im_list_item_top);
            vh.deleteText = (TextView) convertView.findViewById(R.id.delete);
            vh.departmentTxt = (TextView) convertView.findViewById(R.id.talk_position);
            vh.teamIcon = (ImageView)convertView.findViewById(R.id.item_im_list_team_icon);
            vh.unreadCountTxt = (TextView) convertView.findViewById(R.id.im_unread_icon);
            vh.userNameTxt = (TextView) convertView.findViewById(R.id.talk_name);
            vh.userPortrait = (CircleImageView) convertView.findViewById(R.id.talk_img);
            vh.ivStatusTalkCount = (ImageView) convertView.findViewById(R.id.iv_status_talk_content);
            vh.tvSysMsg = (TextView) convertView.findViewById(R.id.tv_sys_msg);
            vh.securityIcon = (ImageView) convertView.findViewById(R.id.security_icon);
            vh.talkTime = (TextView) convertView.findViewById(R.id.talk_time);
            vh.talkContent = (EmojiconTextView) convertView.findViewById(R.id.talk_content);
            if (vh.swipeLayout != null) {
                OnLayoutListener onLayoutListener = new OnLayoutListener(position);
                SwipeMemory swipeMemory = new SwipeMemory(position);
                vh.swipeLayout.addSwipeListener(swipeMemory);
                vh.swipeLayout.addOnLayoutListener(onLayoutListener);
                vh.swipeLayout.setTag(R.id.sl, new ValueBox(position, swipeMemory, onLayoutListener));
                mShownLayouts.add(vh.swipeLayout);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();

            if (vh.swipeLayout != null) {
                ValueBox valueBox = (ValueBox) vh.swipeLayout.getTag(R.id.sl);
                valueBox.swipeMemory.setPosition(position);
                valueBox.onLayoutListener.setPosition(position);
                valueBox.position = position;
            }
        }


        final ReceivedMessageBodyBean item = list.get(position).getValue();


        ReceivedMessageBaseBean baseBeanItem = item.getMessage();


        int visibleFlag = TextUtils.equals("teamGroup", item.getType()) ? View.VISIBLE : View.GONE;
        int secVisibleFlag = visibleFlag == View.VISIBLE ? View.GONE : View.VISIBLE;
        vh.teamIcon.setVisibility(visibleFlag);
        vh.securityIcon.setVisibility(secVisibleFlag);


        vh.departmentTxt.setText(item.getDept());
        if (item.getNewMsgCtr() == 0) {
            vh.unreadCountTxt.setVisibility(View.INVISIBLE);
        } else {
            Integer newMsgCtr = item.getNewMsgCtr();
            vh.unreadCountTxt.setVisibility(View.VISIBLE);
            vh.unreadCountTxt.setText(newMsgCtr + "");
            if (newMsgCtr > 9 && newMsgCtr <= 99) {
                vh.unreadCountTxt.setBackgroundResource(R.drawable.im_unread_bg);
            } else if (newMsgCtr > 99) {
                vh.unreadCountTxt.setText("99+");
                vh.unreadCountTxt.setBackgroundResource(R.drawable.im_unread_99_bg);
            } else {
                vh.unreadCountTxt.setBackgroundResource(R.drawable.red_circle);
            }
        }

        vh.swipeLayout.setSwipeEnabled(false);
        String url = "";
        final ImageView mImageView;
        if ("sysapp".equals(item.getType()) || MessageUtil.isSystemWorkMsg(item) || MessageUtil.isMeetingMsg(item) || MessageUtil.isMailMsg(item) || (TextUtils.equals("public_account", item.getType()))) {
            vh.userPortrait.setTag(R.id.tag_msg, "sysapp");
            vh.userPortrait.setImageResource(Integer.parseInt(item.getAvatar()));
        } else if ("group".equals(item
                .getType())) {
            url = UrlConstant
                    .getGroupAvatarUrl(item.getDiscussionGroupId());
        } else if ("teamGroup".equals(item
                .getType())) {
            if (NMafStringUtils.isEmpty(item.getAvatar())) {
                url = UrlConstant
                        .getGroupAvatarUrl(item.getDiscussionGroupId());
            } else {
                url = UrlConstant.getUserAvatarUrlSmall
                        (item.getAvatar());
            }
        } else if ("public_account_0".equals(item
                .getType()) || "public_account_1".equals(item
                .getType())) {
            url = UrlConstant
                    .getOfficialAccountsAvatarUrlLarge(item.getAvatar());
        } else if ("security".equals(item
                .getType())) {
            vh.userPortrait.setImageResource(R.drawable.security_avatar_target);
        } else {
            url = UrlConstant.getUserAvatarUrlMiddle(item
                    .getUserId());
        }
        if (NMafStringUtils.isNotEmpty(url)) {
            mImageView = vh.userPortrait;
            vh.userPortrait.setTag(R.id.tag_msg, url);
            imageLoader.loadImage(url, mOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.equals(mImageView.getTag(R.id.tag_msg))) {
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }

        if ("security".equals(item.getType())) {
            vh.securityIcon.setVisibility(View.VISIBLE);
            vh.securityIcon.setBackgroundResource
                    (R.drawable.security_icon_small);
        } else {
            vh.securityIcon.setVisibility(View.INVISIBLE);
        }
        if (!"".equals(item.getName()) && item.getName() != null) {
            vh.userNameTxt.setText(item.getName());
        } else {
            vh.userNameTxt.setText(item
                    .getSenderName());
        }
        Long talkTime = item.getTime() > item.getDraftTime() ?
                item.getTime() : item.getDraftTime();
        if (talkTime == 0) {
            vh.talkTime.setText("");
        } else {
            String time = NMafStringUtils.friendly_time(TimeUtil.fomateTime(talkTime));
            vh.talkTime.setText(time);
        }
        if ("group".equals(item.getType())
                && item.isAtMe()) {
            vh.tvSysMsg.setText(R.string.someone_at_me);
        } else if ("teamGroup".equals(item.getType()) && item.isAtMe()) {
            vh.tvSysMsg.setText(R.string.someone_at_me);
        } else {
            vh.tvSysMsg.setText("");
        }
        if (!"security".equals(item.getType())) {
            String msg = baseBeanItem.getMsg();
            if (item.getLocalMsgStatus() == Constant.LOCAL_MSG_STATUS_FAIL && !TextUtils.isEmpty(msg)) {
                vh.ivStatusTalkCount.setVisibility(View.VISIBLE);
            } else {
                vh.ivStatusTalkCount.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.getDraft())) {
                vh.talkContent.setTextColor(Color.parseColor("#C7C7C7"));
                if (TextUtils.equals(baseBeanItem.getType
                        (), "url") && baseBeanItem.getMsgJson() != null) {
                    String webUrlTitle = baseBeanItem.getMsgJson().title;
                    if (!TextUtils.isEmpty(webUrlTitle) && !TextUtils.equals(webUrlTitle, context
                            .getString(R.string.web_url_sending))) {
                        msg = context.getResources()
                                .getString(R.string.msg_web_url) + webUrlTitle;
                    }
                } else if ("micro_app_msg".equals(item.getType())) {
                    if (item.getMessage().getTitle() != null) {
                        msg = baseBeanItem.getTitle();
                    }
                }
                if ("teamGroup".equals(item.getType()) && msg != null && msg.contains("已领取了一项任务")) {
                    msg = "该消息类型暂不支持";
                }
                if (!TextUtils.isEmpty(msg) && msg.contains("\n")) {
                    String temp = msg.replace("\n", "");
                    String temp2 = temp.replace(" ", "");
                    vh.talkContent.setText(temp2);
                } else {
                    vh.talkContent.setText(msg);
                }
            } else {
                String content = "<font color='#FF0000'>" + context.getResources()
                        .getString(R.string.msg_draft) + "</font> " + item.getDraft();
                vh.talkContent.setText(Html.fromHtml(content));
                vh.tvSysMsg.setText("");//草稿状态时清空草稿下面的信息--重要@me
                vh.ivStatusTalkCount.setVisibility(View.GONE);
            }
        } else {
            vh.talkContent.setText("");
            vh.ivStatusTalkCount.setVisibility(View.GONE);
        }
        int topVisibility = item.getTopFlag() == 0 ? View.INVISIBLE : View.VISIBLE;
        vh.topIconIv.setVisibility(topVisibility);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenPosition == INVALID_POSITION) {
                    if (TextUtils.equals(mCurrUserId, item.getUserId())) {
                        Toast.makeText(ImContactsAdapter.this.context, "您选择了与您自己聊天", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (TextUtils.equals(item.getUserId(), "mail")) {
                        Toast.makeText(ImContactsAdapter.this.context, "功能暂未开放", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String userId = null;
                    if (item.getType().equals("group") || item.getType().equals("teamGroup")) {
                        userId = item.getDiscussionGroupId();
                    } else {
                        userId = item.getUserId();
                    }
                    if (!item.getType().equals
                            ("security")) {

                        SnapDBManager.getInstance(SnapApplication.getApplication())
                                .resetUnreadForRecent(userId, item.getType());
                    }

                    Intent intent = new Intent();
                    intent.putExtra("name", item.getName());
                    intent.putExtra("newMsgCtr", item.getNewMsgCtr());
                    if (MessageUtil.isSystemWorkMsg(item)) {
                        ImHelper.CURRENT_CHAT_USERID = item.getUserId();
                        ImHelper.CURRENT_CHAT_TYPE = "user";
                        intent.putExtra("targetId", item.getUserId());
                        intent.setClass(ImContactsAdapter.this.context, SystemWorkMsgChatActivity.class);
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("public_account".equals(item.getType())) {

                        intent.setClass(ImContactsAdapter.this.context, OfficialAccountsDynamicListActivity.class);
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("public_account_1".equals(item.getType()) || "public_account_0".equals(item.getType())) {
                        ContactUtils.doOfficailAccountsChat(ImContactsAdapter.this.context, item.getUserId(), item.getName(), item.getType(), item.getAvatar(), false);
                    } else if (MessageUtil.isMeetingMsg(item)) {
                        ImHelper.CURRENT_CHAT_USERID = item.getUserId();
                        ImHelper.CURRENT_CHAT_TYPE = "user";
                        intent.putExtra("targetId", item.getUserId());
                        intent.setClass(ImContactsAdapter.this.context, MeetingMsgListActivity.class);
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("group".equals(item.getType())) {
                        intent.putExtra("discussionGroupId",
                                item.getDiscussionGroupId());
                        intent.putExtra("creatorId",
                                item.getCreatorId());
                        intent.putExtra("DRAFT", item.getDraft());
                        intent.setClass(ImContactsAdapter.this.context,
                                TalkGroupChatActivity.class);
                        ImHelper.CURRENT_CHAT_USERID = item.getDiscussionGroupId();
                        ImHelper.CURRENT_CHAT_TYPE = "group";
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("teamGroup".equals(item.getType())) {
                        intent.putExtra("discussionGroupId",
                                item.getDiscussionGroupId());
                        intent.putExtra("creatorId",
                                item.getCreatorId());
                        intent.putExtra("team_group_flag", true);//标记数据是否来源于组群
                        intent.putExtra("team_group_avatar", item.getAvatar());
                        intent.putExtra("DRAFT", item.getDraft());
                        intent.setClass(ImContactsAdapter.this.context,
                                TalkGroupChatActivity.class);
                        ImHelper.CURRENT_CHAT_USERID = item.getDiscussionGroupId();
                        ImHelper.CURRENT_CHAT_TYPE = "teamGroup";
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("user".equals(item.getType())) {
                        ContactUtils.SingleChatInfo info = new ContactUtils.SingleChatInfo();
                        info.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(item.getUserId()));
                        info.setUserId(item.getUserId());
                        info.setName(item.getName());
                        info.setDraft(item.getDraft());
                        ContactUtils.doSingleChat(ImContactsAdapter.this.context, info);
                    } else if ("security".equals(item.getType())) {
                        intent.putExtra("userId", item.getUserId());
                        intent.putExtra("dept", item.getDept());
                        intent.putExtra("avatar", item.getAvatar());
                        intent.setClass(ImContactsAdapter.this.context,
                                SecurityChatActivity.class);
                        ImHelper.CURRENT_CHAT_USERID = item.getUserId();
                        ImHelper.CURRENT_CHAT_TYPE = "security";
                        ImContactsAdapter.this.context.startActivity(intent);
                    } else if ("micro_app_msg".equals(item.getType())) {
                        ContactUtils.doMicroAppChat(ImContactsAdapter.this.context, item.getUserId(), item.getName(), item.getAvatar());
                    }
                    //置会话为已读
                    item.setNewMsgCtr(0);
                    item.setReferUserIdList(null);
                } else {
                    mOpenPosition = INVALID_POSITION;
                }
                notifyDataSetChanged();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final Dialog dialog = new Dialog(context, R.style.long_click_style);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.im_long_click_dialog, null);
                TextView setTv = (TextView) view.findViewById(R.id.im_message_setting);
                TextView delTv = (TextView) view.findViewById(R.id.im_message_delete);
                setTv.setText(item.getTopFlag() == 0 ? context.getString(R.string.item_top) : context.getString(R.string.item_cancel_top));
                dialog.setContentView(view);
                dialog.show();
                setTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        closeItem(position);
                        requestTop(list.get(position));
                    }
                });
                delTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        String userId = null;
                        if (item.getType().equals("group") || item.getType().equals("teamGroup")) {
                            userId = item.getDiscussionGroupId();
                        } else {
                            userId = item.getUserId();
                        }
                        closeItem(position);
                        if (!ImHelper.isImConnected(true)) {
                            SnapToast.showToast(context, context.getString(R.string.network_error));
                        } else {
                            SnapChatManager.getInstance().clearChatRecent(userId, item.getType());
                        }
                    }
                });
                return true;
            }
        });
        return convertView;
    }


    private void requestTop(Map.Entry<String, ReceivedMessageBodyBean> entry) {
        final ReceivedMessageBodyBean bodyBean = entry.getValue();
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", bodyBean.getType());
        requestParams.put("contactId", TextUtils.isEmpty(bodyBean.getUserId()) ? bodyBean.getDiscussionGroupId() : bodyBean.getUserId());
        requestParams.put("deviceType", "android");
        final boolean isUnTop = bodyBean.getTopFlag() == 0;
        String url = null;
        if (isUnTop) {
            url = UrlConstant.getRecentTopUrl();
        } else {
            url = UrlConstant.getRecentCancelTopUrl();
        }
        if (!CommonUtil.isNetworkAvailable()) {
            SnapToast.showToast(context, ResourcesUtil.getString(R.string.network_error));
            return;
        }
        SnapHttpClient.postDirect(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                try {
                    ((NmafFragmentActivity) context).showLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ((NmafFragmentActivity) context).hideLoading();
                    SnapToast.showToast(context, response.getString("msg"));
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        int flag = isUnTop ? 1 : 0;
                        long time = System.currentTimeMillis();
                        SnapDBManager.getInstance(context).updateRecentTop(bodyBean.getUserId(), bodyBean.getType(), flag, time);
                        bodyBean.setTopFlag(flag);
                        bodyBean.setTopTime(time);
                        UIEvent event = new UIEvent(UIEventType.RefreshRecentMsg);
                        UIEventManager.getInstance().broadcast(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                try {
                    ((NmafFragmentActivity) context).hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SnapToast.showToast(context, ResourcesUtil.getString(R.string.operate_failed));
            }
        });
    }

    public void closeItem(int position) {
        if (mOpenPosition == position) {
            mOpenPosition = INVALID_POSITION;
        }
        notifyDataSetChanged();
    }


    /**
     * 关闭除layout之外的所有已经展开的item
     *
     * @param layout 保持不变的item
     */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : mShownLayouts) {
            if (s != layout) {
                s.close();
            }
        }
    }

    class SwipeMemory extends SimpleSwipeListener {

        private int position;

        SwipeMemory(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            //when the SurfaceView totally cover the BottomView.
            mOpenPosition = INVALID_POSITION;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            closeAllExcept(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            closeAllExcept(layout);
            mOpenPosition = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    class OnLayoutListener implements SwipeLayout.OnLayout {

        private int position;

        OnLayoutListener(int position) {
            this.position = position;
        }


        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout v) {
            //这里在每次Item布局时初始化展开状态
            if (mOpenPosition == position) {
                v.open(false, false);
            } else {
                v.close(false, false);
            }
        }
    }

    private class ViewHolder {
        SwipeLayout swipeLayout;
        TextView topTv;
        ImageView topIconIv;
        View bgRootLayout;
        TextView deleteText;
        TextView departmentTxt;
        ImageView teamIcon;
        ImageView securityIcon;
        TextView tvSysMsg;
        ImageView ivStatusTalkCount;
        TextView unreadCountTxt;
        TextView userNameTxt;
        EmojiconTextView talkContent;
        TextView talkTime;
        CircleImageView userPortrait;
    }
}
