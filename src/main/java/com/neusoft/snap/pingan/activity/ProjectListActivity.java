/*
 * Shows the user's projects as a paged list fetched from the server, filtered by one of four tabs,
 * with pull-up loading of more pages and deletion through a confirmation popup. onCreate builds
 * the views and the popup, then changeUi(1) selects the first tab, which clears the list and calls
 * getData(1). getData posts the tab's clickType and the current Page, then appends parsed rows to
 * the shared data list that the adapter shows. The isLoadingData and ableToPull flags stop a tab
 * switch or scroll from starting a second request while one is pending. Deletion runs from the
 * adapter callback to the popup, deleteProject and showDeleteMsg, all keyed by deletePosition.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.adapter.ProjectListAdapter;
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
 * 项目列表
 */
public class ProjectListActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	/**
	 * Points to the live instance: set in onCreate, and cleared in onDestroy only while it still
	 * refers to this one.
	 */
	public static ProjectListActivity Instance = null;
	/** 全部 */
	private TextView AllTxt;
	/** 我发起的 */
	private TextView LaunchTxt;
	/** 我接收的 */
	private TextView AcceptTxt;
	/** 我志愿参加的 */
	private TextView ReportTxt;
	/** 全部 */
	private View AllView;
	/** 我发起的 */
	private View LuanchView;
	/** 我接收的 */
	private View AcceptView;
	/** 志愿参加 */
	private View ReportView;
	/** 数据 */
	private List<HashMap<String, String>> data;
	/** 适配器 */
	private ProjectListAdapter adapter;
	/** 下拉列表控件 */
	private PullToRefreshListViewGai pullListView;
	/** lvFavorite_footer 上拉加载更多 控件 */
	private View lvFavorite_footer;
	/** 上拉更多显示 */
	private TextView lvFavorite_foot_more;
	/** 上拉加载动画 */
	private ProgressBar lvFavorite_foot_progress;
	/** 全部列表URL */
	private String projectListUrl = PingAnUtils.Url_PingAn
			+ "mobile/project/list";
	/** 删除项目URL */
	private String projectDeleteUrl = PingAnUtils.Url_PingAn
			+ "mobile/project/delete";
	/** 是否在加载数据 */
	private boolean isLoadingData = false;
	/** 查询类型 */
	private int clickType;
	/** 页码 */
	private int Page;
	/** 主视图 */
	private View mView;
	/** pop 删除项目界面 */
	private PopupWindow popDelete;
	/** pop 删除项目界面 */
	private View popView;
	/** 控制上拉加载更多，加载过程中不可以继续请求 */
	private boolean ableToPull = true;
	/** 删除项目的 position */
	private int deletePosition = 0;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_project_list);
		Instance = this;
		// The decor view is the anchor used later to center the delete popup.
		mView = getWindow().getDecorView();
		data = new ArrayList<HashMap<String, String>>();
		// Pages count from 1; getData sends Page and raises it after each non-empty load.
		Page = 1;
		initView();// 初始化View
		initPop();
		// Must follow initView, because it recolors the tab views and getData needs the list and
		// footer; it selects the all tab (clickType 0) and starts the first request.
		changeUi(1);// 设置控件显示
		// 设置点击事件
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
					long id) {
				// The clicked position is shifted down by one before indexing data, so a click at
				// position 3 opens row 2; shifted indexes at or past data.size() open nothing.
				int position = clickedPosition - 1;
				if (data.size() > position) {
					Intent in = new Intent();
					in.putExtra("Id", data.get(position).get("Id"));
					in.putExtra("Name", data.get(position).get("Name"));
					// Type and Launch come from the lowercase map keys that getData fills from
					// projectStats and launcher.
					in.putExtra("Type", data.get(position).get("type"));
					in.putExtra("Launch", data.get(position).get("luancher"));
					Log.e("项目列表",
							"传到下一个页面的数据:" + " Id:"
									+ data.get(position).get("Id") + " Name:"
									+ data.get(position).get("Name"));
					in.setClass(ProjectListActivity.this, ProjectActivity.class);
					// Request code 1 is shared with the create screen, so onActivityResult reloads
					// the list after either returns RESULT_OK.
					startActivityForResult(in, 1);
				}
			}
		});
	}

	/**
	 * 设置删除项目的回调
	 */
	private void setDelete() {
		// Called only after a non-empty type 1 or 4 load, because each such load replaces the
		// adapter and the callback has to be set on the new one.
		adapter.setBack(new ProjectListAdapter.ProjectDelteBack() {

			@Override
			public void delete(int position) {
				// Only rows whose "luancher" value is "0" and whose "type" value is "1" open the
				// delete popup; taps on other rows do nothing.
				Log.e("设置回调","delete");
				// 0 表示不是自己发起的，1表示是自己发起的(是否可以删除)
				// 查询到项目状态为启动，并且是用户自己发起的项目可以删除
				if (data.get(position).get("luancher").equals("0")
						&& data.get(position).get("type").equals("1")) {
					// The stored index is read again by deleteProject and showDeleteMsg, so it has
					// to still match data when the server answers.
					deletePosition = position;// 确认要删除项目的位置
					// The popup is centered over the decor view and the window is then dimmed; the
					// dismiss listener undims it.
					popDelete.showAtLocation(mView, Gravity.CENTER, 0, 0);
					changeBgColor(true);
				}
			}
		});
	}

	/**
	 * 初始化删除项目的 popView
	 */
	private void initPop() {
		popView = getLayoutInflater().inflate(
				R.layout.pingan_popwindow_delete_project, null);
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is open.
		popDelete = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 设置消失后背景恢复
		setPopWindowDismiss(popDelete);
		popView.findViewById(R.id.pop_delete_project_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup stays open until the server answers; showDeleteMsg dismisses
						// it.
						deleteProject();// 调用删除项目
					}
				});
		popView.findViewById(R.id.pop_delete_project_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing also fires the listener from setPopWindowDismiss, which
						// restores full window alpha.
						popDelete.dismiss();// 取消删除项目
					}
				});
	}

	/**
	 * pop打开的时候背景变暗
	 * 
	 * @param pop
	 *            true 变暗 false 变亮
	 */
	private void changeBgColor(boolean pop) {
		// Alpha applies to the whole activity window: 0.4 while the popup is open, 1 otherwise.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (pop) {
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
		} else {
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * 是否有数据 显示正在请求数据的view
	 * 
	 * @param type
	 *            0 正在获取 1 没有数据
	 */
	private void setEmptyView(int type) {
		View emptyView = findViewById(R.id.pingan_activity_pro_list_lv_empty);// 数据为空显示的内容
		TextView emptyTxt = (TextView) findViewById(R.id.pingan_activity_pro_list_txt_empty);// 数据为空显示的提示
		if (type == 0)
			emptyTxt.setText("正在获取项目数据");
		else if (type == 1) {
			emptyTxt.setText("没有查询到项目数据");
		}
		// The list shows this view only while its adapter is empty, so the text set here stays
		// hidden once rows are loaded.
		pullListView.setEmptyView(emptyView);// 这样控件就可以控制是否显示空数据显示的提示
	}

	@Override
	public void onClick(View v) {
		// Each tab maps to changeUi 1 to 4, which becomes clickType 0 to 3 in the request.
		switch (v.getId()) {
		case R.id.project_list_all:// 全部
			changeUi(1);
			break;
		case R.id.project_list_launch:// 我发起的
			changeUi(2);
			break;
		case R.id.project_list_accept:// 我接收的
			changeUi(3);
			break;
		case R.id.project_list_report:// 我报名的
			changeUi(4);
			break;
		}
	}

	/**
	 * 根据点击改变显示样式
	 * 
	 * @param position
	 */
	private void changeUi(int position) {
		// Tab taps are ignored while a request is pending, so a late response can't append rows
		// into another tab's list.
		if (!isLoadingData) {// 是否在请求数据
			switch (position) {
			// Each case highlights one tab and its underline, resets Page to 1, empties the list
			// and loads page 1 for its clickType; for example, tab 3 sends type 2 and page 1.
			case 1:
				clickType = 0;
				Page = 1;
				AllTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AcceptTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				ReportTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.VISIBLE);
				LuanchView.setVisibility(View.INVISIBLE);
				AcceptView.setVisibility(View.INVISIBLE);
				ReportView.setVisibility(View.INVISIBLE);
				clearData();
				getData(1);
				break;
			case 2:
				clickType = 1;
				Page = 1;
				AllTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				AcceptTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				ReportTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.INVISIBLE);
				LuanchView.setVisibility(View.VISIBLE);
				AcceptView.setVisibility(View.INVISIBLE);
				ReportView.setVisibility(View.INVISIBLE);
				clearData();
				getData(1);
				break;
			case 3:
				clickType = 2;
				Page = 1;
				AllTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AcceptTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				ReportTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AllView.setVisibility(View.INVISIBLE);
				LuanchView.setVisibility(View.INVISIBLE);
				AcceptView.setVisibility(View.VISIBLE);
				ReportView.setVisibility(View.INVISIBLE);
				clearData();
				getData(1);
				break;
			case 4:
				clickType = 3;
				Page = 1;
				AllTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				LaunchTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				AcceptTxt.setTextColor(getResources().getColor(
						R.color.contactDetailTextColor));
				ReportTxt.setTextColor(getResources().getColor(
						R.color.pingan_main_color));
				AllView.setVisibility(View.INVISIBLE);
				LuanchView.setVisibility(View.INVISIBLE);
				AcceptView.setVisibility(View.INVISIBLE);
				ReportView.setVisibility(View.VISIBLE);
				clearData();
				getData(1);
				break;
			}
		}
	}

	/**
	 * 清空数据
	 */
	private void clearData() {
		// The adapter is touched only when rows exist, which also lets the first call from
		// onCreate run before any load has created an adapter.
		if (data.size() > 0) {
			data.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.pingan_head_tittle)).setText("项目");
		((ImageView) findViewById(R.id.pingan_head_right_img))
				.setImageResource(R.drawable.ticon_add);
		findViewById(R.id.pingan_head_right_lin).setOnClickListener(
				new View.OnClickListener() {// 创建项目
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(ProjectListActivity.this,
								CreateProjectActivity.class);
						startActivityForResult(in, 1);
					}
				});
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		AllTxt = (TextView) findViewById(R.id.project_list_all);
		LaunchTxt = (TextView) findViewById(R.id.project_list_launch);
		AcceptTxt = (TextView) findViewById(R.id.project_list_accept);
		ReportTxt = (TextView) findViewById(R.id.project_list_report);
		AllView = findViewById(R.id.project_list_all_view);
		LuanchView = findViewById(R.id.project_list_launch_view);
		AcceptView = findViewById(R.id.project_list_accept_view);
		ReportView = findViewById(R.id.project_list_report_view);
		AllTxt.setOnClickListener(this);
		LaunchTxt.setOnClickListener(this);
		AcceptTxt.setOnClickListener(this);
		ReportTxt.setOnClickListener(this);
		pullListView = (PullToRefreshListViewGai) findViewById(R.id.project_list);// 下拉列表控件
		lvFavorite_footer = getLayoutInflater().inflate(
				R.layout.listview_footer2, null);// 上拉加载更多控件
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);// 上拉加载progress
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);// 上拉控件显示的文字
		// The footer starts hidden; getData shows it for a pull-up load and hides it again after a
		// result or an error.
		lvFavorite_footer.setVisibility(View.GONE);
		pullListView.addFooterView(lvFavorite_footer);
		pullListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去除上下拉效果

		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pullListView.onScrollStateChanged(view, scrollState);
				// 如果data没有数据则不进行加载更多的判断，防止在数据没有的时候上拉因为lvFavorite_footer确实被滑倒而开始请求
				if (data.size() != 0) {
					// More rows load only when data is not empty, the footer is the last visible
					// item, no pull-up is pending and no request is running; an exception from
					// getPositionForView leaves isScrollEnd false.
					boolean isScrollEnd = false;
					try {
						if (view.getPositionForView(lvFavorite_footer) == view
								.getLastVisiblePosition())
							isScrollEnd = true;
					} catch (Exception e) {
					}

					if (isScrollEnd && ableToPull) {
						lvFavorite_foot_more.setText(R.string.load_ing);
						if (!isLoadingData)
							getData(2);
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
		// 下拉刷新的实现
		pullListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down refresh sends no request: getData(3) only ends the refresh
				// animation.
				getData(3);
				Log.e("专业支行", "下拉刷新");
			}
		});
	}

	/**
	 * 获取项目数据
	 * 
	 * @param type
	 *            1 加载数据 2 上拉加载更多 3 下拉刷新 4 从创建界面返回
	 */
	private void getData(final int type) {
		// Set first so that tab taps and scroll triggers are refused until a handler below clears
		// it; each handled outcome resets it.
		isLoadingData = true;
		Log.e("项目列表", "请求数据：" + projectListUrl);
		if (type == 2) {// 上拉加载更多
			lvFavorite_footer.setVisibility(View.VISIBLE);
			// Stays cleared until the response arrives, so more scroll events don't ask for
			// another page.
			ableToPull = false;
		} else if (type == 3) {// 下拉刷新
			pullListView.onRefreshComplete();
			isLoadingData = false;
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", clickType);// 查询类型
		params.put("page", Page);// 查询页码
		SnapHttpClient.postDirect(projectListUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// Sets the empty view's text to the fetching message while the request is
						// in flight.
						setEmptyView(0);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							String status = obj.getString("code");
							Log.e("code： ", status);
							// A code that isNetSuccess accepts leads to parsing; any other code
							// shows a toast and leaves the list as it was.
							if (PingAnUtils.isNetSuccess(status)) {
								JSONArray arr = obj.getJSONArray("data");
								if (arr.length() == 0) {// 返回的数据为0
									// An empty page on a full load installs an adapter over the
									// empty list and shows the no-data text; on a pull-up it marks
									// the footer as fully loaded instead and leaves Page
									// unchanged.
									if((type == 1) || (type == 4)){//加载数据或者是从其他界面返回
										adapter = new ProjectListAdapter(
												ProjectListActivity.this, data);
										pullListView.setAdapter(adapter);
										setEmptyView(1);
									}else{//上拉加载等其他情况
										lvFavorite_footer
												.setVisibility(View.VISIBLE);
										lvFavorite_foot_progress
												.setVisibility(View.GONE);
										lvFavorite_foot_more
												.setText(getResources()
														.getString(
																R.string.already_load_data));
										ableToPull = true;
										pullListView.onRefreshComplete();
									}
									isLoadingData = false;
								} else {// 请求数据成功并且正常返回数据
									Log.e("数据返回成功 ", "数据返回成功");
									// Each item becomes a map with the keys Id, Name, type and
									// luancher, appended to data, so a pull-up page follows the
									// rows already shown.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = (JSONObject) arr
												.get(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("Id", json.getString("id"));// 项目Id
										map.put("Name",
												json.getString("projectName"));// 项目名称
										map.put("type",
												json.getString("projectStats"));// 项目类型
										map.put("luancher",
												json.getString("launcher"));// 0
																			// 表示不是自己发起的，1表示是自己发起的
										data.add(map);
									}
									// Full loads (1 and 4) create a new adapter and delete
									// callback over data, while a pull-up (2) only refreshes the
									// existing adapter. Both raise Page, so after page 1 loads
									// Page is 2 and the next pull-up asks for page 2.
									if ((type == 1) || (type == 4)) {
										adapter = new ProjectListAdapter(
												ProjectListActivity.this, data);
										pullListView.setAdapter(adapter);
										Log.e("获取数据之后","设置回调:" + data.size());
										setDelete();//设置删除项目回调
										Page++;
									} else {
										if (type == 2) {
											Page++;
											adapter.notifyDataSetChanged();
											lvFavorite_footer
													.setVisibility(View.GONE);
										}
									}
									ableToPull = true;
									pullListView.onRefreshComplete();
									isLoadingData = false;
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"获取项目数据出错,后台正在努力中", Toast.LENGTH_SHORT).show();
								ableToPull = true;
								lvFavorite_footer.setVisibility(View.GONE);
								isLoadingData = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("json解析错误", "json解析错误");
							ableToPull = true;
							lvFavorite_footer.setVisibility(View.GONE);
							isLoadingData = false;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A network failure leaves data and Page unchanged, so the next pull-up
						// asks for the same page again.
						ableToPull = true;
						lvFavorite_footer.setVisibility(View.GONE);
						Log.e("projectList", "请求失败返回");
						isLoadingData = false;
					}
				});
	}

	/**
	 * 删除项目
	 */
	private void deleteProject() {
		RequestParams params = new RequestParams();
		// Sends the Id of the row chosen in the callback that setDelete registers.
		params.put("proId", data.get(deletePosition).get("Id"));
		SnapHttpClient.postDirect(projectDeleteUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							JSONObject obj = new JSONObject(response.toString());
							String status = obj.getString("code");
							if (PingAnUtils.isNetSuccess(status)) {
								showDeleteMsg(0);
							} else {
								showDeleteMsg(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showDeleteMsg(1);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showDeleteMsg(1);
					}
				});
	}

	/**
	 * 展示删除提示
	 * 
	 * @param msg
	 *            0 删除成功 1，其他错误
	 */
	private void showDeleteMsg(int msg) {
		// Dismissing here also brightens the window through the dismiss listener.
		popDelete.dismiss();
		if (msg == 0) {
			Toast.makeText(getApplicationContext(), "删除项目成功",
					Toast.LENGTH_SHORT).show();
			// Removes the row locally instead of reloading, using the deletePosition stored when
			// the popup opened.
			data.remove(deletePosition);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getApplicationContext(), "未知错误,删除项目失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent in) {
		super.onActivityResult(requestCode, resultCode, in);
		// Handles both the create screen and the project screen, which share request code 1; the
		// result intent is expected to carry a "toast" string.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Page is reset to 1 and the list cleared before getData(4), which acts like a first
			// load and rebuilds the adapter.
			Page = 1;
			Toast.makeText(getApplicationContext(), in.getStringExtra("toast"),
					Toast.LENGTH_SHORT).show();
			if (data.size() > 0) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
			getData(4);// 发起项目列表刷新
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if a newer instance hasn't already replaced it.
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置PopupWindow消失之后的事件
	 * 
	 * @param pop
	 */
	private void setPopWindowDismiss(PopupWindow pop) {
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				changeBgColor(false);// 背景变亮
			}
		});
	}
}
