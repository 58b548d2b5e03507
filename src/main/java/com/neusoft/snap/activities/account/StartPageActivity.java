/*
 * First-launch page. It adds a full-screen background image and a start button in code, on top of
 * the inflated layout's root. Tapping the button stores start=false in the private neusoft-start
 * preferences. It then opens the login screen and finishes, so pressing back does not return here.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.R;

/**
 * 首次启动的开始页：点击进入后记下已看过（neusoft-start的start置false），转到登录页
 */
public class StartPageActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        // Takes the first child of the content frame, which is the inflated layout root. The
        // layout's root must be a FrameLayout, or this cast throws.
        FrameLayout root = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        ImageView bg = new ImageView(this);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setImageResource(R.drawable.start_page_bg);
        // Added first, so the button added afterwards is drawn above the image.
        root.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button startBtn = new Button(this);
        startBtn.setText("立即体验");
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 48dp to pixels. At density 3.0 this gives 144 px above the bottom edge.
        btnParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(startBtn, btnParams);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });
    }

    private void goLogin() {
        SharedPreferences.Editor editor = getSharedPreferences("neusoft-start", MODE_PRIVATE).edit();
        editor.putBoolean("start", false);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
