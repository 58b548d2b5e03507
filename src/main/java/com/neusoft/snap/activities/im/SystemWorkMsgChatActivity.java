/*
 * Shows a list of work-notification messages fetched over IM. Pull-to-refresh and load-more both
 * call loadData, which registers an IM handler for a chat-history topic built from targetId and a
 * cursor. The handler sorts the reply newest first, appends it to listDatas and posts
 * MSG_LOADING_COMPLETE. MyHandler then stops the list indicators and copies listDatas into the
 * adapter; a 2-second fallback posts the same message when none is queued. Tapping a row opens a
 * native project or invite list, or an H5 page built from the message URL.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.CommonUtils;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.TimeUtil;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SwipeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemWorkMsgChatActivity extends NmafFragmentActivity {
    public final static int MSG_LOADING_COMPLETE = 5;

    /**
     * Accumulates loaded pages: refresh clears it and load-more appends to it, and the adapter
     * sees the changes only when MSG_LOADING_COMPLETE copies them over.
     */
    final List<ReceivedMessageBodyBean> listDatas = new ArrayList<ReceivedMessageBodyBean>();
    /**
     * MyHandler holds the activity weakly, so queued messages do not keep a destroyed activity
     * alive.
     */
    private Handler mHandler=new MyHandler(this);
    /**
     * Every handler registered by loadData, kept so that onDestroy can unregister the ones still
     * registered.
     */
    private final List<IMessageHandler> mImHandlers = new ArrayList<IMessageHandler>();
    /**
     * Created at field initialization, but initView finds its views, so it must run after
     * setContentView.
     */
    VG vg = new VG();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_work_msg_chat);
        // Marks the recent "work" conversation as read when the screen opens.
        ImListUtil.setRecentMsgAllReadIfExist("work", "user");

        vg.initView();
        // Offline, only a dialog is shown; the list setup above still runs.
        if (!CheckNetUtil.isNetworkAvailable()) {
            showDialog(getString(R.string.network_error));
        }

    }

    public String getTargetId() {
        String targetId = getIntent().getStringExtra("targetId");
        return targetId;
    }

    /**
     * The cursor is "now" for the newest page, or the time of the last shown item when loading
     * more.
     */
    public void loadData() {
        // When IM is not connected, nothing is requested and a completion message is posted at once.
        if (ImHelper.isImConnected(false)) {
            showLoading();

            final Map<String, String> topicParams = new HashMap<String, String>();
            // The id comes from the "targetId" extra and is null when that extra is absent.
            topicParams.put("id", getTargetId());
            topicParams.put("cursor", vg.cursorTime);
            // unSub builds the topic string from the same topicParams used for this request.
            IMessageHandler imHandler = new IMessageHandler() {
                @Override
                public void handlMessage(ReceivedMessageBean bean) {
                    try {
                        hideLoading();
                        // The handler unregisters itself on its first reply, so each request is
                        // handled once.
                        ImProvider.getInstance().removeHandler(this);
                        ReceivedMessageBodyBean reBean = bean.getData();
                        List<ReceivedMessageBodyBean> msgList = reBean.getDatas();
                        // Sorts newest first. When either bean or either time is null the
                        // comparator returns 0, leaving that pair unordered.
                        Collections.sort(msgList, new Comparator<ReceivedMessageBodyBean>() {
                            @Override
                            public int compare(ReceivedMessageBodyBean lhs, ReceivedMessageBodyBean rhs) {
                                return lhs != null && rhs != null && rhs.getTime() != null && lhs.getTime() != null?rhs.getTime().compareTo(lhs.getTime()) : 0;
                            }
                        });

                        // Each item is tagged with type "user" and appended after the existing
                        // items, so a load-more page follows the earlier ones.
                        for (ReceivedMessageBodyBean bodybean : msgList) {
                            bodybean.setType("user");
                            listDatas.add(bodybean);
                        }
                    } catch (Exception e) {
                        // Any exception, such as a null data body, is only printed, and loading
                        // still completes below.
                        e.printStackTrace();
                    }

                    // Sent outside the try so that the list indicators stop even when parsing
                    // fails.
                    mHandler.sendEmptyMessage(MSG_LOADING_COMPLETE);
                }

                @Override
                public void handlMessage(String object) {

                }

                @Override
                public String unSub() {
                    return CommonUtils.replaceStr(Constant.Topic.MOBILE_CHAT_HISTORY.getTopicStr(), topicParams);
                }
            };
            mImHandlers.add(imHandler);
            ImProvider.getInstance().addHandler(imHandler);

            // Fallback: after 2000 ms, if no completion message is queued, one is sent so the
            // indicators stop without a reply; if the reply was already handled, this only rebinds
            // the same list.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mHandler.hasMessages(MSG_LOADING_COMPLETE)) {
                        mHandler.sendEmptyMessage(MSG_LOADING_COMPLETE);
                    }
                }
            }, 2000);

        } else {
            // Without an IM connection, loading ends at once with whatever listDatas already
            // holds.
            mHandler.sendEmptyMessage(MSG_LOADING_COMPLETE);
        }
    }

    class VG implements XListView.IXListViewListener {

        XListView mListView;

        SnapTitleBar mTitleBar;
        MyAdapter myAdapter;
        /**
         * Either "now" or the String form of a message time, sent as the request cursor.
         */
        String cursorTime = "now";

        public void setTitle(String title) {
            if (mTitleBar != null) {
                mTitleBar.setTitle(title);
            }
        }

        public void initView() {
            mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mListView = (XListView) findViewById(R.id.listView1);

            myAdapter = new MyAdapter();
            mListView.setAdapter(myAdapter);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            // Loading more needs a pull; it is not triggered automatically.
            mListView.setAutoLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
            mListView.autoRefresh();
        }

        public void loadStop() {
            // Both indicators are stopped because one completion message ends either a refresh or
            // a load-more.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        }

        public void onListDataLoad() {
        }

        @Override
        public void onRefresh() {
            // Resetting the cursor and clearing the data first makes a refresh replace the list
            // instead of appending to it.
            cursorTime = "now";
            listDatas.clear();
            loadData();
        }

        @Override
        public void onLoadMore() {
            // The list is sorted newest first, so the last item is the oldest one; for example, a
            // time of 12345 sends cursor "12345", and a null time gives "null".
            if (myAdapter.getCount() > 0) {
                ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) myAdapter.getItem(myAdapter.getCount() - 1);
                cursorTime = String.valueOf(bean.getTime());
            } else {
                cursorTime = "now";
            }
            loadData();
        }

    }

    class MyAdapter extends BaseAdapter {
        final List<ReceivedMessageBodyBean> list = new ArrayList<ReceivedMessageBodyBean>();

        /**
         * Copies the items, so later changes to listDatas appear only after the next setDatas
         * call.
         */
        public void setDatas(List<ReceivedMessageBodyBean> listData) {
            list.clear();
            list.addAll(listData);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One listener is shared by all rows; it reads the clicked message from the tag_msg tag
         * that getView sets.
         */
        View.OnClickListener mRowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserProfileManager usrProfileManager = UserProfileManager.getInstance();
                String userId = usrProfileManager.getCurrentUserId();

                ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
                ReceivedMessageBaseBean msgTempBean = bean.getMessage();
                String serviceUrl = msgTempBean.getUrl();
                // A URL of "#" selects a native screen by fun: "project" or "invite"; any other
                // fun value does nothing.
                if ("#".equals(serviceUrl)) {

                    if (!msgTempBean.getFun().isEmpty() && msgTempBean.getFun().equals("project")) {
                        SystemWorkMsgChatActivity.this.startActivity(new Intent(getActivity(), ProjectListActivity.class));
                    } else if (!msgTempBean.getFun().isEmpty() && msgTempBean.getFun().equals("invite")) {
                        SystemWorkMsgChatActivity.this.startActivity(new Intent(getActivity(), InviteListActivity.class));
                    }

                } else if (!TextUtils.isEmpty(serviceUrl)) {
                    // Replaces the {USERID} and {TOKEN} placeholders before the URL is opened.
                    String webUrl = serviceUrl.replace("{USERID}", userId).replace("{TOKEN}", "token123456");
                    try {
                        // The redirect URL is UTF-8 encoded and appended directly, so the service
                        // URL must end where that value belongs; for example, "a?r=" plus "x y"
                        // gives "a?r=x+y".
                        if (!TextUtils.isEmpty(msgTempBean.getRedirectUrl())) {
                            webUrl += URLEncoder.encode(msgTempBean.getRedirectUrl(), "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent data = new Intent();
                    data.putExtra("H5_URL", webUrl);
                    // The cookie flag is true only when fun equals "IM" exactly.
                    data.putExtra("H5_COOKIEIM_FLAG", TextUtils.equals(msgTempBean.getFun(), "IM"));

                    ContactUtils.openH5Activity(getActivity(), data);

                }

            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReceivedMessageBodyBean bean = list.get(position);
            ViewHolder holder = null;
            // New rows are inflated, hide their unused views, and get the holder and click
            // listener once; recycled rows reuse all of these.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_im_fragment_list, null);
                holder = new ViewHolder();

                holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.sl);
                holder.userNameTxt = (TextView) convertView.findViewById(R.id.talk_name);
                holder.talkContent = (EmojiconTextView) convertView.findViewById(R.id.talk_content);
                holder.talkTime = (TextView) convertView.findViewById(R.id.talk_time);
                holder.userPortrait = (CircleImageView) convertView.findViewById(R.id.talk_img);
                //下面资源不需要
                convertView.findViewById(R.id.im_unread_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.iv_status_talk_content).setVisibility(View.GONE);
                convertView.findViewById(R.id.item_im_list_team_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.security_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.talk_position).setVisibility(View.GONE);
                convertView.findViewById(R.id.item_im_list_top).setVisibility(View.GONE);
                convertView.setTag(holder);
                convertView.setOnClickListener(mRowClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 复用的行也要绑定当前的消息
            convertView.setTag(R.id.tag_msg, bean);
            // Swiping is turned off for these rows.
            holder.swipeLayout.setSwipeEnabled(false);
            ReceivedMessageBaseBean msgTempBean = bean.getMessage();

            holder.talkContent.setText(msgTempBean.getMsg());

            holder.userNameTxt.setText(msgTempBean.getFunname());

            Long talkTime = bean.getTime();
            // A missing time or a time of 0 shows no timestamp.
            if (talkTime == null || talkTime == 0L) {
                holder.talkTime.setText("");
            } else {
                String expectYear = NMafStringUtils.friendly_time(TimeUtil.fomateTime(talkTime));
                holder.talkTime.setText(expectYear);
            }

            // The avatar URL is built from the file base URL, the message's appid and the stored
            // tenant id.
            String userPortraitUrl = UrlConstant.getFileUrl() + "avatar/user/" + msgTempBean.getAppid() + "/middle" + "?tenantId=" + SharePreUtil.getInstance().getTenantId();
            ImageLoader.getInstance().displayImage(userPortraitUrl, holder.userPortrait);

            return convertView;
        }

        //创建一个ViewHolder类，用来缓存views
        private class ViewHolder {
            SwipeLayout swipeLayout;
            TextView userNameTxt;//用户名
            EmojiconTextView talkContent;//内容
            TextView talkTime;//日期
            CircleImageView userPortrait;//头像

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the current-chat markers held in ImHelper.
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";
        // Unregisters handlers that are still registered, then forgets all of them.
        for (IMessageHandler imHandler : mImHandlers) {
            ImProvider.getInstance().removeHandler(imHandler);
        }
        mImHandlers.clear();
    }

    public void showDialog(String content) {
        final SnapAlertDialog mDialog = new SnapAlertDialog(getActivity());
        // The dialog cannot be cancelled, so only the OK button closes it.
        mDialog.setCancelable(false);
        mDialog.setContent(content);

        mDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    private static class MyHandler extends Handler {
        WeakReference<SystemWorkMsgChatActivity> mActivity;

        MyHandler(SystemWorkMsgChatActivity activity) {
            mActivity = new WeakReference<SystemWorkMsgChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemWorkMsgChatActivity activity = mActivity.get();
            // Once the activity has been collected, the message is ignored.
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOADING_COMPLETE:
                        activity.vg.onListDataLoad();
                        if (activity.vg != null)
                            activity.vg.loadStop();
                        activity.hideLoading();
                        // Copies the accumulated data into the adapter and redraws the list.
                        activity.vg.myAdapter.setDatas(activity.listDatas);
                        activity.vg.myAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
