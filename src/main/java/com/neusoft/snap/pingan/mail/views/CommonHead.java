/*
 * Builds a reusable header bar by inflating head_common into this LinearLayout: a title, an
 * optional number badge, an optional right-hand text and a back area. XML attributes set the first
 * title and whether the badge and the right text show. Callers later change these and attach click
 * callbacks through the setters, and the click listeners read those callbacks at the moment of
 * each click.
 */
package com.neusoft.snap.pingan.mail.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.snap.R;

public class CommonHead extends LinearLayout {

	private TextView midTxt = null;
	private TextView rightTxt = null;
	private TextView midNum = null;
	private LinearLayout back = null;

	private LinearLayout midNumLin = null;
	
	private CommonHeadRightClick rClick = null;
	private CommonHeadLeftClick lClick = null;
	public interface CommonHeadRightClick{
		public void RightClick();
	}
	public interface CommonHeadLeftClick{
		public void LeftClick();
	}
	
	public CommonHead(Context context) {
		this(context, null);
	}

	public CommonHead(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CommonHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The attributes are read and the TypedArray is recycled before inflation; headShowMidNum
		// and headShowRight both default to false.
		TypedArray aArray = context.obtainStyledAttributes(attrs, R.styleable.CommonHead, defStyle, 0);
		String midtxt = aArray.getString(R.styleable.CommonHead_headMidText);
		boolean showmidnum = aArray.getBoolean(R.styleable.CommonHead_headShowMidNum, false);
		boolean showright = aArray.getBoolean(R.styleable.CommonHead_headShowRight, false);
		aArray.recycle();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the children to this view, which is what lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.head_common, this);
		
		midTxt = (TextView) findViewById(R.id.head_common_mid_txt);
		midNum = (TextView) findViewById(R.id.head_common_mid_num);
		rightTxt = (TextView) findViewById(R.id.head_common_right_txt);
		back = (LinearLayout) findViewById(R.id.head_common_left_lin);
		midNumLin = (LinearLayout) findViewById(R.id.head_common_mid_num_lin);
		
		// Only a true flag changes visibility here; when it is false, the visibility set in
		// head_common is kept.
		if(showmidnum){
			midNumLin.setVisibility(View.VISIBLE);
		}
		
		if(showright){
			rightTxt.setVisibility(View.VISIBLE);
		}
		
		midTxt.setText(midtxt);
		
		// rClick starts as null. Clicks on the right text do nothing until a listener is set with
		// setRightClick.
		rightTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rClick != null){
					rClick.RightClick();
				}
			}
		});
		// lClick starts as null. Clicks on the back area do nothing until a listener is set with
		// setLeftClick.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lClick != null){
					lClick.LeftClick();
				}
			}
		});
		
	}
	
	public void setMidNum(String txt){
		midNum.setText(txt);
	}
	
	public int getMidNum(){
		// Parses the current badge text, so it throws NumberFormatException if setMidNum was given
		// an empty string or anything that is not an integer.
		int num = Integer.parseInt(midNum.getText().toString());
		return num;
	}
	
	public void setMidTxt(String txt){
		midTxt.setText(txt);
	}
	
	public void showMidNum(boolean show){
		if(show){
			midNumLin.setVisibility(View.VISIBLE);
		}else{
			// Uses GONE rather than INVISIBLE, so the hidden badge takes no space in the header.
			midNumLin.setVisibility(View.GONE);
		}
	}
	
	public void setRightClick(CommonHeadRightClick click){
		rClick = click;
	}
	public void setLeftClick(CommonHeadLeftClick click){
		lClick = click;
	}
}
