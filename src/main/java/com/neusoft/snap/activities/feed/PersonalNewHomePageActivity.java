/*
 * Shows one user's feed as a list with pull-to-refresh and load-more. Every load goes through
 * sendRequest, which asks "/feed/user" for a page and either replaces feedList (first load,
 * refresh) or appends to it (load more). A page with fewer than 10 items counts as the end and
 * clears ableToPull, which stops further load-more. A broadcast receiver, registered in onStart
 * and unregistered in onDestroy, and the public per-position methods change single items and then
 * refresh the shared adapter. Tapping the title area toggles an overlay image and the arrow icon.
 */
package com.neusoft.snap.activities.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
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

public class PersonalNewHomePageActivity extends NmafFragmentActivity
		implements View.OnClickListener,Animation.AnimationListener {

	private PullToRefreshListViewGai pullListView;
	private FeedListAdapter adapter;
	private FeedListReponse feedResponse;
	//存放请求的数据
	private ArrayList<FeedListVO> tenList; 
	//存放页面的数据
	private ArrayList<FeedListVO> feedList;
	private TextView headMidTxt;
	private RelativeLayout progressBar;
	private RelativeLayout feedLeftLout;
	private Button headLeftBtn;
	private Button headRightBtn;
	private RelativeLayout headRightLout;
	private RelativeLayout midLayout;
	private View lvFavorite_footer;
	private ProgressBar lvFavorite_foot_progress;
	private TextView lvFavorite_foot_more;

	private SnapTitleBar titleBar;
	private ImageView arrawBtn;
	private ImageView transImg;
	private Animation panelAnimation;
	private Animation panelAnimationDisappear;
	private boolean panelIsShow;
	private Animation arrowRotate;

	/**
	 * True until the first load succeeds; while true, requests show the full-screen progress
	 * layout.
	 */
	private boolean isFistEntry;
	private String PERSONAL_URL = "/feed/user";
	private int pageNum = 1;
	/**
	 * Cleared once a page comes back with fewer than 10 items; the scroll handler then no longer
	 * starts load-more.
	 */
	private boolean ableToPull = true;
	/**
	 * Set at the start of every request so reaching the footer again does not send a second
	 * load-more while one is in flight.
	 */
	private boolean isLoadingData = false;
	private FeedReceiver feedReceive;
	/**
	 * Reused for each launch of ReleaseTrendsActivity from the header buttons.
	 */
	Intent intent = new Intent();
	private String userId = "";
	//Intent 接收userName
	private String userName = "我";
	private boolean isFromContact = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_new_home_page);
		userId = getIntent().getStringExtra("userId");
		isFromContact = getIntent().getBooleanExtra("isFromContact", false);
		Log.e("NewHome==isFromContact",""+isFromContact);
		if(!userId.equals(UserProfileManager.getInstance().getCurrentUserId())){
			userName = getIntent().getStringExtra("userName");
		}
		initView();
		initData();
		initAnimation();
	}

	private void initView() {
		// 初始化头部栏
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		arrawBtn = (ImageView) findViewById(R.id.headMidArrow);
		transImg = (ImageView) findViewById(R.id.transImg);
		transImg.setOnClickListener(this);
		// 下拉刷新
		pullListView = (PullToRefreshListViewGai) findViewById(R.id.PullListFeed);
		progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
		lvFavorite_footer = getTheActivity().getLayoutInflater()
				.inflate(R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		pullListView.addFooterView(lvFavorite_footer);
		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pullListView.onScrollStateChanged(view, scrollState);
				Log.e("上拉加载", "上拉加载");
				// Load-more reads the feedId of the last item, so it is only allowed once the list
				// holds at least one item.
				if (feedList.size() != 0) {
					boolean scrollEnd = false;
					// getPositionForView can throw if the footer is not attached; that case counts
					// as not being at the end.
					try {
						if (view.getPositionForView(lvFavorite_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					Log.e("上拉加载", "scrollEnd:" + scrollEnd + " ableToPull:"
							+ ableToPull);
					if (scrollEnd && ableToPull) {
						// The footer shows loading even when a request is already running;
						// isLoadingData only stops a duplicate request.
						lvFavorite_foot_more.setText(R.string.load_ing);
						lvFavorite_foot_progress.setVisibility(View.VISIBLE);
						if (!isLoadingData) {
							sendRequest("2", PERSONAL_URL);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				pullListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
					@Override
					public void onRefresh() {
						sendRequest("1", PERSONAL_URL);
					}
				});
		// 返回按钮
		feedLeftLout = (RelativeLayout) findViewById(R.id.feedheadLeftLout);
		feedLeftLout.setOnClickListener(this);
		headLeftBtn = (Button) findViewById(R.id.feed_back_btn);
		headLeftBtn.setOnClickListener(this);
		headRightLout = (RelativeLayout) findViewById(R.id.headRightLout);
		headRightLout.setOnClickListener(this);
		headRightLout.setVisibility(View.INVISIBLE);
		headRightBtn = (Button) findViewById(R.id.headRightBtn);
		headRightBtn.setOnClickListener(this);
		midLayout=(RelativeLayout)findViewById(R.id.headMidLayout);
		headMidTxt = (TextView) findViewById(R.id.headMidTxt);
		midLayout.setOnClickListener(this);
	}

	public Activity getTheActivity() {
		return this.getActivity();
	}

	private void initAnimation() {
		panelAnimation = AnimationUtils.loadAnimation(getTheActivity(),
				R.anim.anim_feed_panel);
		panelAnimation.setAnimationListener(this);
		panelAnimationDisappear = AnimationUtils.loadAnimation(
				getTheActivity(), R.anim.anim_feed_panel_disapear);
		panelAnimationDisappear.setAnimationListener(this);
		arrowRotate = AnimationUtils.loadAnimation(getTheActivity(),
				R.anim.arrow_romate);
		arrowRotate.setAnimationListener(this);
	}

	private void initData() {
		
		//为header栏赋值
		titleBar.setTitle(userName);
		headMidTxt.setText(userName);
		isFistEntry = true;
		feedList = new ArrayList<FeedListVO>();
		tenList = new ArrayList<FeedListVO>();
		sendRequest("0", PERSONAL_URL);
	}

	/**
	 * flag "0" is the first load, "1" a pull-to-refresh and "2" a load-more; URL is the feed
	 * endpoint.
	 */
	private void sendRequest(final String flag, String URL) {
		isLoadingData = true;
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// Load-more pages by cursor: it sends the feedId of the last loaded item, so with 10 items
		// shown the 10th item's id is sent. An empty feedList here would throw.
		if ("2".equals(flag)) {
			params.put("feedId",feedList.get(feedList.size()-1).getFeedId());
		} else {
			params.put("feedId","");
		}
		
		feedResponse = new FeedListReponse();
		SnapHttpClient.get(URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				if(isFistEntry){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				feedResponse.parseJson(response);
				Log.e("返回的数据", response.toString());
				// A result other than "0" leaves feedList and the adapter unchanged.
				if ("0".equals(feedResponse.getResult())) {
					tenList = feedResponse.getFeedList();
					if (tenList != null) {
						Log.e("返回的数据tenList====== ", tenList.size() + "");
						// Only the first load creates and attaches the adapter. For example, 7
						// items returned means the footer shows all loaded and load-more is
						// switched off.
						if ("0".equals(flag)) {
							feedList.clear();
							feedList.addAll(tenList);
							adapter = new FeedListAdapter(getTheActivity(),
									feedList, 0, true, isFromContact);
							pullListView.setAdapter(adapter);
							isFistEntry = false ;
							if(tenList.size()<10){
								lvFavorite_foot_more.setText(R.string.already_load_data);
								lvFavorite_foot_progress.setVisibility(View.GONE);
								ableToPull = false;
							}
						} else if ("1".equals(flag)) { // 下拉刷新
							feedList.clear();
							feedList.addAll(tenList);
							// A refresh recomputes the end state, so a full page of 10 switches
							// load-more back on after an earlier short page.
							ableToPull = tenList.size() >= 10;
							if (!ableToPull) {
								lvFavorite_foot_more.setText(R.string.already_load_data);
								lvFavorite_foot_progress.setVisibility(View.GONE);
							}
							// The adapter is null when the first load produced no list, so only
							// the data is replaced then.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else { // 加载更多
							feedList.addAll(tenList);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure only shows a toast; the list, paging state and cursor stay as they
				// were.
				Toast.makeText(getTheActivity(),
						getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				// 加载完的回调，不管成功还是失败
				progressBar.setVisibility(View.GONE);
				// Both refresh and load-more end through the pull list's refresh-complete call.
				if ("1".equals(flag) || "2".equals(flag)) { // 刷新完毕
					pullListView.onRefreshComplete();
				}
				Log.e("页面数据条数", "tenList: " + (tenList != null ? tenList.size() : 0));
				// tenList is reassigned only on a successful parse, so after a failed request
				// these checks see the previous page.
				if (tenList != null) {
					// The end check here applies only to load-more. For example, a page of 4 items
					// shows all loaded and stops further paging.
					if (tenList.size() < 10 && "2".equals(flag)) {
						lvFavorite_foot_more.setText(R.string.already_load_data);
						lvFavorite_foot_progress.setVisibility(View.GONE);
						ableToPull = false;
					}
					isLoadingData = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_btn:
			getTheActivity().finish();
			break;
		case R.id.feedheadLeftLout:
			getTheActivity().finish();
			break;
		case R.id.headRightBtn:
			intent.setClass(getTheActivity(), ReleaseTrendsActivity.class);
			// Request code 1; onActivityResult reacts to the result code only, not to this code.
			startActivityForResult(intent, 1);
			break;
		case R.id.headRightLout:
			intent.setClass(getTheActivity(), ReleaseTrendsActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Tapping the overlay always closes the panel state and shows the down arrow.
		case R.id.transImg:
			transImg.setVisibility(View.GONE);
			arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			panelIsShow = false;

			break;
		case R.id.headMidLayout:
			// Toggles the panel flag, the overlay's visibility and the arrow between up and down.
			if(!panelIsShow){
				panelIsShow = true;
				transImg.setVisibility(View.VISIBLE);
				arrawBtn.setBackgroundResource(R.drawable.arrow_up);
			}else{
				panelIsShow = false;
				transImg.setVisibility(View.GONE);
				arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			}

			
			break;
		}
	}

	// 删除个人动态
	public void deleteFeed(int position) {
		// position indexes feedList, which is the adapter's list, so callers must pass an index
		// within its size.
		feedList.remove(position);
		adapter.notifyDataSetChanged();
	}

	// 赞动态
	public void favorPublic(int position) {
		adapter.favorPublic(position);
	}

	// 取消赞动态
	public void favorNotPublic(int position) {
		adapter.favorNotPublic(position);
	}

	// 标记动态
	public void favoritePublic(int position) {
		adapter.favoritePublic(position);
	};

	// 取消标记动态
	public void favoriteNotPublic(int position) {
		adapter.favoriteNotPublic(position);
	};

	// 评论加1
	public void commentPublic(int position) {
		adapter.commentPublic(position);
	}

	// 评论减1
	public void commentNotPublic(int position) {
		adapter.commentNotPublic(position);
	}
	//更新数据
	public void notifyDataAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is created once and kept across later onStart calls, so it is registered
		// only once per instance.
		if (feedReceive == null) {
			Log.e("onStart list", "开始广播");
			initBorad();
		} else {
			Log.e("onStart list", "广播已存在");
		}
	}

	private void initBorad() {
		feedReceive = new FeedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.personal_new");
		registerReceiver(feedReceive, filter);
	}
	@Override
	public void onDestroy() {
		Log.e("onDestroy list", "停止广播");
		// Pairs with the single registration made in onStart.
		unregisterReceiver(feedReceive);
		super.onDestroy();
	}
	public class FeedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type defaults to 2, which changes no item and only refreshes the adapter.
			int type = intent.getIntExtra("type", 2);
			int position = intent.getIntExtra("position", 0);
			Log.e("=FeedReceiver=type=", ""+type);
			Log.e("=FeedReceiver=position=", ""+position);
			// Updates and removals are ignored for positions outside feedList. For example, with 5
			// items, position 5 or -1 is dropped.
			if ((type == 0 || type == 1) && (position < 0 || position >= feedList.size())) {
				return;
			}
			if(type == 0){ //更新评论数、点赞数、收藏数
				// Counts and flags arrive as string extras and are stored as given.
				feedList.get(position).setCommentAmount(intent.getStringExtra("commentCount"));
				feedList.get(position).setSupportAmount(intent.getStringExtra("zanCount"));
				feedList.get(position).setFavoriteFlag(intent.getStringExtra("favor"));
				feedList.get(position).setSupportFlag(intent.getStringExtra("support"));
			}else if(type == 1){//删除当前动态
				feedList.remove(position);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("删除动态返回", "resultCode "+resultCode);
		switch (resultCode) {
		// A result code of -10 reloads the list from the start with a refresh.
		case -10:
			sendRequest("1", PERSONAL_URL);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the arrow rotation ends, the icon shows the opposite of panelIsShow, so up while
		// the panel is closed.
		if(animation == arrowRotate){
			if(!panelIsShow){
				arrawBtn.setBackgroundResource(R.drawable.arrow_up);
			}else{
				arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
