/*
 * Shows the messages of one conversation that match a keyword, as a one-shot, read-only list.
 * initData reads the partner's id and name, the keyword and the message type from the intent, and
 * puts the name in the title bar. It then queries the local database once; nothing runs the search
 * again afterwards.
 */
package com.neusoft.snap.activities.search;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ChatRecordAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.vo.MessageVO;

import java.util.List;

/**
 * 聊天记录搜索结果显示界面
 *
 */
public class SearchChatRecordShowActivity extends NmafFragmentActivity {

    private SnapTitleBar mSnapTitleBar;
    private ListView mListView;
    private String searchStr;
    private List<ReceivedMessageBodyBean> mDataList;
    private String targetUserId;
    private String targetUserName;
    private String msgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record_show);
        initView();
        initData();
    }

    public void initView() {
        mSnapTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mSnapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.search_chat_record_listview);
    }

    public void initData() {
        targetUserId = getIntent().getStringExtra("targetUserId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        searchStr = getIntent().getStringExtra("searchStr");
        msgType = getIntent().getStringExtra("message_type");
        mSnapTitleBar.setTitle(targetUserName);
        // Derives the conversation key from the partner id and message type, so the search below
        // is limited to that single chat rather than all messages.
        String chatId = MessageUtil.getBothId(targetUserId, msgType);
        List<MessageVO> messageVOList = SnapDBManager.getInstance(getApplicationContext()).searchMessages(chatId, searchStr);
        mDataList = MessageUtil.constructMessageList(messageVOList);
        // The adapter gets the keyword along with the rows. No adapter field is kept because the
        // list is never updated after creation.
        ChatRecordAdapter chatRecordAdapter = new ChatRecordAdapter(getActivity(), mDataList, searchStr);
        mListView.setAdapter(chatRecordAdapter);
    }
}
