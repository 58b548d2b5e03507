/*
 * Shows the certification result page. A flag passed in at launch decides whether leaving the page
 * reopens WenLianCertifyActivity or simply closes. Both the title bar's left button and the back
 * key follow the same rule.
 */
package com.neusoft.snap.certify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;

public class CertifyResultActivity extends NmafFragmentActivity{

    /**
     * When false, leaving this page opens WenLianCertifyActivity before finishing.
     */
    private boolean mIsFinish;

    public static void gotoActivity(Context ctx, boolean isFinish){
        Intent intent = new Intent(ctx, CertifyResultActivity.class);
        intent.putExtra("isfinish", isFinish);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_result);
        Intent intent = getIntent();
        // A missing extra leaves the flag at its default false, so leaving the page goes back to
        // WenLianCertifyActivity.
        if (intent.hasExtra("isfinish")){
            mIsFinish = intent.getBooleanExtra("isfinish", false);
        }
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.certify_result_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFinish){
                    startActivity(new Intent(CertifyResultActivity.this, WenLianCertifyActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!mIsFinish){
            startActivity(new Intent(CertifyResultActivity.this, WenLianCertifyActivity.class));
        }
        finish();
    }
}
