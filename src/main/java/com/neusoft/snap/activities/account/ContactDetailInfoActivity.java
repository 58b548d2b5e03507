/*
 * Shows one contact's detail page: the avatar, name, signature, company, position, phone, email,
 * fax, work place and department rows, plus actions to add a friend, send a message, open the
 * friend feed, or change friend status from a title-bar menu. The user id comes from the launching
 * intent. The record is fetched from the server when the network is up, otherwise from the local
 * database, with the server as fallback. setData stores the record in the shared data field and
 * decides which rows are hidden or masked and which actions appear, based on friendship, VP status
 * and the per-field notShowFields list. Friend-accept and friend-delete UI events and the delete
 * and star dialogs change the same action layouts later. The order initView, initListeners,
 * initData in onCreate is required, because listeners and the field map use views that initView
 * looks up.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapContextMenuDialog;
import com.neusoft.libuicustom.SnapContextMenuDialog.MenuItem;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.ContactUtils.SingleChatInfo;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.contact.ContactModel.AddFriendCallBack;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.ResourcesUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录详细信息
 */
public class ContactDetailInfoActivity extends NmafFragmentActivity {
	private ImageView imgPortrait;
	private ImageView imgContactGender;
	private SnapTitleBar titleBar;
	private TextView tvContactName, mSignTv, mCompanyTv, mPositionTv;
	private SnapFormRow formRowMobilePhone, formRowWorkPhone, formRowWorkEmail, formCertify;
	private SnapFormRow formRowFax;
	private SnapFormRow mWorkPlaceFormRow;
	private SnapFormRow mSignatureFormRow;
	private LinearLayout mDepListLayout;
	private LinearLayout mKnowledgeLayout;//进入知识首页
	private LinearLayout mSendMsgLayout;//向该员工发消息
	private LinearLayout mSendSecurityMsgLayout;//密聊
	private LinearLayout mAddFriendLayout;//添加好友
	private LinearLayout mFriendGroupLayout;//好友圈
	private TextView mFriendGroupTextView;//好友圈文字描述 

	/**
	 * Created lazily by getConfirmDeleteFileDialog and reused for later delete requests. clear()
	 * sets it back to null.
	 */
	private SnapConfirmDialog confirmDeleteFriendDialog = null;
	/**
	 * Cached by getContactUserId from the "userId" intent extra. initData calls that getter first,
	 * so listeners that read this field directly see the id.
	 */
	private String userId = null;
	/**
	 * Set by setData from the loaded record. Used as the chat title after a successful direct add
	 * and passed on to the personal home page.
	 */
	private String userName = null;
	/**
	 * The record last passed to setData. It stays null until a load succeeds, and every click
	 * handler checks it first, so taps made before loading do nothing.
	 */
	private ContactsInfoVO data;
	/**
	 * The three launch flags are read once in onCreate. The friend-feed click uses them to choose
	 * between closing this page and opening the personal home page.
	 */
	private boolean isFromPersonal = false;
	private boolean isFromContact = false;
	private boolean isRebackFromContact = false;
	/**
	 * 图片下载
	 */
	private DisplayImageOptions mOptions;

	/**
	 * 隐藏字段map
	 */
	private HashMap<String, View> mInVisibleMap = new HashMap<String, View>();

	/**
	 * 对方是否为VP用户
	 */
	private boolean mIfCounterpartVP;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail_info);
		isFromPersonal = getIntent().getBooleanExtra("isFromPersonal", false);
		isFromContact = getIntent().getBooleanExtra("isFromContact", false);
		isRebackFromContact = getIntent().getBooleanExtra("isRebackFromContact", false);
		initView();
		initListeners();
		initData();
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// The same small default avatar covers loading, empty URL and failure, so the portrait
		// always shows an image. Caching in memory and on disk lets repeated visits skip the
		// download.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_person_small)
		.showImageForEmptyUri(R.drawable.icon_default_person_small)
		.showImageOnFail(R.drawable.icon_default_person_small)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();

		// Must run before either load path, because setData reads this map to apply notShowFields.
		initVisibleFieldMap();
		// The server copy is preferred when online. Offline, the database copy is tried, and
		// initDataFromDB falls back to the server itself on a miss.
		if(CheckNetUtil.isNetworkAvailable()){
			initDataFromServer(getContactUserId());
		}else{
			initDataFromDB(getContactUserId());
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}

		});

		mKnowledgeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection, only a network error toast is shown and the knowledge home
				// page is not opened.
				if(!CheckNetUtil.isNetworkAvailable()){
					SnapToast.showToast(SnapApplication.context,
							getString(R.string.network_error));
				}else{
				Intent i = new Intent(getActivity(), CommunityActivity.class);
				i.putExtra("isKnowledgeHome", true);
				// Reads the cached userId field, which initData already filled through
				// getContactUserId.
				i.putExtra("id", userId);
				startActivity(i);
				}
			}
		});
		formCertify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only reachable once setData has run. setData shows this row only when the
				// record's authentication value is "1".
				if(data!=null){
					Intent i = new Intent(ContactDetailInfoActivity.this, H5AppActivity.class);
					String url = "http://library.gallery.example/page/artist/artistIntro.html?id="+data.getThirdUserId();
					i.putExtra("H5_URL", url);
					i.putExtra("H5_TITLE_FIX_FLAG", true);
					i.putExtra("H5_TITLE", "数字艺术馆");
					startActivity(i);
				}
			}
		});
		mAddFriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null) {
					// When needFriendVerify is true the verification screen is opened. Otherwise a
					// request is sent directly, with a message formatted from the current user's
					// own name.
					if (ContactUtils.needFriendVerify(data)) {
						// 跳转到认证页面
						ContactUtils.goToAddFriendActivity(getActivity(), data.getUserId());
					}else{
						String currentName = UserProfileManager.getInstance().getCurrentUserInfo().getUserName();
						String addFriendMsg = ResourcesUtil.getString(R.string.friend_verify_request_msg, currentName);
						ContactUtils.addFriend(data.getUserId(), addFriendMsg, new AddFriendCallBack() {

							@Override
							public void addFriendSuccess() {
								SnapToast.showToast(getActivity(), ResourcesUtil.getString(R.string.friend_added));
								// The page is finished before the chat opens, so returning from
								// the chat does not come back to this page. The chat uses the
								// userId and userName fields rather than data.
								finish();
								//进入单聊
								SingleChatInfo chatInfo = new SingleChatInfo();
								chatInfo.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(userId));
								chatInfo.setUserId(userId);
								chatInfo.setName(userName);
								ContactUtils.doSingleChat(getActivity(), chatInfo);
							}

							@Override
							public void addFriendFailed(String errMsg) {
								SnapToast.showToast(getActivity(), errMsg);
							}
						});
					}
				}
			}
		});

		mSendMsgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null) {
					SingleChatInfo chatInfo = new SingleChatInfo();
					chatInfo.setAvatarUrl(UrlConstant.getUserAvatarUrlSmall(data.getUserId()));
					chatInfo.setName(data.getUserName());
					chatInfo.setUserId(data.getUserId());
					ContactUtils.doSingleChat(getActivity(), chatInfo);
					// Removes this page from the back stack once the single chat is started.
					finish();
				}
			}
		});
		mSendSecurityMsgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SnapToast.showToast(getActivity(), "点击这里进入密聊界面");
			}
		});

		mFriendGroupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//根据来源决定点击后的跳转
				if(isFromPersonal){
					finish();
				}else{
					
					if(isRebackFromContact){
						finish();
					}else{
						//如果从通讯录跳转过来,详情点击"应用"进入朋友圈
						if(isFromContact){
							Intent intent = new Intent(ContactDetailInfoActivity.this,PersonalNewHomePageActivity.class);
							intent.putExtra("userId", userId);
							intent.putExtra("userName", userName);
							intent.putExtra("isFromContact", true);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ContactDetailInfoActivity.this,PersonalNewHomePageActivity.class);
							intent.putExtra("userId", userId);
							intent.putExtra("userName", userName);
							startActivity(intent);
						}
					}
				}
			}
		});
		formRowMobilePhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialing or emailing needs a non-empty value. These rows are also disabled until
				// showNormalPersonalInfo enables them for visible, non-empty values.
				if (data != null && NMafStringUtils.isNotEmpty(data.getMobilephone())) {
					ContactUtils.doDailPhone(getActivity(), data.getMobilephone());
				}
			}
		});
		formRowWorkPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null && NMafStringUtils.isNotEmpty(data.getTelephone())) {
					ContactUtils.doDailPhone(getActivity(), data.getTelephone());
				}
			}
		});
		formRowWorkEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null && NMafStringUtils.isNotEmpty(data.getEmail())) {
					ContactUtils.doSendEmail(getActivity(), data.getEmail());
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		// When the friend feature is off, the title-bar menu that holds delete and star actions is
		// never offered.
		if(!UserProfileManager.getInstance().isEnableFriend()){
			titleBar.hideRightLayout();
		}
		tvContactName = (TextView)findViewById(R.id.tvContactName);
		mSignTv = (TextView)findViewById(R.id.contact_detail_sign);
		mCompanyTv = (TextView)findViewById(R.id.contact_detail_company);
		mPositionTv = (TextView)findViewById(R.id.contact_detail_position);
		imgPortrait = (ImageView)findViewById(R.id.imgPortrait);
		imgContactGender = (ImageView)findViewById(R.id.imgContactGender);
		// The gender icon stays hidden until setData finds a non-empty gender.
		imgContactGender.setVisibility(View.GONE);


		formRowMobilePhone = (SnapFormRow) findViewById(R.id.formrow_mobile_phone);
		formRowWorkPhone = (SnapFormRow) findViewById(R.id.formrow_work_phone);
		formRowWorkEmail = (SnapFormRow) findViewById(R.id.formrow_work_email);
		/*
		 * 认证
		 */
		formCertify = (SnapFormRow) findViewById(R.id.formrow_certify);
		formRowFax = (SnapFormRow) findViewById(R.id.formrow_fax);
		mWorkPlaceFormRow = (SnapFormRow) findViewById(R.id.formrow_work_place);
		mSignatureFormRow = (SnapFormRow) findViewById(R.id.formrow_signature);
		mDepListLayout = (LinearLayout)findViewById(R.id.contact_detail_dep_layout);

		// Contact rows start disabled. showNormalPersonalInfo enables each one only when its value
		// is present and not hidden, and showVPPersonalInfo keeps them disabled.
		formRowMobilePhone.setEnabled(false);
		formRowWorkPhone.setEnabled(false);
		formRowWorkEmail.setEnabled(false);

		mKnowledgeLayout = (LinearLayout) findViewById(R.id.knowledge_home_layout);
		mSendMsgLayout  = (LinearLayout) findViewById(R.id.single_talk_layout);//向该员工发消息
		mSendSecurityMsgLayout= (LinearLayout) findViewById(R.id.secure_talk_layout);//密聊
		mAddFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
		mFriendGroupLayout = (LinearLayout) findViewById(R.id.friend_froup_layout);
		mFriendGroupTextView = (TextView) findViewById(R.id.friend_froup_textview);
		// All action layouts start disabled and most start GONE. setData decides their final
		// visibility and enabled state after the record loads.
		mSendMsgLayout.setEnabled(false);
		mSendSecurityMsgLayout.setEnabled(false);
		mAddFriendLayout.setEnabled(false);
		mFriendGroupLayout.setEnabled(false);
		
		mFriendGroupLayout.setVisibility(View.GONE);
		mFriendGroupTextView.setText(getString(R.string.feed_apps));
		mAddFriendLayout.setVisibility(View.GONE);
		mSendMsgLayout.setVisibility(View.GONE);
	}

	/**
	 * 从数据库中读此人的相关信息
	 * @param userId
	 */
	private void initDataFromDB(String userId) {
		//从db中取到信息显示
		ContactsInfoVO infoVos = SnapDBManager.getInstance(getApplication()).getContactsInfoVO(userId);
		// On a database miss the server is queried, whether or not the network check in initData
		// failed.
		if(infoVos!=null){
			setData(infoVos);
		}else{
			//在数据没有取到的时候再去服务器获取数据
			initDataFromServer(getContactUserId());
		}
	}



	/**
	 * 初始化隐藏字段map, key为字段类型, value为对应页面view
	 */
	private void initVisibleFieldMap() {
		// Keys are the field names the server may list in notShowFields. The comment on company
		// marks that key as hiding the company line.
		mInVisibleMap.put("name", tvContactName);
		mInVisibleMap.put("gender", imgContactGender);
		mInVisibleMap.put("introduce", mSignTv);
		mInVisibleMap.put("mobilephone", formRowMobilePhone);
		mInVisibleMap.put("telephone", formRowWorkPhone);
		mInVisibleMap.put("email", formRowWorkEmail);
		mInVisibleMap.put("fax", formRowFax);
		mInVisibleMap.put("workPlace", mWorkPlaceFormRow);
		//隐藏“单位”
		mInVisibleMap.put("company", mCompanyTv);
	}

	/**
	 * 从服务器拉取通讯录详情
	 * @param userId
	 */
	private void initDataFromServer(String userId) {
		RequestParams params  = new RequestParams();
		// The query is a GET with the contact's id as its only parameter. showLoading and
		// hideLoading bracket the whole request through onStart and onFinish.
		params.put("userId", userId);
		//请求地址
		String url = "user/obtain";
		SnapHttpClient.get(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try{
					// 0 is passed as the fallback for code. Any other code shows the server's msg
					// and leaves the page as it was.
					int code = MyJsonUtils.getInt(response, "code", 0);
					String msg = MyJsonUtils.getString(response, "msg");
					if (code != 0){
						SnapToast.showToast(ContactDetailInfoActivity.this,msg);
					} else {
						//清除缓存的人员头像
						ContactUtils.clearUserIvatarCache(getContactUserId());
						JSONObject personInfoObject = response.getJSONObject("result");
						//更新本地通讯录
						ContactsInfoVO vo = ContactUtils.createContactByPersonal(MyJsonUtils.fromJson(personInfoObject.toString(), PersonalInfoVO.class));
						if (vo == null) {
							vo = new ContactsInfoVO();
						}
						vo.setUserId(MyJsonUtils.getString(personInfoObject, "userId"));
						vo.setUserName(MyJsonUtils.getString(personInfoObject, "userName"));
						// Only friends are written to the local contact table. The
						// UpdateLocalContactInfo broadcast tells other screens to refresh.
						if (getIsFriend(vo)) {
							SnapDBManager.getInstance(SnapApplication.getApplication()).updateContactInfo(vo);
							UIEvent event = new UIEvent();
							event.setType(UIEventType.UpdateLocalContactInfo);
							UIEventManager.getInstance().broadcast(event);
						}

						setData(vo);
					}
				}catch(Exception e){
					e.printStackTrace();
					SnapToast.showToast(getActivity(), R.string.request_error);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				SnapToast.showToast(getActivity(), R.string.request_error);
			}

			@Override
			public void onFinish() {
				hideLoading();
			}
		});

	}

	/***
	 * 根据隐藏状态决定显示原信息还是“未公开”
	 * @param info
	 * @param isHideInfo
	 * @return
	 */
	private String getInfoByHideState(String info, boolean isHideInfo) {
		// Returns the privacy text when the flag is set, otherwise info unchanged. For example,
		// ("123", true) gives the privacy text and ("123", false) gives "123".
		return isHideInfo ? getResources().getString(R.string.privacy_unopen) : info;
	}

	/**
	 * 是否为企业内部用户, 0:企业用户
	 * @param infoVO
	 * @return
	 */
	private boolean isInnerUser(PersonalInfoVO infoVO) {
		// A type of 0 marks an enterprise user. setData requires both the viewer and the contact
		// to have it before it shows the department layout instead of the company lines.
		return infoVO.getType() == 0;
	}
	/**
	 * 是否为企业内部用户, 0:企业用户
	 * @param infoVO
	 * @return
	 */
	private boolean isInnerUser(ContactsInfoVO infoVO) {
		return infoVO.getType() == 0;
	}

	/**
	 * 显示部门与职位列表
	 * @param deptInfoListJson
	 * @param isHideInfo
	 */
	private void initDepList(String deptInfoListJson, boolean isHideInfo) {
		// With no department JSON the method returns before clearing, so any rows from an earlier
		// call are kept.
		if(TextUtils.isEmpty(deptInfoListJson)) {
			return;
		}

		if (mDepListLayout != null) {
			// Old rows are removed first so a second setData, for example after a friend event
			// reload, does not duplicate departments.
			mDepListLayout.removeAllViews();
		}
		List<PersonalInfoVO.DepInfo> deptInfoList = MyJsonUtils.fromJsonArray(deptInfoListJson, PersonalInfoVO.DepInfo.class);
		if (deptInfoList != null) {
			for (PersonalInfoVO.DepInfo depInfo : deptInfoList) {
				View rowLayout = LayoutInflater.from(ContactDetailInfoActivity.this).inflate(R.layout.contact_detail_info_dep_layout, null);
				TextView depTv = (TextView) rowLayout.findViewById(R.id.contact_detail_info_dep_value);
				TextView posTv = (TextView) rowLayout.findViewById(R.id.contact_detail_info_dep_position_value);
				ImageView depTypeIv =  (ImageView) rowLayout.findViewById(R.id.contact_detail_info_dep_type);
				//只有多部门的时候才显示"企"和"兼"标志位
				if (deptInfoList.size() > 1) {
					depTypeIv.setBackgroundResource(TextUtils.equals("enterprise", depInfo.deptType) ? R.drawable.detail_info_dep_enterprise
							: R.drawable.detail_info_dep_part_time);
				}else if (deptInfoList.size() == 1) {
					depTypeIv.setVisibility(View.INVISIBLE);
				}


				/*
				 * 部门综合显示逻辑
				 * 根据从服务器接口侧返回的数据，综合展示部门信息。部门信息展示有以下三种情况：
				 *  1. 如果部门、父部门都不为空，展示：父部门-部门
				 *  2. 如果父部门为空，则只展示部门
				 *  3. 如果父部门不为空，部门为空，则只展示父部门
				 */
				String depts;
				// Examples: parentDept "A" and dept "B" give "A-B"; empty parentDept and dept "B"
				// give "B"; parentDept "A" and empty dept give "A"; both empty give the
				// position_undefined text below.
				if (TextUtils.isEmpty(depInfo.parentDept)) {
					depts = depInfo.dept;
				}else {
					if (TextUtils.isEmpty(depInfo.dept)) {
						depts = depInfo.parentDept;
					}else {
						depts = depInfo.parentDept + "-" + depInfo.dept;
					}
				}


				if(TextUtils.isEmpty(depts)) {
					depts = getString(R.string.position_undefined);
				}
				String pos = depInfo.position;
				if(TextUtils.isEmpty(pos)) {
					pos = getString(R.string.position_undefined);
				}
				// Hiding is applied after the defaults, so a hidden record shows the privacy text
				// in both columns even when the values were empty.
				if(isHideInfo) {
					depts = getResources().getString(R.string.privacy_unopen);
				}
				depTv.setText(depts);
				if(isHideInfo) {
					pos = getResources().getString(R.string.privacy_unopen);
				}
				posTv.setText(pos);
				mDepListLayout.addView(rowLayout);
			}
		}

	}
	/**
	 * 展示详情数据
	 * @param infoVO
	 */
	private void setData(final ContactsInfoVO infoVO) {
		// data must be assigned first: the certify row text, the menu, the dialogs and every click
		// handler read this field.
		data = infoVO;
		// The large avatar is shown on the page. Tapping it opens the original-size image in the
		// pager as a one-item list starting at position 0.
		final String middleAvatarUrl = UrlConstant.getUserAvatarUrlLarge(infoVO.getUserId());
		final String largeAvatarUrl = UrlConstant.getUserAvatarUrlOriginal(infoVO.getUserId());
		ImageLoader.getInstance().displayImage(middleAvatarUrl, imgPortrait, mOptions);
		imgPortrait.setEnabled(true);
		imgPortrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> imageList = new ArrayList<String>();
				imageList.add(largeAvatarUrl);
				int position = 0;
				String[] urls = imageList.toArray(new String[imageList.size()]);
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// A hide value of 1 masks the signature, company, position, contact rows and departments
		// with the privacy text.
		boolean isHideInfo = infoVO.getHide() == 1;
		userName = infoVO.getUserName();
		tvContactName.setText(NMafStringUtils.emptyUseDefault(userName, "暂无"));
		mSignTv.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getIntroduce(), "暂无"), isHideInfo));
		//电子名片中的签名
		mSignatureFormRow.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getIntroduce(), "暂无"), isHideInfo));
		if (NMafStringUtils.isEmpty(infoVO.getGender())) {
			imgContactGender.setVisibility(View.GONE);
		}else {
			imgContactGender.setVisibility(View.VISIBLE);
			// The man icon is used only for an exact match of this fixed value. Any other
			// non-empty gender shows the woman icon.
			if ("男".equals(infoVO.getGender())) {
				imgContactGender.setImageResource(R.drawable.icon_man);
			}else {
				imgContactGender.setImageResource(R.drawable.icon_woman);
			}
		}
		PersonalInfoVO currUserInfo = UserProfileManager.getInstance().getCurrentUserInfo();
		// When both the viewer and the contact are type 0, the department list and signature rows
		// stay and the company and position lines are hidden. In every other case the reverse set
		// is hidden.
		if (isInnerUser(currUserInfo) && isInnerUser(infoVO)) {
			mCompanyTv.setVisibility(View.GONE);
			mPositionTv.setVisibility(View.GONE);
		}else {
			mSignTv.setVisibility(View.GONE);
			mWorkPlaceFormRow.setVisibility(View.GONE);
			mDepListLayout.setVisibility(View.GONE);
		}

		// 如果用户已认证身份
		if(TextUtils.equals(infoVO.getAuthentication(), "1")){
			formCertify.setVisibility(View.VISIBLE);
			String text = data.getUserName();
			formCertify.setText(text);
		}else{
			formCertify.setVisibility(View.GONE);
		}



		// Must be stored before the branches below and before the friend events read it.
		mIfCounterpartVP = isVP(infoVO);
		initDepList(infoVO.getDeptInfos(), isHideInfo);
		// notShowFields is a JSON array of keys. For example, ["mobilephone","name"] makes the
		// mobile row GONE and the name INVISIBLE. Keys not in mInVisibleMap are skipped.
		List<String> notShowFieldList = MyJsonUtils.fromJsonArray(infoVO.getNotShowFields(), String.class);
		if (notShowFieldList != null) {
			for (String notShowField : notShowFieldList) {
				if (mInVisibleMap.containsKey(notShowField)) {
					//部分控件隐藏时保留占位
					if (TextUtils.equals(notShowField, "name") || TextUtils.equals(notShowField, "gender")
							|| TextUtils.equals(notShowField, "introduce") || TextUtils.equals(notShowField, "company")) {
						mInVisibleMap.get(notShowField).setVisibility(View.INVISIBLE);
					}else {
						mInVisibleMap.get(notShowField).setVisibility(View.GONE);
					}
				}
			}
		}
		//如果好友为当前登录的用户本人
		if (isCurrentUser()) {
			titleBar.hideRightLayout();
			//正常显示用户信息
			showNormalPersonalInfo(infoVO);
			// Viewing oneself hides the whole function area and the title-bar menu but keeps the
			// feed action.
			findViewById(R.id.contact_function).setVisibility(View.GONE);
			mAddFriendLayout.setVisibility(View.GONE);
			mSendMsgLayout.setEnabled(false);
			mFriendGroupLayout.setVisibility(View.VISIBLE);
		}else if (getIsFriend(infoVO)) {
			//正常显示用户信息
			showNormalPersonalInfo(infoVO);
			mAddFriendLayout.setVisibility(View.GONE);
			mSendMsgLayout.setVisibility(View.VISIBLE);
			mFriendGroupLayout.setVisibility(View.VISIBLE);
			titleBar.setRightLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Friendship is checked again at click time against the record captured when
					// the listener was set.
					if (getIsFriend(infoVO)) {
						showMoreMenu();
					}
				}

			});


		}else {
			titleBar.hideRightLayout();
			//如果好友为非好友
			//如果参与者有VP，需要控制显示效果
			if (!isVP(currUserInfo) && mIfCounterpartVP) {
				mAddFriendLayout.setVisibility(View.VISIBLE);
				mSendMsgLayout.setVisibility(View.INVISIBLE);
				mFriendGroupLayout.setVisibility(View.GONE);
				showVPPersonalInfo();
			}else {
				//正常显示用户信息
				showNormalPersonalInfo(infoVO);
				// Add-friend appears only when the friend feature is on. When friend chat is
				// limited to friends, the send layout is removed entirely.
				if (UserProfileManager.getInstance().isEnableFriend()) {
					mAddFriendLayout.setVisibility(View.VISIBLE);
					mFriendGroupLayout.setVisibility(View.GONE);
				}
				if(UserProfileManager.getInstance().isFriendChatOnly()){

					mSendMsgLayout.setVisibility(View.GONE);
				}else{

					mSendMsgLayout.setVisibility(View.VISIBLE);
				}

				// canSendMsg reads an intent extra that defaults to true. For example, a launch
				// with canSendMsg=false leaves the send layout visible but disabled.
				mSendMsgLayout.setEnabled(canSendMsg() && !isCurrentUser());

			}
		}
		// Runs on every branch and enables the action layouts disabled in initView. The send-message
		// layout keeps the state computed above for the current user and for non-VP non-friends.
		mAddFriendLayout.setEnabled(true);
		if (!isCurrentUser() && (getIsFriend(infoVO) || (!isVP(currUserInfo) && mIfCounterpartVP))) {
			mSendMsgLayout.setEnabled(true);
		}
		mSendSecurityMsgLayout.setEnabled(true);
		mFriendGroupLayout.setEnabled(true);
		
	}



	/**
	 * 显示VP用户的详细资料
	 */
	private void showVPPersonalInfo() {
		// Every detail row shows the same privacy text, and the rows take the plain text color so
		// they do not look actionable.
		String privacyUnopen = getResources().getString(R.string.privacy_unopen);
		mCompanyTv.setText(privacyUnopen);
		mPositionTv.setText(privacyUnopen);
		int textColor = getResources().getColor(R.color.formrow_text);

		formRowMobilePhone.updatTextColor(textColor);
		formRowMobilePhone.setText(privacyUnopen);
		formRowWorkPhone.updatTextColor(textColor);
		formRowWorkPhone.setText(privacyUnopen);
		formRowWorkEmail.updatTextColor(textColor);
		formRowWorkEmail.setText(privacyUnopen);
		formRowFax.updatTextColor(textColor);
		formRowFax.setText(privacyUnopen);
		mWorkPlaceFormRow.setText(privacyUnopen);

		// These rows stay disabled so the dial and email listeners are unreachable while details
		// are masked.
		formRowMobilePhone.setEnabled(false);
		formRowWorkPhone.setEnabled(false);
		formRowWorkEmail.setEnabled(false);
	}

	/**
	 * 显示正常的详情消息
	 * @param infoVO
	 */
	private void showNormalPersonalInfo(ContactsInfoVO infoVO) {
		// Hide is evaluated per record here, independently of the caller's isHideInfo.
		final boolean isHideInfo = infoVO.getHide() == 1;
		mCompanyTv.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getCompany(), "暂无"), isHideInfo));
		mPositionTv.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getPos(), "暂无"), isHideInfo));

		// hideMobile masks only the mobile row, with a fixed text, even when the overall hide flag
		// is off.
		boolean isHideTele = infoVO.getHideMobile() == 1;
		int textColor;
		boolean isEmptyInfo;
		if (isHideTele) {
			textColor = getResources().getColor(R.color.formrow_text);
			formRowMobilePhone.updatTextColor(textColor);
			formRowMobilePhone.setText("未公开");
		}else {
			// The green color marks a value that can be tapped. For example, a mobile "138…" with
			// hide 0 is green, while an empty mobile shows the default placeholder in the plain
			// color.
			isEmptyInfo = NMafStringUtils.isEmpty(infoVO.getMobilephone());
			if (isEmptyInfo || isHideInfo) {
				textColor = getResources().getColor(R.color.formrow_text);
			}else {
				textColor = getResources().getColor(R.color.common_text_color_green);
			}
			formRowMobilePhone.updatTextColor(textColor);
			formRowMobilePhone.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getMobilephone(), "暂无"), isHideInfo));
		}

		isEmptyInfo = NMafStringUtils.isEmpty(infoVO.getTelephone());
		if (isEmptyInfo || isHideInfo) {
			textColor = getResources().getColor(R.color.formrow_text);
		}else {
			textColor = getResources().getColor(R.color.common_text_color_green);
		}
		formRowWorkPhone.updatTextColor(textColor);
		formRowWorkPhone.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getTelephone(), "暂无"), isHideInfo));

		isEmptyInfo = NMafStringUtils.isEmpty(infoVO.getEmail());
		if (isEmptyInfo || isHideInfo) {
			textColor = getResources().getColor(R.color.formrow_text);
		}else {
			textColor = getResources().getColor(R.color.common_text_color_green);
		}
		formRowWorkEmail.updatTextColor(textColor);
		formRowWorkEmail.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getEmail(), "暂无"), isHideInfo));

		isEmptyInfo = NMafStringUtils.isEmpty(infoVO.getFax());
		if (isEmptyInfo || isHideInfo) {
			textColor = getResources().getColor(R.color.formrow_text);
		}else {
			textColor = getResources().getColor(R.color.common_text_color_green);
		}
		formRowFax.updatTextColor(textColor);
		formRowFax.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getFax(), "暂无"), isHideInfo));
		mWorkPlaceFormRow.setText(getInfoByHideState(NMafStringUtils.emptyUseDefault(infoVO.getWorkPlace(), "暂无"), isHideInfo));

		// The enabled state repeats the color rule, so a row is tappable exactly when it is green.
		// The mobile row additionally needs hideMobile to be off.
		formRowMobilePhone.setEnabled(!isHideTele && !isHideInfo && !NMafStringUtils.isEmpty(infoVO.getMobilephone()));
		formRowWorkPhone.setEnabled(!isHideInfo && !NMafStringUtils.isEmpty(infoVO.getTelephone()));
		formRowWorkEmail.setEnabled(!isHideInfo && !NMafStringUtils.isEmpty(infoVO.getEmail()));
	}

	/**
	 * The menu always holds three items: delete, a star toggle labelled from the current star
	 * state, and cancel, which has no listener.
	 */
	private void showMoreMenu() {
		String starFriendStr;

		// data is non-null here because the menu is only reachable through the listener set in
		// setData's friend branch.
		if (data.getStarFriend()) {
			starFriendStr = getString(R.string.cancel_star_friends);
		}else {
			starFriendStr = getString(R.string.set_star_friends);
		}

		List<MenuItem> listItems = new ArrayList<MenuItem>();
		listItems.add(new MenuItem(getString(R.string.delete_friends), new OnClickListener() {

			@Override
			public void onClick(View v) {
				getConfirmDeleteFileDialog().show();
			}
		}));

		listItems.add(new MenuItem(starFriendStr, new OnClickListener() {

			@Override
			public void onClick(View v) {
				showStarFriendDialog();
			}
		}));

		listItems.add(new MenuItem(getString(R.string.cancel_button), null));

		if (listItems.size() > 0) {
			SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(getActivity());
			for (MenuItem item : listItems) {
				contextMenu.addItem(item);
			}

			contextMenu.init();
			contextMenu.show();
		}
	}

	/**
	 * 显示星标好友确认对话框
	 */
	private void showStarFriendDialog() {
		// The dialog is shown only for a loaded friend record. Its text depends on whether the
		// friend is already starred.
		if(data != null && getIsFriend(data)) {
			final SnapConfirmDialog dialog = new SnapConfirmDialog(this);
			dialog.setTitle("提示");
			dialog.setContent(data.getStarFriend() ? getString(R.string.cancel_star_friends_confirm) : getString(R.string.set_star_friends_tip));
			dialog.setOkButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current star state is passed so the success handler can store its
					// opposite.
					requestStarFriend(data.getUserId(), data.getStarFriend());
				}
			});
			dialog.show();
		}
	}

	private SnapConfirmDialog getConfirmDeleteFileDialog() {
		// The dialog and its listener are built once. Later calls return the same instance, so the
		// listener always targets the contact id cached at launch.
		if (confirmDeleteFriendDialog == null) {
			confirmDeleteFriendDialog = new SnapConfirmDialog(getActivity());
			confirmDeleteFriendDialog.setContent(R.string.confirm_delete_friend);
			confirmDeleteFriendDialog.setTitle("提示");
			confirmDeleteFriendDialog.setOkButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!CheckNetUtil.isNetworkAvailable()){
						SnapToast.showToast(SnapApplication.context,
								R.string.network_error);
					}else{

					showLoading();
					ContactUtils.deleteFriend(getActivity(), getContactUserId(),
							new SnapCallBack() {

								@Override
								public void onSuccess(Object data) {
									hideLoading();
									SnapToast.showToast(getActivity(), "已解除好友关系");
									// clear() nulls titleBar in onDestroy, so a reply that arrives
									// after the page is gone stops here before touching views.
									if (titleBar == null) {
										return;
									}
									if (UserProfileManager.getInstance().isEnableFriend()) {
										mAddFriendLayout.setVisibility(View.VISIBLE);
										mFriendGroupLayout.setVisibility(View.GONE);
									}
									// The same rule as setData's masked case: a non-VP viewer with
									// a VP contact may not message, so the send layout is made
									// INVISIBLE.
									boolean ifNotCanSendMsg = !isVP(UserProfileManager.getInstance().getCurrentUserInfo()) && mIfCounterpartVP;
									if(UserProfileManager.getInstance().isFriendChatOnly() || ifNotCanSendMsg){

										mSendMsgLayout.setVisibility(View.INVISIBLE);
									}else{

										mSendMsgLayout.setVisibility(View.VISIBLE);
									}
									titleBar.hideRightLayout();
									//如果参与者有VP，需要控制显示效果
									if (ifNotCanSendMsg) {
										//请求最新数据
										initDataFromServer(getContactUserId());
									}
								}

								@Override
								public void onError(int code, String error) {
									hideLoading();
									SnapToast.showToast(getActivity(), "操作失败");
								}
							});
					}
				}
			});
		}

		return confirmDeleteFriendDialog;
	}

	private String getContactUserId() {
		// The id is read from the intent once and cached. It may still be null when the extra is
		// absent.
		if (userId == null) {
			userId = getIntent().getStringExtra("userId");
		}
		return userId;
	}

	/**
	 * 是否可以发送消息
	 * @return
	 */
	private boolean canSendMsg() {
		// A missing extra means sending is allowed.
		return getIntent().getBooleanExtra("canSendMsg", true);
	}

	private boolean isVP(ContactsInfoVO infoVO) {
		// A vp value of 1 marks a VP user. Any other value, including 0, is non-VP.
		return infoVO.getVp() == 1;
	}
	private boolean isVP(PersonalInfoVO infoVO) {
		return infoVO.getVp() == 1;
	}

	private boolean getIsFriend(ContactsInfoVO data) {
		// A null record counts as not a friend. Only the relation string "2" counts as a friend.
		return data == null ? false : TextUtils.equals(data.getRelation(), "2");
	}

	/**
	 * 判断是否当前登录用户
	 * @return
	 */
	private boolean isCurrentUser(){
		// Compares the intent's contact id with the logged-in user.
		return ContactUtils.isCurrentLoginedUser(getContactUserId());
	}

	/**
	 * 星标好友
	 *
	 * @param userId
	 * @param isStarFriend
	 *            是否为星标好友
	 */
	private void requestStarFriend(final String userId, final boolean isStarFriend) {
		// Offline, a toast is shown and no request is sent.
		if (!CheckNetUtil.isNetworkAvailable()) {
			SnapToast.showToast(this, getString(R.string.network_error));
			return;
		}
		RequestParams params = new RequestParams();
		// Only the friend id is posted. The same request serves both starring and unstarring, and
		// the local state is flipped after success.
		params.put("friendId", userId);
		SnapHttpClient.postDirect(UrlConstant.getStarFriendUrl(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {

						showLoading();
					}

					@Override
					public void onSuccess(org.json.JSONObject response) {
						hideLoading();
						try {
							// The server's msg is shown whatever the code is. Only code "0"
							// updates the database, data and other screens.
							SnapToast.showToast(ContactDetailInfoActivity.this, response.getString("msg"));
							if (TextUtils.equals("0", response.getString("code"))) {
								//更新本地通讯录
								SnapDBManager.getInstance(ContactDetailInfoActivity.this).updateContactStar(userId, !isStarFriend);
								if (data != null) {
									data.setStarFriend(!isStarFriend ? true : false);
								}
								//向通讯录记得发广播
								UIEvent event = new UIEvent();
								event.setType(UIEventType.UpdateLocalContactInfo);
								UIEventManager.getInstance().broadcast(event);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						SnapToast.showToast(ContactDetailInfoActivity.this, getString(R.string.network_error));
					}
				});
	}

	/**
	 * 处理对方已接受申请事件
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.FriendMsgAccept)
	public void eventOnFriendMsgAccept(UIEvent uiEvent) {
		// The event payload is read from the "data" key and matched against this page's contact by
		// sender or recipient. Then the friend layout is shown without a reload.
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
		//更新页面详情
		if (data.getSender().equals(getContactUserId()) || data.getRecipient().equals(getContactUserId())) {
			mAddFriendLayout.setVisibility(View.GONE);
			mSendMsgLayout.setVisibility(View.VISIBLE);
			mFriendGroupLayout.setVisibility(View.VISIBLE);
			titleBar.showRightLayout();
			//如果参与者有VP，需要控制显示效果
			if (!isVP(UserProfileManager.getInstance().getCurrentUserInfo()) && mIfCounterpartVP) {
				//请求最新数据
				initDataFromServer(getContactUserId());
			}
		}
	}

	@UIEventHandler(UIEventType.FriendMsgDelete)
	public void eventOnFriendMsgDelete(UIEvent uiEvent) {
		// Only a deletion sent by this contact updates the page. The same layout rules as a local
		// delete follow.
		ReceivedMessageBodyBean data = (ReceivedMessageBodyBean) uiEvent.getData("data");
		if (data.getSender().equals(getContactUserId())) {
			if (UserProfileManager.getInstance().isEnableFriend()) {
				mAddFriendLayout.setVisibility(View.VISIBLE);
				mFriendGroupLayout.setVisibility(View.GONE);
			}
			//如果参与者有VP，不让聊天
			boolean ifNotCanSendMsg = !isVP(UserProfileManager.getInstance().getCurrentUserInfo()) && mIfCounterpartVP;
			if(UserProfileManager.getInstance().isFriendChatOnly() || ifNotCanSendMsg){

				mSendMsgLayout.setVisibility(View.INVISIBLE);
			}else{

				mSendMsgLayout.setVisibility(View.VISIBLE);
			}
			titleBar.hideRightLayout();
			if (ifNotCanSendMsg) {
				//请求最新数据
				initDataFromServer(getContactUserId());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases views and state after the activity's own teardown. Callbacks that run later see
		// null fields.
		clear();
	}

	/**
	 * 清理内存
	 */
	private void clear() {
		// Child views are removed and the references dropped. The delete callback's titleBar check
		// depends on these fields becoming null.
		if (mFriendGroupLayout != null) {
			mFriendGroupLayout.removeAllViews();
			mFriendGroupLayout = null;
		}

		if (mAddFriendLayout != null) {
			mAddFriendLayout.removeAllViews();
			mAddFriendLayout = null;
		}

		if (mSendMsgLayout != null) {
			mSendMsgLayout.removeAllViews();
			mSendMsgLayout = null;
		}
		// The map is nulled too. Nothing repopulates it, because initVisibleFieldMap runs only
		// from onCreate.
		if (mInVisibleMap != null) {
			mInVisibleMap.clear();
			mInVisibleMap = null;
		}
		if (imgPortrait != null) {
			imgPortrait.setBackgroundDrawable(null);
			imgPortrait = null;
		}
		if (imgContactGender != null) {
			imgContactGender.setBackgroundDrawable(null);
			imgContactGender = null;
		}
		if (mDepListLayout != null) {
			mDepListLayout.removeAllViews();
			mDepListLayout = null;
		}
		mFriendGroupTextView = null;
		titleBar = null;
		tvContactName = null;
		data = null;
		mSignTv = null;
		mCompanyTv = null;
		mPositionTv = null;
		formRowMobilePhone = null;
		formRowWorkPhone = null;
		formRowWorkEmail = null;
		formRowFax = null;
		mWorkPlaceFormRow = null;
		confirmDeleteFriendDialog = null;
		userId = null;
		userName = null;
		mOptions = null;
	}
}
