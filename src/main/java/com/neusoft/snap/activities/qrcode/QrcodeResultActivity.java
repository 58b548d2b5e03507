/*
 * Shows the scanned text passed in as qrCodeStr. The rescan button returns RESULT_OK with cmd=1 so
 * the caller can reopen the scanner. The back button finishes without setting a result.
 */
package com.neusoft.snap.activities.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;

/**
 * 显示无法识别类型的二维码文字；继续扫描时以cmd=1返回，由启动者重新打开扫描页
 */
public class QrcodeResultActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("扫描结果");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.qrcode_result_text)).setText(getIntent().getStringExtra("qrCodeStr"));
        findViewById(R.id.qrcode_result_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // cmd is put as an int, so the caller has to read it with getIntExtra.
                intent.putExtra("cmd", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
