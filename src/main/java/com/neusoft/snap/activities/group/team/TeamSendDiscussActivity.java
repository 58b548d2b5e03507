/*
 * Composes a team discussion post from text with emoji, @-mentions and up to nine local images,
 * then submits it. The title bar's right button checks the length and the network, then calls
 * sendDiscuss. That step uploads any images through MyImageUtils, and sendText then posts the JSON
 * content, the team id and the mentioned user ids; on success it opens TeamMainActivity. Typing an
 * at sign goes through AtInputFilter to gotoChooseMember, which opens the member picker; the
 * member chosen comes back to addOneAtMember. That method inserts the name and rebuilds the
 * mention spans, and getReferUserNames later reads those spans to prune mReferUserList.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.constant.UrlConstant;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonHttpResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.nmaf.utils.NMafStringUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.im.SelectMembersListener;
import com.neusoft.snap.activities.im.SelectMembersUtils;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.utils.CameraUtils;
import com.neusoft.snap.utils.CheckNetUtil;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.utils.SnapHttpClient;
import com.neusoft.snap.utils.SnapToast;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.MyTextDynamicDrawableSpan;
import com.neusoft.snap.views.SnapSelectImgDialog;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconEditText;
import com.belrorix.emoji.EmojiconGridFragment;
import com.belrorix.emoji.EmojiconsFragment;
import com.belrorix.emoji.emoji.Emojicon;
import com.yongchun.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamSendDiscussActivity extends TeamBaseActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        CameraUtils.OnPicSave {

    /**
     * The length cap is enforced in four places: AtInputFilter rejects input past it, the send
     * button refuses longer text, the counter shows the remaining characters, and addOneAtMember
     * skips rebuilding the text at or above it.
     */
    private static final int MAX_EDIT_LENGTH = 1000;

    /**
     * Compared as a string against the response's "code" field in sendText.
     */
    private static final String RESPONSE_SUCCESS_CODE = "0";

    private LinearLayout mRootLayout;
    private SnapTitleBar mTitleBar;
    private EmojiconEditText mContentEt;
    private TextView mTextCountTv;
    private SnapWrapLayout mPhotoLayout;

    private LinearLayout mBottomLayout;
    private LinearLayout mEmoLayout;
    private ImageView mInsertPhotoIv;
    private ImageView mAtIv;
    private ImageView mEmoIv;

    private SnapSelectImgDialog mSeleImgDialog;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Pixel threshold that the layout listener uses to tell a keyboard-sized shrink from a small
     * one. It is zero until initData runs.
     */
    private int mShowBottomHight;
    private String mTeamName;
    private String mTeamCreatorId = "";

    /**
     * Local file paths of the chosen images, in the order they were added. Each entry has one
     * thumbnail in mPhotoLayout, and the photo button caps the list at nine.
     */
    private ArrayList<String> mImgList = new ArrayList<>();
    /**
     * User ids of the members picked for mentions. The same id can appear twice if a member is
     * picked twice, and getReferUserNames prunes this list in place at send time.
     */
    private ArrayList<String> mReferUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_send_discuss);

        // initView must run first because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // For example, a screen 1920 pixels tall gives a threshold of 480.
        mShowBottomHight = ScreenUtils.getScreenHeight(TeamSendDiscussActivity.this) / 4;
        // mTeamId is a field of TeamBaseActivity. It is sent with the post and used to match
        // group-exit events; getStringExtra returns null if the extra is absent.
        mTeamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        mTeamName = getIntent().getStringExtra("TEAM_TEAM_NAME");
        mTeamCreatorId = getIntent().getStringExtra("creatorId");
    }


    private void initListener() {
        mRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Show the bottom bar when the layout shrinks noticeably (soft keyboard shown)
                if (oldBottom - bottom != 0) {
                    // With a threshold of 480, a shrink of 700 shows the bar, while a shrink of
                    // 100 or any growth (a negative difference) hides it.
                    int mBottomVisibility = oldBottom - bottom > mShowBottomHight
                            ? View.VISIBLE : View.GONE;
                    mBottomLayout.setVisibility(mBottomVisibility);
                }
            }
        });
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-double-click guard keeps one tap from sending the post twice.
                if (!SnapUtils.isFastDoubleClick()) {
                    // Checks run in order: empty text, then over-length text, then network; only
                    // when all pass is the post sent.
                    if (TextUtils.isEmpty(mContentEt.getText())) {
                        SnapToast.showToast(TeamSendDiscussActivity.this,
                                getString(R.string.input_content));
                    } else if (mContentEt.getText().length() > MAX_EDIT_LENGTH) {
                        SnapToast.showToast(TeamSendDiscussActivity.this,
                                getString(R.string.input_limit) + MAX_EDIT_LENGTH + "个字");

                    } else if (CheckNetUtil.isNetworkAvailable()) {
                        sendDiscuss();
                    } else {
                        SnapToast.showToast(TeamSendDiscussActivity.this,
                                getString(R.string.network_error));
                    }
                }
            }
        });
        mContentEt.setOnClickListener(this);
        // setFilters replaces any earlier filters on the field, so AtInputFilter is the only one
        // that applies to edits.
        mContentEt.setFilters(new InputFilter[]{new AtInputFilter()});
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 980 characters typed gives 20 remaining.
                int leftNum = MAX_EDIT_LENGTH - s.length();
                String textCount = "还可输入 " + leftNum + " 个字";
                mTextCountTv.setText(textCount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // All four views go to the shared onClick, which dispatches on the view id.
        mInsertPhotoIv.setOnClickListener(this);
        mAtIv.setOnClickListener(this);
        mEmoIv.setOnClickListener(this);
        mPhotoLayout.setOnClickListener(this);
    }

    private void initView() {
        mRootLayout = (LinearLayout) findViewById(R.id.team_send_root);
        mTitleBar = (SnapTitleBar) findViewById(R.id.team_send_title_bar);
        mContentEt = (EmojiconEditText) findViewById(R.id.team_send_et);
        mTextCountTv = (TextView) findViewById(R.id.team_send_text_count);
        mPhotoLayout = (SnapWrapLayout) findViewById(R.id.team_send_discuss_photo_layout);

        mBottomLayout = (LinearLayout) findViewById(R.id.team_send_discuss_bottom_layout);
        mEmoLayout = (LinearLayout) findViewById(R.id.team_send_discuss_emo_root);
        mInsertPhotoIv = (ImageView) findViewById(R.id.team_send_discuss_photo);
        mAtIv = (ImageView) findViewById(R.id.team_send_discuss_at);
        mEmoIv = (ImageView) findViewById(R.id.team_send_discuss_emo);

        initEmoView();

        // The dialog allows multiple selection without cropping. Single saved pictures come back
        // through onPicSave.
        mSeleImgDialog = new SnapSelectImgDialog();
        mSeleImgDialog.setMultiMode(true);
        mSeleImgDialog.setOnPicSave(this);
        mSeleImgDialog.setCrop(false);
    }

    private void initEmoView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.team_send_discuss_emo_layout,
                EmojiconsFragment.newInstance(false)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 66 with an "outputList" extra is handled here. Every other result,
        // including failed or cancelled ones, goes to the dialog's own handler.
        if (resultCode == Activity.RESULT_OK && requestCode == 66 && data != null) {
            ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (imageList != null && imageList.size() > 0) {
                for (String imgUrl : imageList) {
                    addImage(imgUrl);
                }
            }
            // Dismissing with state loss allowed avoids an exception if the activity's state has
            // already been saved when the result arrives.
            mSeleImgDialog.dismissAllowingStateLoss();
        } else {
            mSeleImgDialog.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The click handlers capture this path and this thumbnail view, so deleting a thumbnail
     * removes its own list entry and view. remove(Object) drops only the first equal path.
     */
    private void addImage(final String imgUrl) {
        mImgList.add(imgUrl);
        final View imgRoot = LayoutInflater.from(TeamSendDiscussActivity.this).
                inflate(R.layout.team_send_discuss_img_layout, mPhotoLayout, false);
        ImageView imgView = (ImageView) imgRoot.findViewById(R.id.team_send_img);
        final ImageView deleView = (ImageView) imgRoot.findViewById(R.id.team_send_dele);
        mPhotoLayout.addView(imgRoot);
        mImageLoader.displayImage("file://" + imgUrl, imgView);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamSendDiscussActivity.this,
                        ImagePagerActivity.class);
                intent.putExtra("image_urls",
                        makeUrlById(mImgList));
                // The index is looked up when the thumbnail is clicked, so it stays correct after
                // earlier thumbnails have been deleted.
                intent.putExtra("position", mImgList.indexOf(imgUrl));
                startActivity(intent);
            }
        });
        deleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgList.remove(imgUrl);
                mPhotoLayout.removeView(imgRoot);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.team_send_et) {
            SnapUtils.showSoftInputView(this, mContentEt);
            if (mEmoLayout.getVisibility() == View.VISIBLE)
                mEmoLayout.setVisibility(View.GONE);
        } else if (id == R.id.team_send_discuss_photo) {
            if (mEmoLayout.getVisibility() == View.VISIBLE)
                mEmoLayout.setVisibility(View.GONE);
            // With six images already chosen, the dialog below is limited to 9 - 6 = 3 more.
            if (mImgList.size() >= 9) {
                SnapToast.showToast(TeamSendDiscussActivity.this, "最多上传9张图片");
            } else if (!mSeleImgDialog.isAdded()) {
                mSeleImgDialog.setSeleMaxNum(9 - mImgList.size());
                mSeleImgDialog.show(getSupportFragmentManager(), "change_photo");
            }

        } else if (id == R.id.team_send_discuss_at) {
            SnapUtils.hideSoftInputView(this, mContentEt);
            int curIndex = mContentEt.getSelectionStart();
            // Inserting "@" goes through AtInputFilter, which opens the member picker the same way
            // a typed at sign does.
            mContentEt.getText().insert(curIndex, "@");
        } else if (id == R.id.team_send_discuss_emo) {
            SnapUtils.hideSoftInputView(this, mContentEt);
            // The emoji panel toggles. When it closes, focus returns to the text field.
            if (mEmoLayout.getVisibility() == View.VISIBLE) {
                mEmoLayout.setVisibility(View.GONE);
                mContentEt.requestFocus();
            } else {
                mEmoLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.team_send_discuss_photo_layout) {
            SnapUtils.hideSoftInputView(this, mContentEt);
            if (mEmoLayout.getVisibility() == View.VISIBLE) {
                mEmoLayout.setVisibility(View.GONE);
                mContentEt.requestFocus();
            }

        }
    }

    private String[] makeUrlById(ArrayList<String> imgIdList) {
        String[] ss = null;
        if (imgIdList != null && !imgIdList.isEmpty()) {
            ss = new String[imgIdList.size()];
            int length = imgIdList.size();
            for (int i = 0; i < length; i++) {
                String url = "file://" + imgIdList.get(i);
                ss[i] = url;

            }
        }
        return ss;
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Both emoji callbacks hand the edit to the library's static helpers, which change the
        // text at the cursor.
        EmojiconsFragment.backspace(mContentEt);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mContentEt, emojicon);
    }

    private void sendDiscuss() {
        hideAllLayout();

        // When there are images, they are uploaded first and sendText runs with the ids the server
        // returns; otherwise the text is sent alone with a null list.
        if (mImgList != null && !mImgList.isEmpty())
            sendImg();
        else
            sendText(null);

    }

    private void hideAllLayout() {
        SnapUtils.hideSoftInputView(this, mContentEt);
        if (mEmoLayout.getVisibility() == View.VISIBLE) {
            mEmoLayout.setVisibility(View.GONE);
        }
    }

    private void sendText(final List<String> imgIdList) {
        RequestParams params = new RequestParams();
        params.put("teamId", mTeamId);
        params.put("content", makeSendContent(imgIdList));
        params.put("referUsers", getReferUserNames());
        SnapHttpClient.getDirect(UrlConstant.getCreateDiscussUrl(), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The loading indicator is shown here only for text-only posts, because
                        // sendImg's onStart has already shown it when there are images.
                        if (imgIdList == null || imgIdList.isEmpty())
                            showLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // On code "0", the server's msg is shown, the team's main screen opens
                            // and this screen closes. Any other code, or a missing field that
                            // throws JSONException, falls through to the send-failed toast.
                            if (TextUtils.equals(response.getString("code"), RESPONSE_SUCCESS_CODE)) {
                                SnapToast.showToast(TeamSendDiscussActivity.this,
                                        response.getString("msg"));

                                Intent intent = new Intent(TeamSendDiscussActivity.this, TeamMainActivity.class);
                                intent.putExtra("TEAM_TEAM_ID", mTeamId);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SnapToast.showToast(TeamSendDiscussActivity.this,
                                getString(R.string.send_failed));

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideLoading();
                        // The toast shows the content string passed to onFailure.
                        SnapToast.showToast(TeamSendDiscussActivity.this, content);
                    }
                });
    }

    private void sendImg() {
        MyImageUtils.uploadImgList(mImgList, new MyImageUtils.UploadImageListListener() {
            @Override
            public void onStart() {

                showLoading();
            }

            @Override
            public void onSuccess(ArrayList<String> imgIdList) {
                // The loading indicator stays up through the chained request until sendText's
                // callbacks hide it.
                sendText(imgIdList);
            }

            @Override
            public void onFailuer(String msg) {

                hideLoading();
                SnapToast.showToast(TeamSendDiscussActivity.this, msg);
            }

        });
    }


    private String makeSendContent(List<String> imgIdList) {
        TeamDiscussContent content = new TeamDiscussContent();
        content.text = mContentEt.getText().toString();
        // Image ids are merged with a comma separator by NMafStringUtils.
        content.imgList = NMafStringUtils.mergeStr(imgIdList, ",", "");
        return MyJsonUtils.toJsonStr(content);
    }

    /**
     * Returns the mentioned user ids joined by commas, after pruning mReferUserList to those that
     * still have a span in the text. For example, [u1, u2] with only u1's span left gives "u1" and
     * leaves the list as [u1]. Calling it changes the field.
     */
    public String getReferUserNames() {
        StringBuilder userNameBuilder = new StringBuilder();
        // Ids whose mention is no longer in the text are dropped.
        List<String> curAtIds = new ArrayList<>();
        for (ContactsInfoVO at : getCurAtMembers()) {
            curAtIds.add(at.getUserId());
        }
        mReferUserList.retainAll(curAtIds);
        for (String userName : mReferUserList) {
            userNameBuilder.append(userName).append(",");
        }
        String builderStr = userNameBuilder.toString();
        String returnValue = "";
        // No ids leave the builder empty, and the method returns ""; otherwise the trailing comma
        // is cut off.
        if (!TextUtils.isEmpty(builderStr)) {
            returnValue = builderStr.substring(0, builderStr.length() - 1);
        }
        return returnValue;
    }


    @Override
    public void onPicSave(String picPath) {
        // Pictures that the dialog saves one at a time arrive here and join mImgList like the
        // multi-select results.
        addImage(picPath);
        mSeleImgDialog.dismissAllowingStateLoss();
    }

    private void gotoChooseMember(final CharSequence source) {
        // The picker opens only when the filtered input is exactly a half-width or full-width at
        // sign, so longer pasted text or a deletion (empty source) does nothing.
        if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
            Intent intent = new Intent();
            intent.setClass(TeamSendDiscussActivity.this, TalkGroupMemActivity.class);
            intent.putExtra("groupId", mTeamId);
            intent.putExtra("creatorId", mTeamCreatorId);
            intent.putExtra("groupName", mTeamName);
            intent.putExtra("myTitle", getString(R.string.title_select_at_people));
            SelectMembersUtils.setSelectMemberMode(intent);
            // The new list holds just the current user's id, so the picker leaves out the person
            // posting.
            ArrayList<String> excludeUserIds = new ArrayList<>();
            if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUserInfo().getUserId())) {
                excludeUserIds.add(UserProfileManager.getInstance().getCurrentUserInfo().getUserId());
            }
            intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
            intent.putExtra("myMaxSelectMembers", 1);
            // The listener is registered before the picker starts. The picker allows one
            // selection, so only the first item is read, and it is cast to ContactsInfoVO.
            SelectMembersUtils.setCurrentSelectListener(new SelectMembersListener() {
                @Override
                public void onSaveDatas(List<SelectBaseVO> listDatas, List<Activity> activitys) {

                    ContactsInfoVO user = (ContactsInfoVO) listDatas.get(0);
                    addOneAtMember(user);
                    // The picker passes back its activities, and they are closed here.
                    finishAllActivity(activitys);
                }
            });
            startActivity(intent);
        }
    }


    private void addOneAtMember(ContactsInfoVO user) {
        String lastNameStr = user.getUserName();
        int curIndex = mContentEt.getSelectionStart();
        boolean needAt;
        if (mContentEt.getText().length() == 0) {
            needAt = true;
        } else {
            if (curIndex - 1 >= 0) {
                char curChar = mContentEt.getText().charAt(curIndex - 1);
                if (curChar != '@' && curChar != '＠') {
                    needAt = true;
                } else {
                    needAt = false;
                }
            } else {
                needAt = false;
            }
        }

        if (needAt) {
            mContentEt.getText().insert(curIndex, "@" + lastNameStr + " ");
        } else {
            mContentEt.getText().insert(curIndex, lastNameStr + " ");
        }
        // Existing mention members are read from the current spans, and the new user is appended
        // so the rebuild below covers every mention.
        List<ContactsInfoVO> mAtMembers = getCurAtMembers();
        mAtMembers.add(user);
        String content = String.valueOf(mContentEt.getText());
        // A trailing at sign is dropped from the rebuilt text.
        if (content.endsWith("@") || content.endsWith("＠"))
            content = content.substring(0, content.length() - 1);
        String tmp = content;
        SpannableString ss = new SpannableString(tmp);
        for (ContactsInfoVO at : mAtMembers) {
            String name = at.getUserName();
            String atNames[] = {"@" + name, "＠" + name};
            for (String atName : atNames) {
                // Each member gets one span, on the first occurrence of its name; the half-width
                // form is tried before the full-width one, and break stops after the first form
                // found.
                if (tmp.contains(atName)) {
                    if (tmp.indexOf(atName) + atName.length() <= tmp.length()) {
                        MyTextDynamicDrawableSpan span = new MyTextDynamicDrawableSpan();
                        span.setValue(at);
                        span.setText(atName);
                        span.setTextColor(getResources().getColor(R.color.text_black));
                        span.setTextSize(mContentEt.getTextSize());
                        // Exclusive-exclusive spans do not grow when text is typed right at their
                        // edges.
                        ss.setSpan(span, tmp.indexOf(atName), tmp.indexOf(atName) + atName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }
        // At MAX_EDIT_LENGTH characters or more, the rebuilt text is not applied. The inserted name then
        // stays as plain text without a span.
        if (ss.length() < MAX_EDIT_LENGTH)
            mContentEt.setTextKeepState(ss);
        mReferUserList.add(user.getUserId());
    }

    /**
     * Reads the member stored in every mention span. It returns an empty list if the text is not a
     * SpannableStringBuilder or holds no such spans.
     */
    private List<ContactsInfoVO> getCurAtMembers() {
        List<ContactsInfoVO> curAtMembers = new ArrayList<>();
        CharSequence s = mContentEt.getText();
        if (s instanceof SpannableStringBuilder) {
            SpannableStringBuilder ss = (SpannableStringBuilder) s;
            MyTextDynamicDrawableSpan[] curAtSpans = ss.getSpans(0,
                    ss.length(), MyTextDynamicDrawableSpan.class);
            if (curAtSpans != null && curAtSpans.length > 0) {
                for (MyTextDynamicDrawableSpan span : curAtSpans) {
                    curAtMembers.add((ContactsInfoVO) span.getValue());
                }
            }
        }
        return curAtMembers;
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String msg = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");
        // Only exit events for this team open the dialog; events for other groups are ignored.
        if (TextUtils.equals(groupId, mTeamId)) {
            showGroupChangeInfoDialog(msg);
        }
    }

    /*******************************
     * InputFilter
     **********************************************/
    private class AtInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The result length is the current length minus the replaced range plus the new text.
            // For example, 995 - 2 + 10 = 1003 exceeds 1000, so the whole input is rejected and
            // nothing is inserted.
            if (dest.length() - (dend - dstart) + (end - start) > MAX_EDIT_LENGTH) {
                SnapToast.showToast(getApplicationContext(),
                        getString(R.string.input_max_limit, MAX_EDIT_LENGTH));
                source = "";
            } else {
                // Edits that fit are kept unchanged, and every one of them passes through
                // gotoChooseMember, which acts only on a lone at sign.
                gotoChooseMember(source);
            }
            return source;
        }
    }

}
