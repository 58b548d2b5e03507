/*
 * Shows one organisation's introduction, passed as a string resource id, under a title bar whose
 * title comes from the caller; tapping the bar's left area closes the screen.
 */
package com.neusoft.snap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;

public class WenLianOrgIntroduceActivity extends Activity{
    private SnapTitleBar mSnapTitleBar;
    private TextView mIntroduceTv;

    /**
     * introduceId must be a string resource id, because onCreate resolves it with getString.
     */
    public static void gotoActivity(Context ctx, int introduceId, String title){
        Intent intent = new Intent(ctx, WenLianOrgIntroduceActivity.class);
        intent.putExtra("introduceId", introduceId);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_lian_org_introduce);
        mSnapTitleBar = (SnapTitleBar)findViewById(R.id.org_introduce_title_bar);
        mIntroduceTv = (TextView) findViewById(R.id.org_introduce_tv);
        mSnapTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        int introduceId = intent.getIntExtra("introduceId", 0);
        String title = intent.getStringExtra("title");
        // A null or empty title keeps the layout's own title.
        if(!TextUtils.isEmpty(title)){
            mSnapTitleBar.setTitle(title);
        }
        // The default 0 from a missing extra, or any non-positive id, leaves the text view
        // unchanged.
        if(introduceId > 0){
            mIntroduceTv.setText(getResources().getString(introduceId));
        }
    }
}
