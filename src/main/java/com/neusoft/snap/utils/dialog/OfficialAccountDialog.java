/*
 * Builds a bottom-anchored, full-width dialog of actions for one long-pressed official-account
 * article: open the account, forward, collect, or cancel. The host must call setArticleVO before
 * the user taps, and setOnCollect if collecting should do anything, because onClick reads both
 * fields at tap time. While the article is null, every tap is ignored and the dialog stays open,
 * cancel included. Otherwise the chosen action runs and the dialog dismisses itself. Forwarding
 * serializes the whole article to JSON inside a message body and hands it to the contact picker.
 */
package com.neusoft.snap.utils.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.utils.ContactUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

/**
 * 公众号长按的弹出框
 */

public class OfficialAccountDialog extends DialogFragment implements View.OnClickListener {
    private OfficialAccountsMsgVO mArticleVO;
    private TextView mShowOfficialTv;
    private TextView mForwardTv;
    private TextView mCollectionTv;
    private Button mCancleBtn;

    /* 收藏接口 */
    private OnCollect mOnCollect;

    public void setOnCollect(OnCollect onCollect) {
        mOnCollect = onCollect;
    }

    public void setArticleVO(OfficialAccountsMsgVO articleVO) {
        mArticleVO = articleVO;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_official_account, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // initView must run before initListeners, because the listeners are attached to the fields
        // it assigns. Swapping the two calls would throw a NullPointerException.
        initView(view);
        initListeners();
        // Window attributes are changed after setContentView, so the dialog sits at the bottom
        // edge and spans the full screen width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    private void initListeners() {
        mShowOfficialTv.setOnClickListener(this);
        mForwardTv.setOnClickListener(this);
        mCollectionTv.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
    }

    private void initView(View view) {
        mShowOfficialTv = (TextView) view.findViewById(R.id.off_account_show_account);
        mForwardTv = (TextView) view.findViewById(R.id.off_account_forward);
        mCollectionTv = (TextView) view.findViewById(R.id.off_account_collection);
        mCancleBtn = (Button) view.findViewById(R.id.off_account_cancle);
    }

    @Override
    public void onClick(View v) {
        if (mArticleVO != null) {
            switch (v.getId()) {
                case R.id.off_account_collection:
                    if (mOnCollect != null) {
                        // The same type tag is written as the file bean's source in forward, so
                        // both paths label the article identically.
                        mOnCollect.onCollect(mArticleVO.getArticleId(), "public_account_article", mArticleVO.getTime());
                    }
                    break;
                case R.id.off_account_forward:
                    forward();
                    break;
                case R.id.off_account_show_account:
                    Intent intent = new Intent(getActivity(), OfficialAccountDetailActivity.class);
                    intent.putExtra("id", mArticleVO.getPubAccountId());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            // The cancel button has no case of its own and reaches this line through default, so
            // every handled tap closes the dialog. The state-loss variant avoids an exception if
            // the tap lands after the host's state was saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 转发
     */
    private void forward() {
        // bodyBean
        ReceivedMessageBodyBean bodyBean = new ReceivedMessageBodyBean();
        // baseBean
        ReceivedMessageBaseBean baseBean = new ReceivedMessageBaseBean();
        // fileBean
        ReceivedMessageFileBean fileBean = new ReceivedMessageFileBean();
        // The nesting is body, then base, then file bean, and the article's full JSON becomes the
        // file content.
        fileBean.setFrom("public_account_article");
        fileBean.setContent(MyJsonUtils.toJsonStr(mArticleVO));
        baseBean.setFmfb(fileBean);
        bodyBean.setMessage(baseBean);

        ContactUtils.goToSelectForwardMembers(getActivity(), null, null, bodyBean);
    }

    /**
     * 收藏接口
     */
    public interface OnCollect {
        void onCollect(String articleId, String articleType, long time);
    }
}
