/*
 * Shows one public account's details, fetched by the "id" intent extra, and lets the user follow
 * or unfollow it, switch message notifications, forward it as a card, or open its chat. onCreate
 * finds the views, shows loading and sends the detail request, then routes clicks to onClick. The
 * detail response fills officialAccountsVO and sets isFollow and status, which the click handlers
 * read later. Follow and unfollow change the same button and visibility state and broadcast a
 * UIEvent with the account id and its new follow status. The notification switch flips status
 * locally before its request and redraws the switch only when the server answers code "0".
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xsj.crasheye.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众账号详情
 * 
 */
public class OfficialAccountDetailActivity extends NmafFragmentActivity implements
		View.OnClickListener {

	private SnapTitleBar mTitleBar;

	/**
	 * Set to VISIBLE only after a detail response with code "0" has been parsed.
	 */
	private LinearLayout rootView;

	/**
	 * Static, so the IM base URL is read once when the class is initialised; ACCOUNT_UNFOLLOW
	 * below is an instance field and is built again for each activity.
	 */
	public static final String ACCOUNT_DETAIL = UrlConstant.getImUrl()
			+ "publicaccount/detail";

	public static final String ACCOUNT_FOLLOW = UrlConstant.getImUrl()
			+ "publicaccount/follow";

	private final String ACCOUNT_UNFOLLOW = UrlConstant.getImUrl()
			+ "publicaccount/unfollow";

	/**
	 * Built in initView, so initView must run before the detail request's callback loads the
	 * avatar with it.
	 */
	private DisplayImageOptions options;

	// 修改接收消息状态接口
	public static final String NOTIFICATION_UPDATE = UrlConstant.getImUrl()
			+ "publicaccount/notification/update";

	private TextView tvIntro;
	private TextView tvAccountName; // 公众号名称
	private TextView tvOrganizationName;// 所属组织

	/**
	 * Read from the intent in initData. It is sent as publicAccountId to the detail and
	 * notification endpoints and as followedId to follow and unfollow. It is also the forwarded
	 * card's id and the id in the follow-status broadcast.
	 */
	private String id;

	/**
	 * Stays null until a detail response succeeds. The history, forward and enter paths check for
	 * null before reading it.
	 */
	private OfficialAccountsVO officialAccountsVO;

	/**
	 * Chooses what btnOfficial does: when true it opens the chat and finishes, and when false it
	 * sends a follow request.
	 */
	private boolean isFollow;

	// 接收消息状态
	private String status = "1";
	private SnapSwitchButton msgSwitchBtn;
	private CircleImageView ivAvatar;
	/**
	 * Shown only while the account counts as followed; hidden again after an unfollow.
	 */
	private LinearLayout llReceiveMsg;// 是否接收消息
	private SnapColorButton btCancelFollow;
	private SnapColorButton btnOfficial;

	private View mForwardLayout;
	private View mHistoryLayout;

	/**
	 * Shared ImageLoader singleton. The avatar is loaded through a listener rather than bound to
	 * the view, so the bitmap is set by hand.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must come before initData, because the detail callbacks write into the views
		// and the image options it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_account_detail);
		initView();
		showLoading();
		initData();
		initListener();
	}

	/**
	 * Routes all five clickable views to onClick, which tells them apart by view id.
	 */
	private void initListener() {
		btCancelFollow.setOnClickListener(this);
		btnOfficial.setOnClickListener(this);
		msgSwitchBtn.setOnClickListener(this);
		mHistoryLayout.setOnClickListener(this);
		mForwardLayout.setOnClickListener(this);
	}

	private void initData() {
		// Set by actionStart under the key "id"; it is null if the activity was started another
		// way.
		id = getIntent().getStringExtra("id");
		// Without a network no request is sent; the loading indicator is hidden and only a toast
		// is shown.
		if (!CheckNetUtil.isNetworkAvailable()) {
			hideLoading();
			SnapToast.showToast(this, R.string.network_error);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.add("publicAccountId", id);
			SnapHttpClient.getDirect(ACCOUNT_DETAIL, requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							Logger.logInfo(response.toString());
							try {
								String code = MyJsonUtils.getString(response,
										"code");
								// Code "0" means success. Any other code shows the server's "msg"
								// in a tip dialog.
								if ("0".equals(code)) {
									// getString returns the "data" value as text, and that text is
									// parsed again into an object. Every field below is read with
									// getString, which throws if the key is missing. The catch
									// then skips the remaining fields and all UI updates, though
									// officialAccountsVO is already assigned.
									JSONObject jsonObject = new JSONObject(
											response.getString("data"));
									officialAccountsVO = new OfficialAccountsVO();
									officialAccountsVO.setId(jsonObject
											.getString("id"));
									officialAccountsVO.setType(jsonObject
											.getString("type"));
									officialAccountsVO.setAvatar(jsonObject
											.getString("avatar"));
									officialAccountsVO
											.setIntroduction(jsonObject
													.getString("introduction"));
									officialAccountsVO.setName(jsonObject
											.getString("name"));
									officialAccountsVO.setOrganization(jsonObject
											.getString("organization"));
									officialAccountsVO
											.setFollowStatus(jsonObject
													.getString("followStatus"));
									officialAccountsVO
											.setNotificationStatus(jsonObject
													.getString("notificationStatus"));
									rootView.setVisibility(View.VISIBLE);

									mTitleBar.setTitle(officialAccountsVO
											.getName());
									tvIntro.setText(officialAccountsVO
											.getIntroduction());
									tvAccountName.setText(officialAccountsVO
											.getName());
									tvOrganizationName
											.setText(officialAccountsVO
													.getOrganization());

									// Builds the large avatar URL from the avatar value; the image
									// is requested only when that URL is not empty.
									String url = UrlConstant
											.getOfficialAccountsAvatarUrlLarge(officialAccountsVO
													.getAvatar());
									if (NMafStringUtils.isNotEmpty(url)) {
										// The URL is stored as a tag, and both callbacks compare
										// the loaded URI with it. A result is applied only if it
										// belongs to the URL currently tagged on ivAvatar.
										ivAvatar.setTag(R.id.tag_msg, url);
										imageLoader.loadImage(url, options,
												new SimpleImageLoadingListener() {

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {
														if (imageUri.equals(ivAvatar
																.getTag(R.id.tag_msg))) {
															
															ivAvatar.setImageResource(R.drawable.icon_default_person_small);
														}
													}

													@Override
													public void onLoadingComplete(
															String imageUri,
															View view,
															Bitmap loadedImage) {
														if (imageUri.equals(ivAvatar
																.getTag(R.id.tag_msg))) {
															ivAvatar.setImageBitmap(loadedImage);
														}
													}
												});
									}

									// Only type "1" accounts can be unfollowed. Any other type is
									// treated as always followed: the enter button and
									// notification row are shown, and the cancel-follow button's
									// visibility is left as it is.
									if (officialAccountsVO.getType().equals(
											"1")) {
										if (officialAccountsVO
												.getFollowStatus().equals("1")) {
											isFollow = true;
											btnOfficial
													.setText(R.string.enter_official);
											btnOfficial.setVisibility(View.VISIBLE);
											llReceiveMsg
													.setVisibility(View.VISIBLE);
											btCancelFollow
													.setVisibility(View.VISIBLE);
											// status mirrors the server value. The switch is open
											// only when it is exactly "1"; for example "0" or an
											// empty string leaves it closed.
											status = officialAccountsVO
													.getNotificationStatus();
											msgSwitchBtn
													.setSwitchOpen(TextUtils
															.equals(officialAccountsVO
																	.getNotificationStatus(),
																	"1"));
										} else {
											isFollow = false;
											btnOfficial
													.setText(R.string.follow_official);
											btnOfficial.setVisibility(View.VISIBLE);
											llReceiveMsg.setVisibility(View.GONE);
											btCancelFollow.setVisibility(View.GONE);
										}
									} else {
										isFollow = true;
										btnOfficial
												.setText(R.string.enter_official);
										btnOfficial.setVisibility(View.VISIBLE);
										llReceiveMsg.setVisibility(View.VISIBLE);
										status = officialAccountsVO
												.getNotificationStatus();
										msgSwitchBtn
												.setSwitchOpen(TextUtils
														.equals(officialAccountsVO
																.getNotificationStatus(),
																"1"));
									}

								} else {
									String msg = MyJsonUtils.getString(response,
											"msg");
									showTipDialog(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// hideLoading runs here, in onFailure and again in onFinish, so it is
							// called more than once per request.
							hideLoading();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SnapToast.showToast(
									OfficialAccountDetailActivity.this,
									R.string.request_error);
							hideLoading();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideLoading();
						}

					});
		}
	}

	private void initView() {
		// Finds all views and builds the avatar display options. The title bar's left button just
		// finishes the activity.
		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
		mTitleBar = (SnapTitleBar) findViewById(R.id.title_bar);

		// 左按钮设置为关闭功能
		mTitleBar
				.setLeftLayoutClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		btCancelFollow = (SnapColorButton) findViewById(R.id.btCancelFollow);
		btnOfficial = (SnapColorButton) findViewById(R.id.btnOfficial);
		rootView = (LinearLayout) findViewById(R.id.rootView);
		llReceiveMsg = (LinearLayout) findViewById(R.id.llReceiveMsg);
		tvAccountName = (TextView) findViewById(R.id.tvAccountName);
		tvIntro = (TextView) findViewById(R.id.tvIntro);
		tvOrganizationName = (TextView) findViewById(R.id.tvOrganizationName);
		msgSwitchBtn = (SnapSwitchButton) findViewById(R.id.switchBtn);

		// The default person icon is used for an empty URI and for a failed load. Images are
		// cached in memory and on disc, downsampled by powers of two and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(0)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mForwardLayout = findViewById(R.id.account_detail_forward);
		mHistoryLayout = findViewById(R.id.account_detail_history);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_detail_forward:
			// 转发
			forward();
			break;

		case R.id.account_detail_history:
			// 查看消息记录
			if (officialAccountsVO != null) {
				// Type "1" maps to "public_account_1" and any other type to "public_account_0".
				// This call and the one in the enter branch differ only in the last flag: true
				// here, false there.
				String type = TextUtils.equals(officialAccountsVO.getType(),
						"1") ? "public_account_1"
						: "public_account_0";
				ContactUtils.doOfficailAccountsChat(getActivity(),
						officialAccountsVO.getId(), officialAccountsVO.getName(),
						type, officialAccountsVO.getAvatar(), true);
			}
			break;

		// Unfollowing is not sent at once; it goes through a confirmation dialog first.
		case R.id.btCancelFollow:
			showMenu();
			break;

		case R.id.btnOfficial:// 进入公众号
			if (isFollow) {
				if (officialAccountsVO != null) {
					String type = TextUtils.equals(officialAccountsVO.getType(),
							"1") ? "public_account_1"
							: "public_account_0";
					ContactUtils.doOfficailAccountsChat(getActivity(),
							officialAccountsVO.getId(), officialAccountsVO.getName(),
							type, officialAccountsVO.getAvatar(), false);
				}
				// Finishes even when the details never loaded, so in that case the button only
				// closes the screen.
				finish();
			} else {
				followOfficialAccount();
			}
			break;
		case R.id.switchBtn:
			notifyServerChange();
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the account into a file bean: the id, the avatar value in uId, the name, and
	 * "public_account" as its source. That bean is wrapped in a base bean and then a body bean and
	 * handed to the forward-member picker. Nothing happens before the details have loaded.
	 */
	private void forward() {
		if (officialAccountsVO != null) {
			ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
			ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
			ReceivedMessageFileBean fileBean = new ReceivedMessageFileBean();

			fileBean.setId(id);
			fileBean.setuId(officialAccountsVO.getAvatar());
			fileBean.setName(officialAccountsVO.getName());
			fileBean.setFrom("public_account");

			baseBean.setFmfb(fileBean);
			bodyBean.setMessage(baseBean);
			ContactUtils.goToSelectForwardMembers(getActivity(), null, null,
					bodyBean);
		}
	}

	private void notifyServerChange() {
		if (!CheckNetUtil.isNetworkAvailable()) {
			SnapToast.showToast(this, R.string.network_error);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.add("publicAccountId", id);
			// Flips "0" to "1" and "1" to "0" before sending; any other value is sent unchanged.
			// For example, with status "1" the request carries "0", and a code "0" reply closes
			// the switch. The field keeps the flipped value whatever the reply is.
			if (status.equals("0")) {
				status = "1";
			} else if (status.equals("1")) {
				status = "0";
			}
			requestParams.add("status", status);
			SnapHttpClient.getDirect(NOTIFICATION_UPDATE, requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							Logger.logInfo(response.toString());
							try {
								// This local status holds the response code and hides the field.
								// The switch therefore reads the field through
								// OfficialAccountDetailActivity.this.status.
								String status = MyJsonUtils.getString(response,
										"code");
								if ("0".equals(status)) {
									msgSwitchBtn.setSwitchOpen(TextUtils
											.equals(
													OfficialAccountDetailActivity.this.status,
													"1"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SnapToast.showToast(
									OfficialAccountDetailActivity.this,
									R.string.request_error);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}
	}

	/**
	 * Sends the follow request with followedId, followedType "public_account" and deviceType
	 * "android"; unfollow sends the same three parameters.
	 */
	private void followOfficialAccount() {
		if (!CheckNetUtil.isNetworkAvailable()) {
			hideLoading();
			SnapToast.showToast(this, R.string.network_error);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.add("followedId", id);
			requestParams.add("followedType", "public_account");
			requestParams.add("deviceType", "android");
			SnapHttpClient.getDirect(ACCOUNT_FOLLOW, requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							hideLoading();
							Logger.logInfo(response.toString());
							try {
								String code = MyJsonUtils.getString(response,
										"code");
								if ("0".equals(code)) {
									JSONObject jsonObject = new JSONObject(
											response.getString("data"));
									// The UI changes only when code is "0" and data.status is "1";
									// any other reply changes nothing shown on screen. On success
									// notifications are marked on, both in status and in the
									// switch, without calling the notification endpoint.
									if (jsonObject.getString("status").equals(
											"1")) {
										isFollow = true;
										btnOfficial
												.setText(R.string.enter_official);
										llReceiveMsg
												.setVisibility(View.VISIBLE);
										btCancelFollow
												.setVisibility(View.VISIBLE);
										status = "1";
										msgSwitchBtn.setSwitchOpen(true);
										SnapToast.showToast(
												OfficialAccountDetailActivity.this,
												R.string.follow_success);
										// Passes the server's status, here always "1", so
										// listeners learn that this id is now followed.
										broadCastListChange(jsonObject
												.getString("status"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SnapToast.showToast(
									OfficialAccountDetailActivity.this,
									R.string.request_error);
							hideLoading();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideLoading();
						}

					});
		}
	}

	/**
	 * 广播关注状态变更
	 * @param status 关注状态
	 */
	private void broadCastListChange(String status) {
		// Listeners of OfficialAccountsFollowStatusMsg read the exact keys "id" and
		// "OFFICIAL_ACCOUNT_FOLLOW_STATUS".
		UIEvent event = new UIEvent();
		event.setType(UIEventType.OfficialAccountsFollowStatusMsg);
		event.putData("id", id);
		event.putData("OFFICIAL_ACCOUNT_FOLLOW_STATUS", status);
		UIEventManager.getInstance().broadcast(event);
	}

	/**
	 * Runs only from the confirmation dialog's OK button.
	 */
	private void cancelFollow() {
		if (!CheckNetUtil.isNetworkAvailable()) {
			SnapToast.showToast(this, R.string.network_error);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.add("followedId", id);
			requestParams.add("followedType", "public_account");
			requestParams.add("deviceType", "android");
			SnapHttpClient.getDirect(ACCOUNT_UNFOLLOW, requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							Logger.logInfo(response.toString());
							try {
								String status = MyJsonUtils.getString(response,
										"code");
								if ("0".equals(status)) {
									JSONObject jsonObject = new JSONObject(
											response.getString("data"));
									// The unfollow counts only when data.status is "0". In that
									// case isFollow becomes false, the enter button turns back
									// into follow, and the notification row and cancel button are
									// hidden. status and the switch keep their old values until
									// the account is followed again.
									if (jsonObject.getString("status").equals(
											"0")) {

										SnapToast.showToast(
												OfficialAccountDetailActivity.this,
												R.string.unfollow_success);
										isFollow = false;
										btnOfficial
												.setText(R.string.follow_official);
										llReceiveMsg.setVisibility(View.GONE);
										btCancelFollow
												.setVisibility(View.GONE);
										broadCastListChange(jsonObject
												.getString("status"));
									}
								} else {
									// A non-zero code shows the server's "msg" as a toast. The
									// detail request's error path uses a dialog instead.
									SnapToast.showToast(
											OfficialAccountDetailActivity.this,
											MyJsonUtils.getString(response,
													"msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							SnapToast.showToast(
									OfficialAccountDetailActivity.this,
									R.string.request_error);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}
	}

	/**
	 * Packs the account id into the intent's extras under "id", the key initData reads.
	 */
	public static void actionStart(Context mContext, String id) {
		Intent intent = new Intent(mContext, OfficialAccountDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	private void showMenu() {
		// Asks before unfollowing; only the OK button is given a listener, and it calls
		// cancelFollow.
		SnapConfirmDialog dialog = new SnapConfirmDialog(getActivity());
		dialog.setContent(getString(R.string.cancel_follow_tip));
		dialog.setOkButtonText(getString(R.string.cancel_follow));
		dialog.setCancelButtonText(getString(R.string.cancel_button));
		dialog.setOkButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelFollow();
			}
		});
		dialog.show();

	}

}
