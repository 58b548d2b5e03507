/*
 * A form row that inflates one of three layouts into itself and exposes its label, text and
 * right-side image. init inflates first, then looks up the child views, then applies XML
 * attributes; that order matters because parseStyle and setEnabled use the views it finds. Clicks,
 * clickability and tags are routed to the inner root view rather than to this layout. The enabled
 * state decides whether the stored click listener is attached to root and which right-side
 * drawable shows.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SnapFormRow extends RelativeLayout {
    protected View rightLayout;
    protected ImageView rightImage;
    protected TextView labelView;
    protected TextView textView;
    protected ViewGroup root;
    protected View mDividerLine;

    private Drawable rightDrawableDisabled = null;
    private Drawable rightDrawable = null;

    View.OnClickListener rowClickedListener = null;

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The argument goes straight to setTextColor, so it is a color value, not a color resource id.
     */
    public void updatTextColor(int res) {
        textView.setTextColor(res);
    }

    public String getLabel() {
        return labelView.getText().toString();
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setRightImage(Drawable d) {
        rightImage.setImageDrawable(d);
    }

    /**
     * defStyle is ignored; construction goes through the two-argument constructor.
     */
    public SnapFormRow(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);

    }

    public SnapFormRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnapFormRow(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Picks the layout from the formRowLayout attribute. oneline_label_text and oneline_text_label
     * choose their own layouts, while any other value, a missing value or a null attribute set
     * falls back to the default row layout. Every layout must provide the ids that init looks up.
     */
    private void setLayout(Context context, AttributeSet attrs) {
        int layoutId = R.layout.snap_widget_form_row;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.SnapFormRow);
            String layoutName = ta.getString(R.styleable.SnapFormRow_formRowLayout);

            if ("oneline_label_text".equals(layoutName)) {
                layoutId = R.layout.snap_widget_form_row_oneline_label_text;
            } else if ("oneline_text_label".equals(layoutName)) {
                layoutId = R.layout.snap_widget_form_row_oneline_text_label;
            } else {
                layoutId = R.layout.snap_widget_form_row;
            }
            ta.recycle();
        }
        // Inflating with this as the root attaches the layout's views directly to this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    private void init(Context context, AttributeSet attrs) {
        setLayout(context, attrs);
        rightLayout = this.findViewById(R.id.right_layout);
        rightImage = (ImageView) this.findViewById(R.id.right_image);
        labelView = (TextView) this.findViewById(R.id.tv_label);
        textView = (TextView) this.findViewById(R.id.tv_text);
        root = (ViewGroup) this.findViewById(R.id.root);
        mDividerLine = this.findViewById(R.id.divider_line);
        parseStyle(context, attrs);
    }

    /**
     * Without attributes, the label and text stay empty, no right drawable is stored and
     * setEnabled is not called from here. The right layout therefore stays visible until
     * setEnabled or hideRightLayout runs.
     */
    private void parseStyle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.SnapFormRow);

            String label = ta.getString(R.styleable.SnapFormRow_formRowLabel);
            labelView.setText(label);

            String text = ta.getString(R.styleable.SnapFormRow_formRowText);
            textView.setText(text);

            rightDrawable = ta.getDrawable(R.styleable.SnapFormRow_formRowRightImage);
            rightDrawableDisabled = ta.getDrawable(R.styleable.SnapFormRow_formRowRightImageDisabled);

            // setEnabled below also sets root's clickable flag from the enabled value, so it
            // overrides what this call sets.
            Boolean clickable = ta
                    .getBoolean(R.styleable.SnapFormRow_formRowClickable, true);
            setClickable(clickable);

            Boolean enabled = ta
                    .getBoolean(R.styleable.SnapFormRow_formRowEnabled, true);
            setEnabled(enabled);

            // Defaults to the formrow_text color when the attribute is missing.
            int textColor = ta.getColor(R.styleable.SnapFormRow_fromTextColor, getResources()
                    .getColor(R.color.formrow_text));
            textView.setTextColor(textColor);

            Boolean showDividerLine = ta.getBoolean(R.styleable.SnapFormRow_showDividerLine, true);
            if (!showDividerLine) {
                mDividerLine.setVisibility(View.GONE);
            }

            ta.recycle();
        }

    }

    /**
     * Only root changes; this layout's own clickable flag is left untouched. The null check covers
     * calls made before init has found root.
     */
    @Override
    public void setClickable(boolean clickable) {
        if (root != null) {
            root.setClickable(clickable);
        }
    }

    /**
     * When enabled, it shows rightDrawable and attaches the stored listener to root. When
     * disabled, it shows rightDrawableDisabled, which may be null, and removes the listener. With
     * no rightDrawable the right layout is hidden in both cases, and nothing here makes it visible
     * again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (rightDrawable != null) {
                rightImage.setImageDrawable(rightDrawable);
            } else {
                hideRightLayout();
            }
            root.setOnClickListener(rowClickedListener);
            root.setClickable(true);
        } else {
            if (rightDrawable != null) {
                rightImage.setImageDrawable(rightDrawableDisabled);
            } else {
                hideRightLayout();
            }
            root.setOnClickListener(null);
            root.setClickable(false);
        }
    }

    /**
     * The listener is stored and attached to root only while the row is enabled, so a listener set
     * on a disabled row takes effect once setEnabled(true) is called. It is never attached to this
     * layout itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        rowClickedListener = l;
        setEnabled(isEnabled());
    }

    public void hideRightLayout() {
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * Once root exists, tags live on root, so they sit on the view that receives clicks. A
     * listener reading v.getTag() on the clicked root therefore sees the tag set through this
     * row's setTag.
     */
    @Override
    public Object getTag() {
        if (root!=null)
        return root.getTag();
        else
            return super.getTag();
    }

    @Override
    public void setTag(Object tag) {
        if (root != null) {
            root.setTag(tag);
        } else {
            super.setTag(tag);
        }
    }
}
