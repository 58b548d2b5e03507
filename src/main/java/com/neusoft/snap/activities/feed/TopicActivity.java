/*
 * Lists the feeds for a topic passed in the "topic" intent extra, loading numbered pages from
 * "feed/topic". sendRequest takes a flag: "0" requests page 1, "1" refreshes and resets paging,
 * and "2" asks for the next page when the footer becomes the last visible row. The shared feedList
 * is replaced or extended, and the adapter is created on the first successful response. Any
 * response page with fewer than 10 items ends paging.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicActivity extends NmafFragmentActivity implements View.OnClickListener{

	private Button backBtn;
	private TextView headText;
	private Button addBtn;
	private LinearLayout backLayout;//返回
	private FeedListAdapter adapter;
	private PullToRefreshListViewGai pullListView; //下拉刷新
	private boolean ableToPull = true;
	private View lvFavorite_footer;
	private ProgressBar lvFavorite_foot_progress;
	/**
	 * Last page number requested; raised before a load-more and lowered again if it fails.
	 */
	private int pageNum = 1;
	private TextView lvFavorite_foot_more;
	private String topicStr ;
	private RelativeLayout progressBar;
	/**
	 * Set at the start of every request; blocks a second load-more while one is running.
	 */
	private boolean isLoadingData = false;
	public ArrayList<FeedListVO> feedList;
	private ArrayList<FeedListVO> tenList;
	private FeedListReponse feedResponse;
	private String TOPIC_URL = "feed/topic"; //跳转界面获取数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feed_topic_list);
		pullListView = (PullToRefreshListViewGai)findViewById(R.id.PullListFeed);
		progressBar = (RelativeLayout)findViewById(R.id.progress_bar);
		topicStr = getIntent().getStringExtra("topic");
		// The first request is sent before initViews inflates the footer and installs the scroll
		// and refresh listeners.
		initData();
		initViews();
		
	}
	//初始化数据并请求第一页
	private void initData(){
		feedList = new ArrayList<FeedListVO>();
		tenList = new ArrayList<FeedListVO>();
		sendRequest("0");
	}
	//初始化view控件
	private void initViews() {
		backBtn =(Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		headText =(TextView)findViewById(R.id.head_text);
		headText.setText("话题："+topicStr);
		addBtn =(Button)findViewById(R.id.btn_add_talk);
		addBtn.setVisibility(View.GONE);
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		// 加载更多的底部栏
		lvFavorite_footer = getLayoutInflater().inflate(
				R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		pullListView.addFooterView(lvFavorite_footer);
		//动态刷新
		pullListView
				.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
					@Override
					public void onRefresh() {
						sendRequest("1");
					}
				});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pullListView.onScrollStateChanged(view, scrollState);
				// Paging starts only once the list has items, so an empty result never triggers
				// load-more.
				if (feedList.size() != 0) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(lvFavorite_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					if (scrollEnd && ableToPull) {
						lvFavorite_foot_more.setText(R.string.load_ing);
						lvFavorite_foot_progress.setVisibility(View.VISIBLE);
						if (!isLoadingData) {
							sendRequest("2");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pullListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		
	}
	//网络请求获取数据
	private void sendRequest(final String flag) {
		isLoadingData = true;
		RequestParams params = new RequestParams();
		params.put("topic", topicStr);
		if ("2".equals(flag)) {
			// For example, after page 1 load-more requests page 2; onFailure sets pageNum back to
			// 1 so the same page is asked for next time.
			pageNum++;
			params.put("page", String.valueOf(pageNum));
		} else if ("1".equals(flag)) {
			pageNum = 1;
			// A refresh turns load-more back on, since the reloaded first page may again be full.
			ableToPull = true;
			params.put("page", String.valueOf(pageNum));
		} else if("0".equals(flag)){
			params.put("page", "1");
		}
		feedResponse = new FeedListReponse();
		SnapHttpClient.get(TOPIC_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				feedResponse.parseJson(response);
				if ("0".equals(feedResponse.getResult())) {
					tenList = feedResponse.getFeedList();
					if (tenList != null) {
						// The adapter is also created here when an earlier first load failed, so a
						// later refresh or load-more still attaches the list.
						if ("0".equals(flag) || adapter == null) {
							feedList.clear();
							feedList.addAll(tenList);
							adapter = new FeedListAdapter(TopicActivity.this,
									feedList,1);
							pullListView.setAdapter(adapter);
						} else if ("1".equals(flag)) { // 下拉刷新
							feedList.clear();
							feedList.addAll(tenList);
							adapter.notifyDataSetChanged();
						} else { // 加载更多
							feedList.addAll(tenList);
							adapter.notifyDataSetChanged();

						}
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(TopicActivity.this, "您的网络好像有问题哦", Toast.LENGTH_SHORT).show();
				if ("2".equals(flag)) {
					pageNum--;
				}
			}

			@Override
			public void onFinish() {
				// 加载完的回调，不管成功还是失败
				progressBar.setVisibility(View.GONE);
				// tenList holds the last successfully parsed page; if it is null, the refresh
				// state and isLoadingData are left as they are.
				if (tenList != null) {
					if ("1".equals(flag) || "2".equals(flag)) { // 刷新完毕
						pullListView.onRefreshComplete();
					}
					// This applies to every flag: an initial page of 3 items already shows all
					// loaded and disables load-more.
					if (tenList.size() < 10) {
						lvFavorite_foot_more.setText(R.string.already_load_data);
						lvFavorite_foot_progress.setVisibility(View.GONE);
						ableToPull = false;
					}
					isLoadingData = false;
				}
			}
		});
	}
	//监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.back_layout:
			finish();
			break;
		}
	}
	
}
