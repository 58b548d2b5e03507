/*
 * Collects an association name, a member number and a member-card photo, uploads the photo and
 * then submits the certification request for the signed-in user. The photo is picked through
 * SnapSelectImgDialog, which receives this activity's results and reports a local file path back
 * through onPicSave, where it is kept in mUploadImgUrl. On submit, requestSubmit checks the inputs
 * and compresses the photo, requestSubmitPic uploads it, and only an upload success calls
 * requestSubmitInfo. A successful submission broadcasts the under-review state "2" and opens
 * WenLianCertifyInfoActivity with that state.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文联会员认证页
 */
@Deprecated
public class WenLianCertifyOldActivity extends NmafFragmentActivity implements CameraUtils.OnPicSave {
    /**
     * Response code that marks an accepted submission; other codes show the server's msg as a
     * toast.
     */
    private static final String RESPONSE_SUCCESS_CODE = "0";
    // 标题栏
    private SnapTitleBar mTitleBar;
    // 姓名
    private TextView mNameTv;
    // 所属协会
    private EditText mUnionEt;
    // 会员号
    private EditText mMemberCodeEt;
    // 照片
    private ImageView mImg;
    // 提交按钮
    private SnapColorButton mSubmitBtn;
    // 选择照片提示框
    private SnapSelectImgDialog mSeleImgDialog;
    // 待上传照片的本地路径
    private String mUploadImgUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_lian_certify);
        initView();
        // initView must come before initListener, because the photo click listener uses the dialog
        // created there.
        initListener();
        initData();
    }

    /**
     * 事件监听
     */
    private void initListener() {
        // 返回按钮
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // 照片更换
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A fragment that is already added cannot be shown again, so a second tap while
                // the dialog is open is ignored.
                if (!mSeleImgDialog.isAdded()) {
                    mSeleImgDialog.show(getSupportFragmentManager(),
                            "change_photo");
                }
            }
        });
        // 提交按钮
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (CheckNetUtil.isNetworkAvailable()) {
                    requestSubmit();
                } else {
                    SnapToast.showToast(WenLianCertifyOldActivity.this,
                            getString(R.string.request_error));
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (null != UserProfileManager.getInstance().getCurrentUserInfo()) {
            mNameTv.setText(UserProfileManager.getInstance()
                    .getCurrentUserInfo()
                    .getUserName());
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBar = (SnapTitleBar) findViewById(R.id.certify_title_bar);
        mNameTv = (TextView) findViewById(R.id.certify_name);
        mUnionEt = (EditText) findViewById(R.id.certify_union);
        mMemberCodeEt = (EditText) findViewById(R.id.certify_member_code);
        mImg = (ImageView) findViewById(R.id.certify_img);
        mSubmitBtn = (SnapColorButton) findViewById(R.id.certify_submit);
        mSeleImgDialog = new SnapSelectImgDialog();
        // The dialog reports the chosen file through onPicSave, the only place a picked photo path
        // enters this screen.
        mSeleImgDialog.setOnPicSave(this);
        mSeleImgDialog.setCrop(false);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the dialog unchanged, so result handling for the
        // photo pick lives in the dialog and not here.
        mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPicSave(String picPath) {
        // An empty path keeps the previous selection and preview; the dialog is dismissed either
        // way.
        if (!TextUtils.isEmpty(picPath)) {
            showLoading();
            mUploadImgUrl = picPath;
            // The preview is decoded at about the view's size.
            int reqWidth = mImg.getWidth() > 0 ? mImg.getWidth()
                    : getResources().getDisplayMetrics().widthPixels;
            int reqHeight = mImg.getHeight() > 0 ? mImg.getHeight()
                    : getResources().getDisplayMetrics().heightPixels;
            Bitmap bmp = MyImageUtils.simpleCompressImageFromFile(picPath, reqWidth, reqHeight);
            // The path is passed with the decoded bitmap to rotateBitmap and its result replaces
            // bmp, so the null check below covers both calls.
            bmp = MyImageUtils.rotateBitmap(picPath, bmp);
            if (null != bmp) {
                mImg.setImageBitmap(bmp);
            }
            hideLoading();
        }
        // dismissAllowingStateLoss lets the dismissal go through even after the activity's state
        // has been saved, where a plain dismiss would throw.
        mSeleImgDialog.dismissAllowingStateLoss();
    }

    /**
     * 向服务器传输照片
     */
    private void requestSubmitPic(final String union, String imgUrl) {
        // A fresh random UUID string is passed with each upload, so repeated uploads of the same
        // file never share that value.
        MyImageUtils.uploadImage(new File(imgUrl), UUID.randomUUID().toString(),
                new MyImageUtils.UploadImageListener() {
                    @Override public void onStart() {
                        // This loading indicator is hidden on upload failure or later by
                        // requestSubmitInfo's handlers; onFinish does nothing, so it stays up
                        // between the upload and the submit.
                        showLoading();
                    }

                    @Override public void onSuccess(String imgId) {
                        // The returned image id is turned into a URL, and that URL, not the local
                        // path, is sent as attachmentPath.
                        String imgUrl = UrlConstant.getUserAvatarUrlOriginal(imgId);
                        requestSubmitInfo(union, imgUrl);
                    }

                    @Override public void onFailure(String msg) {
                        hideLoading();
                        SnapToast.showToast(getActivity(), msg);
                    }

                    @Override public void onFinish() {

                    }
                });
    }

    /**
     * 提交认证请求
     */
    private void requestSubmitInfo(String union, String imgUrl) {
        PersonalInfoVO infoVO = UserProfileManager.getInstance().getCurrentUserInfo();
        RequestParams params = new RequestParams();
        params.put("userid", infoVO.getUserId());
        // Name and association are encoded with the one-argument URLEncoder.encode, which uses the
        // platform default charset; mobile number, member number and URL are sent as they are.
        params.put("userName", URLEncoder.encode(infoVO.getUserName()));
        params.put("userMobilephone", infoVO.getMobilephone());
        params.put("userOrgDict", URLEncoder.encode(union));
        // The member number is read from the field only after the upload succeeds, so edits made
        // during the upload are included.
        params.put("userCode", mMemberCodeEt.getText().toString());
        params.put("attachmentPath", imgUrl);
        SnapHttpClient.postDirect(UrlConstant.getWenLianAuthenSubmitUrl(), params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    String code = response.getString("code");
                    if (TextUtils.equals(RESPONSE_SUCCESS_CODE, code)) {
                        // 广播认证状态
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.WenLianAuthStateMsg);
                        // A successful submission always means state "2", under review; the same
                        // value is broadcast and passed to the status page.
                        event.putData("WEN_LIAN_AUTHEN_STATE", "2");
                        UIEventManager.getInstance().broadcast(event);
                        Intent intent = new Intent(WenLianCertifyOldActivity.this,
                                WenLianCertifyInfoActivity.class);
                        intent.putExtra("WEN_LIAN_AUTHEN_STATE", "2");
                        // This extra makes the status page show its 完成 button, which only closes
                        // that page.
                        intent.putExtra("WEN_LIAN_AUTHEN_FROM", "certify");
                        startActivity(intent);
                        // Finishing here removes the form from the back stack, so leaving the
                        // status page does not return to a submitted form.
                        finish();
                    } else {
                        SnapToast.showToast(WenLianCertifyOldActivity.this,
                                response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFailure(Throwable error, String content) {
                hideLoading();
                SnapToast.showToast(WenLianCertifyOldActivity.this, "提交认证信息失败");
            }
        });
    }

    /**
     * Shows a toast for the first missing input (association, then photo), otherwise compresses
     * and uploads; the member number is not checked here.
     */
    private void requestSubmit() {
        String unionStr = mUnionEt.getText().toString();
        if (TextUtils.isEmpty(unionStr)) { // 所属协会为空
            SnapToast.showToast(WenLianCertifyOldActivity.this,
                    "请您填写所属的协会");
        } else if (TextUtils.isEmpty(mUploadImgUrl)) {  // 会员证图片为空
            SnapToast.showToast(WenLianCertifyOldActivity.this,
                    "请选择需上传的照片");
        } else {
            // 对照片进行压缩
            mUploadImgUrl = MyImageUtils.compressImageFromFile(mUploadImgUrl,
                    FilePathConstant.getImagePath().getAbsolutePath());
            // mUploadImgUrl now holds the path of the compressed copy in the image directory, so a
            // repeated submit starts from that copy and not the original pick.
            requestSubmitPic(unionStr, mUploadImgUrl);
        }
    }

}
