/*
 * Runs a mail search screen: the user picks one of four search fields by tab, types text, and the
 * results of a POST to the mail search endpoint fill a pull-to-refresh list. The tab and search
 * buttons, the pull-down refresh and the scroll-to-footer load-more all call requestData, passing
 * a flag for new search, refresh or load-more. requestData builds its params from the shared Type,
 * the trimmed text and the sendTime of the first or last loaded item. The reply handler parses
 * each item into a ReceListVo, inserts or appends it to mailData, and resets isLoadingData,
 * ableToPull, the footer and the empty view. requestSeq lets a newer search drop the replies of
 * older ones.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.pingan.mail.adapter.MailAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUtils;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PullToRefreshListViewGai;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件搜索页面
 */
public class MailSearchActivity extends NmafFragmentActivity implements
		View.OnClickListener {

	private EditText searchTxt;
	/**
	 * The sender, rece, theme and all views act as the four search-type tabs, which onClick maps
	 * to Type values 1 to 4.
	 */
	private TextView searchBtn, sender, rece, theme, all;
	// 邮件列表
	private PullToRefreshListViewGai mailLv;
	// 邮件列表数据
	private List<ReceListVo> mailData;
	// 邮件列表适配器
	private MailAdapter mailAdapter;

	// 列表底部视图
	private View lvFavorite_footer;
	// 进度条
	private ProgressBar lvFavorite_foot_progress;
	// listview加载更多或者请求失败提示文本
	private TextView lvFavorite_foot_more;
	// 当前查询类型
	private int Type = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_search);

		// mailData must exist before initListView, because the adapter is built over this same
		// list instance and later adds and clears reach it through notifyDataSetChanged.
		mailData = new ArrayList<>();
		initView();
		initListView();

	}

	private void initView() {
		searchTxt = (EditText) findViewById(R.id.activity_mail_search_txt);
		searchBtn = (TextView) findViewById(R.id.activity_mail_search_btn);
		sender = (TextView) findViewById(R.id.activity_mail_search_sender);
		rece = (TextView) findViewById(R.id.activity_mail_search_rece);
		theme = (TextView) findViewById(R.id.activity_mail_search_theme);
		all = (TextView) findViewById(R.id.activity_mail_search_all);
		sender.setOnClickListener(this);
		rece.setOnClickListener(this);
		theme.setOnClickListener(this);
		all.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		findViewById(R.id.activity_mail_search_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
	}

	private void initListView() {
		mailLv = (PullToRefreshListViewGai) findViewById(R.id.activity_mail_search_lv);
		mailAdapter = new MailAdapter(this, mailData, 1);
		mailLv.setAdapter(mailAdapter);
		// The footer starts hidden and becomes visible only when a load-more reply reports zero
		// results; the success, parse-error and failure paths hide it again.
		lvFavorite_footer = getLayoutInflater().inflate(
				R.layout.listview_footer2, null);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		lvFavorite_footer.setVisibility(View.GONE);
		// 设置列表的footer
		mailLv.addFooterView(lvFavorite_footer);

		// 去掉ListView 过拉时的阴影
		mailLv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mailLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mailLv.onScrollStateChanged(view, scrollState);

				if (mailData.size() == 0) {
					return;
				}

				boolean loadMore;

				// Load-more fires when the footer is the last visible row: if the footer sits at
				// position 21 and getLastVisiblePosition() returns 21, the check is true. Any
				// exception from the lookup counts as no match.
				try {
					loadMore = view.getPositionForView(lvFavorite_footer) == view
							.getLastVisiblePosition();
				} catch (Exception e) {
					loadMore = false;
				}

				if (loadMore && ableToPull) {
					// 修改文字为正在加载更多...
					lvFavorite_foot_more.setText(R.string.load_ing);
					// 显示滚动条
					lvFavorite_foot_progress.setVisibility(View.VISIBLE);
					// isLoadingData stops repeated scroll-state events from sending a second
					// load-more while one is pending; the reply handler clears it.
					if (!isLoadingData) {
						// 获取下一轮数据
						isLoadingData = true;
						requestData(2);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mailLv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		// Pull-down reloads with flag 1, which sends the first loaded item's sendTime as lastTime
		// and keeps the current search's sequence number.
		mailLv.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			public void onRefresh() {
				requestData(1);
			}
		});
	}

	// 当前正在加载数据
	private boolean isLoadingData = false;
	// 最近一次新搜索的序号，旧搜索的返回不再处理
	private int requestSeq = 0;
	/**
	 * 是否允许滑动加载更多
	 */
	private boolean ableToPull = true;

	/**
	 * 
	 * 设置列表缺省显示文本
	 * 
	 * @param flag
	 *            0是正在搜索，1是没有数据，2是搜索失败
	 */

	private void setEmptyView(int flag) {
		// The empty view is re-attached on each call; a flag other than 0, 1 or 2 leaves its text
		// unchanged.
		View empty = this.findViewById(R.id.activity_mail_search_empty_lin);
		TextView emptyTxt = (TextView) this
				.findViewById(R.id.activity_mail_search_empty_txt);
		if (flag == 0) {
			emptyTxt.setText("正在搜索相关邮件数据");
		} else if (flag == 1) {
			emptyTxt.setText("没有搜索到相关邮件数据");
		} else if (flag == 2) {
			emptyTxt.setText("邮件搜索失败");
		}
		mailLv.setEmptyView(empty);
	}

	/**
	 * Highlights the chosen tab with white text on the green fill, resets the other three to green
	 * text over the mail_search_bg drawable, and records the choice in Type; values outside 1 to 4
	 * change nothing.
	 */
	private void clickMailType(int i) {

		switch (i) {
		case 1:
			Type = 1;
			sender.setTextColor(getResources().getColor(R.color.white));
			sender.setBackgroundColor(getResources().getColor(
					R.color.pan_text_green));
			rece.setTextColor(getResources().getColor(R.color.pan_text_green));
			rece.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			theme.setTextColor(getResources().getColor(R.color.pan_text_green));
			theme.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			all.setTextColor(getResources().getColor(R.color.pan_text_green));
			all.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));
			break;
		case 2:
			Type = 2;
			rece.setTextColor(getResources().getColor(R.color.white));
			rece.setBackgroundColor(getResources().getColor(
					R.color.pan_text_green));
			sender.setTextColor(getResources().getColor(R.color.pan_text_green));
			sender.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			theme.setTextColor(getResources().getColor(R.color.pan_text_green));
			theme.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			all.setTextColor(getResources().getColor(R.color.pan_text_green));
			all.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));
			break;
		case 3:
			Type = 3;
			theme.setTextColor(getResources().getColor(R.color.white));
			theme.setBackgroundColor(getResources().getColor(
					R.color.pan_text_green));
			rece.setTextColor(getResources().getColor(R.color.pan_text_green));
			rece.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			sender.setTextColor(getResources().getColor(R.color.pan_text_green));
			sender.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			all.setTextColor(getResources().getColor(R.color.pan_text_green));
			all.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));
			break;
		case 4:
			Type = 4;
			all.setTextColor(getResources().getColor(R.color.white));
			all.setBackgroundColor(getResources().getColor(
					R.color.pan_text_green));

			rece.setTextColor(getResources().getColor(R.color.pan_text_green));
			rece.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			theme.setTextColor(getResources().getColor(R.color.pan_text_green));
			theme.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));

			sender.setTextColor(getResources().getColor(R.color.pan_text_green));
			sender.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mail_search_bg));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A search needs non-blank text, and clearData runs before requestData(0) so the reply
		// appends to an empty list.
		case R.id.activity_mail_search_btn:
			if (searchTxt.getText().toString().trim().length() > 0) {
				clearData();
				requestData(0);
			} else {
				SnapToast.showToast(MailSearchActivity.this,
						"请输入搜索内容");
			}

			break;
		// Switching tabs clears the current results even when the text is blank, but re-runs the
		// search only when there is text to send.
		case R.id.activity_mail_search_sender:
			clickMailType(1);
			Type = 1;
			clearData();
			if (searchTxt.getText().toString().trim().length() > 0) {
				requestData(0);
			}
			break;
		case R.id.activity_mail_search_rece:
			clickMailType(2);
			Type = 2;
			clearData();
			if (searchTxt.getText().toString().trim().length() > 0) {
				requestData(0);
			}
			break;
		case R.id.activity_mail_search_theme:
			clickMailType(3);
			Type = 3;
			clearData();
			if (searchTxt.getText().toString().trim().length() > 0) {
				requestData(0);
			}
			break;
		case R.id.activity_mail_search_all:
			clickMailType(4);
			Type = 4;
			clearData();
			if (searchTxt.getText().toString().trim().length() > 0) {
				requestData(0);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 清除数据
	 */
	private void clearData() {
		// The adapter is notified only when something was actually removed.
		if (mailData.size() > 0) {
			mailData.clear();
			mailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param flag
	 *            0是新搜索，1是下拉刷新，2是滑动加载更多
	 */
	private void requestData(final int flag) {
		// Only a new search increments requestSeq; refresh and load-more reuse the current number.
		// For example, two searches get seq 1 and 2; a late reply tagged 1 is ignored because
		// requestSeq is already 2.
		final int seq = flag == 0 ? ++requestSeq : requestSeq;
		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance()
				.getCurrentUserId());// userId 登录人ID
		params.put("searchType", Type);// searchType = 1 ：
										// 发件人邮箱 = 2:收件人邮箱 = 3: 邮件主题 = 4: 全搜索
		params.put("searchStr", searchTxt.getText().toString().trim());// searchStr
																		// 搜索的字符串
		// lastTime 新搜索为空，刷新取第一条数据的 sendTime，加载更多取最后一条数据的 sendTime
		if (flag == 0 || mailData.size() == 0) {
			params.put("lastTime", "");
		} else if (flag == 1) {
			// The size check above guarantees that index 0 and index size-1 exist in these
			// branches.
			params.put("lastTime", mailData.get(0).getSendTime());
		} else if (flag == 2) {
			params.put("lastTime", mailData.get(mailData.size() - 1)
					.getSendTime());
		}

		SnapHttpClient.postDirect(
				MailUtils.MailSearch, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// onStart runs without a sequence check, so every request, refresh and
						// load-more included, shows the searching text whenever the list is empty.
						setEmptyView(0);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// Replies from a superseded search are dropped before any list or view
						// state is touched.
						if (seq != requestSeq) {
							return;
						}
						Log.e("搜索邮件返回的数据:",response.toString());
						try {
							// judgeMailNetBack decides from retcode whether the call succeeded; on
							// false, the server's retmsg is shown as a toast instead.
							boolean result = MailUtils.judgeMailNetBack(response
									.getString("retcode"));
							if (result) {
								// totalNum, not the length of the data array, chooses between the
								// fill path and the no-data path; zero or a negative count goes to
								// showNoData.
								int totalNum = response.getInt("totalNum");
								if (totalNum > 0) {

									JSONArray arr = response
											.getJSONArray("data");

									// Every listed field is required. A missing or mistyped key
									// throws JSONException, which the catch below handles.
									// Items already added stay in mailData; the adapter is
									// notified and the loading flags are reset.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr.getJSONObject(i);
										ReceListVo vo = new ReceListVo();
										vo.setMailId(json.getString("mailId"));
										vo.setTitle(json.getString("title"));
										vo.setUserId(json.getString("userId"));
										vo.setFromName(json
												.getString("fromName"));
										vo.setFromMail(json
												.getString("fromMail"));
										vo.setIsRead(json.getBoolean("isRead"));
										vo.setIsStar(json.getBoolean("isStar"));
										vo.setSendTime(json
												.getString("sendTime"));
										vo.setToName(json.getString("toName"));
										vo.setToMail(json.getString("toMail"));
										vo.setCcName(json.getString("ccName"));
										vo.setCcMail(json.getString("ccMail"));
										vo.setHasAttachment(json
												.getBoolean("hasAttachment"));
										vo.setContent(json
												.getString("content"));
										vo.setAttachmentNum(json
												.getInt("attachmentNum"));
										vo.setHeaderHtml(json
												.getString("headerHtml"));
										vo.setFromUserId(json
												.getString("fromUserId"));
										vo.setToUserId(json
												.getString("toUserId"));
										vo.setCcUserId(json
												.getString("ccUserId"));

										// Refreshed items are inserted at the top of mailData in
										// server order; other items are appended to the end. New
										// searches and type switches rely
										// on clearData() having emptied the list first.
										if (flag == 1) {
											// For example, with [A, B] loaded and a refresh
											// returning [X, Y], inserting at 0 and then at 1 gives
											// [X, Y, A, B].
											mailData.add(i, vo);
										} else {
											mailData.add(vo);
										}
									}
									mailAdapter.notifyDataSetChanged();
									Log.e("加载数据完成",
											mailData.size() + " ");
									// A successful page re-enables scroll loading, ends the pull
									// header and hides the footer spinner row.
									ableToPull = true;
									mailLv.onRefreshComplete();
									isLoadingData = false;
									lvFavorite_footer
											.setVisibility(View.GONE);
								} else {
									showNoData();
									// For load-more, the footer stays visible with its spinner
									// hidden and the already-loaded text shown, which marks the
									// end of the list.
									if (flag == 2) {
										lvFavorite_footer
												.setVisibility(View.VISIBLE);
										lvFavorite_foot_progress
												.setVisibility(View.GONE);
										lvFavorite_foot_more
												.setText(getResources()
														.getString(
																R.string.already_load_data));
										ableToPull = true;
									}

									mailLv.onRefreshComplete();
									isLoadingData = false;
								}
							} else {
								// A rejected retcode keeps the current list and footer as they are
								// and only ends the loading state.
								mailLv.onRefreshComplete();
								isLoadingData = false;
								SnapToast.showToast(MailSearchActivity.this,
										response.getString("retmsg"));

							}

						} catch (JSONException e) {
							// On a parse error the adapter is refreshed so any items added before
							// the exception appear, and the empty text switches to the failure
							// message.
							mailAdapter.notifyDataSetChanged();
							mailLv.onRefreshComplete();
							isLoadingData = false;
							lvFavorite_footer.setVisibility(View.GONE);
							setEmptyView(2);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Same stale-reply check as in onSuccess, so a failed older search cannot
						// overwrite the state of a newer one.
						if (seq != requestSeq) {
							return;
						}
						mailLv.onRefreshComplete();
						isLoadingData = false;
						lvFavorite_footer.setVisibility(View.GONE);
						SnapToast.showToast(MailSearchActivity.this,
								"邮件搜索失败");
						setEmptyView(2);
					}
				});
	}

	/**
	 * 当没有更多数据时显示对应的空view
	 */

	private void showNoData() {
		// With an empty list, the no-results text appears as the list's empty view; otherwise the
		// loaded items stay and a toast reports that no more matches were found.
		if (mailData.size() == 0) {
			setEmptyView(1);
		} else {
			SnapToast.showToast(MailSearchActivity.this, "没有搜索到相关邮件数据");
		}
	}
}
