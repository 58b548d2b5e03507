/*
 * Shows content in a TextView with tappable, blue @name and #topic# parts.
 */
package com.neusoft.snap.utils.textclick;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.List;

public class TextClick {

	public static synchronized void showOnTextView(final TextView textview,final String content, final TextClickInterface sc) {
		if(content != null){
		List<StringItem> silist = ParseString.toStringItems(content);
		// The displayed string is built from the item contents, with names already replaced, so
		// the item offsets line up with it.
		StringBuffer sb = new StringBuffer();
		for (StringItem si : silist) {
			sb.append(si.getContent());
		}
		if (sb.length() != 0) {
			Spannable span = new SpannableString(sb.toString());
			for (StringItem si : silist) {
				if (si.getType() != StringType.NORMAL) {
					// getEnd is inclusive, hence the +1 for the exclusive span end.
					span.setSpan(new AnswerClickItem(si, sc), si.getStart(),
							si.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					span.setSpan(new ForegroundColorSpan(Color.BLUE), si.getStart(), si.getEnd() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					// The text and LinkMovementMethod, which lets spans receive taps, are set only
					// once a clickable item exists. Otherwise this call leaves the TextView
					// unchanged.
					textview.setText(span);
					textview.setMovementMethod(LinkMovementMethod.getInstance()); 
				}
			}
		}
		}
	}
}
