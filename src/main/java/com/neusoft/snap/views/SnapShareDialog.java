/*
 * Builds a bottom dialog in code: a row of equal-width icon items for WeChat friend, Moments and,
 * when setShowMsg(true) was called, SMS, above a cancel button. Tapping an item runs its share and
 * then dismisses the dialog. The cancel button has no id of its own, so it only dismisses. WeChat
 * shares pass mShareObj as it is, while SMS builds its text from it.
 */
package com.neusoft.snap.views;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.R;
import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.libuicustom.utils.ShareToWeChatUtil;

/**
 * 底部分享对话框：分享到微信好友、微信朋友圈，setShowMsg(true) 时还可以用短信分享。
 */
public class SnapShareDialog extends DialogFragment implements View.OnClickListener {

    private static final int ID_WECHAT = 1;
    private static final int ID_FRIEND = 2;
    private static final int ID_MESSAGE = 3;

    /**
     * Read in onCreateDialog, so it must be set before the dialog is shown.
     */
    private boolean mShowMsg;
    /**
     * May be null, in which case makeMessage falls back to the app name.
     */
    private ShareObj mShareObj;

    public void setShowMsg(boolean showMsg) {
        mShowMsg = showMsg;
    }

    public void setShareObj(ShareObj shareObj) {
        mShareObj = shareObj;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF5F5F5);
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(16);
        row.setPadding(padding, padding, padding, padding);
        row.addView(makeItem(ID_WECHAT, R.drawable.share_dialog_wechat, "微信好友"));
        row.addView(makeItem(ID_FRIEND, R.drawable.share_dialog_friend, "朋友圈"));
        if (mShowMsg) {
            row.addView(makeItem(ID_MESSAGE, R.drawable.share_dialog_message, "短信"));
        }
        root.addView(row);
        Button cancel = new Button(getActivity());
        cancel.setText(R.string.common_cancel);
        cancel.setOnClickListener(this);
        root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. For example, 16 dp at density 2.75 gives 44 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private View makeItem(int id, int iconRes, String text) {
        TextView item = new TextView(getActivity());
        item.setId(id);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setCompoundDrawablePadding(dp(6));
        item.setOnClickListener(this);
        // Zero width with weight 1 splits the row evenly among two or three items, depending on
        // mShowMsg.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ID_WECHAT) {
            // The boolean is the only difference between the friend and Moments shares.
            ShareToWeChatUtil.getInstance(getActivity()).shareToWeChat(getActivity(), true, mShareObj);
        } else if (id == ID_FRIEND) {
            ShareToWeChatUtil.getInstance(getActivity()).shareToWeChat(getActivity(), false, mShareObj);
        } else if (id == ID_MESSAGE) {
            // An empty smsto: address opens the SMS app with no recipient filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", makeMessage());
            // Skipped silently when no app can handle it, which avoids an
            // ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        // Runs for every click, cancel included.
        dismissAllowingStateLoss();
    }

    // 有分享内容时发标题和链接，否则推荐本应用
    private String makeMessage() {
        if (mShareObj == null) {
            // The app's label as given by its ApplicationInfo.
            return getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString();
        }
        // A null title becomes empty. With no URL only the title is sent; otherwise it is the
        // title, a space and the URL.
        String title = mShareObj.title == null ? "" : mShareObj.title;
        return TextUtils.isEmpty(mShareObj.webpageUrl) ? title : title + " " + mShareObj.webpageUrl;
    }
}
