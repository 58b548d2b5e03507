/*
 * Searches stored chat messages by keyword and lists the matches. Results may arrive ready-made in
 * the starting intent as a serializable list. After that, every text change or search-key press
 * queries the local database again through searchChatRecord. That method shares searchDataList and
 * mAdapter with initData. The adapter is created on the first non-empty result, and later it is
 * only handed new lists together with the current keyword.
 */
package com.neusoft.snap.activities.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.ChatRecordAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtil;
import com.neusoft.snap.views.SearchEditText;
import com.neusoft.snap.vo.MessageVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录搜索界面
 *
 */
public class SearchChatRecordActivity extends NmafFragmentActivity {

    private SnapTitleBar mSanpTitleBar;
    private ListView mListView;
    private ChatRecordAdapter mAdapter;
    private SearchEditText mSearchEditText;
    private String searchStr;

    /**
     * Rows currently shown. The reference is replaced, not just refilled, whenever a database
     * search returns, and it may become null when read from the intent extra.
     */
    private List<ReceivedMessageBodyBean> searchDataList = new ArrayList<ReceivedMessageBodyBean>();

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs a database search on every edit, including the one caused by setText in
            // initData. The text is passed untrimmed, unlike on the search-key path.
            searchChatRecord(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        mSanpTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.search_chat_record_listview);
        mSearchEditText = (SearchEditText) findViewById(R.id.search_chat_record_search_edit);
    }

    public void initListener() {
        mSanpTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchEditText.addTextChangedListener(watcher);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mSearchEditText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the window token of whichever view currently
                    // holds focus.
                    imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                    searchChatRecord(mSearchEditText.getText().toString().trim());
                    flag = true;
                }
                return flag;
            }
        });
    }

    public void initData() {
        searchStr = getIntent().getStringExtra("searchStr");
        // setText fires the watcher, so a database search for searchStr runs here. It runs before
        // the intent list below is read, and that list then replaces searchDataList and any
        // adapter the search created.
        mSearchEditText.setText(searchStr);
        searchDataList = (List<ReceivedMessageBodyBean>) getIntent().getSerializableExtra("msg_list");
        if (searchDataList != null) {
            // A null list from the intent leaves mAdapter unset. It is then created by the first
            // search that returns rows.
            mAdapter = new ChatRecordAdapter(getActivity(), searchDataList, searchStr);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 到数据库里搜索聊天记录
     * @param searchStr 搜索的关键字
     */
    public void searchChatRecord(final String searchStr) {
        // 列表可能来自 intent 或查询结果而为空
        if (searchDataList == null) {
            searchDataList = new ArrayList<ReceivedMessageBodyBean>();
        }
        // An empty keyword with an adapter clears the view without querying. With no adapter yet,
        // an empty keyword still goes to the database below.
        if (TextUtils.isEmpty(searchStr) && mAdapter != null) {
            searchDataList.clear();
            mAdapter.setListAndSearchStr(searchDataList, searchStr);
        } else {
            // Searches messages of all chats for the keyword, then converts them into the bean
            // type the adapter displays.
            List<MessageVO> messageVOList = SnapDBManager.getInstance(getApplicationContext()).searchMessages(
                searchStr);
            searchDataList.clear();
            searchDataList = MessageUtil.constructMessageList(messageVOList);
            // When the query finds nothing, an existing adapter is given an empty list.
            if (searchDataList != null && searchDataList.size() > 0) {
                if (mAdapter != null) {
                    mAdapter.setListAndSearchStr(searchDataList, searchStr);
                } else {
                    // The first non-empty result creates the adapter. An empty result with no
                    // adapter leaves the list view without one.
                    mAdapter = new ChatRecordAdapter(getActivity(), searchDataList, searchStr);
                    mListView.setAdapter(mAdapter);
                }
            } else if (mAdapter != null) {
                // Guards against a null from constructMessageList, so the adapter is handed an
                // empty list rather than null.
                if (searchDataList == null) {
                    searchDataList = new ArrayList<ReceivedMessageBodyBean>();
                }
                mAdapter.setListAndSearchStr(searchDataList, searchStr);
            }
        }
    }
}
