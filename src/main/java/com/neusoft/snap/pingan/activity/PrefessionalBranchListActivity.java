/*
 * Shows a paged list of branch teams fetched from the server and opens a detail screen for a
 * tapped row. getData is the single request path, driven by three modes: first load from onCreate,
 * load-more when a scroll stops with the footer row as the last visible position, and
 * pull-to-refresh. The page counter, the data list shared with the adapter, and the flags
 * isLoadingData and ableToPull are the state these paths share. ableToPull is cleared while a
 * load-more is in flight, so further scroll stops do not start another. Each non-empty response
 * appends rows and advances the page.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.BranchListAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业支行列表
 */
public class PrefessionalBranchListActivity extends NmafFragmentActivity {
	private PullToRefreshListViewGai pullListView;
	// 加载更多的footer
	private View lvFavorite_footer;
	private TextView lvFavorite_foot_more;
	// 加载更多的progressbar
	private ProgressBar lvFavorite_foot_progress;

	private BranchListAdapter adapter;
	/**
	 * Rows handed to the adapter by reference, each a map with keys brankId, brhName and
	 * simIntroduce; the click listener reads the same list by index.
	 */
	private List<HashMap<String, String>> data;
	/**
	 * Next page number to request; starts at 1 and is incremented after each non-empty successful
	 * response, so after the first load it is 2 and the next load-more asks for page 2.
	 */
	private int Page;
	String branchUrl = PingAnUtils.Url_PingAn + "mobile/branch/pro_bank_info/list";

	private boolean isLoadingData = false;
	/**
	 * Cleared only by a load-more request and set back to true on each outcome of that request,
	 * whether empty, filled, unparseable or failed.
	 */
	private boolean ableToPull = true;// 是否可以滑动加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_branch_list);
		data = new ArrayList<>();
		Page = 1;
		initView();
		getData(1);

		// 点击某一项
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one ahead of the data indexes, so position 1 reads data index
				// 0; the size check drops clicks whose index falls past the list, such as a click
				// on the footer row.
				int p = position - 1;
				if (data.size() > p) {
					Intent intent = new Intent();
					intent.putExtra("brankId", data.get(p).get("brankId"));
					intent.putExtra("brhName", data.get(p).get("brhName"));
					intent.setClass(PrefessionalBranchListActivity.this, PerfessionalBranchActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * type 0 shows a loading message and type 1 a no-results message; any other value leaves the
	 * text unchanged but still attaches the empty view.
	 */
	private void setEmptyView(int type) {
		View emptyView = findViewById(R.id.pingan_activity_branch_list_lv_empty);
		TextView emptyTxt = (TextView) findViewById(R.id.pingan_activity_branch_list_txt_empty);
		if (type == 0) {
			emptyTxt.setText("正在获取专业团队");
		} else if (type == 1) {
			emptyTxt.setText("没有查询到专业团队");
		}
		pullListView.setEmptyView(emptyView);
	}

	private void initView() {
		TextView head_title = (TextView) findViewById(R.id.pingan_head_tittle);
		head_title.setText("专业团队");
		findViewById(R.id.pingan_head_right_lin).setVisibility(View.INVISIBLE);
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// pull刷新，自定义listview
		pullListView = (PullToRefreshListViewGai) findViewById(R.id.prefessional_branch_list);
		// 加载更多的用的footer
		lvFavorite_footer = getLayoutInflater().inflate(R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer.findViewById(R.id.listview_foot_more);
		// Hidden until a load-more starts; it is added as a footer so the scroll listener can look
		// up its position.
		lvFavorite_footer.setVisibility(View.GONE);
		pullListView.addFooterView(lvFavorite_footer);

		// 设置ListView的滑动监听
		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the custom list view still receives scroll state changes.
				pullListView.onScrollStateChanged(view, scrollState);
				// No paging is attempted before the first page has produced rows.
				if (data.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				// The footer being the last visible position means the list was scrolled to its
				// end; any exception from the lookup is treated as not at the end.
				try {
					if (view.getPositionForView(lvFavorite_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				if (scrollEnd && ableToPull) {
					Log.e("专业支行", "上啦加载;" + isLoadingData);
					lvFavorite_foot_more.setText(R.string.load_ing);
					if (!isLoadingData) {
						// 当到达最后一条时
						Log.e("专业支行", "上啦加载,请求数据");
						getData(2);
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
				// Refresh always asks for page 1; see getData.
				getData(3);
				Log.e("专业支行", "下拉刷新");
			}

		});
	}

	/**
	 * 请求专业支行列表
	 * 
	 * @param type
	 *            1:首次加载,2:上拉加载更多,3:下拉刷新
	 */
	private void getData(final int type) {
		isLoadingData = true;
		Log.e("专业支行", "请求数据:" + branchUrl);
		// Only load-more shows the footer and blocks further scroll-triggered loads until a
		// response or failure arrives.
		if (type == 2) {
			lvFavorite_footer.setVisibility(View.VISIBLE);// 加载更多期间不再触发加载
			ableToPull = false;
		}
		RequestParams params = new RequestParams();
		// Refresh requests page 1 regardless of Page; first load and load-more send the current
		// Page.
		params.put("page", type == 3 ? 1 : Page);
		SnapHttpClient.postDirect(branchUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Every request start switches the empty view to the loading text, which is only
				// visible while the list has no rows.
				setEmptyView(0);
			}

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject resp) {
				super.onSuccess(statusCode, resp);
				Log.e("支行列表", resp.toString());
				try {
					JSONObject obj = new JSONObject(resp.toString());
					String status = obj.getString("code");
					if (PingAnUtils.isNetSuccess(status)) {
						JSONArray arr = obj.getJSONArray("data");
						// An empty page is handled per mode: first load shows the no-results text,
						// load-more keeps the footer visible with its spinner hidden and the
						// all-loaded text, and refresh leaves the existing rows as they are.
						if (arr.length() == 0) {
							if (type == 1) {
								setEmptyView(1);
							} else if (type == 2) {
								lvFavorite_footer.setVisibility(View.VISIBLE);
								lvFavorite_foot_progress.setVisibility(View.GONE);
								lvFavorite_foot_more
										.setText(getResources().getString(R.string.already_load_data));
								ableToPull = true;
								pullListView.onRefreshComplete();
							}
							isLoadingData = false;
							return;
						}
						// Refresh replaces the list only once a non-empty page arrives; Page is
						// reset so the increment below leaves it at 2.
						if (type == 3) {
							data.clear();
							Page = 1;
						}
						for (int i = 0; i < arr.length(); i++) {
							JSONObject json = (JSONObject) arr.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("brankId", json.getString("id"));
							map.put("brhName", json.getString("brhName"));
							map.put("simIntroduce", json.getString("simIntroduce"));
							data.add(map);
						}
						Page++;
						// Load-more, and refresh once an adapter exists, update the shared list in
						// place; the first load, or a refresh before any adapter was made, creates
						// the adapter over the same list.
						if (type == 2 || (type == 3 && adapter != null)) {
							adapter.notifyDataSetChanged();
							lvFavorite_footer.setVisibility(View.GONE);
						} else {
							adapter = new BranchListAdapter(PrefessionalBranchListActivity.this, data);
							pullListView.setAdapter(adapter);
							lvFavorite_footer.setVisibility(View.GONE);
						}
					}
					// Also reached when the code is not a success, so the footer is hidden and
					// pulling re-enabled in that case too.
					ableToPull = true;
					lvFavorite_footer.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					ableToPull = true;
					lvFavorite_footer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				super.onFailure(e, s);
				ableToPull = true;
				lvFavorite_footer.setVisibility(View.GONE);
			}

		});
		pullListView.onRefreshComplete();
		isLoadingData = false;
	}
}
