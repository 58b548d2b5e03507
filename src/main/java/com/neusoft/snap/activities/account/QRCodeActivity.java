/*
 * Shows either the user's own QR card or a group's QR card, chosen by an intent flag read in
 * initData. initView must run first because the listener and data steps use the view fields, and
 * initData builds the image options before either fill method loads an avatar. The group path
 * encodes a JSON payload, keeps the avatar URL and enables forwarding, which turns the group data
 * into a card message for a member picker. The personal path encodes user and tenant ids and hides
 * the save and forward buttons. The save button renders the whole root layout into a bitmap and
 * writes it to the gallery.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.SnapCallBack;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.constant.FilePathConstant;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SharePreUtil;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.vo.GroupCardVO;
import com.neusoft.snap.vo.GroupQRCodeVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yongchun.library.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

 /**
 * 二维码界面
 * 展现个人或群组二维码信息
 */
public class QRCodeActivity extends NmafFragmentActivity {
     /**
      * Separates the user id from the tenant id in the personal QR payload.
      */
     public static final String QRCODE_KEY_VALUE_SPLIT = ",";
     public static final String TENANT_ID_SPLIT = "$";

     private View mRootLayout;
     private TextView mTitleTv;
     private ImageView mBackIv;
     private ImageView mHeadIv;
     private View mTeamIconIv;
     private TextView mNameTv;
     private ImageView mSexIv;
     private TextView mPositionTv;
     private ImageView mQRCodeIv;
     private TextView mHintTv;
     private Button mSaveBtn;
     private Button mForwardBtn;

     private ImageLoader mImageLoader;
     private DisplayImageOptions mOptions;
     /**
      * Set by initGroupInfo and reused by convertToCardVO as the card cover, so a forwarded card
      * shows the same image as this screen.
      */
     private String mGroupAvatarUrl;
     //当前显示的群组二维码信息vo
     private GroupQRCodeVO mGroupQRCodeVO;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_my_qrcoed);
         initView();
         initListener();
         initData();
     }

     private void initData() {
         mImageLoader = ImageLoader.getInstance();
         // Power-of-two sampling and RGB_565 cut bitmap memory; an empty or failed URL falls back
         // to the default person icon.
         mOptions = new DisplayImageOptions.Builder()
                 .showImageForEmptyUri(R.drawable.icon_default_person_small)
                 .showImageOnFail(R.drawable.icon_default_person_small)
                 .cacheInMemory(true).cacheOnDisk(true)
                 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                 .bitmapConfig(Bitmap.Config.RGB_565).build();
         Intent intent = getIntent();
         // A missing flag counts as personal; if the matching VO extra is absent the views keep
         // their layout defaults.
         boolean isPersonal = intent.getBooleanExtra("QR_CODE_IS_PERSONAL", true);
         if (isPersonal) {
             PersonalInfoVO infoVO = (PersonalInfoVO) intent.getSerializableExtra("QR_CODE_PERSONAL_INFO");
             if (infoVO != null) {
                 initPersonalInfo(infoVO);
             }
         } else {
             mGroupQRCodeVO = (GroupQRCodeVO) intent.getSerializableExtra("QR_CODE_GROUP_INFO");
             if (mGroupQRCodeVO != null) {
                 initGroupInfo(mGroupQRCodeVO);
             }
         }
     }

     private void initGroupInfo(GroupQRCodeVO groupInfo) {
         mTitleTv.setText(getString(R.string.group_qr_code));
         // Type "3" shows the team badge and prefers the small user avatar for avatarId, falling
         // back to the group avatar URL when avatarId is empty; other types always use the group
         // avatar.
         if (TextUtils.equals(groupInfo.groupType, "3")) {
             mTeamIconIv.setVisibility(View.VISIBLE);
             if (NMafStringUtils.isEmpty(groupInfo.avatarId)) {
                 mGroupAvatarUrl = UrlConstant.getGroupAvatarUrl(groupInfo.groupId);
             } else {
                 mGroupAvatarUrl = UrlConstant.getUserAvatarUrlSmall(groupInfo.avatarId);
             }

         } else {
             mGroupAvatarUrl = UrlConstant.getGroupAvatarUrl(groupInfo.groupId);
         }

         mImageLoader.displayImage(mGroupAvatarUrl, mHeadIv, mOptions);

         mSexIv.setVisibility(View.GONE);//群二维码不需要性别


         // In group mode the two text lines swap roles: the first shows the member count in gray
         // at 14sp, for example 12 gives "12人", and the second shows the group name in black at
         // 18sp.
         String groupCount = groupInfo.groupMemberCount + "人";
         mNameTv.setText(groupCount);
         mNameTv.setTextColor(ContextCompat.getColorStateList(this, R.color.text_gray));
         mNameTv.setTextSize(14);
         mPositionTv.setText(groupInfo.groupName);
         mPositionTv.setTextColor(ContextCompat.getColorStateList(this, R.color.black));
         mPositionTv.setTextSize(18);

         //生成二维码
         Bitmap qrBitmap = MyImageUtils.createQRImg("GroupQRCard," + makeGroupInfo(groupInfo)
                 , ScreenUtils.dip2px(this, 180)
                 , ScreenUtils.dip2px(this, 180)
         );
         // The group code is a 180dp square built from "GroupQRCard," plus the JSON from
         // makeGroupInfo.
         mQRCodeIv.setImageBitmap(qrBitmap);
         mHintTv.setText("扫描上方二维码，申请加入群组");

         mForwardBtn.setVisibility(View.VISIBLE);
     }

     /**
      * Builds the JSON part of the group payload, for example {"groupId":"g1","groupType":3} for
      * group g1 of type "3".
      */
     private String makeGroupInfo(GroupQRCodeVO groupInfo) {
         String groupQRCodeInfo = "";
         JSONObject obj = new JSONObject();
         try {
             obj.put("groupId", groupInfo.groupId);
             // groupType must be numeric text, since Integer.parseInt throws NumberFormatException
             // otherwise.
             obj.put("groupType", Integer.parseInt(groupInfo.groupType));
             groupQRCodeInfo = obj.toString();
         } catch (JSONException e) {
             e.printStackTrace();
         }
         // If a JSONException occurs the result is empty, so the payload becomes just
         // "GroupQRCard,".
         return groupQRCodeInfo;
     }

     private void initPersonalInfo(PersonalInfoVO infoVO) {
         mTitleTv.setText("我的二维码");
         String middleAvatarUrl = UrlConstant.getUserAvatarUrlMiddle(infoVO.getUserId());
         ImageLoader.getInstance().displayImage(middleAvatarUrl, mHeadIv, mOptions);
         mNameTv.setText(infoVO.getUserName());
         mSexIv.setVisibility(View.GONE);
         mSexIv.setImageResource("男".equals(infoVO.getGender()) ? R.drawable.icon_man : R.drawable.icon_woman);
         // An empty position shows "暂无".
         mPositionTv.setText(NMafStringUtils.emptyUseDefault(infoVO.getPos(), "暂无"));

         //生成二维码，内容为userId和租户id
         Bitmap qrBitmap = MyImageUtils.createQRImg("QRCard," + infoVO.getUserId() + QRCODE_KEY_VALUE_SPLIT
                                 + SharePreUtil.getInstance().getTenantId()
                 , ScreenUtils.dip2px(this, 210)
                 , ScreenUtils.dip2px(this, 210)
         );
         // The personal code is a 210dp square; user "u1" in tenant "t9" encodes as
         // "QRCard,u1,t9".
         mQRCodeIv.setImageBitmap(qrBitmap);
         mHintTv.setText("扫描上方二维码，加为好友");


         //隐藏保存按钮
         mSaveBtn.setVisibility(View.GONE);
         mForwardBtn.setVisibility(View.GONE);
     }

     private void initListener() {
         mBackIv.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {
                 QRCodeActivity.this.finish();
             }
         });
         mSaveBtn.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {
                 //根布局创建一张图片
                 Bitmap bitmap = Bitmap.createBitmap(mRootLayout.getWidth(), mRootLayout.getHeight(), Bitmap.Config.ARGB_8888);
                 Canvas canvas = new Canvas(bitmap);
                 mRootLayout.draw(canvas);
                 //更新图片到相册中
                 MyImageUtils.saveImageToGallery(QRCodeActivity.this, bitmap, new SnapCallBack() {
                     @Override
                     public void onSuccess(Object data) {
                         String imageDirPath = FilePathConstant.getImagePath().getAbsolutePath();
                         // The success toast names the image directory the file was written to.
                         SnapToast.showToast(SnapApplication.context,
                                 "图片已保存至" + imageDirPath + "文件夹");
                     }

                     @Override
                     public void onError(int errorCode, String errorMessage) {
                         SnapToast.showToast(QRCodeActivity.this, "图片保存失败");
                     }
                 });
             }
         });
         mForwardBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The VO is null in personal mode or when the group extra was missing, so the
                 // click does nothing then.
                 if (mGroupQRCodeVO != null) {
                     forward(mGroupQRCodeVO);
                 }
             }
         });
     }

     private void initView() {
         mRootLayout = findViewById(R.id.qrcode_root_layout);
         mTitleTv = (TextView) findViewById(R.id.qrcode_title);
         mBackIv = (ImageView) findViewById(R.id.my_qrcode_back_iv);
         mHeadIv = (ImageView) findViewById(R.id.qrcode_head_img);
         mTeamIconIv = findViewById(R.id.qrcode_team_icon);
         mNameTv = (TextView) findViewById(R.id.qrcode_name);
         mSexIv = (ImageView) findViewById(R.id.qrcode_sex);
         mPositionTv = (TextView) findViewById(R.id.qrcode_second_line);
         mQRCodeIv = (ImageView) findViewById(R.id.qrcode_qrcode);
         mHintTv = (TextView) findViewById(R.id.qrcode_hint);
         mSaveBtn = (Button) findViewById(R.id.qrcode_save_btn);
         mForwardBtn = (Button) findViewById(R.id.qrcode_btn);

     }

     /**
      * Wraps the card as JSON inside a file bean marked "GroupQRCard", nests it in base and body
      * beans, and hands the body to the forward picker with no preset targets.
      */
     private void forward(GroupQRCodeVO groupQRCodeVO) {
         ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
         ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
         ReceivedMessageFileBean fileBean = new ReceivedMessageFileBean();
         fileBean.setInfo(MyJsonUtils.toJsonStr(convertToCardVO(groupQRCodeVO)));
         fileBean.setFrom("GroupQRCard");
         baseBean.setFmfb(fileBean);
         bodyBean.setMessage(baseBean);
         ContactUtils.goToSelectForwardMembers(getActivity(), null, null, bodyBean);
     }

     /**
      * 二维码vo类转群名片vo类
      */
     private GroupCardVO convertToCardVO(GroupQRCodeVO groupQRCodeVO) {
         GroupCardVO groupCardVO = new GroupCardVO();
         groupCardVO.groupId = groupQRCodeVO.groupId;
         groupCardVO.groupCoverUrl = mGroupAvatarUrl;
         groupCardVO.groupName = groupQRCodeVO.groupName;
         // Same numeric-text requirement on groupType as makeGroupInfo; groupCoverUrl depends on
         // initGroupInfo having run, which holds whenever mGroupQRCodeVO is set.
         groupCardVO.groupType = Integer.parseInt(groupQRCodeVO.groupType);
         groupCardVO.groupCount = groupQRCodeVO.groupMemberCount;
         return groupCardVO;
     }
}
