/*
 * Compound empty-state view that inflates an image and a text into itself and can take both from
 * XML attributes. Taps on the whole view and on its retry button go to one listener. doTipsView
 * replaces the text and makes the view visible; nothing in the class hides it again.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 无数据提示：图片加文字，doTipsView 显示提示；点击提示（或重试按钮）回调 TipsOnClickListener。
 */
public class SnapNoDataTip extends LinearLayout {

    /**
     * Callback fired by a tap on this view or on its retry button.
     */
    public interface TipsOnClickListener {
        void OnClick();
    }

    private ImageView mTipImage;
    private TextView mTipText;
    private TipsOnClickListener mTipsClickListener;

    public SnapNoDataTip(Context context) {
        super(context);
        init(context, null);
    }

    public SnapNoDataTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnapNoDataTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout as children of this LinearLayout, so the lookups below search inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.snap_no_data_tip, this, true);
        mTipImage = (ImageView) findViewById(R.id.tipImage);
        mTipText = (TextView) findViewById(R.id.tipText);
        // Without attributes, as with code construction, the layout's own image and text stay.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapNoDataTip);
            Drawable src = a.getDrawable(R.styleable.SnapNoDataTip_android_src);
            if (src != null) {
                mTipImage.setImageDrawable(src);
            }
            CharSequence text = a.getText(R.styleable.SnapNoDataTip_android_text);
            if (text != null) {
                mTipText.setText(text);
            }
            a.recycle();
        }
        // The listener field is read at tap time, so setTipsClickListener can come before or after
        // this; with no listener set, taps do nothing.
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTipsClickListener != null) {
                    mTipsClickListener.OnClick();
                }
            }
        };
        setOnClickListener(click);
        findViewById(R.id.retry_btn).setOnClickListener(click);
    }

    public void setTipsClickListener(TipsOnClickListener listener) {
        mTipsClickListener = listener;
    }

    /**
     * 显示提示，文字为 tips
     */
    public void doTipsView(String tips) {
        mTipText.setText(tips);
        setVisibility(VISIBLE);
    }
}
