/*
 * Shows a paginated list of meetings fetched from the IM server, filtered by a status the user
 * picks from a popup under the title. onCreate registers a start-chat handler on the shared
 * ImProvider, builds the screen through the inner MeetingListViews, and marks recent "meeting"
 * messages as read. Pull-to-refresh, load-more and popup choices all call loadData, whose success
 * callback fills the adapter and moves the page counter kept in MeetingListViews. onDestroy
 * removes the start handler, registers an end-chat handler and clears the static current-chat ids
 * in ImHelper.
 */
package com.neusoft.snap.activities.im;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.IMessageHandler;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ListPopupWindowAdapter;
import com.neusoft.snap.adapters.TeamMeetListAdapter;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.ImListUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingMsgListActivity extends NmafFragmentActivity {
    /**
     * Shared IM provider singleton, set in onCreate; both chat handlers are added to and removed
     * from it.
     */
    private ImProvider provider;
    final List<ReceivedMessageBodyBean> listDatas = new ArrayList<ReceivedMessageBodyBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_msg);
        provider = ImProvider.getInstance();
        // The handler stays registered until a message for its own destination arrives or
        // onDestroy removes it by topic and the "meeting" suffix.
        provider.addHandler(startChatHandler);
        // initView ends with autoRefresh on the list, so the first load starts from here without
        // an explicit loadData call.
        views.initView();
        // Clears the unread state of the recent-message entry keyed by "meeting" and "user", if
        // such an entry exists.
        ImListUtil.setRecentMsgAllReadIfExist("meeting", "user");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is by topic plus the "meeting" suffix, which is the same string
        // startChatHandler.unSub returns.
        provider.removeHandler(Constant.Topic.MOBILE_CHAT_START, "meeting");
        provider.addHandler(endChatHandler);
        // These ids are static, so resetting them to empty strings affects any other code that
        // reads them after this screen closes.
        ImHelper.CURRENT_CHAT_USERID = "";
        ImHelper.CURRENT_CHAT_TYPE = "";
    }

    //获取参数
    public String getTargetId() {
        // Intent.getStringExtra returns null when the intent has no "targetId" extra.
        return this.getIntent().getStringExtra("targetId");
    }

    /**
     * Reacts only to a message whose destination is the start-chat topic followed by "meeting",
     * and then removes itself from the provider.
     */
    private IMessageHandler startChatHandler = new IMessageHandler() {
        @Override
        public void handlMessage(String message) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            Log.d("单人聊天", "Starting...");
            if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting")) {
                provider.removeHandler(Constant.Topic.MOBILE_CHAT_START,"meeting");
            }
        }

        @Override
        public String unSub() {
            Log.d("Chat-Single", "单人莱特unsub////");
            return Constant.Topic.MOBILE_CHAT_START.getTopicStr() + "meeting";
        }
    };

    /**
     * Counterpart of startChatHandler for the end-chat topic; it is registered in onDestroy and
     * removes itself when its own destination arrives.
     */
    private IMessageHandler endChatHandler = new IMessageHandler() {
        @Override
        public void handlMessage(String message) {

        }

        @Override
        public void handlMessage(ReceivedMessageBean message) {
            if (message.getDestination().equals(Constant.Topic.MOBILE_CHAT_END.getTopicStr() +"meeting")) {
                provider.removeHandler(Constant.Topic.MOBILE_CHAT_END,"meeting");
            }
        }

        @Override
        public String unSub() {
            return Constant.Topic.MOBILE_CHAT_END.getTopicStr() + "meeting";
        }
    };

    //列表数据加载 status:会议状态(-1:全部，2:已结束,3:待办)
    public void loadData(String status, final int page, final int size) {
        // Without a network no request is sent and the loading indicator is never shown, so
        // nothing needs hiding.
        if (!CheckNetUtil.isNetworkAvailable()) {
            SnapToast.showToast(this, getString(R.string.network_error));
        } else {
            // Every callback path below calls hideLoading, so the indicator closes on success,
            // server error and failure alike.
            showLoading();
            RequestParams params = new RequestParams();
            params.put("status", status);
            params.put("page", page);
            params.put("size", size);
            final String url = UrlConstant.getImUrl() + "meeting/listall";
            SnapHttpClient.getDirect(url, params, new JsonHttpResponseHandler() {
                                         @Override
                                         public void onSuccess(JSONObject response) {
                                             super.onSuccess(response);
                                             hideLoading();
                                             String code = MyJsonUtils.getString(response, "code");
                                             String msg = MyJsonUtils.getString(response, "msg");
                                             if (code.equals("0")) {//成功
                                                 // The counter moves only when the server reports
                                                 // success, so a failed load-more retries the same
                                                 // page next time.
                                                 views.pageNo = page;
                                                 JSONArray dataArray = MyJsonUtils.getJSONArray(response, "meetings");
                                                 List<MeetingVO> dataList = MyJsonUtils.fromJsonArray(dataArray.toString(), MeetingVO.class);
                                                 // Page 1 replaces the adapter contents, which is
                                                 // what a refresh or a new filter needs; any later
                                                 // page is appended.
                                                 if (page == 1) {
                                                     views.myAdapter.updateListView(dataList);
                                                 } else {
                                                     views.myAdapter.addData(dataList);
                                                 }

                                                 // With size 10, a reply of 7 meetings means the last
                                                 // page was reached: pageNo goes back to 1 and
                                                 // pull-to-load is disabled. A reply of exactly 10
                                                 // keeps it enabled, and the next load-more asks for
                                                 // pageNo + 1.
                                                 if (dataList.size() < size) {
                                                     views.pageNo = 1;
                                                     views.mListView.setPullLoadEnable(false);//如果数据量小于分页数量，加载更多按钮不生效
                                                 } else {
                                                     views.mListView.setPullLoadEnable(true);
                                                 }

                                             } else {
                                                 // A non-"0" code shows the server's msg text and
                                                 // leaves the list and counter unchanged.
                                                 SnapToast.showToast(getActivity(), msg);
                                             }
                                         }

                                         @Override
                                         public void onFailure(Throwable e, String errorResponse) {
                                             hideLoading();
                                             SnapToast.showToast(getActivity(), "获取会议列表失败");
                                             super.onFailure(e, errorResponse);
                                         }
                                     }
            );
        }

    }

    /**
     * Created together with the activity instance, so it exists before onCreate calls initView.
     */
    MeetingListViews views = new MeetingListViews();

    /**
     * Holds the widgets and paging state, and serves as the XListView listener for refresh and
     * load-more.
     */
    class MeetingListViews implements XListView.IXListViewListener {

        SnapTitleBar mTitleBar;
        XListView mListView;
        ImageView mBackImg;
        TextView mTitle;
        ListPopupWindow popupWindow;
        final ArrayList<String> strings = new ArrayList<String>();
        TeamMeetListAdapter myAdapter;

        /**
         * Last page loaded successfully; pageSize is the number of meetings asked for per request.
         */
        int pageNo = 1;
        int pageSize = 10;

        /**
         * The null check covers calls made before initView has looked up the title bar.
         */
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
                    MeetingMsgListActivity.this.finish();
                }
            });

            mBackImg = (ImageView) findViewById(R.id.back_image);
            mTitle = (TextView) findViewById(R.id.title);

            // Must run after mTitle is found, because the popup uses it as its anchor view.
            initPopView();

            //返回
            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetingMsgListActivity.this.finish();
                }
            });

            //下拉列表
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow switches to "up" while the popup is open; the dismiss listener in
                    // initPopView puts the "down" arrow back.
                    popupWindow.show();
                    try {
                        Drawable nav_up = getResources().getDrawable(R.drawable.arrow_up);
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its minimum size first, or nothing would show.
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mTitle.setCompoundDrawables(null, null, nav_up, null);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            mListView = (XListView) MeetingMsgListActivity.this.findViewById(R.id.listView1);
            myAdapter = new TeamMeetListAdapter(getActivity());
            mListView.setAdapter(myAdapter);

            //设置上拉下拉监听
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            // With auto-load off, the next page is fetched only when the user pulls up.
            mListView.setAutoLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
            mListView.autoRefresh();
        }

        public void initPopView() {
            // The order of these labels matters: getStatus maps index 0, 1 and 2 to the status
            // codes.
            strings.add(getString(R.string.all_meeting));
            strings.add(getString(R.string.todo_meeting));
            strings.add(getString(R.string.finished_meeting));

            popupWindow = new ListPopupWindow(getActivity());
            ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(strings, getActivity());
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(mTitle);
            // Moves the popup 40 pixels down from the title anchor.
            popupWindow.setVerticalOffset(40);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setModal(true);

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen label becomes the title text, and getStatus reads it back from
                    // there, so the title is the only place the current filter is kept.
                    mTitle.setText(strings.get(position));
                    //弹出列表设置
                    pageNo = 1;
                    loadData(getStatus(mTitle.getText().toString().trim()), pageNo, pageSize);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        Drawable nav_up = getResources().getDrawable(R.drawable.arrow_down);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mTitle.setCompoundDrawables(null, null, nav_up, null);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //status:／全部:-1，待办:3，已办:2
        public String getStatus(String string) {
            // Text that matches no label, such as a title from the layout that is not one of the
            // three options, falls back to "-1", all meetings. For example, the to-do label gives
            // "3".
            String status = "-1";
            if (string.equals(strings.get(0))) {
                status = "-1";
            } else if (string.equals(strings.get(1))) {
                status = "3";
            } else if (string.equals(strings.get(2))) {
                status = "2";
            }
            return status;
        }

        /**
         * 停止刷新动作
         */
        public void loadStop() {
            // Stops both the refresh and load-more indicators and stamps the current time as the
            // last refresh time.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(TimeUtils.getDateTimeStr(new Date()));
        }

        public void onListDataLoad() {

        }

        @Override
        public void onRefresh() {
            // The refresh indicator is stopped at once instead of waiting for the reply; the
            // loading dialog from loadData shows progress instead.
            mListView.stopRefresh();
            pageNo = 1;
            listDatas.clear();
            loadData(getStatus(mTitle.getText().toString().trim()), pageNo, pageSize);
        }

        @Override
        public void onLoadMore() {
            // Both indicators are stopped before the request, as in onRefresh.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            // The next page is requested, and the counter moves forward only when that page loads
            // successfully. On a short page, the success handler sets it back to 1.
            loadData(getStatus(mTitle.getText().toString().trim()), pageNo + 1, pageSize);
        }
    }

}
