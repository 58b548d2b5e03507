/*
 * Hosts the app's bottom-tab home screen. Each tab button is paired with a fragment in a
 * TabHolder. Fragments are created on first click, appended to tabList and added hidden to one
 * container. setTabSelected then hides the previous fragment and shows the chosen one in a single
 * transaction, so a tab's index is its place in the order tabs were first opened. onCreate also
 * starts side tasks: update check, session keep-alive, pending web QR login, contact refresh,
 * screen-lock flag and a one-time privacy dialog. Exiting by back needs two presses within two
 * seconds, tracked by isExit, hasTask and a Timer.
 */
package com.neusoft.snap.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.UpdateManager;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.fragments.ContactFragment;
import com.neusoft.snap.fragments.ImFragment;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.fragments.LiteraryFederationFragment;
import com.neusoft.snap.fragments.OrgFragment;
import com.neusoft.snap.receivers.SnapReceiver;
import com.neusoft.snap.security.screenlock.fingerprint.FingerPrintUtil;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 主Tab页面
 */
public class MainTabActivity extends NmafFragmentActivity implements View.OnClickListener {
	/**
	 * Tabs in the order they were first added; currentTabIndex, position and setTabSelected all
	 * use indexes into this list.
	 */
	private List<TabHolder> tabList;
	/**
	 * Index of the visible tab, or -1 before any tab is shown, so the first selection has no old
	 * tab to hide.
	 */
	private int currentTabIndex;
	/**
	 * True between the first and second back press; the timer task clears it two seconds after it
	 * was set.
	 */
	private Boolean isExit = false;
	/**
	 * Keeps onBackPressed from scheduling more than one reset task per two-second window.
	 */
	private Boolean hasTask = false;
	/**
	 * Runs the back-press reset task; created in onCreate, then cancelled and nulled in
	 * destoryTimer.
	 */
	private Timer timer;

	private InformationFragment mInfFragment; // 信息广场页面
	private ImFragment imFragment; // 消息界面
	private ContactFragment mContactFragment; // 联系人界面
	private OrgFragment mOrgFragment; // 文联组织页面
	private LiteraryFederationFragment mLiteraryFederationFragment; // 网络文联
 	private ImageView ivGuide;

	/**
	 * Tab index saved and restored across recreation; onCreate selects it after the first tabs are
	 * added.
	 */
	private int position = 0;
	/**
	 * Counts taps on the guide overlay, starting at 1; guideMange picks the next step from it.
	 */
	private Integer guideShowNum = 1;

	/**
	 * Static, so other classes can read the fragment last shown by setTabSelected; it keeps that
	 * reference until the next selection.
	 */
	public static Fragment currentFragment;
	/**
	 * Assigned in initView; static, so these tab labels are reachable without an activity
	 * instance.
	 */
	public static TextView imTabTxt;
	public static TextView contactTabTxt;
	public TextView settingTabTxt;

	// 接收网络变化及服务销毁的广播
	private SnapReceiver mSnapReceiver;
	/**
	 * Read from the launching intent; a non-empty id is broadcast as a ConferenceMsg UI event.
	 */
	String conferenceId;
	String conferenceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		// Registered first so the receiver is live for the whole activity; onDestroy unregisters
		// it.
		registerSnapReceiver();
		initView();
		// Both must be set before the performClick below, which can append the first tab to
		// tabList.
		currentTabIndex = -1;
		tabList = new ArrayList<TabHolder>();
		ivGuide = (ImageView) findViewById(R.id.ivGuide);
		ivGuide.setOnClickListener(this);
		if(!isShowGuide()){
			ivGuide.setVisibility(View.GONE);
		}
		/**
		 * 重新登录时，使Tab从信息广场启动。
		 */
		Button btnInfo = (Button) findViewById(R.id.btn_information);
		// Runs the information button's click handler; when that is onTabClicked,
		// InformationFragment is created and becomes tab 0 before any login-only tab is added.
		btnInfo.performClick();
		// Logged-in users get the conversation and contact fragments up front, appended after the
		// information tab and added hidden.
		if(ImHelper.isLogin()){
			imFragment = new ImFragment();
			mContactFragment = new ContactFragment();
			addOneTabItem(tabList, R.id.btn_conversation, imFragment);
			addOneTabItem(tabList, R.id.btn_address_list, mContactFragment);
		}

		conferenceId = getIntent().getStringExtra("conferenceId");
		conferenceType = getIntent().getStringExtra("conferenceType");
	    if (conferenceId != null && !conferenceId.equals("")) {
			handleConferenceMsg(conferenceId,conferenceType);
		}

		// Selects tab 0; if the click above already showed it, currentTabIndex matches and nothing
		// changes.
		setTabSelected(position);
		// onBackPressed schedules its reset task on this timer.
		timer = new Timer();

		// 升级检测
		UpdateManager updateManager = new UpdateManager(getActivity());
		updateManager.checkUpdateInfo();
		// 保持登录状态,继续使用session
		keepSessionAlive();
		// 标识已进入首界面
		SharePreUtil.getInstance().setIsMainLoad(true);
		// 扫码登录：存在待确认的网页登录时打开确认页面
		String webLoginUid = SharePreUtil.getInstance().getWebLoginValue();
		// Only a non-empty pending uid opens the confirmation page, started from the application
		// context.
		if(!TextUtils.isEmpty(webLoginUid)){
			QrcodeLoginResultActivity.startActivity(SnapApplication.getApplication(), webLoginUid, "pc");
		}
		/**
		 * 获取最新的联系人信息
		 */
		ContactUtils.getRefreshMsg();
		// 根据指纹/本机屏幕锁状态，来标记是否解锁
		judeScreenLockState();
		/**
		 * 隐私政策相关处理 展现 及 H5页面的打开。
		 */
		if(isShowPrivocy()){
			// Shown on each launch until the user presses OK, which stores the agreement.
			handlePriocy();
		}

	};

	/**
	 * 初始化各Tab的TextView及对应Button的图标
	 */
	private void initView() {
		imTabTxt = (TextView) findViewById(R.id.imTabTxt);
		contactTabTxt = (TextView) findViewById(R.id.contactTabTxt);
		settingTabTxt = (TextView) findViewById(R.id.settingTabTxt);

		Button infoBtn = (Button) findViewById(R.id.btn_information);
		Button orgBtn = (Button) findViewById(R.id.btn_org);
		Button imBtn = (Button) findViewById(R.id.btn_conversation);
		Button contactBtn = (Button) findViewById(R.id.btn_address_list);

		// Each button's top icon now follows its selected state, which setTabSelected toggles.
		setDrawableTopSelector(infoBtn, R.drawable.main_tab_info_normal, R.drawable.main_tab_info_pressed);
		setDrawableTopSelector(orgBtn, R.drawable.main_tab_org_normal, R.drawable.main_tab_org_pressed);
		setDrawableTopSelector(imBtn, R.drawable.tabicon_conversation_normal, R.drawable.tabicon_conversation_selected);
		setDrawableTopSelector(contactBtn, R.drawable.tabicon_contact_list_normal, R.drawable.tabicon_contact_list_selected);
	}

	/**
	 * 将StateListDrawable作为Button上边的图标
	 * @param btn  Button实例
	 * @param defaultResId 默认态的图标 id
	 * @param selectedResId 选中态的图标 id
	 */
	private void setDrawableTopSelector(Button btn, int defaultResId, int selectedResId){
		// StateListDrawable uses the first state set that matches, so the not-selected entry goes
		// first: a selected button fails it and matches the second entry.
		StateListDrawable drawable = new StateListDrawable();

		Drawable defaultDrawable = getResources().getDrawable(defaultResId);
		Drawable selectedDrawable = getResources().getDrawable(selectedResId);
		// Only the selected icon is tinted with the theme green; the normal icon keeps its own
		// colours.
		DrawableCompat.setTintList(selectedDrawable, ContextCompat.getColorStateList(this, R.color.wenlian_theme_color_green));
		drawable.addState(new int[]{-android.R.attr.state_selected}, defaultDrawable);
		drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
		// Placed as the top compound drawable at its intrinsic size; left, right and bottom are
		// cleared.
		btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	private void judeScreenLockState(){
 		// Either setting alone sets the inherited mFromBackground flag; when neither holds, the
 		// flag keeps whatever value it already had.
 		if(FingerPrintUtil.hasStartedFingerPrint() || FingerPrintUtil.hasSetScreenLock()){
			mFromBackground = true;
 		}
	}

	public void handleConferenceMsg(String conferenceId,String conferenceType) {
		// Packs the id and type into a ConferenceMsg event for UIEventManager; the type may be
		// null if the intent lacked it.
		UIEvent event = new UIEvent();
		event.setType(UIEventType.ConferenceMsg);
		event.putData("conferenceId", conferenceId);
		event.putData("conferenceType", conferenceType);
		UIEventManager.getInstance().broadcast(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only reloads the information web view, and only if that fragment exists;
		// its conference extras are not read.
		if(mInfFragment != null){
			mInfFragment.reloadWebView();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved position is reselected before the base class restores state; setTabSelected
		// skips the work if that tab is already current.
		position = savedInstanceState.getInt("position");
		setTabSelected(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab position is written to the bundle.
		outState.putInt("position", position);
	}

	// 保持登录状态,继续使用session
	public void keepSessionAlive() {
		// GET to the IM server's session-continue path; both callbacks defer to the base handler,
		// so the response is not used here.
		ImHelper.getImHttpClient().get(UrlConstant.getImUrl() + "mobile/session/continue",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
					}

					@Override
					public void onFailure(Throwable e, String content) {
						super.onFailure(e, content);
					}
				});
	}

	private TimerTask getTimerTaskExit() {
		// The task clears both flags, closing the window opened by the first back press; it runs
		// on the Timer's thread, not the UI thread.
		TimerTask taskExit = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
		return taskExit;
	}

	private void destoryTimer(){
		Log.d("snap", "destory the timer of MainTabActivity");
		// The null check lets this run more than once; after cancel and purge the timer is
		// dropped.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// A visible information fragment gets the back press first; if its handleGoBack returns
		// true, nothing else happens.
		if (mInfFragment != null && !mInfFragment.isHidden() && mInfFragment.handleGoBack()) {
			return;
		}
		// Example: a press at 0 ms sets isExit and schedules a reset at 2000 ms. A second press at
		// 1500 ms takes the else branch and exits, while one at 2500 ms counts as a first press
		// again.
		if (!isExit) {
			isExit = true;
			SnapToast.showToastWarn(this, getString(R.string.press_again_and_exit));
			if (!hasTask) {
				hasTask = true;
				// hasTask stays true until the task runs, so repeated presses inside the window
				// schedule only one reset.
				timer.schedule(getTimerTaskExit(), 2000);
			}
		} else {
			// Exit runs the base back handling, the SDK's local exit, then moves the whole task to
			// the background.
			super.onBackPressed();
			SnapSdkMain.getInstance().doLocalExitApp();
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before base teardown; the receiver is unregistered only if it was
		// created.
		destoryTimer();
		super.onDestroy();
		if(mSnapReceiver != null){
			unregisterReceiver(mSnapReceiver);
		}
	}

	/**
	 * Pairs a tab button id with its fragment; the Button is looked up by id on the first
	 * getTabBtn call and cached after that.
	 */
	private class TabHolder {
		private int tabBtnId;
		private Button tabBtn;
		private Fragment tabContent;

		int getTabBtnId() {
			return tabBtnId;
		}

		void setTabBtnId(int tabBtnId) {
			this.tabBtnId = tabBtnId;
		}

		Button getTabBtn() {
			if (tabBtn == null) {
				tabBtn = (Button) findViewById(tabBtnId);
			}
			return tabBtn;
		}

		Fragment getTabContent() {
			return tabContent;
		}

		void setTabContent(Fragment tabContent) {
			this.tabContent = tabContent;
		}
	}

	/**
	 * Appends the holder, so the new tab's index is the list size before the call. The fragment is
	 * added to the shared container already hidden. commitAllowingStateLoss lets this run after
	 * state was saved, at the cost of that transaction not being kept if the activity is restored.
	 */
	private void addOneTabItem(List<TabHolder> list, int tabBtnId, Fragment tabContent) {
		TabHolder th = new TabHolder();
		th.setTabBtnId(tabBtnId);
		th.setTabContent(tabContent);
		list.add(th);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.main_fragment_content, th.getTabContent());
		transaction.hide(th.getTabContent());
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Linear search by button id; returns the first match, or -1 when that tab has not been added,
	 * which setTabSelected then ignores.
	 */
	private int findTabIdxByTabBtnId(int tabBtnId) {
		int tabIdx = -1;
		for (int idx = 0; idx < tabList.size(); idx++) {
			TabHolder th = tabList.get(idx);
			if (th.getTabBtnId() == tabBtnId) {
				tabIdx = idx;
				break;
			}
		}
		return tabIdx;
	}

	private boolean isValidTabIdx(int tabIdx) {
		boolean bResult = (tabIdx >= 0 && tabIdx < tabList.size());
		return bResult;
	}
	/**
	 * Nothing happens for an out-of-range index or the tab already shown. Otherwise one
	 * transaction hides the old fragment and deselects its button, then shows the new one and
	 * selects its button.
	 */
	private void setTabSelected(int tabIdx) {
		if (isValidTabIdx(tabIdx)) {
			if (currentTabIndex != tabIdx) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				if (isValidTabIdx(currentTabIndex)) {
					TabHolder thOld = tabList.get(currentTabIndex);
					thOld.getTabBtn().setSelected(false);
					transaction.hide(thOld.getTabContent());
				}
				TabHolder th = tabList.get(tabIdx);
				th.getTabBtn().setSelected(true);
				transaction.show(th.getTabContent());
				transaction.commitAllowingStateLoss();
				currentTabIndex = tabIdx;
				// 记录当前fragment
				currentFragment = th.getTabContent();
			}
		}
	}

	/**
	 * Information and org tabs open for anyone; every other button needs login, otherwise
	 * LoginActivity starts and no tab changes. Each branch creates and adds its fragment only on
	 * first click, then selects it by button id.
	 */
	public void onTabClicked(View view) {
		if (view.getId() == R.id.btn_information) {
			if (mInfFragment == null) {
				mInfFragment = new InformationFragment();
				addOneTabItem(tabList, R.id.btn_information, mInfFragment);
			}
			setTabSelected(findTabIdxByTabBtnId(view.getId()));
		} else if (view.getId() == R.id.btn_org) {
			if (mOrgFragment == null) {
				mOrgFragment = new OrgFragment();
				addOneTabItem(tabList, R.id.btn_org, mOrgFragment);
			}
			// Example: a logged-in start adds information at 0, conversation at 1 and contacts at
			// 2; a first org click appends org at 3 and selects it.
			setTabSelected(findTabIdxByTabBtnId(view.getId()));
		} else {
 			if (ImHelper.isLogin()) {
 				if (view.getId() == R.id.btn_address_list) {
					if (mContactFragment == null) {
						mContactFragment = new ContactFragment();
						addOneTabItem(tabList, R.id.btn_address_list, mContactFragment);
					}
				} else if (view.getId() == R.id.btn_conversation) {
					if (imFragment == null) {
						imFragment = new ImFragment();
						addOneTabItem(tabList, R.id.btn_conversation, imFragment);
					}
				} else if (view.getId() == R.id.btn_network_wenlian) {
					if (mLiteraryFederationFragment == null) {
						mLiteraryFederationFragment = new LiteraryFederationFragment();
						addOneTabItem(tabList, R.id.btn_network_wenlian, mLiteraryFederationFragment);
					}
				}
				// A logged-in click on any other button id finds no tab, gets -1 and changes
				// nothing.
				setTabSelected(findTabIdxByTabBtnId(view.getId()));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
	}

	// 控制我设置TabBtn位置的'红点'提示
	@UIEventHandler(UIEventType.RefreshMicroBlog)
	public void showSettingRedPoint(UIEvent uiEvent) {
		// Runs for RefreshMicroBlog events by showing the settingTabTxt label.
		settingTabTxt.setVisibility(View.VISIBLE);
	}

	// 清除我设置TabBtn位置的'红点'提示
	@UIEventHandler(UIEventType.DisMissMicroBlog)
	public void dismissSettingRedPoint(UIEvent uiEvent) {
		// INVISIBLE rather than GONE keeps the label's space, so the tab row does not shift.
		settingTabTxt.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the guide overlay is handled; other views reaching this listener do nothing.
		switch (v.getId()) {
			case R.id.ivGuide:
				guideMange();
				break;
		}
	}

	//引导页面控制
	private void guideMange(){
		// Value 1 shows the second image and 2 the third. Value 3 stores guide=false in
		// neusoft-start and hides the overlay, so three taps finish the guide and isShowGuide
		// returns false on later launches.
		switch (guideShowNum){
			case 1:
				ivGuide.setImageResource(R.drawable.guide02);
				break;
			case 2:
				ivGuide.setImageResource(R.drawable.guide03);
				break;
			case 3:
				SharedPreferences sharedPreferences = getSharedPreferences("neusoft-start", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("guide", false);
				editor.apply();
				ivGuide.setVisibility(View.GONE);
				break;
		}
		// Incremented after every tap; values above 3 match no case, and by then the overlay is
		// gone.
		guideShowNum ++;
	}

	private boolean isShowGuide(){
		SharedPreferences sharedPreferences = getSharedPreferences("neusoft-start", MODE_PRIVATE);
		// A missing key defaults to true, so the guide shows until guideMange writes false.
		if(sharedPreferences.getBoolean("guide", true)){
			return true;
		}
		return false;
	}

	private void registerSnapReceiver(){
		try {
			// Listens for connectivity changes and the service-destroy action; any exception while
			// registering is only printed.
			IntentFilter _filter = new IntentFilter();
			/** 网络状态的变化 */
			_filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			// 如果要退出就停止
			_filter.addAction("com.neusoft.SnapService.Destory");
			mSnapReceiver = new SnapReceiver();
			registerReceiver(mSnapReceiver, _filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * H5通知是否已返回首页，控制信息广场返回按钮的显示
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.H5ReturnHome)
 	public void eventOnH5ReturnHome(UIEvent uiEvent){
		// A return value of 1 hides the information page's back button; any other value, including
		// a missing one, shows it. Nothing changes while that fragment is absent or hidden.
		String returnHome = uiEvent.getString("return_home");
		if(mInfFragment != null && !mInfFragment.isHidden()){
			if( TextUtils.equals("1",returnHome)){
				mInfFragment.setGoBackShow(false);
			}else{
				mInfFragment.setGoBackShow(true);
			}
		}
	}

	/**
	 * 隐私政策提示展现
	 */
	private boolean isShowPrivocy(){
		// The dialog is due whenever the agreement flag stored by SharePreUtil is false.
		boolean isShowed = SharePreUtil.getInstance().isAgreePrivocy();
 		return !isShowed;
	}
	private void handlePriocy(){
		// The app name fills the placeholder in the policy text before the link range is searched.
		String content = String.format(getString(R.string.privacy_policy_content), getString(R.string.app_name));
 		final SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
 		final PrivacyDialog privocyDlg = new PrivacyDialog(getActivity());
		privocyDlg.setTitle(getString(R.string.privacy_policy_title));
		// Back and outside taps can't close the dialog; only OK dismisses it.
		privocyDlg.setCancelable(false);
		privocyDlg.setCanceledOnTouchOutside(false);
		int startIndex = 0;
		int endIndex = 0;
		try {
			// The span runs from the first 《 up to and including the last 》. Example: in 请阅读《隐私政策》
			// the 《 is at 3 and the 》 at 8, so the range is 3 to 9.
			startIndex = content.indexOf("《");
			endIndex = content.lastIndexOf("》") + 1;

		} catch (Exception e) {
			e.printStackTrace();
		}
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				// 跳转至隐私政策页面
 				H5AppActivity.gotoActivity(getActivity(), UrlConstant.getPrivacyUrl(), "");
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
 				// Link text drawn in the theme green with no underline.
 				ds.setColor(getResources().getColor(R.color.wenlian_theme_color_green));
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		privocyDlg.setSpannalbeContent(spannableString);
		privocyDlg.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreement is stored before dismissing, so isShowPrivocy returns false on the
				// next launch.
				SharePreUtil.getInstance().setAgreePrivocy(true);
				privocyDlg.dismiss();
			}
		});
		privocyDlg.show();
	}
}
