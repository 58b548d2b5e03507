/*
 * Builds a form row by inflating pingan_item_view into this LinearLayout: a label taken from
 * itemLeftText, an editable value field, and a background color from itemLineColor. Callers read
 * and write the value through getRightText and setRightText, and can lock editing or change the
 * text color.
 */
package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;

public class PingAnItemView extends LinearLayout {
	private LinearLayout lin_all = null;
	private TextView left_txt = null;
	private EditText right_txt = null;

	public PingAnItemView(Context context) {
		this(context, null);
	}

	public PingAnItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PingAnItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray aArray = context.obtainStyledAttributes(attrs,
				R.styleable.PingAnItemView, defStyle, 0);
		String lefttxt = aArray
				.getString(R.styleable.PingAnItemView_itemLeftText);
		// Falls back to the white color resource when the layout does not set itemLineColor.
		int lincolor = aArray.getColor(
				R.styleable.PingAnItemView_itemLineColor, this
						.getResources().getColor(R.color.white));
		aArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the row's children here, so the lookups below
		// can find them.
		inflater.inflate(R.layout.pingan_item_view, this);

		left_txt = (TextView) findViewById(R.id.pingan_item_left_txt);
		right_txt = (EditText) findViewById(R.id.pingan_item_right_txt);
		lin_all = (LinearLayout) findViewById(R.id.pingan_item_all);

		left_txt.setText(lefttxt);
		lin_all.setBackgroundColor(lincolor);
	}

	public void setRightText(String txt) {
		right_txt.setText(txt);
	}

	public String getRightText() {
		// Returns the current contents as a String, which is empty when nothing has been typed.
		return right_txt.getText().toString();
	}

	public void setRightTextFoc(boolean foc) {
		// Both flags are set together. This matters when editing is turned back on, because
		// setFocusable(true) alone does not make the field focusable by touch.
		right_txt.setFocusable(foc);
		right_txt.setFocusableInTouchMode(foc);
	}

	public void setRightTextColor(int color) {
		right_txt.setTextColor(color);
	}
}
