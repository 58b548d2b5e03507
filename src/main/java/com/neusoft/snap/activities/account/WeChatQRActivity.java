/*
 * Shows the activity_we_chat_qr layout and loads no data. Its only behavior is the title bar's
 * left area, which finishes the activity.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;

/**
 * 微信二维码界面
 */
public class WeChatQRActivity extends NmafFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_qr);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.wechat_qr_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
