/*
 * Shows one feed post with its comments, loaded by the id passed in the starting intent, and lets
 * the user like, collect, comment on, reply to and delete it, or pick a best answer for a question
 * post. onCreate reads the intent extras and binds the views, then getFeedFromId loads the post.
 * On the first load it chains getComments, which fills the shared mCommentVOs list that MyAdapter
 * reads. Each action posts a JSON body built by getEtity, and when the server answers code "0" it
 * updates the shared mFeedDetailVO flags, counters and views in place. On leaving, sendMsg or
 * sendPersonalMsg broadcasts the latest counts tagged with the caller's list position.
 */
package com.neusoft.snap.activities.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImageShowActivity;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.contact.ContactsActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.reponse.CommentResponse;
import com.neusoft.snap.reponse.FeedDetailResponse;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.textclick.AddNAndT;
import com.neusoft.snap.utils.textclick.TextClick;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.StretchedListView;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshBase;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.snap.views.pulltorefresh.PullToRefreshScrollView;
import com.neusoft.snap.vo.CommentVO;
import com.neusoft.snap.vo.FeedDetailVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for most of its own views and for the comment rows, so
 * onClick dispatches on view id.
 */
public class FeedDetailActivity extends NmafFragmentActivity implements
		OnClickListener {
	private SnapTitleBar titleBar;
	private RelativeLayout itemFeedLayout;
	private CircleImageView feedUserImg;
	private TextView feedUserName;
	private TextView feedTime;
	private TextView feedScope;
	private ImageView feedImage;
	private ImageView feedFlagImg;
	private TextView feedContent;
	private TextView userLocation;
	private TextView fileName;
	private LinearLayout locationLayout;
	private RelativeLayout fileLayout;

	private RelativeLayout rlBest;
	private CircleImageView civBestUserImg;
	private TextView tvBestUserName;
	private TextView tvBestTime;
	private TextView tvBestContent;

	private RelativeLayout rlHead;
	private TextView tvCommentCount;

	private RelativeLayout rlList;
	private StretchedListView mListView;
	private MyAdapter mAdapter;

	private RelativeLayout rlComment;
	private EditText etComment;

	private RelativeLayout rlInput;
	private TextView tvCount;
	private Button btAt;
	private Button btTopic;
	private Button btSupport;

	private LinearLayout llBottom;
	private ImageView ivComment;
	private TextView tvComCount;
	private ImageView ivCollect;
	private ImageView ivFavor;
	private TextView tvFavorCount;

	private RelativeLayout rLayout;
	private LinearLayout mPanel;
	private Button btDeleteCom;
	private Button btCancel;
	private View activityRootView;
	private PullToRefreshScrollView mScrollView;

	/**
	 * Parsed reply of the last comment request, kept only long enough to take its comment list.
	 */
	private CommentResponse mCommentResponse;
	/**
	 * Comment taken from the tag of the last row button tapped (delete, reply or best);
	 * deleteComment captures it when it sends.
	 */
	private CommentVO mCommentVO;
	/**
	 * The loaded post. Several handlers change its support and favorite flags after a successful
	 * request, and later reads see those changes.
	 */
	private FeedDetailVO mFeedDetailVO;
	private FeedDetailResponse mFeedDetailResponse;
	/**
	 * Feed id from the intent extra "id", sent as the "id" parameter of both the post request and
	 * the comment request.
	 */
	private String id;

	private DisplayImageOptions options;
	/**
	 * Endpoint paths are relative and passed straight to SnapHttpClient, which adds the host.
	 */
	private String singleFeedUrl = "microblog/original";
	private String supportUrl = "feed/support";
	private String unSupportUrl = "feed/unsupport";
	private String collectUrl = "feed/favorite/declare";
	private String unCollectUrl = "feed/favorite/cancel";
	private String deleteUrl = "feed/delete";
	private String commentUrl = "comment/obtain";
	private String publicComUrl = "comment/publish";
	private String deleteComUrl = "comment/delete";
	private String bestAnswerUrl = "microblog/question/adopt";
	/**
	 * Shared comment list. getComments replaces it with each fresh list, and both best-answer
	 * helpers and deleteComment remove entries from it. MyAdapter always reads this field, so it
	 * sees each replacement after notifyDataSetChanged.
	 */
	private List<CommentVO> mCommentVOs = new ArrayList<CommentVO>();
	
	private RelativeLayout rlLoading;

	/**
	 * Number shown beside the comment icon. It is set from the feed's comment amount, reset to the
	 * fetched list size, and lowered by one on each deleted comment.
	 */
	private int commentCount = 0;
	/**
	 * Like count parsed from the feed. favorFeed and cancelFavorFeed move it by one so the label
	 * can update without reloading.
	 */
	private int favorCount = 0;

	private ImageLoader imageLoader;

	/**
	 * Id of the comment chosen by a row's delete or best-answer button. It is null until one of
	 * those is tapped.
	 */
	private String commentId = null;
	private String replayStr = null;

	private Animation panelInAnimation;
	private Animation panelOutAnimation;
	private Animation favorAnimation;

	/**
	 * Starts true, so the bottom panel deletes the whole post unless a row's delete button has
	 * switched it.
	 */
	private boolean deleteFeedMode = true;

	/**
	 * Query parameters are rebuilt before each GET, so this field only holds the latest request's
	 * parameters.
	 */
	private RequestParams mParams;
	private InputMethodManager imm;
	/**
	 * Intent extra "comment". When it equals "1", the first successful comment load opens the
	 * keyboard once and then resets it to "0". A missing extra reads as null and never matches.
	 */
	private String lastComment = "0";

	/**
	 * JSON request body. Each POST helper rebuilds it before sending.
	 */
	private JSONObject jsonObject;
	/**
	 * Feed type values the server returns. showFeedDetailInfo and MyAdapter compare against them
	 * to choose the flag badge and to decide when the best-answer button is shown.
	 */
	private String ORDINARY_FEED = "Microblog_Published_Ordinary";
	private String QUESTION_FEED = "Microblog_Published_Question";
	private String COMMEND_FEED = "Microblog_Published_Commend";

	// 检测键盘弹起时增加
	private boolean isShow = true;
	// 发送广播
	private int position = -1;
	private int favorPos = -1;
	private int favorNot = -1;
	private int favoritePos = -1;
	private int favoriteNot = -1;
	private int commentPos = -1;
	private int commentNotPos = -1;
	/**
	 * Position of this post in the calling list, from the intent extra "pos" (default -1). It is
	 * echoed back in every broadcast.
	 */
	private int pos = -1;

	/**
	 * Code and message of the most recent response. All request handlers share them, and each
	 * response overwrites them.
	 */
	private String code = "";
	private String msg = "";

	/**
	 * Intent flags telling whether the page was opened from a personal page or from the contact
	 * list. They choose where taps on the author lead and which extras those screens receive.
	 */
	private boolean isPersonal = false;
	private boolean isContactList = false;

	/**
	 * Author id and name saved by showFeedDetailInfo. The author click listeners and the
	 * comment-row header compare or forward them.
	 */
	private String feedUserIdStr = "";
	private String feedUserNameStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_text_layout);
		// The extras are read before initView because initView uses isContactList and isPersonal
		// to pick the author click listener.
		isContactList = getIntent().getBooleanExtra("isFromContact", false);
		Log.e("detail==isContactList", ""+isContactList);
		id = getIntent().getStringExtra("id");
		lastComment = getIntent().getStringExtra("comment");
		isPersonal = getIntent().getBooleanExtra("isPersonalStr", false);
		pos = getIntent().getIntExtra("pos", -1);

		imageLoader = ImageLoader.getInstance();
		// A null or failing image URL shows the transparent drawable. Decoding uses power-of-two
		// subsampling and RGB_565, which takes two bytes per pixel instead of the four of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(0)
				.showImageForEmptyUri(R.drawable.tranparent)
				.showImageOnFail(R.drawable.tranparent)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Views must be bound before listeners attach to them. The request goes last, and with
		// flag true it shows the loading overlay and then chains the comment load.
		initView();
		initListeners();
		initAnimation();
		getFeedFromId(singleFeedUrl, id, true);

		favorAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_favor);

		// Detects the keyboard from layout height. If the window's root is more than 100 px taller
		// than the activity root, the keyboard is treated as shown. For example, a root of 1920
		// and a content height of 1200 leave 720, so the comment input replaces the bottom bar.
		activityRootView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int rootViewHight = activityRootView
										.getRootView().getHeight();
								if ((rootViewHight - activityRootView
										.getHeight()) > 100) {
									// 软键盘已弹起
									rlHead.setVisibility(View.VISIBLE);
									rlComment.setVisibility(View.VISIBLE);
									etComment.setFocusable(true);
									etComment.requestFocus();
									llBottom.setVisibility(View.GONE);
									rlInput.setVisibility(View.VISIBLE);
									isShow = true;
								} else {
									// 软键盘未弹起
									if (mCommentVOs.size() == 0) {
										rlHead.setVisibility(View.GONE);
									} else {
										rlHead.setVisibility(View.VISIBLE);
									}
									rlComment.setVisibility(View.GONE);
									llBottom.setVisibility(View.VISIBLE);
									rlInput.setVisibility(View.GONE);
									// isShow is false only while the contacts picker opened by
									// bt_at is in front. That lets the draft survive the keyboard
									// closing. It is set back to true the next time the keyboard
									// shows.
									if (isShow) {
										etComment.setText("");
									}
								}
							}
						});
	}

	private void initView() {
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		// The right (delete) action stays hidden until getFeedFromId finds that the current user
		// wrote the post.
		titleBar.hideRightLayout();
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back from the title bar does the same as onBackPressed: it broadcasts the latest
				// counts, then finishes with result code -9.
				if (isPersonal) {
					sendPersonalMsg(0);
				} else {
					sendMsg(0);
				}
				Log.e("设置回调", "头部回调");
				Intent intent = new Intent();
				setResult(-9, intent);
				finish();
			}
		});
		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteFeedMode true makes the panel's button delete the whole feed.
				deleteFeedMode = true;
				showPanel();
				btDeleteCom.setText("删除动态");
			}
		});

		itemFeedLayout = (RelativeLayout) findViewById(R.id.itemFeedLayout);
		// The post card stays hidden until its data arrives in getFeedFromId.
		itemFeedLayout.setVisibility(View.GONE);
		feedUserImg = (CircleImageView) findViewById(R.id.portraitFeed);
		feedUserName = (TextView) findViewById(R.id.itemNameFeed);
		
		// The two listener fields are set by field initializers during construction, so they
		// already exist here. Opened from a contact list or a personal page, the author leads to
		// contact details; otherwise it leads to the author's home page.
		if (!isContactList && !isPersonal) {
			feedUserImg.setOnClickListener(gotoPersonalNewHomeListener);
			feedUserName.setOnClickListener(gotoPersonalNewHomeListener);
		} else {
			feedUserImg.setOnClickListener(gotoContactDetailInfoListener);
			feedUserName.setOnClickListener(gotoContactDetailInfoListener);
		}
		
		feedTime = (TextView) findViewById(R.id.itemTimeTxt);
		feedScope = (TextView) findViewById(R.id.itemFromTxt);
		feedImage = (ImageView) findViewById(R.id.imgFeed);
		feedFlagImg = (ImageView) findViewById(R.id.feedFlag);
		feedContent = (TextView) findViewById(R.id.feedTxt);
		userLocation = (TextView) findViewById(R.id.locTxt);
		fileName = (TextView) findViewById(R.id.fileTxt);
		locationLayout = (LinearLayout) findViewById(R.id.locationLout);
		fileLayout = (RelativeLayout) findViewById(R.id.fileLout);

		rlBest = (RelativeLayout) findViewById(R.id.rl_best);
		civBestUserImg = (CircleImageView) findViewById(R.id.cimg_bestanswer);
		tvBestUserName = (TextView) findViewById(R.id.tv_name);
		tvBestTime = (TextView) findViewById(R.id.tv_time);
		tvBestContent = (TextView) findViewById(R.id.tv_content);

		rlHead = (RelativeLayout) findViewById(R.id.rl_head);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_cot);
		
		rlList = (RelativeLayout) findViewById(R.id.rl_list);

		rlList.setVisibility(View.VISIBLE);
		mListView = (StretchedListView) findViewById(R.id.mListView);
		// The adapter is created here but attached to the list only on the first successful
		// comment load.
		mAdapter = new MyAdapter();

		rlComment = (RelativeLayout) findViewById(R.id.rl_com);
		etComment = (EditText) findViewById(R.id.et_com);

		rlInput = (RelativeLayout) findViewById(R.id.rl_input);
		tvCount = (TextView) findViewById(R.id.tv_count);
		btAt = (Button) findViewById(R.id.bt_at);
		btTopic = (Button) findViewById(R.id.bt_topic);
		btSupport = (Button) findViewById(R.id.bt_support);

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		tvComCount = (TextView) findViewById(R.id.tv_comment);
		ivCollect = (ImageView) findViewById(R.id.iv_collect);
		ivFavor = (ImageView) findViewById(R.id.iv_favor);
		tvFavorCount = (TextView) findViewById(R.id.tv_favor);

		rLayout = (RelativeLayout) findViewById(R.id.rl_panel);
		mPanel = (LinearLayout) findViewById(R.id.panelContent);
		btDeleteCom = (Button) findViewById(R.id.bt_delete_comment);
		btCancel = (Button) findViewById(R.id.bt_cancle);

		activityRootView = findViewById(R.id.activityRoot);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		
		rlLoading = (RelativeLayout)findViewById(R.id.progress_bar);
	}

	private void initListeners() {
		btDeleteCom.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		rLayout.setOnClickListener(this);

		btAt.setOnClickListener(this);
		btTopic.setOnClickListener(this);
		btSupport.setOnClickListener(this);
		findViewById(R.id.lay_collect).setOnClickListener(this);
		findViewById(R.id.lay_comment).setOnClickListener(this);
		findViewById(R.id.lay_favor).setOnClickListener(this);

		// TextInputListener is an inner class of ReleaseTrendsActivity, so an outer instance is
		// constructed only to create it. It receives the field, the limit 70 and the counter view.
		etComment.addTextChangedListener(new ReleaseTrendsActivity().new TextInputListener(
				etComment, 70, tvCount));

		feedImage.setOnClickListener(this);
		// Pull-to-refresh reloads only the comments, with flag false, so the adapter is notified
		// and the refresh indicator stops. updateBottomView then redraws from the cached post, not
		// from new post data.
		mScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getComments(commentUrl, id, false);
						updateBottomView();
					}
				});

		locationLayout.setOnClickListener(this);
	}

	private void initAnimation() {
		panelInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		panelOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only bt_at starts an activity for a result, so any returned data is taken as a picked
		// contact. The name is inserted into the comment field as a mention.
		if (data != null) {
			String name = data.getStringExtra("name");
			AddNAndT.addString(etComment, AddNAndT.name, name);
			// 获取焦点
			etComment.setFocusable(true);
			etComment.setFocusableInTouchMode(true);
			etComment.requestFocus();
			popupInput();
			// The scroll is posted so it runs after the keyboard and layout changes from the lines
			// above.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/**
	 * flag true is the first load: it shows the overlay and chains getComments, whose onFinish
	 * hides the overlay. flag false, used after a best answer is adopted, only renotifies the
	 * adapter so the best buttons re-evaluate.
	 */
	private void getFeedFromId(String url, String resouseId, final boolean flag) {
		mParams = new RequestParams();
		mParams.put("id", resouseId);
		SnapHttpClient.get(url, mParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if(flag){
					rlLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				// If either key is missing, the exception is logged and code keeps whatever an
				// earlier response left in it.
				try {
					code = response.getString("code");
					msg = response.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if ("0".equals(code)) {
					Log.e("", "");
					mFeedDetailResponse = new FeedDetailResponse();
					mFeedDetailResponse.parseJson(response);

					mFeedDetailVO = mFeedDetailResponse.getmFeedDetailVO();
					itemFeedLayout.setVisibility(View.VISIBLE);
					if (mFeedDetailVO != null) {
						// The server can send the literal string "null" for an absent name. In
						// that case nothing is rendered and only the overlay is hidden.
						if (mFeedDetailVO.getUserName() != null && !"null".equals(mFeedDetailVO.getUserName())) {
							showFeedDetailInfo(mFeedDetailVO);
							updateBottomView();
							// Comparison is by user name, not id. Only the author sees the delete
							// action.
							if (mFeedDetailVO
									.getUserName()
									.equals(UserProfileManager.getInstance()
											.getCurrentUserInfo().getUserName())) {
								titleBar.showRightLayout();
							} else {
								titleBar.hideRightLayout();
							}
							if(flag){
								getComments(commentUrl, id, true);
							}else{
								mAdapter.notifyDataSetChanged();
							}
						} else {
							rlLoading.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(FeedDetailActivity.this, "动态为空",
								Toast.LENGTH_SHORT).show();
						rlLoading.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(FeedDetailActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					rlLoading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FeedDetailActivity.this, "动态获取失败",
						Toast.LENGTH_SHORT).show();
				rlLoading.setVisibility(View.GONE);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * The server sends the literal string "null" for some absent fields, so most checks below test
	 * both for that string and for a Java null before showing or hiding a view.
	 */
	private void showFeedDetailInfo(FeedDetailVO mFeedDetailVO) {
		if (mFeedDetailVO != null) {
			imageLoader.displayImage(
					UrlConstant.getUserAvatarUrlMiddle(mFeedDetailVO.getUserId()),
					feedUserImg, options);
			feedUserNameStr = mFeedDetailVO.getUserName();
			feedUserIdStr = mFeedDetailVO.getUserId();
			feedUserName.setText(feedUserNameStr);
			if (!"null".equals(mFeedDetailVO.getCreateTime()) && mFeedDetailVO.getCreateTime() != null) {
				feedTime.setText(formatTime(mFeedDetailVO.getCreateTime()));
			} else {
				feedTime.setText("");
			}
			if ("null".equals(mFeedDetailVO.getScopeName())) {
				feedScope.setVisibility(View.GONE);
				feedScope.setText("");
			} else {
				feedScope.setVisibility(View.VISIBLE);
				feedScope.setText(mFeedDetailVO.getScopeName());
			}
			if (mFeedDetailVO.getMthumbnailUrl() != null) {
				showImageByUrl(mFeedDetailVO.getMthumbnailUrl(), feedImage);
			} else {
				feedImage.setVisibility(View.GONE);
			}
			// Ordinary posts have no badge and question posts get one badge. Commend posts pick
			// one of five badges by commendType "p1" to "p5"; any other value keeps the previous
			// background but still shows the view.
			if (ORDINARY_FEED.equals(mFeedDetailVO.getFeedType())) {
				feedFlagImg.setVisibility(View.GONE);
			} else if (QUESTION_FEED.equals(mFeedDetailVO.getFeedType())) {
				feedFlagImg.setBackgroundResource(R.drawable.askwhy);
				feedFlagImg.setVisibility(View.VISIBLE);
			} else if (COMMEND_FEED.equals(mFeedDetailVO.getFeedType())) {
				if ("p1".equals(mFeedDetailVO.getCommendType())) {
					feedFlagImg.setBackgroundResource(R.drawable.popgood);
				} else if ("p2".equals(mFeedDetailVO.getCommendType())) {
					feedFlagImg.setBackgroundResource(R.drawable.popcup);
				} else if ("p3".equals(mFeedDetailVO.getCommendType())) {
					feedFlagImg.setBackgroundResource(R.drawable.popstar);
				} else if ("p4".equals(mFeedDetailVO.getCommendType())) {
					feedFlagImg.setBackgroundResource(R.drawable.popsound);
				} else if ("p5".equals(mFeedDetailVO.getCommendType())) {
					feedFlagImg.setBackgroundResource(R.drawable.popmoney);
				}
				feedFlagImg.setVisibility(View.VISIBLE);
			}
			if ("null".equals(mFeedDetailVO.getContent())) {
				feedContent.setText("");
			} else {
				feedContent.setText(mFeedDetailVO.getContent());
				// TextClick is handed the raw content so it can mark clickable parts. The block
				// below then swaps any URL spans in the result.
				TextClick.showOnTextView(feedContent,
						mFeedDetailVO.getContent(), null);
			}

			// 給文本里的超链加事件
			CharSequence text = feedContent.getText();
			// The text is copied and every span is cleared. Each URLSpan range is then re-covered
			// by a MyURLSpan, so link taps open the in-app web page. Only URL spans are carried
			// over to the new text.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) text;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan urlSpan : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
							sp.getSpanEnd(urlSpan),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				feedContent.setText(style);
			}

			// Missing location or attachment hides its whole row. When present, the location row
			// opens the map in onClick.
			if (mFeedDetailVO.getPositionDes() != null
					&& !"null".equals(mFeedDetailVO.getPositionDes())) {
				userLocation.setText(mFeedDetailVO.getPositionDes());
			} else {
				locationLayout.setVisibility(View.GONE);
			}
			if (mFeedDetailVO.getAttachmentName() != null) {
				fileName.setText(mFeedDetailVO.getAttachmentName());
			} else {
				fileLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Redraws the comment, like and collect controls from mFeedDetailVO's string fields. It runs
	 * after each post load and on pull-to-refresh.
	 */
	private void updateBottomView() {
		if (mFeedDetailVO != null) {
			if ("0".equals(mFeedDetailVO.getCommentAmount())) {
				ivComment.setBackgroundResource(R.drawable.comment_green);
			} else {
				ivComment.setBackgroundResource(R.drawable.comment_green);
			}

			// commentCount is parsed from the server string so deleteComment can count down from
			// it. A missing amount shows "0" and leaves the counter as it was.
			if (!"null".equals(mFeedDetailVO.getCommentAmount()) && mFeedDetailVO.getCommentAmount() != null) {
				commentCount = Integer.parseInt(mFeedDetailVO
						.getCommentAmount());
				tvComCount.setText(mFeedDetailVO.getCommentAmount());
			} else {
				tvComCount.setText("0");
			}
			// supportFlag "false" means the user has not liked the post, shown as favor_blue; a
			// liked post shows favor_gray. onClick and the like handlers use the same mapping.
			if ("false".equals(mFeedDetailVO.getSupportFlag())) {
				if ("0".equals(mFeedDetailVO.getSupportAmount())) {
					tvFavorCount.setText("赞");
				} else {
					tvFavorCount.setText(mFeedDetailVO.getSupportAmount());
				}
				ivFavor.setBackgroundResource(R.drawable.favor_blue);
			} else {
				if ("0".equals(mFeedDetailVO.getSupportAmount())) {
					tvFavorCount.setText("赞");
				} else {
					tvFavorCount.setText(mFeedDetailVO.getSupportAmount());
				}
				ivFavor.setBackgroundResource(R.drawable.favor_gray);
			}
			// This block decides the final label, replacing the one set just above. A count of 0
			// shows the like word instead of a number; for example "3" shows "3".
			if (!"null".equals(mFeedDetailVO.getSupportAmount()) && mFeedDetailVO.getSupportAmount() != null) {
				favorCount = Integer.parseInt(mFeedDetailVO.getSupportAmount());
				if(favorCount == 0){
					tvFavorCount.setText("赞");
				}else{
					tvFavorCount.setText(mFeedDetailVO.getSupportAmount());
				}
			} else {
				tvFavorCount.setText("赞");
			}
			// favoriteFlag "false" shows the gray icon. Any other value, including null, shows the
			// collected (yellow) icon.
			if ("false".equals(mFeedDetailVO.getFavoriteFlag())) {
				ivCollect.setBackgroundResource(R.drawable.favorite_gray);
			} else {
				ivCollect.setBackgroundResource(R.drawable.favorite_yellow);
			}
		}
	}

	/**
	 * time is epoch milliseconds as a string. If it falls on the device's current calendar day
	 * (year included), only "HH:mm" is shown, for example "09:05". Otherwise month, day and time
	 * are shown without the year. null or "null" gives an empty string.
	 */
	public String formatTime(String time) {
		String preDate = "";
		if(time != null && !"null".equals(time)){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM月dd日HH:mm");
		Date now = new Date();
		if (dateformat.format(new Date(Long.parseLong(time))) == dateformat
				.format(now)
				|| dateformat.format(new Date(Long.parseLong(time))).equals(
						dateformat.format(now))) {
			preDate = dateformat1.format(new Date(Long.parseLong(time)));
		} else {
			preDate = dateformat2.format(new Date(Long.parseLong(time)));
		}
		}
		return preDate;
	}

	/**
	 * Same month-day-time format as formatTime, but for a numeric epoch-millisecond value and
	 * without the same-day shortening.
	 */
	public String formatLongTime(long time) {
		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM月dd日HH:mm");
		return dateformat2.format(new Date(time));
	}

	/** 展示图片 */
	private void showImageByUrl(String imageUrl, ImageView iv) {
		// Uses the shared options, so a null URL, as initBestAnswerView can pass, shows the
		// transparent placeholder. The listener overrides only call through to their defaults.
		imageLoader.displayImage(imageUrl, iv, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}

	/**
	 * flag true attaches the adapter on the first load. flag false, used by pull-to-refresh and
	 * after publishing, notifies the adapter and ends the refresh indicator. Either way the list
	 * and both comment counters are rebuilt from the response.
	 */
	private void getComments(String url, String feedId, final boolean flag) {
		mParams = new RequestParams();
		mParams.put("id", feedId);
		SnapHttpClient.get(url, mParams, new JsonHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				try {
					Log.e("刷新动态获取的数据", response.toString());
					code = response.getString("code");
					msg = response.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("0".equals(code)) {
					// The old list is cleared and then the field is pointed at the freshly parsed
					// list. The adapter reads the field, so it follows the new list.
					mCommentVOs.clear();
					mCommentResponse = new CommentResponse();
					mCommentResponse.parseJson(response);
					mCommentVOs = mCommentResponse.getmCommentVOs();

					// The count is taken before the best answer is removed from the list below.
					// With 5 comments, one of them best, both counters read 5 while the list shows
					// 4 rows and the best card shows the fifth.
					commentCount = mCommentVOs.size();
					tvComCount.setText("" + commentCount);
					tvCommentCount.setText("" + commentCount);
					if (commentCount != 0) {
						ivComment.setBackgroundResource(R.drawable.comment_green);
					}

					// Only when the post names a best answer is the best card filled and shown.
					// The card keeps whatever visibility its layout set otherwise.
					if (mFeedDetailVO != null
							&& mFeedDetailVO.getBestAnswerId() != null) {
						initBestAnswerView(mCommentVOs, mFeedDetailVO);
						rlBest.setVisibility(View.VISIBLE);
					}

					if ("1".equals(lastComment)) {
						popupInput();
						lastComment = "0";
					}

					if(flag){
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
						mScrollView.onRefreshComplete();
					}
					
					// The header follows the list after the best answer's removal, so a question
					// whose only comment is the best one hides the header.
					if(mCommentVOs.size() > 0){
						rlHead.setVisibility(View.VISIBLE);
					}else{
						rlHead.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(FeedDetailActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FeedDetailActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// On the first load the overlay started by getFeedFromId is hidden here. Later
				// loads end the pull-to-refresh indicator instead.
				if (!flag) {
					mScrollView.onRefreshComplete();
				}
				if(flag){
					rlLoading.setVisibility(View.GONE);
				}
			}
		});
	}

	// 初始化最佳评论
	private void initBestAnswerView(List<CommentVO> mCommentVOs,
			FeedDetailVO mFeedDetailVO) {
		// Finds the comment whose id equals the post's bestAnswerId, keeps its avatar and removes
		// it from the list, so it is not shown twice. Name, time and content come from the post's
		// own best-answer fields. If no comment matches, the avatar URL stays null and the
		// placeholder shows. An empty list leaves the card's views as they were.
		String userImgUrl = null;
		int i = 0;
		int j = mCommentVOs.size();
		if (j > 0 && mFeedDetailVO != null) {
			for (i = 0; i < j; i++) {
				if (mCommentVOs.get(i).getCommentId()
						.equals(mFeedDetailVO.getBestAnswerId())) {
					userImgUrl = mCommentVOs.get(i).getUserAvatar();
					mCommentVOs.remove(mCommentVOs.get(i));
					break;
				}
			}
			showImageByUrl(userImgUrl, civBestUserImg);
			tvBestUserName.setText(mFeedDetailVO.getBestUserName());
			tvBestTime.setText(formatTime(mFeedDetailVO.getBestAnswerTime()));
			tvBestContent.setText(mFeedDetailVO.getBestContent());
		}
	}

	/**
	 * Used right after adopting an answer. The card is filled from the chosen comment itself, and
	 * that comment, the same object tagged on its row, is removed from the list.
	 */
	private void initBestAnswerView(CommentVO mCommentVO) {
		if (mCommentVO != null) {
			showImageByUrl(mCommentVO.getUserAvatar(), civBestUserImg);
			tvBestUserName.setText(mCommentVO.getUserName());
			tvBestContent.setText(mCommentVO.getContent());
			tvBestTime.setText(formatTime(mCommentVO.getCommentTime()));
			mCommentVOs.remove(mCommentVO);
		}
	}

	/**
	 * Broadcast for a personal page opener; sendMsg sends the same extras under another action.
	 * Type 0 carries the like label text (the like word when zero), the list size as the comment
	 * count (the best answer excluded), and both flags. Type 1 carries only the position, after a
	 * deletion. Nothing is sent before the post has loaded.
	 */
	public void sendPersonalMsg(int type) {
		Intent intent = new Intent("android.intent.action.personal_new");
		intent.putExtra("type", type);
		if (mFeedDetailVO != null) {
			if (type == 0) {
				String zanCount = tvFavorCount.getText().toString();
				Log.e("发送广播", "赞: " + zanCount + " 评论总数: "
						+ mCommentVOs.size() + " 收藏状态:"
						+ mFeedDetailVO.getFavoriteFlag() + " 点赞状态 "
						+ mFeedDetailVO.getSupportFlag());
				intent.putExtra("position", pos);
				intent.putExtra("zanCount", zanCount);
				intent.putExtra("commentCount", String.valueOf(mCommentVOs
						.size()));
				intent.putExtra("favor", mFeedDetailVO.getFavoriteFlag());
				intent.putExtra("support", mFeedDetailVO.getSupportFlag());
			} else if (type == 1) {
				intent.putExtra("position", pos);
			}
			sendBroadcast(intent);
		}
	}

	public void sendMsg(int type) {
		Intent intent = new Intent("android.intent.action.feed_detail_back");
		intent.putExtra("type", type);
		if (mFeedDetailVO != null) {
			if (type == 0) {
				String zanCount = tvFavorCount.getText().toString();
				Log.e("发送广播", "赞: " + zanCount + " 评论总数: "
						+ mCommentVOs.size() + " 收藏状态:"
						+ mFeedDetailVO.getFavoriteFlag() + " 点赞状态 "
						+ mFeedDetailVO.getSupportFlag());
				intent.putExtra("position", pos);
				intent.putExtra("zanCount", zanCount);
				intent.putExtra("commentCount", String.valueOf(mCommentVOs
						.size()));
				intent.putExtra("favor", mFeedDetailVO.getFavoriteFlag());
				intent.putExtra("support", mFeedDetailVO.getSupportFlag());
			} else if (type == 1) {
				intent.putExtra("position", pos);
			}
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancle:
			dismissPanel();
			break;
			
		// Focuses the comment field and opens the keyboard. The keyboard listener in onCreate then
		// swaps in the input bar. The scroll to top is posted so it runs after that relayout.
		case R.id.lay_comment:
			etComment.setFocusable(true);
			etComment.setFocusableInTouchMode(true);
			etComment.requestFocus();
			popupInput();
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
				}
			});
			break;
			
		// The icon changes before the request is sent. The success handler commits the flag, and
		// an error code in the response turns the icon back.
		case R.id.lay_collect:
			if ("false".equals(mFeedDetailVO.getFavoriteFlag())) {
				ivCollect.setBackgroundResource(R.drawable.favorite_yellow);
				ivCollect.startAnimation(favorAnimation);
				collectFeed(collectUrl, mFeedDetailVO.getFeedId());
			} else {
				ivCollect.setBackgroundResource(R.drawable.favorite_gray);
				ivCollect.startAnimation(favorAnimation);
				cancelCollectFeed(unCollectUrl, mFeedDetailVO.getFeedId());
			}
			break;
		// Same pattern as collect: gray means liked, so an unliked post turns gray at once and the
		// handler reverts it if the server refuses.
		case R.id.lay_favor:
			if ("false".equals(mFeedDetailVO.getSupportFlag())) {
				ivFavor.setBackgroundResource(R.drawable.favor_gray);
				ivFavor.startAnimation(favorAnimation);
				favorFeed(supportUrl, mFeedDetailVO.getFeedId());
			} else {
				ivFavor.setBackgroundResource(R.drawable.favor_blue);
				ivFavor.startAnimation(favorAnimation);
				cancelFavorFeed(unSupportUrl, mFeedDetailVO.getFeedId());
			}
			break;
		case R.id.bt_delete_comment:
			// deleteFeedMode true, set by the title bar, deletes the feed. false, set by a row's
			// delete, deletes the comment picked there. The panel closes without waiting for the
			// result.
			if (deleteFeedMode) {
				deleteFeed(deleteUrl, mFeedDetailVO.getFeedId());
			} else {
				deleteComment(deleteComUrl, commentId);
			}
			dismissPanel();
			break;
		// Request code 1 brings the picked contact back to onActivityResult. isShow is cleared so
		// the draft is kept while the keyboard closes.
		case R.id.bt_at:
			Intent intent2 = new Intent();
			intent2.setClass(this, ContactsActivity.class);
			startActivityForResult(intent2, 1);
			isShow = false;
			break;
		case R.id.bt_topic:
			AddNAndT.addString(etComment, AddNAndT.topic, null);
			break;
		// Posts the trimmed field text against the post's resource id and type, then empties the
		// field. Any reply prefix added by tv_replay is part of this text.
		case R.id.bt_support:
			hideInput();
			publicComment(publicComUrl, mFeedDetailVO.getResourceId(),
					etComment.getText().toString().trim(),
					mFeedDetailVO.getResourceType());
			etComment.setText("");
			break;
		case R.id.imgFeed:
			Intent intent = new Intent();
			intent.setClass(this, ImageShowActivity.class);
			// The full image URL is passed, whereas the card itself shows the thumbnail URL.
			intent.putExtra("imageUrl", mFeedDetailVO.getImageUrl());
			startActivity(intent);
			break;
		case R.id.tv_delete:
			// deleteFeedMode false turns the panel's button into deletion of this row's comment.
			deleteFeedMode = false;
			showPanel();
			btDeleteCom.setText("删除评论");
			mCommentVO = (CommentVO) v.getTag();
			commentId = mCommentVO.getCommentId();
			break;
		case R.id.tv_replay:
			popupInput();
			// The tag holds the row's comment. The "回复 name:" prefix is written into the field,
			// and the cursor is moved to its end so typing continues after it.
			mCommentVO = (CommentVO) v.getTag();
			replayStr = "回复 " + mCommentVO.getUserName() + ":";
			etComment.setText(replayStr);
			CharSequence text = etComment.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		// Adopts the tapped comment as the answer to this question post. The request sends the
		// post's resource id as questionId.
		case R.id.btn_best:
			mCommentVO = (CommentVO) v.getTag();
			commentId = mCommentVO.getCommentId();
			getBestAnwser(bestAnswerUrl, mFeedDetailVO.getResourceId(),
					commentId, mCommentVO);
			break;
		case R.id.rl_panel:
			dismissPanel();
			break;
		case R.id.locationLout:
			// Latitude and longitude arrive as strings and are parsed here, so a non-numeric value
			// throws before the map opens.
			if (mFeedDetailVO != null) {
				Intent intent1 = new Intent();
				FeedDetailVO vo = mFeedDetailVO;
				intent1.putExtra("latitude", Double.valueOf(vo.getLatitude()));
				intent1.putExtra("longitude", Double.valueOf(vo.getLongitude()));
				intent1.putExtra("address", vo.getPositionDes());
				intent1.setClass(getActivity(), LocationMapActivity.class);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The system back key follows the same steps as the title bar's back action.
	 */
	@Override
	public void onBackPressed() {
		Log.e("设置回调", "底部回调");
		Intent intent = new Intent();
		if (isPersonal) {
			sendPersonalMsg(0);
		} else {
			sendMsg(0);
		}
		setResult(-9, intent);
		finish();
	}

	/**
	 * Caches one comment row's views on the row via setTag, so recycled rows skip findViewById.
	 * mView is the separator shown together with the delete link.
	 */
	private final class ViewHolder {
		LinearLayout layoutHeader;
		CircleImageView userImg;
		TextView userName;
		TextView comTime;
		TextView comContent;
		TextView tvReplay;
		TextView tvDelete;
		Button btBest;
		View mView;
	}

	private final class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentVOs.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentVOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is inflated only when the list has no row to recycle. Every bind then resets
		 * text, visibility, listeners and tags, so a recycled row shows nothing from its old
		 * comment.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FeedDetailActivity.this)
						.inflate(R.layout.comment_item, null);
				
				mViewHolder.layoutHeader = (LinearLayout) convertView
						.findViewById(R.id.layout_item_comment_header);
				mViewHolder.userImg = (CircleImageView) convertView
						.findViewById(R.id.portraitFeed);
				mViewHolder.userName = (TextView) convertView
						.findViewById(R.id.tv_name);
				mViewHolder.comTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				mViewHolder.comContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				mViewHolder.tvReplay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				mViewHolder.tvDelete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				mViewHolder.btBest = (Button) convertView
						.findViewById(R.id.btn_best);
				mViewHolder.mView = convertView.findViewById(R.id.view);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.userName.setText(mCommentVOs.get(position).getUserName());
			mViewHolder.comTime.setText(formatTime(mCommentVOs.get(position)
					.getCommentTime()));
			mViewHolder.comContent.setText(mCommentVOs.get(position)
					.getContent());
			TextClick.showOnTextView(mViewHolder.comContent, mCommentVOs
					.get(position).getContent(), null);
			imageLoader
					.displayImage(UrlConstant.getUserAvatarUrlMiddle(mCommentVOs
							.get(position).getUserId()), mViewHolder.userImg,
							options);

			// Delete is offered only on comments whose user name equals the current user's name.
			if (mCommentVOs.get(position).getUserName()
					.equals(UserProfileManager.getInstance().getCurrentUserInfo()
							.getUserName())) {
				mViewHolder.tvDelete.setVisibility(View.VISIBLE);
				mViewHolder.mView.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tvDelete.setVisibility(View.GONE);
				mViewHolder.mView.setVisibility(View.GONE);
			}
			// Each button's tag is the row's CommentVO, which onClick reads to know which comment
			// was tapped. The listener is the activity itself.
			mViewHolder.tvDelete.setOnClickListener(FeedDetailActivity.this);
			mViewHolder.tvDelete.setTag(mCommentVOs.get(position));
			mViewHolder.tvReplay.setOnClickListener(FeedDetailActivity.this);
			mViewHolder.tvReplay.setTag(mCommentVOs.get(position));
			mViewHolder.btBest.setOnClickListener(FeedDetailActivity.this);
			mViewHolder.btBest.setTag(mCommentVOs.get(position));

			// The best-answer button shows only on question posts that have no best answer yet,
			// and only to the post's author. After an adoption, getFeedFromId reloads the post and
			// renotifies so the buttons disappear.
			if (mFeedDetailVO.getFeedType().equals(QUESTION_FEED)) {
				if (mFeedDetailVO.getBestAnswerId() == null) {
					if (mFeedDetailVO
							.getUserName()
							.equals(UserProfileManager.getInstance()
									.getCurrentUserInfo().getUserName())) {
						mViewHolder.btBest.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.btBest.setVisibility(View.GONE);
					}
				} else {
					mViewHolder.btBest.setVisibility(View.GONE);
				}
			} else {
				mViewHolder.btBest.setVisibility(View.GONE);
			}

			// A new listener is set on every bind, so position always refers to this row's current
			// comment. A comment by the post's author leads to contact details, with canSendMsg
			// false when the viewer is that author; any other commenter leads to their home page.
			mViewHolder.layoutHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String commentUserId = mCommentVOs.get(position).getUserId();
					String commentUserName = mCommentVOs.get(position).getUserName();
					if (commentUserId.equals(feedUserIdStr)) {
						String currentUserId = UserProfileManager.getInstance()
								.getCurrentUserId();
						Intent intent = new Intent();
						intent.putExtra("userId", feedUserIdStr);
						if (currentUserId.equals(feedUserIdStr)) {
							intent.putExtra("canSendMsg", false);
						} else {
							intent.putExtra("canSendMsg", true);
						}
						if(isPersonal){
							intent.putExtra("isFromPersonal", true);
						}
						if(isContactList){
							intent.putExtra("isRebackFromContact", true);
						}
						intent.setClass(FeedDetailActivity.this, ContactDetailInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("userId",commentUserId);
						intent.putExtra("userName",commentUserName);
						if(isContactList){
							intent.putExtra("isFromContact", true);
						}
						Log.e("----userId---", mCommentVOs.get(position).getUserId());
						Log.e("----userName---",
								mCommentVOs.get(position).getUserName());
						intent.setClass(FeedDetailActivity.this, PersonalNewHomePageActivity.class);
						startActivity(intent);
					}
				}
			});

			// The last row gets the list's bottom background drawable.
			if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.listview_bg);
			}

			return convertView;
		}
	}

	/**
	 * rLayout is the full-screen backdrop behind the panel. Its own click goes to onClick's
	 * rl_panel case, which dismisses the panel.
	 */
	private void showPanel() {
		rLayout.setVisibility(View.VISIBLE);
		mPanel.setVisibility(View.VISIBLE);
		mPanel.startAnimation(panelInAnimation);
	}

	private void dismissPanel() {
		rLayout.setVisibility(View.GONE);
		mPanel.setVisibility(View.GONE);
		mPanel.startAnimation(panelOutAnimation);
	}

	/**
	 * toggleSoftInput flips the keyboard's current state, so this opens it only when it is hidden.
	 * hideInput below makes the same call.
	 */
	private void popupInput() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideInput() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Sends {"feedId": id}. On code "0" the favorite flag becomes "true", so the next tap cancels.
	 * Other codes show the server message and restore the gray icon. The returned value is the
	 * shared code field at the time of the call.
	 */
	private String collectFeed(String url, String feedId) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("feedId", feedId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								Log.e("动态详情页", "收藏成功");
								mFeedDetailVO.setFavoriteFlag("true");
								ivCollect
										.setBackgroundResource(R.drawable.favorite_yellow);

								favoritePos = pos;
							} else {
								Log.e("动态详情页", "收藏失败");
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								ivCollect
										.setBackgroundResource(R.drawable.favorite_gray);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "收藏动态失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * Mirror of collectFeed. Success sets the flag to "false" and keeps the gray icon; an error
	 * code restores the yellow one.
	 */
	private String cancelCollectFeed(String url, String feedId) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("feedId", feedId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								Log.e("动态详情页", "取消收藏成功");
								mFeedDetailVO.setFavoriteFlag("false");
								ivCollect
										.setBackgroundResource(R.drawable.favorite_gray);

								favoritePos = -1;
								favoriteNot = pos;
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								ivCollect
										.setBackgroundResource(R.drawable.favorite_yellow);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "取消收藏动态失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * On success the flag becomes "true" and the local count rises by one. For example, 2 likes
	 * becomes "3" without reloading. An error code restores the unliked (blue) icon.
	 */
	private String favorFeed(String url, String feedId) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("feedId", feedId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								Log.e("动态详情页", "点赞成功");
								mFeedDetailVO.setSupportFlag("true");
								ivFavor.setBackgroundResource(R.drawable.favor_gray);

								favorCount++;
								if(favorCount == 0){
									tvFavorCount.setText("赞");
								}else{
									tvFavorCount.setText(favorCount + "");
								}
								favorPos = pos;
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								ivFavor.setBackgroundResource(R.drawable.favor_blue);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "赞动态失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * On success the count falls by one. Going from 1 to 0 shows the like word instead of "0". An
	 * error code restores the liked (gray) icon.
	 */
	private String cancelFavorFeed(String url, String feedId) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("feedId", feedId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								Log.e("动态详情页", "取消点赞");
								mFeedDetailVO.setSupportFlag("false");
								ivFavor.setBackgroundResource(R.drawable.favor_blue);

								favorCount--;
								if(favorCount == 0){
									tvFavorCount.setText("赞");
								}else{
									tvFavorCount.setText(favorCount + "");
								}

								favorPos = -1;
								favorNot = pos;
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								ivFavor.setBackgroundResource(R.drawable.favor_gray);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "取消赞动态失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * Only on code "0" does the page close. It broadcasts type 1 with pos so the opener can drop
	 * the row, and returns result -9 with the same position in a bundle.
	 */
	private String deleteFeed(String url, String feedId) {
		Log.e("deleteFeed===",feedId);
		jsonObject = new JSONObject();
		try {
			jsonObject.put("feedId", feedId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								position = pos;
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								if (isPersonal) {
									sendPersonalMsg(1);
								} else {
									sendMsg(1);
								}
								setResult(-9, intent);
								finish();
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "删除动态失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * The body carries commentedId, content and commentedType. Success reloads the comments with
	 * flag false, so the new comment appears and both counters are recomputed from the server's
	 * list.
	 */
	private String publicComment(String url, String commentedId,
			String content, String commenteType) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("commentedId", commentedId);
			jsonObject.put("content", content);
			jsonObject.put("commentedType", commenteType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e("发布评论", jsonObject.toString());
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								commentPos = pos;
								getComments(commentUrl, id, false);
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "发布评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	private String deleteComment(String url, final String commentId) {
		// The comment is captured when the request is sent. Another row tap can replace mCommentVO
		// before the response arrives, and this keeps the removal on the comment that was actually
		// deleted.
		final CommentVO deletedCommentVO = mCommentVO;
		jsonObject = new JSONObject();
		try {
			jsonObject.put("commentId", commentId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if (commentId != null) {
								if ("0".equals(code)) {
									// Removes the comment picked when the delete was sent, and
									// lowers the count by one instead of reloading.
									mCommentVOs.remove(deletedCommentVO);
									mAdapter.notifyDataSetChanged();

									commentCount = commentCount - 1;
									tvComCount.setText("" + commentCount);
									tvCommentCount.setText("" + commentCount);

									// At zero the counter is written as "0" once more and the
									// comment icon is reset.
									if (commentCount == 0) {
										tvComCount.setText("0");
										ivComment
												.setBackgroundResource(R.drawable.comment_green);
									}

									commentNotPos = pos;
								} else {
									Toast.makeText(FeedDetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";

						Toast.makeText(FeedDetailActivity.this, "删除评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * questionId is the post's resource id and answerId the chosen comment. On success the card is
	 * filled at once from the comment, then the post is reloaded with flag false so bestAnswerId
	 * is set and the adapter hides every best button.
	 */
	private String getBestAnwser(String url, String questionId,
			String answerId, final CommentVO mCommentVO) {
		jsonObject = new JSONObject();
		try {
			jsonObject.put("questionId", questionId);
			jsonObject.put("answerId", answerId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SnapHttpClient.post(this, url, getEtity(jsonObject),
				"application/json", new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							code = response.getString("code");
							msg = response.getString("msg");
							if ("0".equals(code)) {
								rlBest.setVisibility(View.VISIBLE);// 显示最佳评论
								initBestAnswerView(mCommentVO);
								getFeedFromId(singleFeedUrl, id, false);
								mAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(FeedDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						code = "-1";
						Toast.makeText(FeedDetailActivity.this, "获得最佳评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
					}
				});
		return code;
	}

	/**
	 * Wraps the JSON text as a UTF-8 string entity for the POST helpers. If the charset is
	 * refused, the exception is logged and null is returned.
	 */
	private HttpEntity getEtity(JSONObject jsonObject2) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject2.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}

	// 继承ClickableSpan类 点击长微博里的url跳转的地方
	private class MyURLSpan extends ClickableSpan {

		private String url;

		public MyURLSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(getActivity(), H5AppActivity.class);
			intent.putExtra("H5_URL", url);
			intent.putExtra("IS_FROM_HOME", false);
			startActivity(intent);
		}
	}
	
	/**
	 * Used when the page was opened from neither a personal page nor a contact list. It opens the
	 * author's home page with the id and name saved by showFeedDetailInfo.
	 */
	private OnClickListener gotoPersonalNewHomeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("userId",feedUserIdStr);
			intent.putExtra("userName",feedUserNameStr);
			Log.e("----userId---", feedUserIdStr);
			Log.e("----userName---",
					feedUserNameStr);
			intent.setClass(FeedDetailActivity.this, PersonalNewHomePageActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Opens the author's contact details. Messaging is allowed only when the author is not the
	 * current user, and the origin flags are passed on so that screen can return the right way.
	 */
	private OnClickListener gotoContactDetailInfoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String currentUserId = UserProfileManager.getInstance()
					.getCurrentUserId();
			Intent intent = new Intent();
			intent.putExtra("userId", feedUserIdStr);
			if (currentUserId.equals(feedUserIdStr)) {
				intent.putExtra("canSendMsg", false);
			} else {
				intent.putExtra("canSendMsg", true);
			}
			if(isPersonal){
				intent.putExtra("isFromPersonal", true);
			}
			if(isContactList){
				intent.putExtra("isRebackFromContact", true);
			}
			intent.setClass(FeedDetailActivity.this, ContactDetailInfoActivity.class);
			startActivity(intent);
		}
	};
}
