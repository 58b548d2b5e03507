/*
 * Shows the detail screen for one saved item, read from the launching intent as a
 * CollectionResponse under "COLLECTION_DETAIL". onCreate binds the views, then initData fills a
 * shared header (avatar, sender, position, department, date, remark) and one content area chosen
 * by collectType, then initListener wires the title bar, the content clicks and the voice playback
 * callbacks. The title bar's right button opens a bottom menu offering remark editing and
 * deletion, plus forwarding for every type except voice. A remark edit goes out to
 * EditInfoActivity and returns through onActivityResult, which rewrites the remark list held in
 * mCollectResp. A delete posts the item id to the server and, on code "0", broadcasts a refresh
 * event and closes the screen.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapContextMenuDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.TimeUtils;
import com.neusoft.snap.utils.VoicePlayerManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏详情
 *
 */
public class CollectionDetailActivity extends NmafFragmentActivity implements View.OnClickListener {
    /**
     * The item being shown. Its remarks list is changed in onActivityResult, so a later remark()
     * call starts from the edited value rather than the one in the intent.
     */
    private CollectionResponse mCollectResp;
    /**
     * Copied from mCollectResp.collectType in initData. showActionSheet, forwardMsg and onClick
     * read it to choose the behaviour for each type.
     */
    private int mCollectType;

    private SnapTitleBar mTitleBar;
    // 头像
    private ImageView mHeadIv;
    // 标题
    private TextView mTitleTv;
    // 职位
    private TextView mPositionTv;
    // 部门
    private TextView mDeptTv;
    // 时间
    private TextView mTimeTv;
    // 备注
    private TextView mRemarkTv;
    // 文本内容
    private TextView mTextTv;
    // 文件
    private RelativeLayout mFileLayout;
    // 文件图标
    private ImageView mFileIconIv;
    // 文件名
    private TextView mFileTopTv;
    // 文件大小
    private TextView mFileBottomTv;
    // 网页描述
    private TextView mWebUrlContentTv;
    // 图片
    private ImageView mImgContentIv;
    /**
     * Shared loader used for the avatar, the file or link icon and the image thumbnail.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Built in initData. The same placeholder drawable is shown for an empty URL and for a failed
     * load.
     */
    private DisplayImageOptions mOptions;

    /**
     * Obtained in initData only when the intent extra is present. onClick and onStop check it for
     * null before use.
     */
    private VoicePlayerManager mVoicePlayMana;

    /**
     * Prefix added to a remark for display and also kept in the stored remarks list. remark()
     * strips it again before handing the text to the editor.
     */
    private static final String REMARK_LABLE = "备注：";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initData fills them. initListener runs last because it
        // registers on mVoicePlayMana, which initData creates.
        setContentView(R.layout.activity_collection_detail);
        initView();
        initData();
        initListener();
    }

    @SuppressWarnings("deprecation")
    private void initData(){
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_POWER_OF_2
        // downsamples large images by powers of two to save memory.
        mOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.item_collection_web_url)
        .showImageOnFail(R.drawable.item_collection_web_url)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

        //取值
        mCollectResp = (CollectionResponse)getIntent().getSerializableExtra("COLLECTION_DETAIL");
        // Without the extra, every view keeps its layout default and mCollectType stays 0.
        if(mCollectResp != null){

            // The player receives the file bean and the other party's id for every type, not just
            // voice. A null msgFileBean is simply passed along.
            mVoicePlayMana = VoicePlayerManager.getInstance(this);
            mVoicePlayMana.setFileBean(mCollectResp.msgFileBean);
            mVoicePlayMana.setTargetId(getTargetId(mCollectResp));

            // The shared header is filled before the type branch. The branches only toggle
            // visibility and fill the content area.
            initCommonViewByData(mCollectResp);
            mCollectType = mCollectResp.collectType;
            // Any other collectType shows only the common header, time and remark.
            if(mCollectType == Constant.COLLECTION_TEXT_TYPE){
                //文本
                mTextTv.setVisibility(View.VISIBLE);
                mFileLayout.setVisibility(View.GONE);
                mImgContentIv.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(mCollectResp.textMsg)){
                    mTextTv.setText(mCollectResp.textMsg);
                }
            }else if(mCollectType == Constant.COLLECTION_ARTICLE_TYPE){
                //公众号详情
                mFileLayout.setVisibility(View.VISIBLE);
                mImgContentIv.setVisibility(View.GONE);

                // The article branch reads articleVO without a null check, so article items are
                // expected to carry it.
                mImageLoader.displayImage(UrlConstant.getOfficialArticleAvatarUrl(mCollectResp.articleVO.getAvatar()), mFileIconIv, mOptions);
                mFileTopTv.setText(mCollectResp.articleVO.getTitle());
                mFileBottomTv.setText(mCollectResp.articleVO.getBrief());
            }else if(mCollectType == Constant.COLLECTION_WEB_URL_TYPE){
                //网页地址
                mFileLayout.setVisibility(View.VISIBLE);
                mWebUrlContentTv.setVisibility(View.VISIBLE);
                mImgContentIv.setVisibility(View.GONE);
                // The raw message JSON is parsed into a bean. If parsing yields null, the link
                // area keeps its layout default text.
                ReceivedMessageBaseBean baseBean = MyJsonUtils.fromJson(mCollectResp.message, ReceivedMessageBaseBean.class);
                if(baseBean != null) {
                    ReceivedMessageMsgJsonBean webUrlBean = baseBean.getMsgJson();
                    mFileTopTv.setText(webUrlBean.title);
                    // The bottom line holds the message text. onClick later reads this TextView
                    // back as the URL to open, so this line is also where the link comes from.
                    mFileBottomTv.setText(baseBean.getMsg());
                    mWebUrlContentTv.setText(webUrlBean.description);
                    mImageLoader.displayImage(webUrlBean.avatar, mFileIconIv, mOptions);
                }
            }else{
                // 如果是文件，图片，语音，更新数据
                ReceivedMessageFileBean msgFileBean  = mCollectResp.msgFileBean;
                if(msgFileBean != null){
                    mTextTv.setVisibility(View.GONE);
                    if(mCollectType == Constant.COLLECTION_IMAGE_TYPE) {
                        //图片
                        mFileLayout.setVisibility(View.GONE);
                        mImgContentIv.setVisibility(View.VISIBLE);
                        // The thumbnail is displayed, but the full-size path is stored in the tag.
                        // onClick reads the tag to open the full image.
                        mImgContentIv.setTag(msgFileBean.getRealPath());
                        mImageLoader.displayImage(msgFileBean.getThumbnailPath(), mImgContentIv, mOptions);
                    }else if(mCollectType == Constant.COLLECTION_FILE_TYPE){
                        //文件
                        mFileLayout.setVisibility(View.VISIBLE);
                        mImgContentIv.setVisibility(View.GONE);
                        mFileIconIv.setImageResource(R.drawable.item_collection_file);
                        // Wraps the name in Chinese title marks. For example, a file named
                        // report.pdf is shown as 《report.pdf》.
                        String fileTitle = "《" + msgFileBean.getName() + "》";
                        mFileTopTv.setText(fileTitle);
                        // The byte size is converted to a long and formatted into a readable size
                        // by SnapUtils.formatSize.
                        mFileBottomTv.setText(SnapUtils.formatSize(msgFileBean.getSize().longValue()));
                    }else if(mCollectType == Constant.COLLECTION_VOICE_TYPE){
                        //语音
                        mFileLayout.setVisibility(View.VISIBLE);
                        mImgContentIv.setVisibility(View.GONE);
                        mFileIconIv.setImageResource(R.drawable.item_collection_voice);
                        mFileTopTv.setText(R.string.voice);
                        // Appends a double quote as the seconds mark. For example, a 12-second
                        // clip is shown as 12".
                        String voiceSecond = msgFileBean.getSecond() + "\"";
                        mFileBottomTv.setText(voiceSecond);
                    }
                }
            }
        }

    }

    /**
     * 获取目标Id
     */
    private String getTargetId(CollectionResponse collectionResponse) {
        // Resolves the other party of the conversation. The recipient is used unless the current
        // user is the recipient, in which case the sender is used. For example, recipient u1,
        // current user u1 and sender u2 give u2.
        String targetId = collectionResponse.recipient;
        String currentUserId = UserProfileManager.getInstance().getCurrentUserId();

        // TextUtils.equals treats two nulls as equal, so a null recipient with a null current user
        // id also switches to the sender.
        if (TextUtils.equals(currentUserId, targetId)) {
            targetId = collectionResponse.sender;
        }
        return targetId;
    }

    /**
     * Fills the header, date and remark views, which are shared by every collect type.
     */
    private void initCommonViewByData(CollectionResponse collectResp){
        String headUrl = "";
        String title = "";
        String position = "";
        // Official-account articles use the account's avatar and its introduction line. All other
        // items use the sender's user avatar, plus the group name and job position.
        if (TextUtils.equals(collectResp.type, "public_account_article")) {
            headUrl = UrlConstant.getOfficialAccountsAvatarUrlMiddle(collectResp.articleVO.getPubAccountAvatar());
            title = collectResp.senderName;
            position = collectResp.introduce;
        } else {
            headUrl = UrlConstant.getUserAvatarUrlMiddle(collectResp.sender);
            title = collectResp.senderName;
            // The group name and position are joined with a space. For example, "Team" and
            // "Manager" give "Team Manager", while an empty group name gives " Manager" with a
            // leading space.
            position = (TextUtils.isEmpty(collectResp.discussionGroupName) ? "" : collectResp.discussionGroupName) + " " + collectResp.senderPosition;
            if (!TextUtils.isEmpty(collectResp.senderDept)) {
                // The department is only written when it is non-empty; otherwise the layout text
                // stays.
                mDeptTv.setText(collectResp.senderDept);
            }
        }

        mImageLoader.displayImage(headUrl, mHeadIv, mOptions);
        mTitleTv.setText(title);
        mPositionTv.setText(position);

        // 底部时间
        String collectTime = getString(R.string.collectionFrom) + TimeUtils.longToString(collectResp.time, "yyyy年MM月dd日");
        mTimeTv.setText(collectTime);

        // 备注
        if(collectResp.remarks != null && collectResp.remarks.size() > 0 && !TextUtils.isEmpty(collectResp.remarks.get(0))){
            mRemarkTv.setTextColor(getResources().getColor(R.color.common_gray_txt_color));
            String remark = REMARK_LABLE + collectResp.remarks.get(0);
            mRemarkTv.setText(remark);
        }
    }

    @SuppressWarnings("deprecation")
    private void initListener(){
        // TitleBar
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });

        // All three content views share this activity's onClick, which switches on the view id.
        mRemarkTv.setOnClickListener(this);
        mFileLayout.setOnClickListener(this);
        mImgContentIv.setOnClickListener(this);
        // These callbacks drive the icon animation while a voice clip plays. The two download
        // callbacks do nothing.
        mVoicePlayMana.setVoicePlayListener(new VoicePlayerManager.VoicePlayListener() {
            @Override
            public void preDownload() {
                // 预备下载文件播放中
            }

            @Override
            public void downloadComplete() {
                // 文件下载完，准备播放
            }

            @Override
            public void playVoice() {
                // 设置播放动画
                mFileIconIv.setImageResource(R.drawable.anim_chat_voice_left);
                AnimationDrawable anim = (AnimationDrawable) mFileIconIv.getDrawable();
                anim.start();
            }
            @Override
            public void playFinish() {

                // This assumes the icon still holds the animation set in playVoice. The static
                // icon is then restored.
                AnimationDrawable anim = (AnimationDrawable) mFileIconIv.getDrawable();
                anim.stop();
                // 播放完成，停止动画
                mFileIconIv.setImageResource(R.drawable.item_collection_voice);

            }
        });
    }

    /**
     * Voice items get the menu built by showMoreMenuExcludeVoice, which has no forward entry. All
     * other types get the menu with "send to friend" first.
     */
    private void showActionSheet(){
        //区分 是语音与非语音部分
        if(mCollectType == Constant.COLLECTION_VOICE_TYPE) {
            /**底部弹出框组件 语音部分*/
            showMoreMenuExcludeVoice();
        }
        else {
            /**底部弹出框组件 非语音部分*/
            showMoreMenuIncludeVoice();
        }
    }

    /**
     * 发送给好友
     */
    private void forwardMsg(){
        // Rebuilds a chat message body from the saved item and hands it to the contact picker for
        // forwarding. A malformed message string raises JSONException, which is caught below, so
        // nothing is forwarded.
        if(mCollectResp != null){
            try {
                JSONObject messageObj = new JSONObject(mCollectResp.message);
                ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
                // 基础信息
                ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
                // 文件相关信息
                ReceivedMessageFileBean fileBean = null;
                if(mCollectType == Constant.COLLECTION_TEXT_TYPE){
                    // 文本
                    baseBean.setMsg(messageObj.getString("msg"));
                    // Text messages need no file data, but a file bean with an empty source is
                    // still created so the check before sending passes.
                    fileBean = new ReceivedMessageFileBean();
                    fileBean.setFrom("");
                }else if(mCollectType == Constant.COLLECTION_IMAGE_TYPE || mCollectType == Constant.COLLECTION_VOICE_TYPE || mCollectType == Constant.COLLECTION_FILE_TYPE){
                    // 图片/语音/文件
                    fileBean = MyJsonUtils.fromJson(messageObj.get("file").toString(), ReceivedMessageFileBean.class);
                    baseBean.setMsg(messageObj.getString("msg"));
                }else if(mCollectType == Constant.COLLECTION_ARTICLE_TYPE){
                    // 公众号
                    fileBean = new ReceivedMessageFileBean();
                    fileBean.setFrom("public_account_article");
                    // The article is serialized to JSON and carried in the file bean's content,
                    // marked by its source.
                    fileBean.setContent(MyJsonUtils.toJsonStr(mCollectResp.articleVO));
                }else if(mCollectType == Constant.COLLECTION_WEB_URL_TYPE){
                    // 网页地址
                    fileBean = new ReceivedMessageFileBean();
                    // The whole message replaces the base bean, which carries the title,
                    // description and URL. If parsing returns null, nothing is forwarded.
                    baseBean = MyJsonUtils.fromJson(mCollectResp.message, ReceivedMessageBaseBean.class);
                }
                // Any other collectType leaves fileBean null, so the picker is only opened for the
                // five handled types.
                if(baseBean != null && fileBean != null) {
                    baseBean.setFmfb(fileBean);
                    bodyBean.setMessage(baseBean);
                    // Opens the forward-member picker with this activity and the built body.
                    ContactUtils.goToSelectForwardMembers(getActivity(), null, null, bodyBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除收藏详情
     */
    private void deleCollectDetail(){
        if(mCollectResp != null){
            // Asks for confirmation first. The delete request is sent only on OK and only when the
            // network is available; otherwise a network error toast is shown.
            SnapConfirmDialog dialog = new SnapConfirmDialog(this);
            dialog.setTitle(getString(R.string.cancel_collect));
            dialog.setContent(getString(R.string.cancel_collection));
            dialog.setCancelButtonText(getString(R.string.cancel));
            dialog.setOkButtonText(getString(R.string.confirm_button));
            dialog.setOkButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CheckNetUtil.isNetworkAvailable()){
                        requesDeleDetail(mCollectResp.id);
                    }else{
                        SnapToast.showToast(CollectionDetailActivity.this, getString(R.string.network_error));
                    }

                }
            });
            dialog.setCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();

        }
    }

    /**
     * 备注
     */
    private void remark(){
        if(mCollectResp != null){
            // Opens the remark editor with the item id and the current remark with its label
            // removed. The result returns through onActivityResult with
            // COLLECTION_REMARK_EDIT_REQUEST_CODE.
            Intent intent = new Intent(this, EditInfoActivity.class);
            intent.putExtra("COLLECTION_DETAIL_ID", mCollectResp.id);
            String remark = "";
            List<String> remarkList = mCollectResp.remarks;
            if(remarkList != null && !remarkList.isEmpty()){
                // Strips the display label. For example, "备注：call back" becomes "call back". Only
                // the first entry is used.
                remark = remarkList.get(0).replaceAll(REMARK_LABLE, "");
            }
            intent.putExtra("COLLECTION_DETAIL_REMARK", remark);
            startActivityForResult(intent, Constant.COLLECTION_REMARK_EDIT_REQUEST_CODE);
        }
    }

    private void initView(){
        // Binds every view used by initData and the click handlers. These ids must exist in
        // activity_collection_detail.
        mTitleBar = (SnapTitleBar)findViewById(R.id.collection_detail_title_bar);
        mHeadIv = (ImageView)findViewById(R.id.collect_detail_head);
        mTitleTv = (TextView)findViewById(R.id.collect_detail_title);
        mPositionTv = (TextView)findViewById(R.id.collect_detail_position);
        mDeptTv = (TextView)findViewById(R.id.collect_detail_dept);
        mTextTv = (TextView)findViewById(R.id.collect_detail_text_content);
        mFileLayout = (RelativeLayout)findViewById(R.id.collect_detail_file_layout);
        mFileIconIv = (ImageView)findViewById(R.id.collect_detail_file_icon);
        mFileTopTv = (TextView)findViewById(R.id.collect_detail_file_top);
        mFileBottomTv = (TextView)findViewById(R.id.collect_detail_file_bottom);
        mWebUrlContentTv = (TextView)findViewById(R.id.collect_detail_web_url_content);
        mImgContentIv = (ImageView)findViewById(R.id.collect_detail_img_content);
        mTimeTv = (TextView)findViewById(R.id.collect_detail_time);
        mRemarkTv = (TextView)findViewById(R.id.collect_detail_remark);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a successful return from the remark editor that carries the remark extra.
        if(requestCode == Constant.COLLECTION_REMARK_EDIT_REQUEST_CODE && resultCode == RESULT_OK){
            if(data != null && data.hasExtra("COLLECTION_DETAIL_REMARK")){
                String remark = data.getStringExtra("COLLECTION_DETAIL_REMARK");
                // The list is created if missing and then cleared, so after this block it holds at
                // most one entry.
                if(mCollectResp.remarks == null){
                    mCollectResp.remarks = new ArrayList<>();
                }
                mCollectResp.remarks.clear();
                // An empty result restores the add-remark prompt and its colour. A non-empty one
                // is shown with the label and stored with it, matching what remark() strips.
                if(TextUtils.isEmpty(remark)){
                    mRemarkTv.setText("添加备注");
                    mRemarkTv.setTextColor(getResources().getColorStateList(R.color.collection_remark_txt_color));
                }else{
                    remark = REMARK_LABLE + remark;
                    mRemarkTv.setText(remark);
                    mRemarkTv.setTextColor(getResources().getColorStateList(R.color.common_gray_txt_color));
                    mCollectResp.remarks.add(remark);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The file layout acts differently per type: it previews a file, toggles voice playback,
        // opens an article, or opens a web link.
        switch (v.getId()) {
            case R.id.collect_detail_remark://备注
                remark();
                break;
            case R.id.collect_detail_file_layout://文件布局
                if(mCollectType == Constant.COLLECTION_FILE_TYPE){
                    //文件需要自己进行处理
                    if(mCollectResp != null){
                        previewFile(mCollectResp);
                    }
                }else if(mCollectType == Constant.COLLECTION_VOICE_TYPE){
                    if(mVoicePlayMana != null){
                        // A tap while playing stops the clip; otherwise it starts playing.
                        if(mVoicePlayMana.isPlaying()){
                            mVoicePlayMana.stopPlay();
                        }else{
                            mVoicePlayMana.playVoice(this);
                        }
                    }

                }else if(mCollectType == Constant.COLLECTION_ARTICLE_TYPE){
                    //公众号则传递对象给详情页
                    if(mCollectResp != null){
                        Intent intent = new Intent(this, ArticleDetailActivity.class);
                        // The article object is passed whole to the article screen, along with a
                        // title-fix flag.
                        intent.putExtra("OFFCIAL_ACCOUNT_ARTICLE", mCollectResp.articleVO);
                        intent.putExtra("H5_TITLE_FIX_FLAG", true);
                        startActivity(intent);
                    }
                }else if(mCollectType == Constant.COLLECTION_WEB_URL_TYPE){
                    if (mCollectResp != null) {
                        Intent intent = new Intent(this, H5AppActivity.class);
                        // The URL is the text shown in the bottom line, which initData set from
                        // the message text. It is passed as a CharSequence.
                        intent.putExtra("H5_URL", mFileBottomTv.getText());
                        intent.putExtra("H5_TITLE", "");
                        intent.putExtra("IS_FROM_IM", true);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.collect_detail_img_content://图片
                // The tag is only set in the image branch of initData. An empty or missing tag
                // makes the tap do nothing.
                String imgUrl = (String)v.getTag();
                if(!TextUtils.isEmpty(imgUrl)){
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", new String[]{imgUrl});
                    // The image pager receives a single-element array, starting at index 0.
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 文件预览
     */
    private void previewFile(CollectionResponse collectResp)
    {
        // Repeats getTargetId's rule: the other party is the recipient, or the sender when the
        // current user is the recipient.
        String currentuserId = UserProfileManager.getInstance().getCurrentUserId();
        String targetId = collectResp.recipient;
        if (TextUtils.equals(currentuserId, targetId)) {
            targetId = collectResp.sender;
        }
        ReceivedMessageFileBean msgFileBean = collectResp.msgFileBean;
        // The file size is passed as its string form, together with the ids, name, item type and
        // both user ids.
        NetFileDetailActivity.actionStartActivity(this, msgFileBean.getuId(), msgFileBean.getId(), msgFileBean.getSize().toString(),msgFileBean.getName(),collectResp.type,currentuserId,targetId);
    }
    /**
     * 删除收藏详情
     */
    private void requesDeleDetail(String id){
        // Sends the item id as the only parameter to the delete-collection URL.
        RequestParams params = new RequestParams();
        params.put("id", id);
        SnapHttpClient.postDirect(UrlConstant.getDeleCollectionUrl(), params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // The loading indicator shown here is hidden in both onSuccess and onFailure.
                CollectionDetailActivity.this.showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                CollectionDetailActivity.this.hideLoading();
                try {
                    // The server's message is shown whatever the result code is.
                    SnapToast.showToast(CollectionDetailActivity.this, response.getString("msg"));
                    // Code "0" is treated as success. An EditCollectRemark event is broadcast so
                    // listeners can refresh, and the screen closes; any other code leaves the
                    // screen open.
                    if(TextUtils.equals("0", response.getString("code"))){
                        // 刷新主页面
                        UIEvent eventMain = new UIEvent();
                        eventMain.setType(UIEventType.EditCollectRemark);
                        UIEventManager.getInstance().broadcast(eventMain);
                        finish();
                    }
                } catch (JSONException e) {
                    // If the response lacks "msg" or "code", the error is only printed. The
                    // loading indicator was already hidden above.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                CollectionDetailActivity.this.hideLoading();
                SnapToast.showToast(CollectionDetailActivity.this, CollectionDetailActivity.this.getString(R.string.collect_dele_fail));
            }
        });
    }

    @Override
    protected void onStop() {
        if(mVoicePlayMana != null){
            // Releases the player when the screen stops, so a clip does not keep playing after the
            // user leaves.
            mVoicePlayMana.destroyPlay();
        }
        super.onStop();
    }

    /**
     * 底部弹出框组件 语音部分
     */
    private void showMoreMenuExcludeVoice()
    {
        // Menu for voice items: edit remark, delete, and a cancel entry with no listener.
        List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<SnapContextMenuDialog.MenuItem>();
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.edit_remark), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               remark();
            }
        }));
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleCollectDetail();
            }
        }));

        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.cancel_button), null));

        if(listItems.size() > 0)
        {
            SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(getActivity());
            for(SnapContextMenuDialog.MenuItem temp : listItems)
            {
                contextMenu.addItem(temp);
            }
            // init is called after all items are added and before show.
            contextMenu.init();
            contextMenu.show();
        }
    }

    /**
     * 底部弹出框组件 非语音部分
     */
    private void showMoreMenuIncludeVoice()
    {
        // Menu for all non-voice items: the same entries as the voice menu, with "send to friend"
        // placed first.
        List<SnapContextMenuDialog.MenuItem> listItems = new ArrayList<SnapContextMenuDialog.MenuItem>();
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.send_to_friend), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               forwardMsg();
            }
        }));
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.edit_remark), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               remark();
            }
        }));
        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleCollectDetail();
            }
        }));

        listItems.add(new SnapContextMenuDialog.MenuItem(getString(R.string.cancel_button), null));

        if(listItems.size() > 0)
        {
            SnapContextMenuDialog contextMenu = new SnapContextMenuDialog(getActivity());
            for(SnapContextMenuDialog.MenuItem temp : listItems)
            {
                contextMenu.addItem(temp);
            }
            contextMenu.init();
            contextMenu.show();
        }
    }
}
