/*
 * Shows the signed-in user's profile, lets the user edit the fields the server marks as editable,
 * and lets them replace their avatar. initData loads a fresh profile from "user/obtain" when
 * online, or the cached one otherwise, and initViewByData fills the rows and stores the result in
 * mInfoVO. Until mInfoVO is set, every click and edit result is ignored. Row taps go through
 * onClick, which maps the row id to a field name. Gender is edited with an in-page radio group
 * that is posted when hideSexGroup runs. Other fields go to EditInfoActivity, and onActivityResult
 * writes the returned value back by reflection and saves it. An avatar change runs through the
 * dialog's onPicSave, then commitPhoto's upload, then sendContent's update call.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.Release;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends NmafFragmentActivity implements View.OnClickListener, CameraUtils.OnPicSave {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private TextView mSummaryTv, mSummaryArrow, mDetailInfoNameArrow, mDetailInfoSexArrow, mDetailInfoSignArrow, mDetailInfoPhoneArrow, mDetailInfoWorkPhoneArrow,
            mDetailInfoEmailArrow, mDetailInfoFaxArrow, mDetailInfoWorkPlaceArrow, mDetailInfoCompanyArrow, mOuterLableTv, mHeadImgTv;
    private CircleImageView mUserHeadIv;
    private TextView mDetailInfoName;
    private TextView mDetailInfoSex;
    private TextView mDetailInfoSign;
    private TextView mDetailInfoPhone;
    private TextView mDetailInfoWorkPhone;
    private TextView mDetailInfoEmail;
    private TextView mDetailInfoFax;
    private TextView mDetailInfoWorkPlace;
    private TextView mDetailInfoCompany;
    private RelativeLayout mDetailInfoNameLayout;
    private RelativeLayout mDetailInfoSexLayout;
    private RelativeLayout mDetailInfoSignLayout;
    private RelativeLayout mDetailInfoPhoneLayout;
    private RelativeLayout mDetailInfoWorkPhoneLayout;
    private RelativeLayout mDetailInfoEmailLayout;
    private RelativeLayout mDetailInfoFaxLayout;
    private RelativeLayout mDetailInfoWorkPlaceLayout;
    private RelativeLayout mDetailInfoCompanyLayout;
    private RelativeLayout mSummaryLayout;
    private RadioGroup mSexRadioGroup;
    private RadioButton mManRadio, mWomanRadio;
    private Animation mShowAnim, mDisappearAnim;
    private SnapTitleBar mTitleBar;
    private LinearLayout mDepListLayout;
    private RelativeLayout mQRLayout, outPostLayout;
    private SnapSelectImgDialog mSeleImgDialog;
    /**
     * The result handed back on close: RESULT_OK by default, -8 once a new avatar has been confirmed.
     */
    private int closeResultCode = RESULT_OK;
    /**
     * Container for the outer-department rows that initOutList inflates, one row per entry.
     */
    private LinearLayout mOuterLayout;
    /**
     * Profile currently on screen. It stays null until initViewByData runs, which happens only
     * after a successful fetch or with the cached profile when offline. Edits change this object
     * in place, and it is then serialized back into UserProfileManager.
     */
    private PersonalInfoVO mInfoVO;
    private TextView postName;
    private Gson mGson = new Gson();
    /**
     * Screen height in pixels, read once in initData. dispatchTouchEvent uses it to decide whether
     * a touch falls outside the gender picker.
     */
    private int mScreenHeight;
    /**
     * Request code that ties an EditInfoActivity result back to this screen in onActivityResult.
     */
    private static final int EDIT_INFO_REQUEST_CODE = 5;
    /**
     * Full-screen progress view for the avatar upload. It is shown in commitPhoto and hidden on
     * failure or when sendContent finishes.
     */
    private RelativeLayout mProgressBarLayout;
    private View mAvatarLayout;
    /**
     * Names of the fields the server allows to be edited, taken from the profile. While it is
     * null, no row opens an editor.
     */
    private List<String> mModifyFields;
    /**
     * Maps a row's layout id to a field name. The same names key the three maps below and are
     * looked up by reflection as declared fields of PersonalInfoVO.
     */
    private SparseArray<String> mLayoutFieldMap = new SparseArray<>();
    private HashMap<String, TextView> mModifyArrowMap = new HashMap<>();  //小箭头
    private HashMap<String, RelativeLayout> mInVisibleMap = new HashMap<>();  //控制可见性
    /**
     * Value label for each field. onActivityResult rewrites it with the edited value.
     */
    private HashMap<String, TextView> mModifyTextViewMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        // initView must run first, because initListener attaches to the views it finds and
        // initData's maps store those view references.
        initView();
        initListener();
        initData();
        initAnimation();
    }

    private void initData() {
        this.mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // The lookup maps are filled before the request starts, so that initViewByData, called
        // from the response or the offline branch, can reach every row.
        initLayoutFieldMap();
        initModifyFieldMap();
        initVisibleFieldMap();
        initModifyTextViewMap();

        String userId = UserProfileManager.getInstance().getCurrentUserInfo()
                .getUserId();
        // Online, the profile is fetched from the server. Offline, the cached profile is shown
        // right away and a network-error toast follows.
        if (CheckNetUtil.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("userId", userId);
            SnapHttpClient.get("user/obtain", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              org.json.JSONObject response) {
                            hideLoading();
                            try {
                                // Parses the "result" object of the response into a profile and
                                // stores it as the new cached profile. A missing key or a parse
                                // error is only logged; the loading view is already hidden, so the
                                // page stays empty and mInfoVO stays null.
                                PersonalInfoVO infoVO = mGson.fromJson(
                                        response.getJSONObject("result").toString(),
                                        PersonalInfoVO.class);
                                // 更新旧的用户数据
                                UserProfileManager.getInstance()
                                        .updateCurrentUserInfo(
                                                MyJsonUtils
                                                        .toJsonStr(infoVO));
                                initViewByData(infoVO);
                                UIEvent eventMain = new UIEvent();
                                eventMain.setType(UIEventType.UpdateUserInfoMsg);
                                // Broadcasts UpdateUserInfoMsg so that other listeners can pick up
                                // the refreshed profile.
                                UIEventManager.getInstance().broadcast(eventMain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // On failure only the loading view is hidden. mInfoVO stays null, so
                            // onClick ignores every tap.
                            hideLoading();
                        }
                    });
        } else {
            PersonalInfoVO info = UserProfileManager.getInstance()
                    .getCurrentUserInfo();
            initViewByData(info);
            SnapToast.showToast(UserInfoActivity.this, R.string.network_error);
        }

        // The avatar is loaded from the middle-size URL on every path, online or not, through the
        // shared image loader and its cache.
        String photoUrl = UrlConstant
                .getUserAvatarUrlMiddle(UserProfileManager.getInstance()
                        .getCurrentUserId());

        mImageLoader.displayImage(photoUrl, mUserHeadIv);
        mHeadImgTv.setText(getResources().getString(R.string.avatar));
        try {
            // Creates an empty temporary ".jpg" in the data directory. An IOException is only
            // logged.
            createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Keys here must equal the values in mLayoutFieldMap, so that the name of an edited field
     * finds its label.
     */
    private void initModifyTextViewMap() {
        mModifyTextViewMap.put("name", mDetailInfoName);
        mModifyTextViewMap.put("gender", mDetailInfoSex);
        mModifyTextViewMap.put("introduce", mDetailInfoSign);
        mModifyTextViewMap.put("mobilephone", mDetailInfoPhone);
        mModifyTextViewMap.put("telephone", mDetailInfoWorkPhone);
        mModifyTextViewMap.put("email", mDetailInfoEmail);
        mModifyTextViewMap.put("fax", mDetailInfoFax);
        mModifyTextViewMap.put("workPlace", mDetailInfoWorkPlace);
        mModifyTextViewMap.put("company", mDetailInfoCompany);
    }

    /**
     * The row for each field is hidden when the server lists that field in notShowFields.
     */
    private void initVisibleFieldMap() {
        mInVisibleMap.put("name", mDetailInfoNameLayout);
        mInVisibleMap.put("gender", mDetailInfoSexLayout);
        mInVisibleMap.put("introduce", mDetailInfoSignLayout);
        mInVisibleMap.put("mobilephone", mDetailInfoPhoneLayout);
        mInVisibleMap.put("telephone", mDetailInfoWorkPhoneLayout);
        mInVisibleMap.put("email", mDetailInfoEmailLayout);
        mInVisibleMap.put("fax", mDetailInfoFaxLayout);
        mInVisibleMap.put("workPlace", mDetailInfoWorkPlaceLayout);
        mInVisibleMap.put("company", mDetailInfoCompanyLayout);
    }

    /**
     * The arrow for each field is made visible when the field is editable.
     */
    private void initModifyFieldMap() {
        mModifyArrowMap.put("name", mDetailInfoNameArrow);
        mModifyArrowMap.put("gender", mDetailInfoSexArrow);
        mModifyArrowMap.put("introduce", mDetailInfoSignArrow);
        mModifyArrowMap.put("mobilephone", mDetailInfoPhoneArrow);
        mModifyArrowMap.put("telephone", mDetailInfoWorkPhoneArrow);
        mModifyArrowMap.put("email", mDetailInfoEmailArrow);
        mModifyArrowMap.put("fax", mDetailInfoFaxArrow);
        mModifyArrowMap.put("workPlace", mDetailInfoWorkPlaceArrow);
        mModifyArrowMap.put("company", mDetailInfoCompanyArrow);
    }

    /**
     * The address row is keyed as "workPlace". The summary, QR and avatar rows have no entry, so
     * get returns null for them and they never open an editor.
     */
    private void initLayoutFieldMap() {
        mLayoutFieldMap.put(R.id.detail_info_name_layout, "name");
        mLayoutFieldMap.put(R.id.detail_info_sex_layout, "gender");
        mLayoutFieldMap.put(R.id.detail_info_sign_layout, "introduce");
        mLayoutFieldMap.put(R.id.detail_info_phone_layout, "mobilephone");
        mLayoutFieldMap.put(R.id.detail_info_work_phone_layout, "telephone");
        mLayoutFieldMap.put(R.id.detail_info_email_layout, "email");
        mLayoutFieldMap.put(R.id.detail_info_fax_layout, "fax");
        mLayoutFieldMap.put(R.id.detail_info_address_layout, "workPlace");
        mLayoutFieldMap.put(R.id.detail_info_company_layout, "company");

    }

    private void initListener() {
        // The title bar's back button goes through exit(), so it shares the dialog and
        // gender-picker handling with the back key.
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                exit();
            }
        });
        // All rows share onClick. The summary row is registered here but has no field-name entry,
        // so a tap on it passes the null check and nothing else.
        mUserHeadIv.setOnClickListener(this);
        mAvatarLayout.setOnClickListener(this);
        mDetailInfoNameLayout.setOnClickListener(this);
        mDetailInfoSexLayout.setOnClickListener(this);
        mQRLayout.setOnClickListener(this);
        mDetailInfoSignLayout.setOnClickListener(this);
        mDetailInfoPhoneLayout.setOnClickListener(this);
        mDetailInfoWorkPhoneLayout.setOnClickListener(this);
        mDetailInfoEmailLayout.setOnClickListener(this);
        mDetailInfoFaxLayout.setOnClickListener(this);
        mDetailInfoWorkPlaceLayout.setOnClickListener(this);
        mDetailInfoCompanyLayout.setOnClickListener(this);
        mSummaryLayout.setOnClickListener(this);
        // A change in the radio group only updates the gender in memory. The label and the server
        // are updated later, in hideSexGroup.
        mSexRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final RadioGroup group,
                                                 final int checkedId) {
                        if (mInfoVO != null) {
                            // Any checked id other than the man button is stored as "女".
                            mInfoVO.setGender(checkedId == R.id.detail_info_sex_man ? "男" : "女");
                        }
                    }
                });
    }

    /**
     * 查找view
     */
    private void initView() {
        this.mTitleBar = (SnapTitleBar) this.findViewById(R.id.title_bar);
        this.mAvatarLayout = this.findViewById(R.id.user_info_avatar_layout);   //头像所在layout
        this.mHeadImgTv = (TextView) this
                .findViewById(R.id.detail_info_head_img_tv);
        this.mUserHeadIv = (CircleImageView) this
                .findViewById(R.id.detail_info_head_img);
        this.mDetailInfoNameLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_name_layout);
        this.mDetailInfoName = (TextView) this
                .findViewById(R.id.detail_info_name);
        this.mDetailInfoNameArrow = (TextView) this.findViewById(R.id.detail_info_name_arrow);
        this.mDetailInfoSexLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_sex_layout);
        this.mDetailInfoSex = (TextView) this.findViewById(R.id.detail_info_sex);
        mDetailInfoSexArrow = (TextView) findViewById(R.id.detail_info_sex_arrow);
        this.mQRLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_qrcode_layout);
        this.mDetailInfoSignLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_sign_layout);
        this.mDetailInfoSign = (TextView) this
                .findViewById(R.id.detail_info_sign);
        mDetailInfoSignArrow = (TextView) findViewById(R.id.detail_info_sign_arrow);
        this.mDetailInfoPhoneLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_phone_layout);
        this.mDetailInfoPhone = (TextView) this
                .findViewById(R.id.detail_info_phone);
        mDetailInfoPhoneArrow = (TextView) findViewById(R.id.detail_info_phone_arrow);
        this.mDetailInfoWorkPhoneLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_work_phone_layout);
        this.mDetailInfoWorkPhone = (TextView) this
                .findViewById(R.id.detail_info_work_phone);
        mDetailInfoWorkPhoneArrow = (TextView) findViewById(R.id.detail_info_work_phone_arrow);
        this.mDetailInfoEmailLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_email_layout);
        this.mDetailInfoEmail = (TextView) this
                .findViewById(R.id.detail_info_email);
        mDetailInfoEmailArrow = (TextView) findViewById(R.id.detail_info_email_arrow);
        this.mDetailInfoFaxLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_fax_layout);
        this.mDetailInfoFax = (TextView) this
                .findViewById(R.id.detail_info_fax);
        mDetailInfoFaxArrow = (TextView) findViewById(R.id.detail_info_fax_arrow);
        this.mDetailInfoWorkPlaceLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_address_layout);
        this.mDetailInfoWorkPlace = (TextView) this
                .findViewById(R.id.detail_info_address);
        mDetailInfoWorkPlaceArrow = (TextView) findViewById(R.id.detail_info_address_arrow);
        this.mSummaryLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_summary_layout);
        this.mSummaryTv = (TextView) this
                .findViewById(R.id.detail_info_summary);
        mSummaryArrow = (TextView) findViewById(R.id.detail_info_summary_arrow);
        this.mDetailInfoCompanyLayout = (RelativeLayout) this
                .findViewById(R.id.detail_info_company_layout);
        this.mDetailInfoCompany = (TextView) this
                .findViewById(R.id.detail_info_company);
        mDetailInfoCompanyArrow = (TextView) findViewById(R.id.detail_info_company_arrow);
        this.mDepListLayout = (LinearLayout) this
                .findViewById(R.id.detail_info_dep_layout);

        this.mOuterLableTv = (TextView) this
                .findViewById(R.id.detail_info_outer_lable);
        this.mOuterLayout = (LinearLayout) this
                .findViewById(R.id.detail_info_out_layout);

        outPostLayout = (RelativeLayout) findViewById(R.id.outPostLayout);
        postName = (TextView) findViewById(R.id.postName);

        mProgressBarLayout = (RelativeLayout) findViewById(R.id.progress_bar);
        mSexRadioGroup = (RadioGroup) this.findViewById(R.id.detail_info_sex_group);
        mManRadio = (RadioButton) this.findViewById(R.id.detail_info_sex_man);
        mWomanRadio = (RadioButton) this
                .findViewById(R.id.detail_info_sex_woman);

        // One dialog instance is reused for the whole screen. This activity receives its saved
        // picture through onPicSave, and the crop parameters 960 and 640 are passed to it.
        mSeleImgDialog = new SnapSelectImgDialog();
        mSeleImgDialog.setOnPicSave(this);
        mSeleImgDialog.setCropParms(960, 640);
    }

    private void initViewByData(PersonalInfoVO info) {
        // Keeps the profile for onClick, the edit result and the gender picker. Until this point
        // those paths return early.
        this.mInfoVO = info;
        // Arrows are only switched on here. A field missing from the list keeps whatever
        // visibility the layout gave it.
        mModifyFields = info.getModifiedFields();
        if (mModifyFields != null) {
            for (String fieldName : mModifyFields) {
                if (mModifyArrowMap.containsKey(fieldName)) {
                    mModifyArrowMap.get(fieldName).setVisibility(View.VISIBLE);
                }
            }
        }

        // Fields the server lists as not shown have their whole row hidden, whatever their type.
        List<String> notShowFieldList = info.getNotShowFields();
        if (notShowFieldList != null) {
            for (String notShowField : notShowFieldList) {
                if (mInVisibleMap.containsKey(notShowField)) {
                    mInVisibleMap.get(notShowField).setVisibility(View.GONE);
                }
            }
        }

        this.mDetailInfoName.setText(info.getUserName());
        // An empty or null gender is shown as an empty label.
        this.mDetailInfoSex.setText(TextUtils.isEmpty(info.getGender()) ? "" : info.getGender());
        this.mDetailInfoSign.setText(info.getIntroduce());
        this.mDetailInfoPhone.setText(info.getMobilephone());
        this.mDetailInfoWorkPhone.setText(info.getTelephone());
        this.mDetailInfoEmail.setText(info.getEmail());
        this.mDetailInfoFax.setText(info.getFax());
        this.mDetailInfoWorkPlace.setText(info.getWorkPlace());
        this.mDetailInfoCompany.setText(info.getCompany());
        // Type 0 hides the company row and lists departments. Any other type hides the signature,
        // work place, outer label and department list, and shows the post row with getPos instead.
        if (info.getType() == 0) {
            mDetailInfoCompanyLayout.setVisibility(View.GONE);
            initDepList(info.getDeptInfos());
        } else {
            mDetailInfoSignLayout.setVisibility(View.GONE);
            mDetailInfoWorkPlaceLayout.setVisibility(View.GONE);
            mOuterLableTv.setVisibility(View.GONE);
            mDepListLayout.setVisibility(View.GONE);
            outPostLayout.setVisibility(View.VISIBLE);
            String strPos = info.getPos();
            postName.setText(strPos);
        }
        // Outer departments are processed for both types. For a non-zero type the outer label is
        // already hidden, but the rows are still added.
        initOutList(info.getOuterDepts());
    }

    private void initOutList(List<PersonalInfoVO.OuterDepInfo> outerDeptList) {
        // With a null or empty list, no rows are added and the outer-department label is hidden.
        if (outerDeptList != null && !outerDeptList.isEmpty()) {
            for (PersonalInfoVO.OuterDepInfo outInfo : outerDeptList) {
                View rowLayout = LayoutInflater.from(this).inflate(
                        R.layout.detail_info_out_layout, null);
                TextView areaLable = (TextView) rowLayout.findViewById(R.id.detail_info_area_lable);
                TextView orgTv = (TextView) rowLayout.findViewById(R.id.detail_info_org_value);
                TextView posTv = (TextView) rowLayout.findViewById(R.id.detail_info_out_position_value);
                areaLable.setText(TextUtils.isEmpty(outInfo.orgRoot) ? "" : outInfo.orgRoot);
                String parentDept = TextUtils.isEmpty(outInfo.parentDept) ? "" : outInfo.parentDept;
                String dept = TextUtils.isEmpty(outInfo.dept) ? "" : outInfo.dept;
                // Shows parent and department joined by "-", with empty parts kept. For example,
                // parentDept null and dept "Sales" shows "-Sales".
                orgTv.setText(parentDept + "-" + dept);
                posTv.setText(TextUtils.isEmpty(outInfo.position) ? "" : outInfo.position);
                // Rows are appended in list order. The container is not cleared here.
                this.mOuterLayout.addView(rowLayout);
            }
        } else {
            this.mOuterLableTv.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list adds nothing and leaves the department container as it is.
     */
    private void initDepList(List<PersonalInfoVO.DepInfo> deptInfoList) {
        if (deptInfoList != null && !deptInfoList.isEmpty()) {
            int deptInfoCount = deptInfoList.size();
            for (PersonalInfoVO.DepInfo depInfo : deptInfoList) {
                View rowLayout = LayoutInflater.from(this).inflate(
                        R.layout.detail_info_dep_layout, null);
                TextView depTv = (TextView) rowLayout
                        .findViewById(R.id.detail_info_dep_value);
                ImageView depTypeIv = (ImageView) rowLayout
                        .findViewById(R.id.detail_info_dep_icon);
                TextView posTv = (TextView) rowLayout
                        .findViewById(R.id.detail_info_dep_position_value);
                // The type icon appears only when there is more than one department. "enterprise"
                // gets the enterprise icon, and any other deptType, including null, gets the
                // part-time icon. A single department hides the icon.
                if (deptInfoCount > 1) {
                    if (TextUtils.equals("enterprise", depInfo.deptType)) {
                        // 企业
                        depTypeIv
                                .setBackgroundResource(R.drawable.detail_info_dep_enterprise);
                    } else { // 兼职
                        depTypeIv
                                .setBackgroundResource(R.drawable.detail_info_dep_part_time);
                    }
                } else if (deptInfoList.size() == 1) {
                    depTypeIv.setVisibility(View.GONE);
                }

                String parentDept = TextUtils.isEmpty(depInfo.parentDept) ? "" : depInfo.parentDept;
                String dept = TextUtils.isEmpty(depInfo.dept) ? "" : depInfo.dept;
                // Same "parent-dept" format as the outer rows. For example, "HQ" and "IT" shows
                // "HQ-IT".
                depTv.setText(parentDept + "-" + dept);
                posTv.setText(TextUtils.isEmpty(depInfo.position) ? "" : depInfo.position);
                mDepListLayout.addView(rowLayout);
            }
        }
    }

    private void initAnimation() {
        // The show animation plays when the gender picker opens, and the disappear animation plays
        // in hideSexGroup.
        mShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel);
        mDisappearAnim = AnimationUtils.loadAnimation(this, R.anim.anim_feed_panel_disapear);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only a confirmed edit from EditInfoActivity is applied here; the result is still passed
        // on to the image dialog below.
        if (RESULT_OK == resultCode && requestCode == EDIT_INFO_REQUEST_CODE) {
            // With no profile loaded, the method returns before the call below, so the image
            // dialog does not see this result either.
            if (mInfoVO == null) {
                return;
            }

            String fieldName = data.getStringExtra("edit_field_name");
            String fieldValue = data.getStringExtra("edit_field_value");
            // The label is updated from the returned extras before the profile object is touched.
            mModifyTextViewMap.get(fieldName).setText(fieldValue);
            try {
                // Writes the value into the PersonalInfoVO field whose declared name matches the
                // key. For example, "email" sets the email field. The whole object is then
                // re-serialized as the cached profile. If no such field exists, the exception is
                // logged and the cache is not updated, although the label already shows the new
                // text.
                Field field = mInfoVO.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(mInfoVO, fieldValue);
                // 更新旧的用户数据
                UserProfileManager.getInstance()
                        .updateCurrentUserInfo(
                                MyJsonUtils.toJsonStr(mInfoVO));
                // Only a name change is broadcast. Other edits stay in the cached profile.
                if (TextUtils.equals(fieldName, "name")) {
                    UIEvent eventMain = new UIEvent();
                    eventMain.setType(UIEventType.UpdateUserInfoMsg);
                    UIEventManager.getInstance().broadcast(eventMain);
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // Every result that reaches this line is also handed to the image dialog, so it can handle
        // its own camera, gallery or crop requests.
        mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     */
    public void commitPhoto(final File file) {
        // Offline, the upload is not attempted; a toast is shown and the progress view stays
        // hidden.
        if (!CheckNetUtil.isNetworkAvailable()) { // 无网络
            SnapToast.showToast(this, getResources().getString(R.string.network_error));
            mProgressBarLayout.setVisibility(View.GONE);
        } else {
            // The progress view stays up across the two requests. It comes down on upload failure,
            // on a non-zero code, or when sendContent finishes.
            mProgressBarLayout.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();
            params.put("id", UserProfileManager.getInstance()
                    .getCurrentUserInfo().getUserId());
            // The upload names the owner by user id, tags it as a user avatar, and sends the file
            // under the part name "image".
            params.put("avatarType", "user");
            params.put("name", "image");
            try {
                params.put("image", file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            SnapHttpClient.postFile(this, "mobile/avatar/upload", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(final int statusCode, final JSONObject response) {
                            try {
                                int code = response.getInt("code");
                                // Code 0 means the upload was accepted. The cached small, middle,
                                // large and original avatar images are cleared so that later loads
                                // fetch the new picture, and sendContent then makes the second
                                // call that applies it.
                                if (code == 0) {
                                    String myUserId = UserProfileManager.getInstance().getCurrentUserInfo().getUserId();
                                    SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlSmall(myUserId));
                                    SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlMiddle(myUserId));
                                    SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlLarge(myUserId));
                                    SnapUtils.clearImageCacheByUrl(UrlConstant.getUserAvatarUrlOriginal(myUserId));
                                    sendContent(file.getAbsolutePath());
                                } else {
                                    // A non-zero code ends the flow here, with the progress view
                                    // hidden and a failure toast.
                                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                                    SnapToast.showToast(UserInfoActivity.this, getResources().getString(R.string.changephotounsuccess));
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                mProgressBarLayout.setVisibility(View.INVISIBLE);
                                SnapToast.showToast(UserInfoActivity.this, getResources().getString(R.string.changephotounsuccess));
                            }
                        }

                        @Override
                        public void onFailure(final Throwable error, final String content) {
                            // A transport failure hides the progress view and shows no toast.
                            if (mProgressBarLayout != null) {
                                mProgressBarLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        }
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile appends
        // its own unique part and the ".jpg" suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getDataDirectory().getPath());
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        return image;
    }

    public void sendContent(final String imgPath) {
        // Second step of the avatar change. It posts the user id and device type to the main
        // mobile URL plus "avatar/user/update" after the file upload has succeeded.
        Release release = new Release();
        release.createUrl(UrlConstant.getMainMobileUrls()).append("avatar/user/update");
        release.putItem("id", UserProfileManager.getInstance()
                .getCurrentUserInfo().getUserId());
        release.putItem("deviceType", "android");
        release.release(new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // This becomes the result code when the screen closes. The caller receives
                        // the initial RESULT_OK unless the avatar was changed in this session, in
                        // which case it receives -8.
                        closeResultCode = -8;
                        // inSampleSize 1 decodes the local file at full size. MyImageUtils rotates
                        // it, and the local picture is shown at once instead of being loaded again
                        // from the server.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
                        Bitmap rotateBmp = MyImageUtils.rotateBitmap(imgPath, bmp);
                        mUserHeadIv.setImageBitmap(rotateBmp);
                        SnapToast.showToast(UserInfoActivity.this, getResources()
                                .getString(R.string.changephotosuccess));

                    } else {
                        // A non-zero code only shows a failure toast. The progress view is cleared
                        // in onFinish.
                        SnapToast.showToast(UserInfoActivity.this, getResources()
                                .getString(R.string.changephotounsuccess));
                    }

                } catch (JSONException e) {
                    // A response without "code" is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                SnapToast.showToast(UserInfoActivity.this, getResources().getString(R.string.changephotounsuccess));
                if (mProgressBarLayout != null) {
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                }

            }

            // Hides the progress view after success, failure or error, so the overlay never
            // outlives this request.
            @Override
            public void onFinish() {
                if (mProgressBarLayout != null) {
                    mProgressBarLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(final View view) {
        // Until a profile is loaded, every tap, the avatar included, is ignored.
        if (mInfoVO == null) {
            return;
        }

        int id = view.getId();
        // isAdded guards against showing the same dialog fragment twice when taps come quickly.
        if (id == R.id.user_info_avatar_layout) {
            if (!mSeleImgDialog.isAdded()) {
                mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
            }
        } else if (id == R.id.detail_info_head_img) {
            // Opens the image pager with a single entry, the original-size avatar URL, at position
            // 0.
            List<String> imageList = new ArrayList<String>();
            String photoUrl = UrlConstant
                    .getUserAvatarUrlOriginal(UserProfileManager.getInstance()
                            .getCurrentUserInfo().getUserId());
            imageList.add(photoUrl);
            int position = 0;
            String[] urls = imageList.toArray(new String[imageList.size()]);
            Intent intent = new Intent(this.getActivity(), ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (id == R.id.detail_info_qrcode_layout) {
            // The QR screen receives the whole profile object as an extra.
            Intent intent = new Intent(this, QRCodeActivity.class);
            intent.putExtra("QR_CODE_PERSONAL_INFO", mInfoVO);
            startActivity(intent);
        }

        // This lookup runs after the branches above as well. For the avatar, head image and QR ids
        // it returns null, so only mapped rows whose field is in mModifyFields go on.
        String fieldName = mLayoutFieldMap.get(id);
        if (!TextUtils.isEmpty(fieldName) && mModifyFields != null && mModifyFields.contains(fieldName)) {
            // Preselects the current gender: "女" checks the woman button, and anything else,
            // including empty, checks the man button. setChecked fires the group listener, so an
            // empty gender becomes "男" in mInfoVO at this point.
            if (TextUtils.equals(fieldName, "gender")) {    // 性别
                if (TextUtils.equals(mInfoVO.getGender(), "女")) {
                    mWomanRadio.setChecked(true);
                } else {
                    mManRadio.setChecked(true);
                }
                mSexRadioGroup.setVisibility(View.VISIBLE);
                mSexRadioGroup.startAnimation(mShowAnim);
            } else {    // 其他字段
                // Any other editable field opens EditInfoActivity with its current value. The new
                // value comes back through onActivityResult under EDIT_INFO_REQUEST_CODE.
                Intent intent = new Intent(this, EditInfoActivity.class);
                intent.putExtra("edit_field_name", fieldName);
                intent.putExtra("edit_field_value", getFieldValueByName(fieldName));
                this.startActivityForResult(intent, EDIT_INFO_REQUEST_CODE);
            }
        }
    }

    /**
     * Reads the PersonalInfoVO field with this exact declared name by reflection and returns its
     * toString. A null value, a missing field or an access error all give "".
     */
    private String getFieldValueByName(String fieldName) {
        Class infoCla = mInfoVO.getClass();
        try {
            Field field = infoCla.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (field.get(mInfoVO) == null) ? "" : field.get(mInfoVO).toString();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void hideSexGroup() {
        // Does nothing unless the picker is visible, which is why exit and onBackPressed can call
        // it every time.
        if (mSexRadioGroup.isShown()) {
            mSexRadioGroup.setVisibility(View.GONE);
            mSexRadioGroup.startAnimation(mDisappearAnim);
            if (CheckNetUtil.isNetworkAvailable() && mInfoVO != null) {
                // Sends only the gender, built into the edit URL. On success the label and the
                // cached profile take the new value.
                ImHelper.getImHttpClient().post(UrlConstant
                                .getEditInfoUrl("gender", mInfoVO.getGender()), null,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                mDetailInfoSex.setText(mInfoVO.getGender());
                                // 更新旧的用户数据
                                UserProfileManager.getInstance()
                                        .updateCurrentUserInfo(MyJsonUtils.toJsonStr(mInfoVO));
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                // On failure a toast is shown and mInfoVO goes back to the gender
                                // shown in the label.
                                mInfoVO.setGender(mDetailInfoSex.getText().toString());
                                SnapToast.showToast(UserInfoActivity.this, "保存性别信息失败");
                            }
                        });
            } else {
                // Offline, the in-memory gender is rolled back to the label's text and nothing is
                // sent.
                if (mInfoVO != null) {
                    mInfoVO.setGender(mDetailInfoSex.getText().toString());
                }
                SnapToast.showToast(this, R.string.network_error);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean result;
        // While the picker is visible, a touch above the line at screen height minus picker height
        // minus 100 px closes it and is consumed. For example, with a 1920 px screen and a 300 px
        // picker the line is at 1520: a touch at y 1000 closes the picker, and one at y 1600 is
        // passed on normally.
        if (mSexRadioGroup.isShown()) {
            if (ev.getY() < mScreenHeight - mSexRadioGroup.getHeight() - 100) {
                hideSexGroup();
                result = true;
            } else {
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }

        return result;
    }

    @Override
    public void onPicSave(String picPath) {
        commitPhoto(new File(picPath));
    }

    public void exit() {
        // Any open gender picker is closed, and its value submitted, before the dialog check and
        // the close.
        hideSexGroup();
        // While the image dialog is showing, the title button only dismisses it; a second press
        // closes the screen with closeResultCode as the result.
        if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else {
            this.setResult(closeResultCode);
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Same steps as exit(), except that the screen is closed through the default back handling
        // after the result code is set.
        hideSexGroup();
        if (mSeleImgDialog.isVisible()) {
            mSeleImgDialog.dismissAllowingStateLoss();
        } else {
            this.setResult(closeResultCode);
            super.onBackPressed();
        }

    }
}
