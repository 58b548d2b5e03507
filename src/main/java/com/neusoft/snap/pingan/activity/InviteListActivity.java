/*
 * Shows a paged list of invites under three tabs (all, launched by me, joined by me), fetched by
 * POST from the invite list endpoint. A tab tap goes through changeUi, which sets clickType and
 * Page, clears data and calls requestData(1). Scrolling the footer into view calls requestData(2)
 * for the next page, and a successful return from the create screen calls requestData(4). The
 * isLoadingData and ableToPull flags are shared by the scroll listener, tab switching and the HTTP
 * callbacks, and each completion path resets them. Item taps open the detail screen, and the map
 * it returns is merged back into data.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.InviteListAdapter;
import com.neusoft.snap.pingan.utils.PingAnUtils;
import com.neusoft.snap.pingan.utils.serHashMap;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteListActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	/**
	 * 下拉刷新
	 */
	private PullToRefreshListViewGai pullListView;

	/**
	 * 列表适配器
	 */
	private InviteListAdapter adapter;

	/**
	 * 用来存放数据
	 */
	private List<HashMap<String, String>> data;

	/**
	 * 最后listView的底部控件
	 */
	private View lvFavorite_footer;

	/**
	 * 加载更多的控件
	 */
	private TextView lvFavorite_foot_more;

	/**
	 * 加载更多的进度几圈
	 */
	private ProgressBar lvFavorite_foot_progress;

	/**
	 * Tab labels and the underline views beneath them; changeUi colours the chosen label and shows
	 * only that tab's underline.
	 */
	private TextView AllTxt;
	private TextView LaunchTxt;
	private TextView PartTxt;
	private View AllView;
	private View LuanchView;
	private View PartView;

	/**
	 * 1是我发起的 2是我参与的 3是全部 默认为全部
	 */
	private int clickType;

	/**
	 * Number of the next page to request. It is reset to 1 on each tab switch or reload and raised
	 * by one only after a non-empty page arrives, so after pages 1 and 2 load it is 3.
	 */
	private int Page;

	/**
	 * Posted with the form fields type (clickType) and page (Page).
	 */
	String InviteListUrl = PingAnUtils.Url_PingAn + "mobile/inviteInfo/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_invite_list);
		// Created before changeUi(1), because clearData reads data.size() before the first request
		// is sent.
		data = new ArrayList<HashMap<String, String>>();

		initView();
		initAdapter();

		Page = 1;
		// Opens on the All tab, which also sends the first request.
		changeUi(1);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				// 第一项是下拉刷新的头部
				final int position = pos - 1;
				// The position is shifted by one for the pull-to-refresh header. The size check
				// also drops taps on the footer, whose shifted index equals data.size().
				if (position >= 0 && data.size() > position) {
					Intent in = new Intent();
					Log.e("项目列表", "传入项目详情的数据"
							+ data.get(position).get("inviteId") + " "
							+ data.get(position).get("inviteRule") + " "
							+ data.get(position).get("inviteRule"));

					// The row map is wrapped in serHashMap so it can travel as a Serializable
					// extra. The position is sent too, so onActivityResult can find the row to
					// update.
					serHashMap sMap = new serHashMap();
					sMap.setMap(data.get(position));

					Bundle bundle = new Bundle();
					bundle.putSerializable("map", sMap);
					bundle.putInt("Position", position);
					in.putExtras(bundle);

					in.setClass(InviteListActivity.this, InviteActivity.class);

					startActivityForResult(in, 2);
				}
			}
		});
	}

	private void initView() {
		TextView tittle = (TextView) findViewById(R.id.pingan_head_tittle);
		tittle.setText("邀约");

		ImageView rightImg = (ImageView) findViewById(R.id.pingan_head_right_img);
		rightImg.setImageResource(R.drawable.ticon_add);
		View rightLin = findViewById(R.id.pingan_head_right_lin);
		rightLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(InviteListActivity.this,
						CreateInviteActivity.class);
				// Request code 1 makes onActivityResult reload the list from page 1 when creation
				// returns RESULT_OK.
				startActivityForResult(in, 1);
			}
		});

		View backLin = findViewById(R.id.pingan_head_left_lin);
		backLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteListActivity.this.onBackPressed();
			}
		});

		AllTxt = (TextView) findViewById(R.id.invite_list_all);
		LaunchTxt = (TextView) findViewById(R.id.invite_list_launch);
		PartTxt = (TextView) findViewById(R.id.invite_list_part);
		AllView = findViewById(R.id.invite_list_all_view);
		LuanchView = findViewById(R.id.invite_list_launch_view);
		PartView = findViewById(R.id.invite_list_part_view);

		AllTxt.setOnClickListener(this);
		LaunchTxt.setOnClickListener(this);
		PartTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab 1 (All) maps to clickType 3, tab 2 (launched) to 1 and tab 3 (joined) to 2.
		switch (v.getId()) {
		case R.id.invite_list_all:

			changeUi(1);

			break;
		case R.id.invite_list_launch:

			changeUi(2);

			break;
		case R.id.invite_list_part:

			changeUi(3);

			break;
		}
	}

	/**
	 * 根据类型改变选中的界面
	 * 
	 * @param position
	 */
	private void changeUi(int position) {

		// Tab taps are ignored while a request runs, so a response for the old tab is not appended
		// to the newly cleared list.
		if (!isLoadingData) {

			switch (position) {
			// 全部
			case 1:
				clickType = 3;
				Page = 1;
				AllTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				PartTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.VISIBLE);
				LuanchView.setVisibility(View.INVISIBLE);
				PartView.setVisibility(View.INVISIBLE);

				clearData();

				requestData(1);
				break;

			// 我发起的
			case 2:
				clickType = 1;
				Page = 1;
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				AllTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				PartTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.INVISIBLE);
				LuanchView.setVisibility(View.VISIBLE);
				PartView.setVisibility(View.INVISIBLE);

				clearData();

				requestData(1);
				break;

			// 我参与的
			case 3:
				clickType = 2;
				Page = 1;
				PartTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				AllTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.INVISIBLE);
				LuanchView.setVisibility(View.INVISIBLE);
				PartView.setVisibility(View.VISIBLE);

				clearData();
				requestData(1);
				break;
			}
		}
	}

	/**
	 * 清除数据
	 */
	private void clearData() {
		// Rows are only added inside the response callbacks, which install an adapter in the same
		// pass, so a non-empty list means the adapter exists.
		if (data.size() > 0) {
			data.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置空视图: 0正在获取邀约数据 1没有查询到邀约数据 2未知原因,查询失败
	 * 
	 * @param type
	 */
	private void setEmptyView(int type) {

		View emptyView = findViewById(R.id.pingan_activity_invite_list_lv_empty);

		TextView emptyTxt = (TextView) findViewById(R.id.pingan_activity_invite_list_txt_empty);

		if (type == 0) {
			emptyTxt.setText("正在获取邀约数据");
		} else if (type == 1) {
			emptyTxt.setText("没有查询到邀约数据");
		} else if (type == 2) {
			emptyTxt.setText("未知原因,查询邀约数据失败");
		}
		// Any type other than 0 to 2 keeps the previous text but still attaches the empty view.
		pullListView.setEmptyView(emptyView);
	}

	/**
	 * isLoadingData is true while a request runs and blocks tab switches and further load-more
	 * requests. ableToPull is false only while a load-more request runs.
	 */
	private boolean isLoadingData = false;
	private boolean ableToPull = true;

	private void initAdapter() {
		pullListView = (PullToRefreshListViewGai) findViewById(R.id.invite_list);

		// Inflated once and added as the list footer, so its list position can be compared with
		// the last visible row.
		lvFavorite_footer = getLayoutInflater().inflate(
				R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		lvFavorite_footer.setVisibility(View.INVISIBLE);
		pullListView.addFooterView(lvFavorite_footer);
		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("专业支行", "上啦");
				// Scroll events are passed on to the list itself before the load-more check.
				pullListView.onScrollStateChanged(view, scrollState);
				if (data.size() != 0) {

					boolean scrollEnd = false;
					try {
						// The end is reached when the footer is the last visible row. Any
						// exception here just counts as not at the end.
						if (view.getPositionForView(lvFavorite_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// 是否滑动到最底部
					if (scrollEnd && ableToPull) {
						Log.e("专业支行", "上啦加载" + isLoadingData);
						// The loading text is shown even if a request is already running; only the
						// new request is skipped.
						lvFavorite_foot_more.setText(R.string.load_ing);
						lvFavorite_foot_progress.setVisibility(View.VISIBLE);

						if (!isLoadingData) {
							Log.e("专业支行", "上啦加载,请求数据");
							requestData(2);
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
						// A pull-down only ends the refresh animation; requestData(3) sends no
						// request.
						requestData(3);
						Log.e("专业支行", "下拉刷新");
					}
				});
	}

	/**
	 * 请求数据
	 * 
	 * @param type
	 *            1是进来请求的第一页,2是上啦加载 3是下拉刷新,4是从后面进来的第一页
	 */
	private void requestData(final int type) {
		// Set before anything else so the scroll and tab handlers see the request as running.
		isLoadingData = true;

		if (type == 2) {
			lvFavorite_footer.setVisibility(View.VISIBLE);
			ableToPull = false;
		}

		if (type == 3) {
			pullListView.onRefreshComplete();
			isLoadingData = false;
		} else {
			RequestParams params = new RequestParams();
			// clickType and Page are read at call time, so the caller must set them first.
			params.put("type", clickType);

			params.put("page", Page);

			Log.e("邀约列表", "请求数据:" + InviteListUrl + " page:" + Page + " type:"
					+ type);

			SnapHttpClient.postDirect(InviteListUrl, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							// Runs for every request, including load-more, but the empty view is
							// only seen when the list has no rows.
							setEmptyView(0);
						};

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);

							try {

								JSONObject obj = new JSONObject(response
										.toString());

								Log.e("邀约列表数据", response.toString());

								String status = obj.getString("code");
								if (PingAnUtils.isNetSuccess(status)) {
									JSONArray arr = obj.getJSONArray("data");

									// 如果没有数据...表示已经没有更多数据
									if (arr.length() == 0) {

										// An empty page on a first load (type 1 or 4) still
										// installs an adapter over the empty data, so the empty
										// view reads "no data". On load-more, the footer becomes
										// an "all loaded" note and Page is not advanced.
										if (type == 1 || type == 4) {

											adapter = new InviteListAdapter(
													InviteListActivity.this,
													data);
											pullListView.setAdapter(adapter);
											setEmptyView(1);

										} else if (type == 2) {
											lvFavorite_footer
													.setVisibility(View.VISIBLE);
											lvFavorite_foot_progress
													.setVisibility(View.GONE);
											lvFavorite_foot_more.setText(getResources()
													.getString(
															R.string.already_load_data));
											ableToPull = true;
											pullListView.onRefreshComplete();
										}

										isLoadingData = false;

									} else {

										// Each element must carry all ten keys. A missing key
										// throws JSONException, which stops parsing, and rows from
										// earlier elements stay in data.
										for (int i = 0; i < arr.length(); i++) {

											JSONObject json = (JSONObject) arr
													.get(i);
											HashMap<String, String> map = new HashMap<String, String>();

											map.put("inviteId",
													json.getString("inviteId"));
											map.put("invitor",
													json.getString("invitor"));

											map.put("invitorId",
													json.getString("invitorId"));

											map.put("theme",
													json.getString("theme"));
											map.put("inviteDate",
													json.getString("inviteDate"));

											map.put("inviteRule",
													json.getString("inviteRule"));

											map.put("inviteType",
													json.getString("inviteType"));

											map.put("newFlag",
													json.getString("newFlag"));
											map.put("expire",
													json.getString("expire"));
											map.put("valid",
													json.getString("valid"));

											data.add(map);
										}

										// First loads bind a new adapter over the shared data
										// list, while load-more only notifies the existing one.
										// Both advance Page, for example from 1 to 2 after the
										// first page.
										if (type == 1 || type == 4) {

											adapter = new InviteListAdapter(
													InviteListActivity.this,
													data);
											pullListView.setAdapter(adapter);
											Page = Page + 1;

										} else if (type == 2) {

											Page = Page + 1;
											adapter.notifyDataSetChanged();

											lvFavorite_footer
													.setVisibility(View.GONE);
										}

										ableToPull = true;
										pullListView.onRefreshComplete();
										isLoadingData = false;
									}
								} else {
									// A non-success code clears both flags and hides the footer.
									// Only first loads show the failure text, over an adapter on
									// the current data.
									isLoadingData = false;
									ableToPull = true;
									lvFavorite_footer.setVisibility(View.GONE);
									if (type == 1 || type == 4) {

										adapter = new InviteListAdapter(
												InviteListActivity.this, data);
										pullListView.setAdapter(adapter);
										setEmptyView(2);
									}
								}

							} catch (JSONException e) {
								// A parse error only resets the flags and the footer; no adapter
								// is bound and no empty-view text is set.
								e.printStackTrace();
								ableToPull = true;
								lvFavorite_footer.setVisibility(View.GONE);
								isLoadingData = false;
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);

							// Network failure is handled like a non-success code, so a first load
							// ends with the failure text.
							ableToPull = true;
							lvFavorite_footer.setVisibility(View.GONE);
							isLoadingData = false;
							if (type == 1 || type == 4) {

								adapter = new InviteListAdapter(
										InviteListActivity.this, data);
								pullListView.setAdapter(adapter);
								setEmptyView(2);
							}

						}
					});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent in) {
		super.onActivityResult(requestCode, resultCode, in);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The create screen passes the message to show in its "toast" extra.
				Toast.makeText(getApplicationContext(),
						in.getStringExtra("toast"), Toast.LENGTH_SHORT).show();
				Page = 1;
				// Same steps as clearData, then type 4 reloads the current tab from page 1.
				if (data.size() > 0) {
					data.clear();
					adapter.notifyDataSetChanged();
				}
				requestData(4);

			} else if (requestCode == 2) {
				// The returned Intent carries the same "Position" and "map" extras that
				// onItemClick sent.
				Bundle bundle = in.getExtras();
				int position = bundle.getInt("Position");
				serHashMap sMap = (serHashMap) bundle.getSerializable("map");
				HashMap<String, String> map = sMap.getMap();

				Log.e("邀约详情的返回", "邀约详情的返回: " + map.get("newFlag"));

				// inviteType is only copied when newFlag has changed; valid is compared and copied
				// on its own.
				if (!data.get(position).get("newFlag")
						.equals(map.get("newFlag"))) {

					Log.e("是否取消了红点", "newFlag:" + map.get("newFlag"));
					data.get(position).put("newFlag", map.get("newFlag"));
					if (!data.get(position).get("inviteType")
							.equals(map.get("inviteType"))) {
						data.get(position).put("inviteType",
								map.get("inviteType"));
					}
				}

				if (!data.get(position).get("valid")
						.equals(map.get("valid"))) {
					data.get(position).put("valid", map.get("valid"));
				}

				// Redraws the rows so a cleared newFlag or a changed valid value shows at once.
				adapter.notifyDataSetChanged();
			}
		}

	}

}
