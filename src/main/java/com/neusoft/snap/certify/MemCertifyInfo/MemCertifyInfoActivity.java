/*
 * Collects a member's certification details into one MemCertifyUpdateRequest and hands it to the
 * presenter for submission. Each row opens its own editor. Name and ID go to CertifyEditActivity,
 * and birthday goes to BirthdayTimeActivity, both for a result. Dictionary fields open a bottom
 * popup list that the presenter fills through setResultList. Region and job fields open
 * MemCerifyFirstListActivity, whose choice comes back as a UIEvent. Every result updates both the
 * visible TextView and the matching request field. The photo is uploaded as soon as it is picked,
 * while qualification images are turned into attachment requests only at submit time.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CerifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.listactivity.MemCerifyFirstListActivity;
import com.neusoft.snap.certify.MemCertifyInfo.vo.AttachmentRequest;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.MemCertifyUpdateRequest;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.utils.Utils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.ImageVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the MVP view for MemCertifyInfoPresenter, as the item listener for the popup adapter, as
 * the click listener for every row, and as the photo-save callback for SnapSelectImgDialog.
 */
public class MemCertifyInfoActivity extends SnapBaseMvpActivity<MemCertifyInfoContract.View, MemCertifyInfoPresenter> implements
        MemCertifyInfoContract.View, CerifyInfoAdapter.OnCerifyItemClick, View.OnClickListener, CameraUtils.OnPicSave {

    private SnapTitleBar mTitleBar;

    private LinearLayout mPhotoLayout;
    private LinearLayout mCerifyLayout;
    private CircleImageView mPhotoIv;
    private TextView mPhotoTv;
    private LinearLayout mNameLayout;
    private TextView mNameTv;
    private LinearLayout mIdLayout;
    private TextView mIdTv;
    private LinearLayout mSexLayout;
    private TextView mSexTv;
    private LinearLayout mNationLayout;
    private TextView mNationTv;
    private LinearLayout mBirthDayLayout;
    private TextView mBirthDayTv;
    private LinearLayout mPolityLayout;
    private TextView mPolityTv;
    private LinearLayout mBirthPlaceLayout;
    private TextView mBirthPlaceTv;
    private LinearLayout mAddressLayout;
    private TextView mAddressTv;
    private LinearLayout mJobTitleLayout;
    private TextView mJobTitleTv;
    private LinearLayout mInstitutionLayout;
    private TextView mInstitiutionTv;
    private LinearLayout mEducationLayout;
    private TextView mEducationTv;
    private LinearLayout mPositionLayout;
    private TextView mPositionTv;
    private LinearLayout mDataLayout;
    private TextView mDataTv;
    private Button mSubmitBtn;
    private SnapSelectImgDialog mSeleImgDialog;

    private RecyclerView mRecyclerView;
    private PopupWindow mPopWindow;
    private View mPopContentView;
    private View mScrollView;

    private CerifyInfoAdapter mAdapter;
    /**
     * Qualification images returned by AddPhotoActivity; stays null until that screen first
     * returns OK, and isValueRight requires it to be non-empty.
     */
    private ArrayList<ImageVO> mImageVOList;
    /**
     * Single request object that every editor writes into; submit adds the user, org and
     * attachment fields just before sending.
     */
    private MemCertifyUpdateRequest mRequest = new MemCertifyUpdateRequest();

    private static final String ORG_DICT = "orgDict";
    /**
     * Read from the launch intent and copied into the request only at submit time.
     */
    private String mOrgDict;
    /**
     * Dictionary name of the popup most recently opened; setResultList drops any presenter reply
     * whose type differs from it.
     */
    private String mPopDict;
    /**
     * Optional launch extra; when present and non-empty it presets the position, and the position
     * row has no click handler in initListener.
     */
    private static final String POSITION = "POSITION";

    /**
     * Request codes routed in onActivityResult; the birthday screen uses the literal 0x04 instead,
     * and any other OK result falls through to the image dialog, so new codes must not collide
     * with these.
     */
    private static final int ADD_PHOTO_REQUEST_CODE = 0x65;
    private static final int EDIT_NAME_REQUEST_CODE = 0x66;
    private static final int EDIT_ID_REQUEST_CODE = 0x67;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_certify_info);
        // initView must run first, because initListener attaches to the views it finds and
        // initData writes into mPositionTv.
        initView();
        initListener();
        initData(savedInstanceState);
    }

    @Override
    public MemCertifyInfoPresenter initPresenter() {
        return new MemCertifyInfoPresenter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mOrgDict = intent.getStringExtra(ORG_DICT);
        // Position is applied to both the label and the request only when the extra holds text, so
        // an empty extra leaves both unset.
        if (intent.hasExtra(POSITION)) {
            String position = intent.getStringExtra(POSITION);
            if (!TextUtils.isEmpty(position)) {
                mRequest.setPosition(position);
                mPositionTv.setText(position);
            }
        }
    }

    @Override
    public void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.mem_certify_info_title_bar);
        mTitleBar.setTitle("认证信息");
        mPhotoLayout = (LinearLayout) findViewById(R.id.mem_certify_info_photo_layout);
        mCerifyLayout = (LinearLayout) findViewById(R.id.certify_info);
        mPhotoTv = (TextView) findViewById(R.id.mem_certify_info_photo_tv);
        mPhotoIv = (CircleImageView) findViewById(R.id.mem_certify_info_photo_iv);
        mNameLayout = (LinearLayout) findViewById(R.id.mem_certify_info_name_layout);
        mNameTv = (TextView) findViewById(R.id.mem_certify_info_name);
        mIdLayout = (LinearLayout) findViewById(R.id.mem_certify_info_id_layout);
        mIdTv = (TextView) findViewById(R.id.mem_certify_info_id);
        mSexLayout = (LinearLayout) findViewById(R.id.mem_certify_info_sex_layout);
        mSexTv = (TextView) findViewById(R.id.mem_certify_info_sex);
        mNationLayout = (LinearLayout) findViewById(R.id.mem_certify_info_nation_layout);
        mNationTv = (TextView) findViewById(R.id.mem_certify_info_nation);
        mBirthDayLayout = (LinearLayout) findViewById(R.id.mem_certify_info_birth_day_layout);
        mBirthDayTv = (TextView) findViewById(R.id.mem_certify_info_birth_day);
        mPolityLayout = (LinearLayout) findViewById(R.id.mem_certify_info_polity_layout);
        mPolityTv = (TextView) findViewById(R.id.mem_certify_info_polity);
        mBirthPlaceLayout = (LinearLayout) findViewById(R.id.mem_certify_info_birth_place_layout);
        mBirthPlaceTv = (TextView) findViewById(R.id.mem_certify_info_birth_place);
        mAddressLayout = (LinearLayout) findViewById(R.id.mem_certify_info_address_layout);
        mAddressTv = (TextView) findViewById(R.id.mem_certify_info_address);
        mJobTitleLayout = (LinearLayout) findViewById(R.id.mem_certify_info_job_title_layout);
        mJobTitleTv = (TextView) findViewById(R.id.mem_certify_info_job_title);
        mInstitutionLayout = (LinearLayout) findViewById(R.id.mem_certify_info_institution_layout);
        mInstitiutionTv = (TextView) findViewById(R.id.mem_certify_info_institution);
        mEducationLayout = (LinearLayout) findViewById(R.id.mem_certify_info_education_layout);
        mEducationTv = (TextView) findViewById(R.id.mem_certify_info_education);
        mPositionLayout = (LinearLayout) findViewById(R.id.mem_certify_info_position_layout);
        mPositionTv = (TextView) findViewById(R.id.mem_certify_info_position);
        mDataLayout = (LinearLayout) findViewById(R.id.mem_certify_info_data_layout);
        mDataTv = (TextView) findViewById(R.id.mem_certify_info_data);
        mSubmitBtn = (Button) findViewById(R.id.mem_certify_info_submit);
        mSeleImgDialog = new SnapSelectImgDialog();
        mSeleImgDialog.setOnPicSave(this);
        // Passes crop dimensions of 960 by 640 to the photo picker dialog used by onPicSave.
        mSeleImgDialog.setCropParms(960, 640);
        // Must come after the findViewById calls above only for mScrollView; the popup content
        // itself is inflated independently.
        initPopupWindow();
    }

    private void initPopupWindow() {
        // The popup content and its RecyclerView are inflated once here and reused by every popup;
        // each dictionary click wraps this same view in a new PopupWindow and swaps in a new
        // adapter.
        mPopContentView = LayoutInflater.from(this).inflate(R.layout.cerify_pop_win, null, false);
        mRecyclerView = (RecyclerView) mPopContentView.findViewById(R.id.cerify_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Anchor view used by every popup except the sex one, which anchors to the decor root.
        mScrollView = findViewById(R.id.scroll_view);
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemCertifyInfoActivity.this.finish();
            }
        });
        mPhotoLayout.setOnClickListener(this);
        mPhotoIv.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mIdLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mNationLayout.setOnClickListener(this);
        mBirthDayLayout.setOnClickListener(this);
        mPolityLayout.setOnClickListener(this);
        mBirthPlaceLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mJobTitleLayout.setOnClickListener(this);
        mInstitutionLayout.setOnClickListener(this);
        mEducationLayout.setOnClickListener(this);
        mDataLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

    }


    /**
     * Starts the screen with only the org dictionary, so the position stays unset.
     */
    public static void gotoActivity(Context ctx, String orgDict) {
        Intent intent = new Intent();
        intent.setClass(ctx, MemCertifyInfoActivity.class);
        intent.putExtra(ORG_DICT, orgDict);
        ctx.startActivity(intent);
    }


    /**
     * Same as the two-argument launcher, but also passes a position that initData shows and
     * stores.
     */
    public static void gotoActivity(Context ctx, String orgDict, String position) {
        Intent intent = new Intent();
        intent.setClass(ctx, MemCertifyInfoActivity.class);
        intent.putExtra(ORG_DICT, orgDict);
        intent.putExtra(POSITION, position);
        ctx.startActivity(intent);
    }


    @Override
    public void showLoadingView() {

    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void showToast(String msg) {
        SnapToast.showToast(this, msg);
    }

    @Override
    public void setResultList(String type, CertifyDataResVo certifyDataResVo) {
        List<CertifyInfoVo> certifyInfoVos = certifyDataResVo.getData();
        if (certifyInfoVos != null) {
            if (certifyDataResVo.getData() != null && !certifyInfoVos.isEmpty()
                    && TextUtils.equals(mPopDict, type)) {
                mAdapter.setDataList(certifyInfoVos);
            }

        }
    }

    @Override
    public void uploadFinish() {
        finish();
    }

    @Override
    public void showDialog(String content) {
        final SnapAlertDialog resultDialog = new SnapAlertDialog(getActivity());
        resultDialog.setContent(content);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog
                .setOkButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isShowing check makes repeated taps act only once, since the dialog
                        // is dismissed on the first tap.
                        if (resultDialog.isShowing()) {
                            resultDialog.dismiss();
                            CertifyResultActivity.gotoActivity(MemCertifyInfoActivity.this, false);
                            finish();
                        }
                    }
                });
        if (!resultDialog.isShowing()) {
            resultDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mem_certify_info_photo_layout:
                // The isAdded guard stops a quick double tap from adding the same dialog fragment
                // twice.
                if (!mSeleImgDialog.isAdded()) {
                    mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
                }
                break;
            case R.id.mem_certify_info_photo_iv:
                // Previews the uploaded photo by passing its stored URL as a one-element array,
                // opened at index 0.
                String[] urls = new String[1];
                urls[0] =  mRequest.getAttachmentPath();
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("position", 0);
                startActivity(intent);
                break;
            case R.id.mem_certify_info_name_layout:
                // Pre-fills the editor with the current text; the value comes back under
                // EDIT_NAME_REQUEST_CODE.
                CertifyEditActivity.gotoActivity(this, "姓名", mNameTv.getText().toString(), false, EDIT_NAME_REQUEST_CODE, CertifyEditActivity.INPUT_TYPE_DEFAULT);
                break;
            case R.id.mem_certify_info_id_layout:
                CertifyEditActivity.gotoActivity(this, "身份证号", mIdTv.getText().toString(), false, EDIT_ID_REQUEST_CODE, CertifyEditActivity.INPUT_TYPE_ID);
                break;
            case R.id.mem_certify_info_sex_layout:
                // mPopDict is set before the presenter is asked for data, so the reply can be
                // matched in setResultList. The type code 3 given to the adapter is handed back in
                // onItemClick and routes the choice to the sex field.
                mPopDict = "D_SEX";
                mPresenter.itemClick(3, this);
                int height = (int) getResources().getDimension(R.dimen.pop_sex_height);
                mAdapter = new CerifyInfoAdapter(3, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnCerifyItemClick(this);
                // Creating the window also dims the activity; the dim is undone when the popup is
                // dismissed.
                mPopWindow = newSelectPopupWindow(mPopContentView, height);
                //显示PopupWindow
                mPopWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_nation_layout:
                // Same flow as the sex popup, but with type 4 and a window height taken from the
                // shared pop_window_height dimension.
                mPopDict = "D_NATION";
                mPresenter.itemClick(4, this);
                int height_nation = (int) getResources().getDimension(R.dimen.pop_window_height);
                mAdapter = new CerifyInfoAdapter(4, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnCerifyItemClick(this);
                mPopWindow = newSelectPopupWindow(mPopContentView, height_nation);
                //显示PopupWindow
                mPopWindow.showAtLocation(mScrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_birth_day_layout:
                Intent birthDayIntent = new Intent();
                birthDayIntent.setClass(getActivity(), BirthdayTimeActivity.class);
                // The literal 0x04 code is matched in onActivityResult, which reads the date
                // string from the returned intent.
                startActivityForResult(birthDayIntent, 0x04);
                break;
            case R.id.mem_certify_info_polity_layout:
                int height_polity = (int) getResources().getDimension(R.dimen.pop_window_height);
                mPopDict = "D_POLITICAL";
                mPresenter.itemClick(6, this);
                mAdapter = new CerifyInfoAdapter(6, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnCerifyItemClick(this);
                mPopWindow = newSelectPopupWindow(mPopContentView, height_polity);
                //显示PopupWindow
                mPopWindow.showAtLocation(mScrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_birth_place_layout:
                // Started without a result code; the chosen place comes back as a UIEvent handled
                // in updateWenLianRegistMsg, with type "7" passed to the list screen.
                Intent birthPlaceIntent = new Intent(getActivity(),MemCerifyFirstListActivity.class);
                birthPlaceIntent.putExtra("title","籍贯");
                birthPlaceIntent.putExtra("type","7");
                startActivity(birthPlaceIntent);
                break;
            case R.id.mem_certify_info_address_layout:
                // Current location uses the same list screen with type "8", and its choice also
                // arrives through the UIEvent handler.
                Intent addressIntent = new Intent(getActivity(),MemCerifyFirstListActivity.class);
                addressIntent.putExtra("title","现所在地");
                addressIntent.putExtra("type","8");
                startActivity(addressIntent);
                break;
            case R.id.mem_certify_info_job_title_layout:
                // Job title uses type "9", and its choice arrives through the UIEvent handler as
                // the "job" type.
                Intent jobTitleIntent = new Intent(getActivity(),MemCerifyFirstListActivity.class);
                jobTitleIntent.putExtra("title","职称");
                jobTitleIntent.putExtra("type","9");
                startActivity(jobTitleIntent);
                break;
            case R.id.mem_certify_info_institution_layout:
                // Institution type uses its own popup height and type code 10 for routing in
                // onItemClick.
                int height_ins = (int) getResources().getDimension(R.dimen.pop_institution_height);
                mPopDict = "D_SYSTEM_TYPE";
                mPresenter.itemClick(10, this);
                mAdapter = new CerifyInfoAdapter(10, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnCerifyItemClick(this);
                mPopWindow = newSelectPopupWindow(mPopContentView, height_ins);
                //显示PopupWindow
                mPopWindow.showAtLocation(mScrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_education_layout:
                int height_education = (int) getResources().getDimension(R.dimen.pop_window_height);
                mPopDict = "D_EDUCATION";
                // Education uses type code 11, which onItemClick maps to the education field.
                mPresenter.itemClick(11, this);
                mAdapter = new CerifyInfoAdapter(11, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnCerifyItemClick(this);
                mPopWindow = newSelectPopupWindow(mPopContentView, height_education);
                //显示PopupWindow
                mPopWindow.showAtLocation(mScrollView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.mem_certify_info_data_layout:
                Intent addPhotoIntent = new Intent(this, AddPhotoActivity.class);
                // Passes the current image list, possibly null, so the photo screen can start from
                // earlier choices.
                addPhotoIntent.putExtra("ADD_PHOTO", mImageVOList);
                startActivityForResult(addPhotoIntent, ADD_PHOTO_REQUEST_CODE);
                break;
            case R.id.mem_certify_info_submit:
                // Validation runs before the confirm dialog, so an incomplete form only shows a
                // toast and never reaches submit.
                if (isValueRight()) {
                    SnapConfirmDialog dialog = new SnapConfirmDialog(this);
                    dialog.setTitle("提交");
                    dialog.setContent("确定提交?");
                    dialog.setCancelButtonText("取消");
                    dialog.setOkButtonText("确定");
                    dialog.setOkButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit();
                        }
                    });
                    dialog.show();
                }
                break;

            default:
        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first missing one. For example, with
     * a photo and name set but no ID number, it shows only the ID prompt and returns false.
     */
    private boolean isValueRight() {
        boolean isValid = false;
        if (TextUtils.isEmpty(mRequest.getAttachmentPath())) {
            showToast("请上传照片");
        } else if (TextUtils.isEmpty(mRequest.getUserName())) {
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(mRequest.getUserIdentityCode())) {
            showToast("请输入身份证号");
        } else if (TextUtils.isEmpty(mRequest.getUserSexDict())) {
            showToast("请选择性别");
        } else if (TextUtils.isEmpty(mRequest.getNationDict())) {
            showToast("请选择民族");
        } else if (TextUtils.isEmpty(mBirthDayTv.getText())) {
            showToast("请选择出生日期");
        } else if (TextUtils.isEmpty(mRequest.getPoliticalStatusDict())) {
            showToast("请选择政治面貌");
        } else if (TextUtils.isEmpty(mRequest.getHometownDict())) {
            showToast("请选择籍贯");
        } else if (TextUtils.isEmpty(mRequest.getCurrentAddressDict())) {
            showToast("请选择现所在地");
        } else if (TextUtils.isEmpty(mRequest.getTitleTypeDict())) {
            showToast("请选择职称");
        } else if (TextUtils.isEmpty(mRequest.getSystemTypeDict())) {
            showToast("请选择体制情况");
        } else if (TextUtils.isEmpty(mRequest.getEducation())) {
            showToast("请选择学历");
        } else if (mImageVOList == null || mImageVOList.isEmpty()) {
            showToast("请上传资质材料");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void submit() {
        // User ID and mobile number are read from UserProfileManager when submit runs, not when
        // the screen opens.
        mRequest.setUserId(UserProfileManager.getInstance().getCurrentUserId());
        mRequest.setOrgDict(mOrgDict);
        mRequest.setUserMobilephone(UserProfileManager.getInstance().getCurrentUserInfo().getMobilephone());
        // isValueRight has already ensured the image list is non-empty before this runs.
        mRequest.setResources(makeImageList(mImageVOList));
        mPresenter.submit(mRequest);
    }

    /**
     * Builds one attachment per image, named by its ID plus ".jpg" and pointing at the
     * original-size URL. For example, an image ID "abc" gives the name "abc.jpg". The profile
     * photo, by contrast, is stored with the middle-size URL.
     */
    private List<AttachmentRequest> makeImageList(ArrayList<ImageVO> imageIdList) {
        List<AttachmentRequest> list = new ArrayList<>();
        for (ImageVO imageVO : imageIdList) {
            AttachmentRequest request = new AttachmentRequest();
            request.setAttachmentName(imageVO.getImageId() + ".jpg");
            request.setAttachmentPath(UrlConstant.getUserAvatarUrlOriginal(imageVO.getImageId()));
            list.add(request);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, so cancelled editors and pickers leave every field
        // unchanged, including results meant for the image dialog.
        if (resultCode == Activity.RESULT_OK) {
            if (0x04 == requestCode && data != null) {
                String timeStr = data.getStringExtra("result_from_edit");
                if(!timeStr.isEmpty()){
                    mBirthDayTv.setText(timeStr);
                    // Parses the returned string with the pattern yyyy-MM-dd into the long the
                    // request expects.
                    mRequest.setUserBirthday(TimeUtils.stringToLong(timeStr, "yyyy-MM-dd"));
                }

            } else if (requestCode == ADD_PHOTO_REQUEST_CODE) {
                // Replaces the whole list with what the photo screen returned. A list of 3 shows
                // "3张" on the label, while an empty or null list clears the label.
                mImageVOList = (ArrayList<ImageVO>) data.getSerializableExtra("ADD_PHOTO");
                if (mImageVOList != null && !mImageVOList.isEmpty()) {
                    mDataTv.setText(mImageVOList.size() + "张");
                } else {
                    mDataTv.setText("");
                }
            } else if (requestCode == EDIT_NAME_REQUEST_CODE) {
                // The same RETURN_VALUE extra is written to both the label and the request,
                // keeping them in sync.
                mNameTv.setText(data.getStringExtra("RETURN_VALUE"));
                mRequest.setUserName(data.getStringExtra("RETURN_VALUE"));
            } else if (requestCode == EDIT_ID_REQUEST_CODE) {
                mIdTv.setText(data.getStringExtra("RETURN_VALUE"));
                mRequest.setUserIdentityCode(data.getStringExtra("RETURN_VALUE"));
            } else {
                // Results for activities the picker dialog started, such as camera, gallery or
                // crop, reach it only through this forward.
                if (mSeleImgDialog != null) {
                    mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
                }
            }



        }
    }

    /*初始化PopupWindow*/
    public PopupWindow newSelectPopupWindow(View view, int height) {
        // Builds a focusable popup that spans the full width, uses the given height, and dismisses
        // on an outside touch.
        PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popWindow.setBackgroundDrawable(new ColorDrawable());
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.view_change_animstyle);
        // Dims the activity to 0.3 alpha when the window is created; popDismissListener restores
        // full opacity on dismiss.
        Utils.backgroundAlpha(MemCertifyInfoActivity.this, 0.3f);
        popWindow.setOnDismissListener(new popDismissListener());
        popWindow.update();
        return popWindow;
    }

    @Override
    public void onPicSave(String picPath) {

        if (mSeleImgDialog != null) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws if the
            // activity state has already been saved.
            mSeleImgDialog.dismissAllowingStateLoss();
        }
        // Without a network the photo is not uploaded, so the request keeps its previous
        // attachment and validation still asks for a photo.
        if (!CheckNetUtil.isNetworkAvailable()) {
            showToast(getString(R.string.network_error));
        } else {
            MyImageUtils.uploadImage(new File(picPath), new MyImageUtils.UploadImageListener() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(String imgId) {
                    hideLoading();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // Decodes the local file at full size (inSampleSize 1) and rotates it with
                    // MyImageUtils before showing it in place of the placeholder text.
                    Bitmap bmp = BitmapFactory.decodeFile(picPath, options);
                    Bitmap rotateBmp = MyImageUtils.rotateBitmap(picPath, bmp);
                    mPhotoIv.setVisibility(View.VISIBLE);
                    mPhotoIv.setImageBitmap(rotateBmp);
                    mPhotoTv.setVisibility(View.GONE);
                    // Stores the server's middle-size URL, which the photo preview and submission
                    // use, and a name built from the returned ID.
                    mRequest.setAttachmentPath(UrlConstant.getUserAvatarUrlMiddle(imgId));
                    mRequest.setAttachmentName(imgId + ".jpg");
                }

                @Override
                public void onFailure(String msg) {
                    hideLoading();
                    showToast("上传失败");
                }

                @Override
                public void onFinish() {
                    // hideLoading also runs in onSuccess and onFailure, so it may run twice for
                    // one upload.
                    hideLoading();
                }
            });

        }
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        showLoading();
    }

    @Override
    public void hideLoading(boolean pullToRefresh) {
        hideLoading();
    }

    @Override
    public void onItemClick(int type, int pos, CertifyInfoVo infoVO) {
        switch (type) {
            case 3:
                mSexTv.setText(infoVO.getDictName());
                mRequest.setUserSexDict(infoVO.getDictCode());
                break;
            case 4:
                mNationTv.setText(infoVO.getDictName());
                mRequest.setNationDict(infoVO.getDictCode());
                break;
            case 6:
                mPolityTv.setText(infoVO.getDictName());
                mRequest.setPoliticalStatusDict(infoVO.getDictCode());
                break;
            case 10:
                mInstitiutionTv.setText(infoVO.getDictName());
                mRequest.setSystemTypeDict(infoVO.getDictCode());
                break;
            case 11:
                mEducationTv.setText(infoVO.getDictName());
                mRequest.setEducation(infoVO.getDictCode());
                break;
            default:
                break;
        }
        if (mPopWindow != null) {
            // Dismissing fires popDismissListener, which removes the background dim.
            mPopWindow.dismiss();
        }
    }

    /**
     * Restores the activity to full opacity after newSelectPopupWindow dimmed it.
     */
    private class popDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Utils.backgroundAlpha(MemCertifyInfoActivity.this, 1.0f);
        }
    }

    @UIEventHandler(UIEventType.WenLianRegistMsg)
    public void updateWenLianRegistMsg(final UIEvent uiEvent) {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CertifyInfoVo certifyInfoVo = (CertifyInfoVo) uiEvent.getData("cerify_info");
                // Hometown ("palace") and current address ("now_palace") show the event's title,
                // then "-", then the item name, and store the item's code.
                if (uiEvent.getString("cerify_type").equals("palace")) {
                    mBirthPlaceTv.setText(uiEvent.getString("cerify_title") + "-" + certifyInfoVo.getDictName());
                    mRequest.setHometownDict(certifyInfoVo.getDictCode());
                } else if (uiEvent.getString("cerify_type").equals("now_palace")) {
                    mAddressTv.setText(uiEvent.getString("cerify_title") + "-" + certifyInfoVo.getDictName());
                    mRequest.setCurrentAddressDict(certifyInfoVo.getDictCode());
                } else if (uiEvent.getString("cerify_type").equals("job")) {
                    String cerifyTitle = uiEvent.getString("cerify_title");
                    String cerifyName = certifyInfoVo.getDictName();
                    // For job titles the name is not repeated when it equals the title. For
                    // example, title "X" with name "X" shows "X", but title "X" with name "Y"
                    // shows "X-Y".
                    if(TextUtils.equals(cerifyTitle, cerifyName)){
                        mJobTitleTv.setText(uiEvent.getString("cerify_title"));
                    } else {
                        mJobTitleTv.setText(uiEvent.getString("cerify_title") + "-" + certifyInfoVo.getDictName());
                    }
                    mRequest.setTitleTypeDict(certifyInfoVo.getDictCode());
                }
            }
        });
    }
}
