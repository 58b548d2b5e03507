/*
 * Shows a pull-to-refresh list of feed items from one of three server feeds (focus, all,
 * favorite), chosen from a panel that drops down from the header. Every load goes through
 * sendRequest, whose mode string decides whether the reply replaces the list under a new adapter
 * ("0"), replaces it in place ("1", pull to refresh) or is appended ("2", scrolling to the
 * footer). Shared fields tie the calls together: feedFlag names the current feed, isLoadingData
 * and ableToPull gate load-more, and pageNum tracks the favorite feed's page. A broadcast receiver
 * registered in onStart and unregistered in onDestroy updates or removes single items when a
 * detail screen reports back.
 */
package com.neusoft.snap.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.feed.ReleaseTrendsActivity;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: FeedListFragment class
 * @Description: feed列表显示.
 */
@SuppressLint("NewApi")
public class FeedListFragment extends NmafBaseFragment implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * 控件声明
	 * 
	 */
	private LinearLayout panelLayout;
	/**
	 * Both panel animations report to this fragment's onAnimationEnd, which only reacts to
	 * arrowRotate.
	 */
	private Animation panelAnimation,panelAnimationDisappear,arrowRotate;
	/**
	 * Null until onStart first registers it, so the null check there registers the receiver only
	 * once.
	 */
	private FeedReceiver feedReceive;
	private PullToRefreshListViewGai pullListView;
	private TextView focusFeedTxt,favoriteFeedTxt,allFeedTxt;
	private Button headLeftBtn,headRightBtn;
	private RelativeLayout feedLeftLout,headRightLout,progressBar,midLayout;
	private ImageView transImg,arrawBtn;
	private TextView headMidTxt;

	/**
	 * FEED地址列表
	 * 
	 */
	private String FOCUS_URL = "feed/friends/former";
	private String ALL_URL = "feed/all/former";
	private String FAVORITE_URL = "feed/favorite";

	/**
	 * feed是否显示
	 * 
	 */
	private boolean panelIsShow;
	/**
	 * The feed now on screen, holding one of the three flag values below; it starts on the all
	 * feed.
	 */
	private String feedFlag = "2";
	/**
	 * These flag strings double as sendRequest modes: load-more passes ALL_FLAG ("2") and refresh
	 * passes FOCUS_FLAG ("1").
	 */
	private  final String FOCUS_FLAG = "1";
	private  final String ALL_FLAG = "2";
	private  final String FAVORITE_FLAG = "3";

	/**
	 * feed对象声明
	 * 
	 */
	public static ArrayList<FeedListVO> feedList;
	private FeedListAdapter adapter;
	private FeedListReponse feedResponse;

	private TextView lvFavorite_foot_more;
	private ProgressBar lvFavorite_foot_progress;
	private View lvFavorite_footer;
	/**
	 * Current page of the favorite feed; the other two feeds page by the last feed id instead.
	 */
	private int pageNum = 1;
	/**
	 * Cleared once a page comes back with fewer than 10 items; a successful mode "0" or "1" load
	 * sets it true again.
	 */
	private boolean ableToPull = true;
	/**
	 * Holds the items of the latest successful reply; onFinish reads it to judge whether the end
	 * of the feed was reached.
	 */
	private ArrayList<FeedListVO> tenList;
	private boolean isLoadingData = false;
	/**
	 * One Intent reused by both header buttons that open the release screen.
	 */
	Intent intent = new Intent();
	View view;
	/**
	 * True until the first mode "0" reply succeeds; while true, each request shows the full-screen
	 * progress layout.
	 */
	private boolean isFistEntry;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.feed_list_fragment, container, false);

		// initView must run before initData, because the request that initData starts uses views
		// that initView looks up in its callbacks.
		initView(view);
		initData();
		initAnimation();
		CIUtil.eventCustom("MEDIA_CIRCLE");
		return view;
	}

	private void initView(View view) {

		panelLayout = (LinearLayout) view.findViewById(R.id.panelLayout);
		focusFeedTxt = (TextView) view.findViewById(R.id.focusFeedTxt);
		focusFeedTxt.setOnClickListener(this);
		favoriteFeedTxt = (TextView) view.findViewById(R.id.favoriteFeedTxt);
		arrawBtn=(ImageView) view.findViewById(R.id.headMidArrow);
		favoriteFeedTxt.setOnClickListener(this);
		allFeedTxt = (TextView) view.findViewById(R.id.allFeedTxt);
		allFeedTxt.setOnClickListener(this);

		transImg = (ImageView) view.findViewById(R.id.transImg);
		transImg.setOnClickListener(this);
		pullListView = (PullToRefreshListViewGai) view.findViewById(R.id.PullListFeed);
		progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);

		lvFavorite_footer = LayoutInflater.from(mCtx).inflate(R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer.findViewById(R.id.listview_foot_more);
		// The footer is added here, before the first successful load sets an adapter, and stays as
		// the load-more trigger.
		pullListView.addFooterView(lvFavorite_footer);

		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pullListView.onScrollStateChanged(view, scrollState);
				// An empty list is skipped because load-more on the focus or all feed reads the
				// feedId of the last item.
				if (feedList.size() != 0) {
					boolean scrollEnd = false;
					try {
						// The list has reached its end when the footer row is the last visible
						// position; if the lookup throws, that is taken as not at the end.
						if (view.getPositionForView(lvFavorite_footer) == view.getLastVisiblePosition()) {
							scrollEnd = true;
						}
					} catch (Exception e) {
						scrollEnd = false;
					}

					if (scrollEnd && ableToPull) {
						// The footer shows its loading state even when a request is already
						// running; only the request itself is held back.
						lvFavorite_foot_more.setText(R.string.load_ing);
						lvFavorite_foot_progress.setVisibility(View.VISIBLE);
						// isLoadingData blocks a second page request while one is running.
						// onFinish clears it.
						if (!isLoadingData) {
							if (TextUtils.equals(feedFlag, FOCUS_FLAG)) {
								sendRequest(ALL_FLAG, FOCUS_URL);
							} else if (TextUtils.equals(feedFlag, ALL_FLAG)) {
								sendRequest(ALL_FLAG, ALL_URL);
							} else if (TextUtils.equals(feedFlag, FAVORITE_FLAG)) {
								sendRequest(ALL_FLAG, FAVORITE_URL);
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				pullListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads whichever feed is showing, in mode "1".
				if (TextUtils.equals(feedFlag, FOCUS_FLAG)) {
					sendRequest(FOCUS_FLAG, FOCUS_URL);
				} else if (TextUtils.equals(feedFlag, ALL_FLAG)) {
					sendRequest(FOCUS_FLAG, ALL_URL);
				} else if (TextUtils.equals(feedFlag, FAVORITE_FLAG)) {
					sendRequest(FOCUS_FLAG, FAVORITE_URL);
				}
			}
		});

		feedLeftLout = (RelativeLayout) view.findViewById(R.id.feedheadLeftLout);
		feedLeftLout.setOnClickListener(this);
		headLeftBtn = (Button) view.findViewById(R.id.feed_back_btn);
		headLeftBtn.setOnClickListener(this);
		
		headRightLout = (RelativeLayout) view.findViewById(R.id.headRightLout);
		headRightLout.setOnClickListener(this);
		headRightBtn = (Button) view.findViewById(R.id.headRightBtn);
		headRightBtn.setOnClickListener(this);

		midLayout = (RelativeLayout) view.findViewById(R.id.headMidLayout);
		headMidTxt = (TextView) view.findViewById(R.id.headMidTxt);
		midLayout.setOnClickListener(this);
	}

	public Activity getTheActivity(){
        return getActivity();
    }
	
	@SuppressLint("NewApi")
	private void initAnimation() {
		// Loads the panel's show and hide animations and the arrow rotation, each reporting back
		// to this fragment.
		panelAnimation = AnimationUtils.loadAnimation(mCtx, R.anim.anim_feed_panel);
		panelAnimation.setAnimationListener(this);
		panelAnimationDisappear = AnimationUtils.loadAnimation(mCtx, R.anim.anim_feed_panel_disapear);
		panelAnimationDisappear.setAnimationListener(this);
		arrowRotate= AnimationUtils.loadAnimation(mCtx, R.anim.arrow_romate);
		arrowRotate.setAnimationListener(this);
	}

	private void initData() {
		isFistEntry = true;
		feedList = new ArrayList<FeedListVO>();
		tenList = new ArrayList<FeedListVO>();

		feedFlag = ALL_FLAG;
		// Mode "0" fetches the first page of the all feed and builds the adapter when it arrives.
		sendRequest("0", ALL_URL);
	}

	/**
	 * Starts an asynchronous GET. flag is the mode: "0" first load with a new adapter, "1" refresh
	 * in place, "2" append the next page. URL picks the feed and how it pages.
	 */
	private void sendRequest(final String flag, final String URL) {
		isLoadingData = true;
		// Captures the feed at send time, so a load-more reply that arrives after the user
		// switched feeds is not appended to the new feed.
		final String requestFeedFlag = feedFlag;
		RequestParams params = new RequestParams();
		if (FOCUS_URL.equals(URL) || ALL_URL.equals(URL)) {
			if ("2".equals(flag)) {
				// For example, with 25 items loaded, load-more sends the feedId of item 25 and the
				// server returns what comes after it.
				params.put("feedId", feedList.get(feedList.size() - 1).getFeedId());
			}
		} else if (FAVORITE_URL.equals(URL)) {
			// The favorite feed pages by number. With pageNum at 1, load-more sends page=2 and
			// refresh sends page=1 again. Mode "0" also starts again from page 1.
			if ("2".equals(flag)) {
				pageNum = pageNum + 1;
			} else {
				pageNum = 1;
			}
			params.put("page", String.valueOf(pageNum));
		}

		// A fresh parser for each request, so one reply is never read with another's state.
		feedResponse = new FeedListReponse();
		SnapHttpClient.get(URL, params, new JsonHttpResponseHandler() {
			public void onStart() {
				if (isFistEntry) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				feedResponse.parseJson(response);
				Log.e("返回的数据", response.toString());
				// Only a result of "0" is treated as success; any other result leaves the list
				// untouched.
				if ("0".equals(feedResponse.getResult())) {
					tenList = feedResponse.getFeedList();
					if (tenList != null) {
						if (!"2".equals(flag)) ableToPull = true;
						// Mode "0" swaps in a new adapter over feedList and ends the first-entry
						// progress display.
						if ("0".equals(flag)) {
							feedList.clear();
							feedList.addAll(tenList);
							adapter = new FeedListAdapter(mCtx, feedList, 0);
							pullListView.setAdapter(adapter);
							isFistEntry = false;
							// Fewer than 10 items means there is no next page, so the footer shows
							// the finished text and load-more stops.
							if (tenList.size() < 10) {
								lvFavorite_foot_more.setText(R.string.already_load_data);
								lvFavorite_foot_progress.setVisibility(View.GONE);
								ableToPull = false;
							}
						} else if ("1".equals(flag)) {
							feedList.clear();
							feedList.addAll(tenList);
							if (adapter != null)
								adapter.notifyDataSetChanged();
						} else if (TextUtils.equals(requestFeedFlag, feedFlag)) {
							feedList.addAll(tenList);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mCtx, mCtx.getString(R.string.failure), Toast.LENGTH_SHORT).show();
				// Undoes the page increment so that the next load-more asks for the same favorite
				// page again.
				if ("2".equals(flag) && FAVORITE_URL.equals(URL)) {
					pageNum = pageNum - 1;
				}
			}

			public void onFinish() {
				// Runs after success or failure: hides the progress layout, ends the pull
				// indicator for modes "1" and "2", and releases the load-more guard.
				progressBar.setVisibility(View.GONE);
				if ("1".equals(flag) || "2".equals(flag)) {
					pullListView.onRefreshComplete();
				}
				Log.e("页面数据条数", "tenList: " + (tenList == null ? 0 : tenList.size()));

				if (tenList != null) {
					// For example, a load-more on the all feed that returns 7 items marks the end;
					// scrolling to the footer then sends nothing until a refresh or feed switch
					// succeeds.
					if (tenList.size() < 10 && "2".equals(flag) && TextUtils.equals(requestFeedFlag, feedFlag)) {
						lvFavorite_foot_more.setText(R.string.already_load_data);
						lvFavorite_foot_progress.setVisibility(View.GONE);
						ableToPull = false;
					}
				}
				isLoadingData = false;
			}
		});

	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		// Header back controls close the host activity, the right controls open the release
		// screen, and the middle title toggles the feed panel.
		switch (v.getId()) {
		case R.id.feed_back_btn:
			getTheActivity().finish();
			break;
		case R.id.feedheadLeftLout:

			getTheActivity().finish();
			break;
		case R.id.headRightBtn:
			// Request code 1; onActivityResult reloads the current feed when the result code is
			// -10.
			intent.setClass(getTheActivity(), ReleaseTrendsActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.headRightLout:
			intent.setClass(getTheActivity(), ReleaseTrendsActivity.class);
            startActivityForResult(intent, 1);
            break;
		// The overlay shown behind the open panel; tapping it closes the panel like the title
		// does.
		case R.id.transImg:
			transImg.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			panelIsShow = false;
			panelLayout.startAnimation(panelAnimationDisappear);
			break;
		case R.id.headMidLayout:
			// panelIsShow keeps the panel, overlay and arrow image in step.
			if (!panelIsShow) {
				panelLayout.setVisibility(View.VISIBLE);
				panelLayout.startAnimation(panelAnimation);
				panelIsShow = true;
				transImg.setVisibility(View.VISIBLE);
				arrawBtn.setBackgroundResource(R.drawable.arrow_up);
			} else {
				panelLayout.setVisibility(View.GONE);
				panelLayout.startAnimation(panelAnimationDisappear);
				panelIsShow = false;
				transImg.setVisibility(View.GONE);
				arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			}
			break;
		case R.id.focusFeedTxt:
			panelLayout.setVisibility(View.GONE);
			arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			panelLayout.startAnimation(panelAnimationDisappear);
			transImg.setVisibility(View.GONE);
			// feedFlag is set before sendRequest, so the request captures the new feed and replies
			// from the old one are dropped.
			feedFlag = FOCUS_FLAG;
			sendRequest("0", FOCUS_URL);
			headMidTxt.setText(getString(R.string.focus_feed));
			panelIsShow = false;
			break;
		case R.id.favoriteFeedTxt:
			panelLayout.setVisibility(View.GONE);
			arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			panelLayout.startAnimation(panelAnimationDisappear);
			transImg.setVisibility(View.GONE);
			feedFlag =FAVORITE_FLAG;
			sendRequest("0", FAVORITE_URL);
			headMidTxt.setText(getString(R.string.favorite_feed));
			panelIsShow = false;
			break;
		case R.id.allFeedTxt:
			panelLayout.setVisibility(View.GONE);
			arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			panelLayout.startAnimation(panelAnimationDisappear);
			transImg.setVisibility(View.GONE);
			feedFlag = ALL_FLAG;
			sendRequest("0", ALL_URL);
			headMidTxt.setText(getString(R.string.all_feed));
			panelIsShow = false;
			break;
		default:
			break;
		}

	}

	/**
	 * Removes the item and redraws; like the methods below, it needs the adapter that the first
	 * successful load creates.
	 */
	public void deleteFeed(int position) {
		feedList.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 赞
	 */
	public void favorPublic(int position) {
		// These methods pass the position straight to the adapter, which updates that row.
		adapter.favorPublic(position);
	}

	public void favorNotPublic(int position) {
		adapter.favorNotPublic(position);
	}
	/**
	 * 收藏
	 */

	public void favoritePublic(int position) {
		adapter.favoritePublic(position);
	}

	public void favoriteNotPublic(int position) {
		adapter.favoriteNotPublic(position);
	}

	public void commentPublic(int position) {
		adapter.commentPublic(position);
	}

	public void commentNotPublic(int position) {
		adapter.commentNotPublic(position);
	}

	public void notifyDataAdapter() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * 广播
	 * 
	 */
	public class FeedReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A missing type defaults to 2 and a missing position to 0.
			int type = intent.getIntExtra("type", 2);
			int position = intent.getIntExtra("position", 0);
			Log.e("=FeedReceiver=type=", type + "");
			Log.e("=FeedReceiver=position=", position + "");
			// A position outside the current list, such as one from a list that was since
			// reloaded, is ignored.
			if (feedList == null || position < 0 || position >= feedList.size()) {
				return;
			}
			// Type 0 copies the updated counts and flags from the detail screen onto the item.
			if (type == 0) {
				feedList.get(position).setCommentAmount(intent.getStringExtra("commentCount"));
				feedList.get(position).setSupportAmount(intent.getStringExtra("zanCount"));
				feedList.get(position).setFavoriteFlag(intent.getStringExtra("favor"));
				feedList.get(position).setSupportFlag(intent.getStringExtra("support"));
			} else if (type == 1) {
				// Type 1 removes the item; any other type only redraws the list.
				feedList.remove(position);
			}

			adapter.notifyDataSetChanged();
		};

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart can run many times, but the receiver is created and registered only the first
		// time.
		if (feedReceive == null) {
			Log.e("onStart list", "开始广播");
			initBorad();
		} else
			Log.e("onStart list", "广播已存在");

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initBorad() {
		feedReceive = new FeedReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver listens only for this action and is registered on the host activity.
		filter.addAction("android.intent.action.feed_detail_back");
		getActivity().registerReceiver(feedReceive, filter);
	}

	@Override
	public void onDestroy() {
		Log.e("onDestroy list", "停止广播");
		// Pairs with the registration in initBorad.
		getActivity().unregisterReceiver(feedReceive);
		super.onDestroy();
	}

	@Override

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Reloads the current feed in refresh mode when the release screen returns -10.
	if (resultCode == -10) {
	if(feedFlag.equals(ALL_FLAG)){
	sendRequest(FOCUS_FLAG, ALL_URL);
	headMidTxt.setText("全部动态");
	feedFlag = ALL_FLAG;
	}else  if (feedFlag.equals(FOCUS_FLAG)){
	 sendRequest(FOCUS_FLAG, FOCUS_URL);
	 headMidTxt.setText(R.string.focus_feed);
	 feedFlag = FOCUS_FLAG;
	}else if (feedFlag.equals(FAVORITE_FLAG)){
	 sendRequest(FOCUS_FLAG, FAVORITE_URL);
	 headMidTxt.setText(R.string.favorite_feed);
	 feedFlag = FAVORITE_FLAG;
	 }
	}
	}


	@Override
	public void onAnimationStart(Animation animation) {


	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the arrow rotation matters here: the arrow is set to the opposite of panelIsShow.
		if (animation == arrowRotate) {
			if (!panelIsShow) {
				arrawBtn.setBackgroundResource(R.drawable.arrow_up);
			} else{
				arrawBtn.setBackgroundResource(R.drawable.arrow_down);
			}
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
