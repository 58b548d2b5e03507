/*
 * Shows the user terms layout with agree and refuse buttons. Refuse goes back the same way the
 * system back key does.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.view.View;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;

/**
 * 用户条款界面
 */
public class AgreementActivity extends NmafFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_agreement);
        findViewById(R.id.pingan_act_agree_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.pingan_act_agree_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing calls onBackPressed, so the activity closes as it would on the back
                // key.
                onBackPressed();
            }
        });
    }
}
