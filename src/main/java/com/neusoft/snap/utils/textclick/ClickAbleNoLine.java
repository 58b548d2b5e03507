/*
 * Base for clickable spans that draw without an underline and paint the text in the paint's
 * bgColor. Subclasses must supply onClick.
 */
package com.neusoft.snap.utils.textclick;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ClickAbleNoLine extends ClickableSpan {

	 
	 public ClickAbleNoLine() {  
		 super();
	 }  
	 
	 @Override  
	 public void updateDrawState( final TextPaint ds){  
		 ds.setColor(ds.bgColor);  
		 // 去掉下划线  
		 ds.setUnderlineText(false);  
     }  
	 
	 @Override  
	 public abstract void onClick(final View widget);
}
