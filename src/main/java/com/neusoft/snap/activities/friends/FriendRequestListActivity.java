/*
 * Shows the current user's incoming friend requests in a pull-to-refresh list, fetched page by
 * page from the IM server's "friend/obtain/reqs" endpoint using a time cursor. The inner VG class
 * owns the views and the paging state (cursorTime, firstFlag). Its refresh and load-more callbacks
 * set that state and then call loadData, whose response handler reads firstFlag to decide whether
 * to clear the adapter before appending the new page. MyAdapter holds the in-memory
 * FriendRequestVO rows. A row can be long-pressed to delete the request record or tapped to open
 * the sender's contact page, and while unconfirmed it can be accepted, which marks it confirmed,
 * broadcasts FriendMsgAccept and opens a single chat. A GetUnReadFriendRequest UI event with a
 * non-empty friend list also reloads the list from the newest page.
 */
package com.neusoft.snap.activities.friends;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SwipeLayout;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FriendRequestVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestListActivity extends NmafFragmentActivity {
    /**
     * VG is built when the activity object is constructed, but its view fields stay null until
     * initView runs in onCreate; loadData and the adapter handlers depend on that having happened.
     */
    VG vg = new VG();


    /**
     * 页面加载时的初始化工作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request_list);
        // initView must follow setContentView because it looks up views in that layout; it ends
        // with autoRefresh, which starts the first load.
        vg.initView();


    }

    /**
     * Reacts to an unread-friend-request event: when the event's "friendlist" data is a non-empty
     * list, paging is reset to the newest page and the list is reloaded; a missing or empty list
     * returns without touching the screen.
     */
    @UIEventHandler(UIEventType.GetUnReadFriendRequest)
    public void eventOnGetUnReadFriendRequest(UIEvent event) {
        List<ContactsInfoVO> friendContacts = (List<ContactsInfoVO>) event.getData("friendlist");
        if (friendContacts != null && friendContacts.size() > 0 && vg != null) {
            vg.cursorTime = "now";
            vg.firstFlag = true;
        } else {
            return;
        }
        FriendRequestListActivity.this.loadData();
    }
    /**
     * Fetches one page of requests, sending vg.cursorTime as "time" ("now" for the newest page,
     * otherwise the time of the last row shown). Callers set cursorTime and firstFlag before
     * calling, and the response handler reads firstFlag, so a refresh replaces the list while
     * load-more appends to it.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("time",  vg.cursorTime);

        String url = UrlConstant.getImUrl() + "friend/obtain/reqs";
        SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Code "0" means success; any other code shows a toast and returns before the
                    // list is changed, while onFinish still stops the list's loading indicators.
                    String code = MyJsonUtils.getString(response, "code");
                    MyJsonUtils.getString(response, "msg");
                    // 0：成功
                    if (!code.equals("0")) {
                        SnapToast.showToast(getActivity(), "获取失败");
                        return;
                    }

                    JSONArray aryRequestList = MyJsonUtils.getJSONArray(response, "result");
                    // The clear happens after the success code is checked but before the page is
                    // parsed, so a refresh whose "result" is empty or absent leaves the list
                    // empty.
                    if (vg.firstFlag) {
                        vg.myAdapter.clearData();
                    }

                    if (aryRequestList != null && aryRequestList.length() > 0) {

                        List<FriendRequestVO> list = new ArrayList<FriendRequestVO>(aryRequestList.length());
                        for (int i = 0; i < aryRequestList.length(); i++) {

                            JSONObject jsonObject = aryRequestList.getJSONObject(i);
                            FriendRequestVO friendRequestVO = new FriendRequestVO();

                            friendRequestVO.setFriendId(MyJsonUtils.getString(jsonObject, "friendId"));
                            friendRequestVO.setFriendName(MyJsonUtils.getString(jsonObject, "friendName"));
                            friendRequestVO.setConfirm(MyJsonUtils.getString(jsonObject, "confirm"));
                            friendRequestVO.setTime(MyJsonUtils.getString(jsonObject, "time"));
                            // "message" holds a JSON string of its own, and only its "msg" field
                            // is shown; if it does not parse, the error is printed and the request
                            // is still added without a message.
                            String message = MyJsonUtils.getString(jsonObject, "message");
                            try {
                                friendRequestVO.setMsg(MyJsonUtils.getString(new JSONObject(message), "msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            list.add(friendRequestVO);
                        }
                        // Sorting uses FriendRequestVO's natural ordering and covers only this
                        // page; on load-more the sorted page is appended after the rows already in
                        // the adapter, which are not re-sorted with it.
                        Collections.sort(list);
                        vg.myAdapter.addAllDatas(list);
                    }
                    vg.onListDataLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even when parsing threw part-way, so whatever was cleared or added
                // before the exception is still drawn.
                vg.myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
                SnapToast.showToast(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the pull header and load-more
                // footer are stopped and the loading indicator hidden after every request.
                if (vg != null) {
                    vg.loadStop();
                }
                hideLoading();
            }
        });
    }




    /**
     * 返回逻辑
     */
    private void doBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the view references and the paging state that loadData reads: firstFlag chooses
     * replace (true) or append (false), and cursorTime is the "time" value sent to the server.
     */
    class VG implements XListView.IXListViewListener {
        XListView mListView;
        MyAdapter myAdapter;


        SnapTitleBar mTitleBar;
        boolean firstFlag = true;   //列表初次加载标识
        String cursorTime = "now";

        public VG() {
        }

        public void setTitle(String title) {
            if (mTitleBar != null) {
                mTitleBar.setTitle(title);
            }
        }

        /**
         * Wires the title bar's back button and the list. Pull-to-refresh and load-more are
         * enabled but automatic loading on scroll is off, so older pages load only when the user
         * pulls up; autoRefresh fires onRefresh for the first page.
         */
        public void initView() {
            mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
            mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBack();
                }
            });
            mListView = (XListView) findViewById(R.id.listView1);
            myAdapter = new MyAdapter();
            mListView.setAdapter(myAdapter);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
            mListView.autoRefresh();

        }


        @Override
        public void onRefresh() {
            cursorTime = "now";
            firstFlag = true;
            loadData();
        }

        /**
         * Appends the next older page. The last row's time becomes the cursor: whatever string
         * getTime returns for that row is sent as "time", and because firstFlag is false the
         * response is appended. With an empty list the cursor falls back to "now" and the newest
         * page is appended to the empty list.
         */
        @Override
        public void onLoadMore() {
            firstFlag = false;
            if (myAdapter.getCount() > 0) {
                FriendRequestVO item = (FriendRequestVO) myAdapter.getItem(myAdapter.getCount() - 1);
                cursorTime = String.valueOf(item.getTime());
            } else {
                cursorTime = "now";
            }
            loadData();
        }

        /**
         * Called from loadData's onFinish to end both the refresh and load-more animations and
         * stamp the refresh time with the current moment.
         */
        public void loadStop() {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        }

        public void onListDataLoad() {
        }
    }


    /**
     * Backs the list with a plain ArrayList that loadData and the row handlers change directly;
     * each change must be followed by notifyDataSetChanged for the list view to redraw.
     */
    class MyAdapter extends BaseAdapter {
        final List<FriendRequestVO> list = new ArrayList<FriendRequestVO>();

        public void clearData() {
            list.clear();
        }

        /**
         * Uses List.remove(Object), so matching follows FriendRequestVO's equals and only the
         * first equal entry is removed.
         */
        public void clearOneData(FriendRequestVO item) {
            list.remove(item);
        }

        public void addAllDatas(List<FriendRequestVO> items) {
            list.addAll(items);
        }

        public void addOneData(FriendRequestVO item) {
            list.add(item);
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FriendRequestVO item = list.get(position);
            ViewHolder viewHolder;
            // On first inflation the holder is stored as the view's tag and the item under
            // R.id.tag_msg; a recycled view gets its holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_friend_request_list, null);
                viewHolder = new ViewHolder();
                viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.sl);
                viewHolder.friendNameTxt = (TextView) convertView.findViewById(R.id.friend_name);
                viewHolder.friendContent = (EmojiconTextView) convertView.findViewById(R.id.friend_content);
                viewHolder.friendTime = (TextView) convertView.findViewById(R.id.friend_time);
                viewHolder.friendPortrait = (CircleImageView) convertView.findViewById(R.id.friend_img);
                viewHolder.btnAddFriend = (Button) convertView.findViewById(R.id.btn_add_friend);
                viewHolder.isFriend = (Button) convertView.findViewById(R.id.btn_is_friend);
                viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
                viewHolder.btnAddFriend.setTag(R.id.tag_msg, item);
                convertView.setTag(R.id.tag_msg, item);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Swiping is turned off for every row, so deletion goes only through the long-press
            // dialog.
            viewHolder.swipeLayout.setSwipeEnabled(false);
            // The current item is stored on swipeLayout at every bind, so onItemClickListener,
            // which reads the tag from the clicked view, gets the row now shown even when the view
            // was recycled.
            viewHolder.swipeLayout.setTag(R.id.tag_msg, item);
            // A long press opens a dialog with only the delete option visible. Delete posts the
            // row's friendId to "friend/delete/record" and, when the server answers with code "0",
            // removes that item from the adapter and redraws.
            viewHolder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Dialog dialog = new Dialog(FriendRequestListActivity.this,
                            R.style.long_click_style);
                    View view = LayoutInflater.from(FriendRequestListActivity.this).inflate(R.layout.im_long_click_dialog, null);
                    TextView setTv = (TextView) view.findViewById(R.id.im_message_setting);
                    TextView delTv = (TextView) view.findViewById(R.id.im_message_delete);
                    // 隐藏设置项
                    setTv.setVisibility(View.GONE);
                    dialog.setContentView(view);
                    // The delete handler reads the item back from this tag rather than from the
                    // enclosing row variable.
                    delTv.setTag(R.id.tag_msg, item);
                    delTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ViewHolder vh = (ViewHolder) v.getTag();
                            final FriendRequestVO item = (FriendRequestVO) v.getTag(R.id.tag_msg);
                            if (item != null) {
                                RequestParams params = new RequestParams();
                                params.put("friendId",  item.getFriendId());

                                String url = UrlConstant.getImUrl() + "friend/delete/record";
                                SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        showLoading();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response) {
                                        try {
                                            String code = MyJsonUtils.getString(response, "code");
                                            MyJsonUtils.getString(response, "msg");
                                            // Any non-zero code keeps the row and shows an
                                            // operation-failed toast.
                                            if (!code.equals("0")) {
                                                SnapToast.showToast(getActivity(), R.string.operate_failed);
                                            } else {  // 0 表示删除成功
                                                vg.myAdapter.clearOneData(item);
                                                vg.myAdapter.notifyDataSetChanged();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        error.printStackTrace();
                                        SnapToast.showToast(getActivity(), R.string.operate_failed);
                                    }

                                    @Override
                                    public void onFinish() {
                                        hideLoading();
                                    }
                                });
                            }
                        }

                    });
                    dialog.show();
                    return true;
                }
            });

            viewHolder.friendContent.setText(item.getMsg());
            viewHolder.friendNameTxt.setText(item.getFriendName());
            String avatarUrl = UrlConstant.getUserAvatarUrlSmall(item.getFriendId());
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.friendPortrait);
            // "1": "已处理, 0": "未处理
            if (item.getConfirm().equals("0")) {
                viewHolder.btnAddFriend.setVisibility(View.VISIBLE);
                viewHolder.isFriend.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btnAddFriend.setVisibility(View.INVISIBLE);
                viewHolder.isFriend.setVisibility(View.VISIBLE);
            }

            // Retagged on every bind so the accept handler acts on the row currently shown, not
            // the one this view was first inflated for.
            viewHolder.btnAddFriend.setTag(R.id.tag_msg,item);
            viewHolder.btnAddFriend.setOnClickListener(onAddClickListener);
            viewHolder.swipeLayout.setOnClickListener(onItemClickListener);

            return convertView;
        }

        private class ViewHolder {
            SwipeLayout swipeLayout;
            TextView friendNameTxt;
            EmojiconTextView friendContent;
            TextView friendTime;
            CircleImageView friendPortrait;
            Button btnAddFriend;
            Button isFriend;
            TextView tvDelete;
        }
        /**
         * Accept posts the row's friendId to "friend/accept". On code "0" the item is set to "1"
         * locally, so the row switches to the already-friend button without reloading. ImHelper's
         * current chat target is then set to this user, FriendMsgAccept is broadcast, and a single
         * chat with the user is opened. On any other code the server's msg is shown as a toast.
         */
        final View.OnClickListener onAddClickListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder vh = (ViewHolder) v.getTag();
                final FriendRequestVO item = (FriendRequestVO) v.getTag(R.id.tag_msg);
                if (item != null) {
                    RequestParams params = new RequestParams();
                    params.put("friendId",  item.getFriendId());

                    String url = UrlConstant.getImUrl() + "friend/accept";
                    SnapHttpClient.postDirect(url, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                String code = MyJsonUtils.getString(response, "code");
                                // 0：成功
                                String msg = MyJsonUtils.getString(response, "msg");
                                if (!code.equals("0")) {
                                    SnapToast.showToast(getActivity(), msg);
                                } else {
                                    item.setConfirm("1"); // "0": 0-未处理 ; "1": 1-已处理
                                    vg.myAdapter.notifyDataSetChanged();
                                    final String userId = item.getFriendId();
                                    final String userName = item.getFriendName();
                                    getResources().getString(R.string.friend_welcome_msg);
                                    ImHelper.CURRENT_CHAT_USERID = userId;
                                    ImHelper.CURRENT_CHAT_TYPE = "user";
                                    final UIEvent uiEvent = new UIEvent();
                                    uiEvent.setType(UIEventType.FriendMsgAccept);
                                    UIEventManager.getInstance().broadcast(uiEvent);
                                    // The chat screen opens 500 ms after the broadcast, posted to
                                    // the looper of the thread running this callback; userId and
                                    // userName are copied to finals so the Runnable can use them.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ContactUtils.SingleChatInfo singleChatInfo = new ContactUtils.SingleChatInfo();
                                            singleChatInfo.setAvatarUrl(UrlConstant
                                                    .getUserAvatarUrlSmall(userId));
                                            singleChatInfo.setUserId(userId);
                                            singleChatInfo.setName(userName);
                                            ContactUtils.doSingleChat(getActivity(), singleChatInfo);
                                        }
                                    }, 500);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            error.printStackTrace();
                            SnapToast.showToast(getActivity(), R.string.accept_friend_failed);
                        }

                        @Override
                        public void onFinish() {
                            hideLoading();
                        }
                    });
                }
            }

        };

        /**
         * Tapping a row opens the sender's contact detail page, marked as a friend only when
         * confirm is "1".
         */
        final View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ViewHolder vh = (ViewHolder) view.getTag();
                FriendRequestVO item = (FriendRequestVO) view.getTag(R.id.tag_msg);
                if (item != null) {

                    if (item == null) {
                        return;
                    }
                    ContactUtils.ContactDetailInfo contactDetailInfo = new ContactUtils.ContactDetailInfo();
                    contactDetailInfo.setUserId(item.getFriendId());
                    // 0 -未处理, 1 - 已处理, 判断是否为好友
                    if (item.getConfirm().equals("1")) {
                        contactDetailInfo.setIsFriend(true);
                    } else {
                        contactDetailInfo.setIsFriend(false);
                    }
                    ContactUtils.goToContactDetailInfoPage(getActivity(),contactDetailInfo);
                }
            }
        };

    }
}
