/*
 * Builds the personal "mine" screen: a menu of rows showing the signed-in user's name, avatar,
 * certification state and app version, with each row tap routed to another activity, dialog or
 * in-app web page. onCreateView must call initView first, because initListener and initData
 * dereference the views it looks up. The cache-size label is filled by a worker thread on the
 * first resume and reset after a confirmed clear; measuring and deleting both use the same cache
 * directory list. Replies from the account screen and the QR scanner return through
 * onActivityResult, and broadcast UI events keep the name, avatar, certification text and feed
 * badge current.
 */
package com.neusoft.snap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyFileUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.activities.account.UserInfoActivity;
import com.neusoft.snap.activities.feed.FeedListActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.qrcode.QrcodeResultActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.FeedbackActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.utils.CIUtil;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.IntentUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SnapShareDialog;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * The fragment is its own click listener, so every registered row funnels into onClick, which
 * dispatches on the view id.
 */
public class MineFragment extends NmafBaseFragment implements View.OnClickListener {
    private RelativeLayout mAccountManageLayout, mFeedAppsLayout;
    private CircleImageView mHeadImg;
    private TextView mAccountTv;
    private View mFileLayout;
    private View mCertifyLayout;
    private TextView mcertifyStateTv;
    private View mPersonalHomeLayout;
    private View mScanLayout;
    private View mShareLayout;
    private View mFeedBackLayout;
    private View mSettingLayout;
    private View mCollcetionLayout;
    private View mClearCacheLayout;
    private View mAboutLayout;
    private TextView friendCircleName;
    private TextView mSnapVersionTv;
    // 缓存大小
    private TextView mCacheSizeTv;
    private View mBackTv;

    private TextView redBlogTextView;
    private SnapShareDialog mShareDialog;
    /**
     * Stays true until the first onResume ends, so the cache size is measured once per fragment
     * instance rather than on every return to the screen.
     */
    private boolean mIsFirst = true;

    /**
     * Shared image loader singleton; the avatar loads in initData, onActivityResult and
     * eventOnUpdateUserInfo all go through it with mOptions.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private View mWebTv;
    private View mWeiboTv;
    private View mWeChatTv;

    // 起始页 mine-个人主页
    private View mCommunityLayout;
    private View mHistoryLayout;
    /**
     * Built in initData, so it exists before any later avatar display, including the one in
     * onActivityResult.
     */
    private DisplayImageOptions mOptions;

    /**
     * Result code that onActivityResult checks before it looks at the request code; the account
     * screen is started from onClick with request code 0.
     */
    private static final int BACK_FROM_PERSONEL = -8;
    /**
     * Request code for the scanner, reused when the result screen asks to scan again.
     */
    public static final int ACTIVITY_REQ_CODE_QRCODE = 10;
    /**
     * Request code for QrcodeResultActivity, whose reply may carry cmd 1 to reopen the scanner.
     */
    public static final int ACTIVITY_REQ_CODE_QRCODE_RESULT = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initListener();
        initData(view);
        return view;
    }

    private void initData(View view) {
        // 加载头像的时候使用
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.tranparent)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 显示用户名信息
        PersonalInfoVO personalInfoVO = UserProfileManager.getInstance().getCurrentUserInfo();
        // Without a cached profile, the name, avatar and certification label keep their layout
        // defaults.
        if (personalInfoVO != null) {
            mAccountTv.setText(personalInfoVO.getUserName());
            String photoUrl = UrlConstant.getUserAvatarUrlLarge(personalInfoVO.getUserId());
            mImageLoader.displayImage(photoUrl, mHeadImg, mOptions);
            // The label is set to GONE before its text is chosen, so the mapping below only
            // changes the text of a hidden view here.
            mcertifyStateTv.setVisibility(View.GONE);

            // "0" and "3" get the same pending-certification text, "1" the certified text and "2"
            // the awaiting-review text; any other value leaves the text as it was.
            if (NMafStringUtils.equals(personalInfoVO.getAuthentication(), "0")) {
                mcertifyStateTv.setText("待认证");
            } else if (NMafStringUtils.equals(personalInfoVO.getAuthentication(), "1")) {
                mcertifyStateTv.setText("已认证");
            } else if (NMafStringUtils.equals(personalInfoVO.getAuthentication(), "2")) {
                mcertifyStateTv.setText("待审核");
            } else if (NMafStringUtils.equals(personalInfoVO.getAuthentication(), "3")) {
                mcertifyStateTv.setText("待认证");
            }
        }
        // 服务号显示处理
        mFeedAppsLayout.setVisibility(View.VISIBLE);
        friendCircleName.setText(UserProfileManager.getInstance().getFriendsCycleName(getActivity()));

        // This resource string is what the row finally shows, replacing the name fetched on the
        // line above.
        friendCircleName.setText(getString(R.string.feed_apps));
        view.findViewById(R.id.feed_view1).setVisibility(View.VISIBLE);

        // 关于问链
        if (UserProfileManager.getInstance().isShowAbout()) {
            mAboutLayout.setVisibility(View.VISIBLE);
        } else {
            mAboutLayout.setVisibility(View.GONE);
        }
        // 缓存大小
        mCacheSizeTv.setText("");
        // SNAP 版本号
        mSnapVersionTv.setText(SnapUtils.getCurAppVersionName(getActivity()));
    }

    private void initListener() {
        mBackTv.setOnClickListener(this);
        mPersonalHomeLayout.setOnClickListener(this);
        // 账号管理
        mAccountManageLayout.setOnClickListener(this);
        // 实名认证
        mCertifyLayout.setOnClickListener(this);
        // 扫描
        mScanLayout.setOnClickListener(this);
        // 云盘
        mFileLayout.setOnClickListener(this);
        mFeedAppsLayout.setOnClickListener(this);
        // 我的收藏
        mCollcetionLayout.setOnClickListener(this);
        // 清空缓存
        mClearCacheLayout.setOnClickListener(this);
        // 关于悦创
        mAboutLayout.setOnClickListener(this);
        // 安利
        mShareLayout.setOnClickListener(this);
        // 意见反馈
        mFeedBackLayout.setOnClickListener(this);
        // 设置
        mSettingLayout.setOnClickListener(this);
        // 阅读历史记录
        mHistoryLayout.setOnClickListener(this);
        // 网页版
        mWebTv.setOnClickListener(this);
        // 微博
        mWeiboTv.setOnClickListener(this);
        // 微信
        mWeChatTv.setOnClickListener(this);
        // 社区-个人主页
        mCommunityLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measuring walks both cache directories, so it runs off the main thread; the result is
        // posted back with runOnUiThread because views may only be touched on the UI thread.
        if (mIsFirst) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String cacheSizeStr = getCacheSize();
                    // getActivity is read after the walk ends; if the fragment was detached
                    // meanwhile it returns null and the result is dropped.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCacheSizeTv.setText(cacheSizeStr);
                            }
                        });
                    }
                }
            });
            thread.start();
        }
        // Cleared on every resume, so later resumes keep whatever the label already shows, such as
        // "0B" after a clear.
        mIsFirst = false;
    }

    private void initView(View view) {
        SnapTitleBar snapTitleBar = (SnapTitleBar) view.findViewById(R.id.more_title_bar);
        // The title bar's left button closes the hosting activity, just like the
        // mine_fragment_back view handled in onClick.
        snapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mBackTv = view.findViewById(R.id.mine_fragment_back);
        // 账号管理
        mAccountManageLayout = (RelativeLayout) view.findViewById(R.id.acount_manage);
        mHeadImg = (CircleImageView) view.findViewById(R.id.acount_img);
        mAccountTv = (TextView) view.findViewById(R.id.tv_account);
        //个人主页
        mPersonalHomeLayout = view.findViewById(R.id.more_personal_home_layout);
        // 实名认证
        mCertifyLayout = view.findViewById(R.id.more_certify_layout);
        mcertifyStateTv = (TextView) view.findViewById(R.id.more_certify_state);
        // 扫描按钮
        mScanLayout = view.findViewById(R.id.more_scan_layout);
        // 云盘
        mFileLayout = view.findViewById(R.id.more_file_layout);
        mFeedAppsLayout = (RelativeLayout) view.findViewById(R.id.feed_apps);
        // 阅读历史
        mHistoryLayout = view.findViewById(R.id.read_history_layout);

        // 服务号显示处理
        friendCircleName = (TextView) view.findViewById(R.id.friendCircleName);
        // 我的收藏
        mCollcetionLayout = view.findViewById(R.id.more_collection_layout);
        // 清空缓存
        mClearCacheLayout = view.findViewById(R.id.clear_cache);
        // 缓存大小
        mCacheSizeTv = (TextView) view.findViewById(R.id.cache_size);
        // 关于SNAP
        mAboutLayout = view.findViewById(R.id.as_snap);
        mSnapVersionTv = (TextView) view.findViewById(R.id.tv_snap_version);
        // 安利
        mShareLayout = view.findViewById(R.id.more_share);
        // 意见反馈
        mFeedBackLayout = view.findViewById(R.id.more_feed_back);
        // 设置
        mSettingLayout = view.findViewById(R.id.setting);
        // 安利
        mShareDialog = new SnapShareDialog();
        mShareDialog.setShowMsg(true);

        redBlogTextView = (TextView) view.findViewById(R.id.redBlogTextView);
        mWebTv = view.findViewById(R.id.mine_bottom_web);
        mWeiboTv = view.findViewById(R.id.mine_bottom_weibo);
        mWeChatTv = view.findViewById(R.id.mine_bottom_wechat);
        mCommunityLayout = view.findViewById(R.id.more_community_layout);

        //设置icon
        ImageView certify_icon = (ImageView) view.findViewById(R.id.certify_icon);
        // Each row icon is tinted with the same theme green through a color filter.
        certify_icon.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));

        // 起始页 mine-个人主页
        ImageView community_icon = (ImageView) view.findViewById(R.id.community_icon);
        community_icon.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
        ImageView friend_circle_iv = (ImageView) view.findViewById(R.id.friend_circle_iv);
        friend_circle_iv.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
        ImageView collection_iv = (ImageView) view.findViewById(R.id.collection_iv);
        collection_iv.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
        ImageView clear_cache_icon = (ImageView) view.findViewById(R.id.clear_cache_icon);
        clear_cache_icon.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
        ImageView setting_icon = (ImageView) view.findViewById(R.id.setting_icon);
        setting_icon.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
        ImageView as_snap_icon = (ImageView) view.findViewById(R.id.as_snap_icon);
        as_snap_icon.setColorFilter(ContextCompat.getColor(mCtx, R.color.wenlian_theme_color_green));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mine_fragment_back) {
            getActivity().finish();
        } else if (id == R.id.clear_cache) {
            // 清空缓存
            if ("0B".equals(getCacheSize())) {
                Toast.makeText(getActivity(), R.string.cache_null, Toast.LENGTH_SHORT).show();
            } else {
                showClearDialog(getCacheSize());
            }
        } else if (id == R.id.more_personal_home_layout) {
            // 个人主页-起始页-mine
            if (!CheckNetUtil.isNetworkAvailable()) {
                SnapToast.showToast(mCtx, getString(R.string.network_error));
            } else {
                // 无网不能进入个人主页
                Intent intent = new Intent(getActivity(), CommunityActivity.class);
                // These extras make CommunityActivity open the knowledge home for the current
                // user's id.
                intent.putExtra("isKnowledgeHome", true);
                intent.putExtra("id", UserProfileManager.getInstance().getCurrentUserId());
                startActivity(intent);
            }
        } else if (id == R.id.more_certify_layout) {
            //设置认证
            Intent intent4Certify = new Intent(mCtx, WenLianCertifyActivity.class);
            startActivity(intent4Certify);
        } else if (id == R.id.setting) {
            // 设置
            ContactUtils.openFragment(getActivity(), SettingFragment.class, null);
        } else if (id == R.id.feed_apps) {
            // 服务号
            Intent intent = new Intent();
            intent.setClass(getActivity(), FeedListActivity.class);
            // 描黄点
            redBlogTextView.setVisibility(View.INVISIBLE);
            UIEvent uiEvent = new UIEvent();
            uiEvent.setType(UIEventType.DisMissMicroBlog);
            UIEventManager.getInstance().broadcast(uiEvent);
            startActivity(intent);
        } else if (id == R.id.more_collection_layout) {
            // 我的收藏
            Intent intent = new Intent(getActivity(), CollectionActivity.class);
            startActivity(intent);
        } else if (id == R.id.acount_manage) {
            // 用户信息界面
            Intent intent = new Intent().setClass(getActivity(), UserInfoActivity.class);
            // Request code 0; when the reply's result code is BACK_FROM_PERSONEL, onActivityResult
            // refreshes the avatar.
            startActivityForResult(intent, 0);
        } else if (id == R.id.as_snap) {
            // 关于悦创
            Intent intent = new Intent();
            intent.setClass(mCtx, H5AppActivity.class);
            intent.putExtra("H5_URL", "http://portal.example/snap-manager/rest/staticpage/getView?id=0eb09c30-d124-45f9-9d87-b686545ad762");
            startActivity(intent);
        } else if (id == R.id.more_share) {
            // 分享
            if (!mShareDialog.isAdded()) {
                mShareDialog.show(getActivity().getSupportFragmentManager(), "share_dialog");
            }
        } else if (id == R.id.more_feed_back) {
            // 意见反馈
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);

            CIUtil.eventCustom("FEEDBACK");
        } else if (id == R.id.more_scan_layout) {
            // 扫描
            Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
            startActivityForResult(intent, ACTIVITY_REQ_CODE_QRCODE);
        } else if (id == R.id.more_file_layout) {
            // 云盘
            Intent intent = new Intent();
            // The disk browser starts at path id "0", titled with the appname_pan string.
            intent.putExtra(PanUtils.CURRENT_PATH_ID, "0");
            intent.putExtra(PanUtils.CURRENT_PATH_NAME, getString(R.string.appname_pan));
            intent.setClass(getActivity(), OnlineDiskActivity.class);
            startActivity(intent);
        } else if (id == R.id.read_history_layout) {
            // 阅读历史
            Intent intent = new Intent();
            // The URL, title and flag travel as extras, and ContactUtils.openH5Activity starts the
            // screen that receives them.
            intent.putExtra("H5_URL", UrlConstant.getReadHistoryUrl());
            intent.putExtra("H5_TITLE", getActivity().getResources().getString(R.string.read_history));
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
            ContactUtils.openH5Activity(getActivity(), intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the request code, so any reply carrying -8 shows the first entry of the
        // profile's avatar list, whichever screen sent it.
        if (resultCode == BACK_FROM_PERSONEL && UserProfileManager.getInstance().getCurrentUserInfo().getAvatars() != null) {
            //修改头像吗，显示
            String portraitUrlSmall = UserProfileManager.getInstance().getCurrentUserInfo().getAvatars().get(0);
            mImageLoader.displayImage(portraitUrlSmall, mHeadImg, mOptions);
        } else if (requestCode == ACTIVITY_REQ_CODE_QRCODE) {
            // 二维码扫描
            if (resultCode == Activity.RESULT_OK) {
                String qrCodeStr = data.getStringExtra("result");
                final Activity activity = getActivity();
                if (NMafStringUtils.startWith(qrCodeStr, "WEBIM")) {
                    Intent loginIntent = new Intent(activity, QrcodeLoginResultActivity.class);
                    loginIntent.putExtra("qrCodeStr", qrCodeStr);
                    startActivity(loginIntent);
                } else if (NMafStringUtils.startWith(qrCodeStr, "WEBIM,http")) {
                    Intent loginIntent = new Intent(activity, QrcodeLoginResultActivity.class);
                    loginIntent.putExtra("qrCodeStr", qrCodeStr);
                    startActivity(loginIntent);
                } else if (NMafStringUtils.startWithIgnoreCase(qrCodeStr, "http://") || NMafStringUtils.startWithIgnoreCase(qrCodeStr, "https://")) {
                    ContactUtils.doOpenLink(activity, qrCodeStr);
                } else if (NMafStringUtils.startWith(qrCodeStr, "QRCard") || NMafStringUtils.startWith(qrCodeStr, "GroupQRCard")) {
                    IntentUtil.gotoQRCode(mCtx, qrCodeStr);
                } else {
                    Intent intent = new Intent(activity, QrcodeResultActivity.class);
                    intent.putExtra("qrCodeStr", qrCodeStr);
                    startActivityForResult(intent, ACTIVITY_REQ_CODE_QRCODE_RESULT);
                }
            }
        } else if (requestCode == ACTIVITY_REQ_CODE_QRCODE_RESULT) {
            //扫一扫后狂返回再扫描打开二维码扫描框
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The default of -1 ignores a missing extra; only cmd 1 relaunches the scanner
                // with request code 10, so the user can keep scanning round after round.
                int cmd = data.getIntExtra("cmd", -1);
                if (cmd == 1) {
                    Intent intent = new Intent(getActivity(), QrcodeCaptureActivity.class);
                    startActivityForResult(intent, ACTIVITY_REQ_CODE_QRCODE);
                }
            }
        }
    }

    /**
     * 取得缓存
     */
    private File[] getMyCacheDirOrFiles() {
        // Returns the external and internal cache directories in that order, or an empty array
        // when the fragment is detached or the lookup throws. getExternalCacheDir returns null
        // when shared storage is unavailable, so the first element can be null.
        File[] dir;
        if (getActivity() != null) {
            try {
                dir = new File[]{getActivity().getExternalCacheDir(), getActivity().getCacheDir()};
            } catch (Exception e) {
                e.printStackTrace();
                dir = new File[]{};
            }
        } else {
            dir = new File[]{};
        }
        return dir;
    }

    /**
     * 取得缓存大小
     */
    private String getCacheSize() {
        // Measures the same directory list that clearCache deletes, so the shown size and the
        // clear cover the same places.
        long cacheSize = MyFileUtils.calculateCommonFileSize(getMyCacheDirOrFiles());
        return NMafStringUtils.formatFileSize(cacheSize);
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        // Deletion runs on a worker thread and nothing waits for it to end.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyFileUtils.deleteFileOrDirs(getMyCacheDirOrFiles());
            }
        });
        thread.start();
    }

    /**
     * 清空缓存dialog
     */
    public void showClearDialog(String cacheSize) {

        final SnapConfirmDialog confirmDialog = new SnapConfirmDialog(getActivity());
        // The confirm_clear_cache string receives the size as its format argument and is parsed as
        // HTML, so markup in the resource renders in the dialog.
        String content = getResources().getString(R.string.confirm_clear_cache, cacheSize);
        confirmDialog.setContent(Html.fromHtml(content));
        confirmDialog.setTitle(R.string.clear_cache_2);
        confirmDialog.setOkButtonText(getResources().getString(R.string.clear_cache_2));
        confirmDialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label reads "0B" as soon as the delete thread starts, before any file is
                // removed.
                confirmDialog.dismiss();
                clearCache();
                mCacheSizeTv.setText("0B");
            }
        });
        confirmDialog.show();
    }

    @UIEventHandler(UIEventType.UpdateUserInfoMsg)
    public void eventOnUpdateUserInfo(UIEvent event) {

        // The null checks cover events that arrive before onCreateView has looked up the views.
        // Unlike the auth-state handler, this one touches the views on whichever thread delivers
        // the event.
        if (mAccountTv != null) {
            mAccountTv.setText(UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
        }
        if (mHeadImg != null) {
            String photoUrl = UrlConstant.getUserAvatarUrlLarge(UserProfileManager.getInstance().getCurrentUserId());
            mImageLoader.displayImage(photoUrl, mHeadImg, mOptions);
        }
    }

    @UIEventHandler(UIEventType.RefreshMicroBlog)
    public void showSettingRedPoint(UIEvent event) {
        // The badge stays visible until the feed row is tapped in onClick.
        redBlogTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 问链认证状态
     */
    @UIEventHandler(UIEventType.WenLianAuthStateMsg)
    public void updateWenLianAuthState(final UIEvent event) {
        // View work is posted to the UI thread, and the event is dropped when the fragment has no
        // activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mcertifyStateTv != null) {
                        // The state comes from the event's WEN_LIAN_AUTHEN_STATE entry and maps to
                        // the same texts as in initData, again on a label set to GONE first.
                        String state = event.getString("WEN_LIAN_AUTHEN_STATE");
                        mcertifyStateTv.setVisibility(View.GONE);
                        if (NMafStringUtils.equals(state, "0")) {
                            mcertifyStateTv.setText("待认证");
                        } else if (NMafStringUtils.equals(state, "1")) {
                            mcertifyStateTv.setText("已认证");
                        } else if (NMafStringUtils.equals(state, "2")) {
                            mcertifyStateTv.setText("待审核");
                        } else if (NMafStringUtils.equals(state, "3")) {
                            mcertifyStateTv.setText("待认证");
                        }
                    }
                }
            });
        }
    }
}
