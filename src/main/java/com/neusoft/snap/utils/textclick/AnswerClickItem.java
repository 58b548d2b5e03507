/*
 * Clickable span for one parsed item that sends taps to nameClick or topicClick according to the
 * item's type. NORMAL and any other type do nothing.
 */
package com.neusoft.snap.utils.textclick;

import android.view.View;

public class AnswerClickItem extends ClickAbleNoLine{

	private StringItem si;
	
	private TextClickInterface sc;
	
	
	public AnswerClickItem(StringItem si, TextClickInterface sc) {
		super();
		this.si = si;
		// A null handler falls back to the SampleAnswer singleton. Calling setSc(null) later skips
		// this fallback and disables clicks.
		if(sc == null)
			this.sc = SampleAnswer.getInstance();
		else
			this.sc = sc;
	}

	@Override
	public void onClick(View widget) {
		if(sc != null && si != null){
			switch(si.getType()){
				case StringType.NAME:
					sc.nameClick(si);
					break;
				case StringType.TOPIC:
					sc.topicClick(si);
					break;
				default :
			}
		}
		
	}

	public TextClickInterface getSc() {
		return sc;
	}

	public void setSc(TextClickInterface sc) {
		this.sc = sc;
	}
	
}
