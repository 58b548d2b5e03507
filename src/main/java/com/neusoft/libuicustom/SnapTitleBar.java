/*
 * Implements a title bar with a left slot, a centre area and a right slot, inflated from one
 * layout into this view. Construction binds the child views and then applies XML attributes
 * through parseStyle, which calls the same public setters that code uses later. Each side slot
 * shows either its text or its image. updateLeftLayout and updateRightLayout pick the text when
 * its trimmed value is non-empty, otherwise the image if one is set, and otherwise hide the slot;
 * every text or colour setter re-runs that choice. The centre shows either the title text or a
 * centre image.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SnapTitleBar extends RelativeLayout {

	protected RelativeLayout leftLayout;
	protected ImageView leftImage;
	protected TextView leftText;

	protected RelativeLayout rightLayout;
	protected ImageView rightImage;
	protected TextView rightText;

	protected TextView titleView;
	protected ImageView centerImage;
	protected ViewGroup titleLayout;
	protected View bottomLine;
	
	protected View headerSpace;

	/**
	 * The style argument is ignored; this form behaves like the two-argument constructor.
	 */
	public SnapTitleBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public SnapTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SnapTitleBar(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		// inflate默认布局
		LayoutInflater.from(context)
				.inflate(R.layout.snap_widget_title_bar, this);

		this.leftLayout = (RelativeLayout) this.findViewById(R.id.left_layout);
		this.leftImage = (ImageView) findViewById(R.id.left_image);
		this.leftText = (TextView) findViewById(R.id.left_text);

		this.rightLayout = (RelativeLayout) this
				.findViewById(R.id.right_layout);
		this.rightImage = (ImageView) findViewById(R.id.right_image);
		this.rightText = (TextView) findViewById(R.id.right_text);

		this.titleView = (TextView) findViewById(R.id.title);
		this.centerImage = (ImageView) findViewById(R.id.center_image);

		// titleLayout is the inner root view; background changes target it rather than this view.
		this.titleLayout = (ViewGroup) findViewById(R.id.root);
		
		this.bottomLine = findViewById(R.id.bottom_line);
		this.headerSpace = findViewById(R.id.head_space);

		parseStyle(context, attrs);
	}
	
	/**
	 * 设置头部空白的高度,小于等于0时隐藏.
	 * 
	 * @param heightPx
	 */
	public void setHeaderSpaceHeight(int heightPx) {
		if (heightPx > 0) {
			this.headerSpace.setVisibility(View.VISIBLE);
			// A change to the existing params object takes effect only once requestLayout runs.
			this.headerSpace.getLayoutParams().height = heightPx;
			this.headerSpace.requestLayout();
		} else {
			this.headerSpace.setVisibility(View.GONE);
		}
	}

	private void parseStyle(Context context, AttributeSet attrs) {
		// Without attributes, as from the one-argument constructor, the layout's own defaults stay
		// in place.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.SnapTitleBar);
			// 获取标题
			String title = typedArray
					.getString(R.styleable.SnapTitleBar_titleBarTitle);
			this.titleView.setText(title);

			// 获取中间的logo
			Drawable centerDrawable = typedArray
					.getDrawable(R.styleable.SnapTitleBar_titleBarCenterImage);
			if (centerDrawable != null) {
				setCenterLayoutDrawable(centerDrawable);
			}

			// 获取左侧的图标
			Drawable leftDrawable = typedArray
					.getDrawable(R.styleable.SnapTitleBar_titleBarLeftImage);
			if (leftDrawable != null) {
				setLeftLayoutDrawable(leftDrawable);
			}

			// 获取右侧的图标
			Drawable rightDrawable = typedArray
					.getDrawable(R.styleable.SnapTitleBar_titleBarRightImage);
			if (rightDrawable != null) {
				setRightLayoutDrawable(rightDrawable);
			}

			// 获取左边文字
			String leftText = typedArray
					.getString(R.styleable.SnapTitleBar_titleBarLeftText);
			// Text is set after the drawables, so its update decides the slot. With both a left
			// image and the text Back, the text shows and the image is hidden. With no text
			// attribute, getString yields null, the text is empty and the image stays.
			this.setLeftLayoutText(leftText);

			String rightText = typedArray
					.getString(R.styleable.SnapTitleBar_titleBarRightText);
			this.setRightLayoutText(rightText);

			// Colours default to white; each colour setter also re-runs the slot update.
			int rightTextColor = typedArray.getColor(
					R.styleable.SnapTitleBar_titleBarRightTextColor, Color.WHITE);
			this.setRightLayoutTextColor(rightTextColor);

			int leftTextColor = typedArray.getColor(
					R.styleable.SnapTitleBar_titleBarLeftTextColor, Color.WHITE);
			this.setLeftLayoutTextColor(leftTextColor);

			// 获取背景
			Drawable background = typedArray
					.getDrawable(R.styleable.SnapTitleBar_titleBarBackground);
			if (background != null) {
				this.titleLayout.setBackgroundDrawable(background);
			}

			// 获取bottom line背景
			Drawable bottomBackground = typedArray
					.getDrawable(R.styleable.SnapTitleBar_titleBarBottomLineBackground);
			if (bottomBackground != null) {
				this.bottomLine.setBackgroundDrawable(bottomBackground);
			}
			// 获取是否隐藏bottom line
			Boolean hideBottomLine = typedArray
					.getBoolean(R.styleable.SnapTitleBar_titleBarBottomLineHide, false);
			if(hideBottomLine) {
				this.bottomLine.setVisibility(View.GONE);
			}
			// 设置左边按钮的可见性
			boolean hideLeft = typedArray.getBoolean(
					R.styleable.SnapTitleBar_titleBarHideLeftImage, false);
			if (hideLeft) {
				hideLeftLayout();
			}
			// 设置右边按钮的可见性
			boolean hideRight = typedArray.getBoolean(
					R.styleable.SnapTitleBar_titleBarHideRightImage, false);
			if (hideRight) {
				hideRightLayout();
			}

			// The TypedArray is handed back to the framework once all attributes are read and must
			// not be used after this.
			typedArray.recycle();
		}

	}

	// ---------------- setters ------------------/

	public void setLeftLayoutDrawable(Drawable leftDrawable) {
		if (leftDrawable != null) {
			leftImage.setImageDrawable(leftDrawable);
			// The image replaces the text: the slot shows and the text view hides.
			showLeftLayout();
			leftText.setVisibility(View.GONE);
			leftImage.setVisibility(View.VISIBLE);
		} else {
			// A null drawable hides the whole slot, even when the left text is non-empty.
			hideLeftLayout();
		}

	}

	public void setCenterLayoutDrawable(Drawable centerDrawable) {
		if (centerDrawable != null) {
			centerImage.setImageDrawable(centerDrawable);
			// Image and title exclude each other; a null drawable brings back the title but leaves
			// the old image in the ImageView.
			this.titleView.setVisibility(View.GONE);
			this.centerImage.setVisibility(View.VISIBLE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.centerImage.setVisibility(View.GONE);
		}
	}

	public void setRightLayoutDrawable(Drawable rightDrawable) {
		// A null drawable keeps any image already set, and unlike the left side, the update below
		// still lets non-empty text win over the image.
		if (rightDrawable != null) {
			rightImage.setImageDrawable(rightDrawable);
		}
		updateRightLayout();
	}

	public void setRightLayoutText(String text) {
		this.rightText.setText(text);
		updateRightLayout();
	}

	public void setRightLayoutTextColor(int textColor) {
		this.rightText.setTextColor(textColor);
		updateRightLayout();
	}

	public void setLeftLayoutTextColor(int textColor) {
		this.leftText.setTextColor(textColor);
		updateLeftLayout();
	}

	public void setLeftLayoutText(String text) {
		this.leftText.setText(text);
		updateLeftLayout();
	}

	public void hideLeftText() {
		// Only the view is hidden and the text is kept, so a later text or colour change can make
		// it visible again.
		this.leftText.setVisibility(View.GONE);
	}

	public void hideRightText() {
		// The text is cleared as well, so a later updateRightLayout does not bring it back.
		this.rightText.setText("");
		this.rightText.setVisibility(View.GONE);
	}

	private void updateLeftLayout() {
		String text = this.leftText.getText().toString();
		Drawable drawable = leftImage.getDrawable();

		// Whitespace-only text counts as empty, so the image or a hidden slot is chosen instead.
		if (!TextUtils.isEmpty(text.trim())) {
			showLeftLayout();
			leftImage.setVisibility(View.GONE);
			leftText.setVisibility(View.VISIBLE);
		} else if (drawable != null) {
			showLeftLayout();
			leftText.setVisibility(View.GONE);
			leftImage.setVisibility(View.VISIBLE);
		} else {
			hideLeftLayout();
		}
	}

	private void updateRightLayout() {
		String text = this.rightText.getText().toString();
		Drawable drawable = rightImage.getDrawable();

		if (!TextUtils.isEmpty(text.trim())) {
			showRightLayout();
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
		} else if (drawable != null) {
			showRightLayout();
			rightText.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
		} else {
			hideRightLayout();
		}
	}

	public void hideLeftLayout() {
		this.leftLayout.setVisibility(View.GONE);
	}

	public void showLeftLayout() {
		this.leftLayout.setVisibility(View.VISIBLE);
	}

	public void hideRightLayout() {
		this.rightLayout.setVisibility(View.GONE);
	}

	public void showRightLayout() {
		this.rightLayout.setVisibility(View.VISIBLE);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		this.leftLayout.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		this.rightLayout.setOnClickListener(listener);
	}

	/**
	 * Only the text changes; if a centre image is shown, the title stays hidden.
	 */
	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	@Override
	public void setBackgroundColor(int color) {
		// The colour goes to the inner root layout instead of this view's own background.
		this.titleLayout.setBackgroundColor(color);
	}

	public boolean isRightLayoutEnabled() {
		return this.rightLayout.isEnabled();
	}

	public void setRightLayoutEnabled(boolean rightLayoutEnabled) {
		// A disabled slot container stops delivering clicks to the listener set by
		// setRightLayoutClickListener.
		this.rightLayout.setEnabled(rightLayoutEnabled);
	}

	public boolean isLeftLayoutEnabled() {
		return this.leftLayout.isEnabled();
	}

	public void setLeftLayoutEnabled(boolean leftLayoutEnabled) {
		this.leftLayout.setEnabled(leftLayoutEnabled);
	}

	public ImageView getLeftImage() {
		return leftImage;
	}

	/**
	 * Replaces only the field reference; the view in the layout stays where it is, and later
	 * setters then act on the view given here.
	 */
	public void setLeftImage(ImageView leftImage) {
		this.leftImage = leftImage;
	}

	public RelativeLayout getLeftLayout() {
		return leftLayout;
	}

	public void setLeftLayout(RelativeLayout leftLayout) {
		this.leftLayout = leftLayout;
	}

	public TextView getLeftText() {
		return leftText;
	}

	public void setLeftText(TextView leftText) {
		this.leftText = leftText;
	}

	public ImageView getRightImage() {
		return rightImage;
	}

	public void setRightImage(ImageView rightImage) {
		this.rightImage = rightImage;
	}

	public RelativeLayout getRightLayout() {
		return rightLayout;
	}

	public void setRightLayout(RelativeLayout rightLayout) {
		this.rightLayout = rightLayout;
	}

	public TextView getRightText() {
		return rightText;
	}

	public void setRightText(TextView rightText) {
		this.rightText = rightText;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

}
