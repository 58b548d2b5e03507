/*
 * Replaces emoji codes such as "[微笑]" in message text with image spans. faceTexts and
 * FACE_DRAWABLES are parallel lists: the code at index i is drawn with the drawable at the same
 * index, so both must keep the same order and length.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.belrorix.emoji.R;
import com.neusoft.snap.vo.FaceText;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情文字（如 [微笑]）与表情图片：把文字中的表情文字显示为图片
 */
public class FaceTextUtils {

	/** 表情文字，顺序与表情面板一致，第 i 个对应 emoji_custom(i+1) */
	public static List<FaceText> faceTexts = new ArrayList<FaceText>();

	/**
	 * Must hold exactly as many entries as faceTexts, in the same order, or toSpannableString
	 * pairs codes with the wrong images or indexes past the end.
	 */
	private static final int[] FACE_DRAWABLES = {R.drawable.emoji_custom1, R.drawable.emoji_custom2,
			R.drawable.emoji_custom3, R.drawable.emoji_custom4, R.drawable.emoji_custom5,
			R.drawable.emoji_custom6, R.drawable.emoji_custom7, R.drawable.emoji_custom8,
			R.drawable.emoji_custom9, R.drawable.emoji_custom10, R.drawable.emoji_custom11,
			R.drawable.emoji_custom12, R.drawable.emoji_custom13, R.drawable.emoji_custom14,
			R.drawable.emoji_custom15, R.drawable.emoji_custom16, R.drawable.emoji_custom17,
			R.drawable.emoji_custom18, R.drawable.emoji_custom19, R.drawable.emoji_custom20};

	static {
		// The order here sets the index used to pick the drawable.
		String[] texts = {"[微笑]", "[大笑]", "[痛哭]", "[大哭]", "[发怒]", "[疑问]", "[喜爱]", "[鼓掌]",
				"[偷笑]", "[加油左]", "[奋斗]", "[加油右]", "[晕]", "[困]", "[发呆]", "[惊讶]", "[难过]",
				"[OK]", "[掌声]", "[强]"};
		for (String text : texts) {
			faceTexts.add(new FaceText(text));
		}
	}

	/** 文字中的表情文字替换为表情图片，图片与文字等高；text 为 null 时返回 null */
	public static SpannableString toSpannableString(Context context, String text) {
		if (text == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		// Images are 20 sp converted to pixels, e.g. 40 px at a scaled density of 2.
		int size = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < faceTexts.size(); i++) {
			String face = faceTexts.get(i).text;
			int start = text.indexOf(face);
			while (start >= 0) {
				// A drawable is fetched for each occurrence so every span gets its own object with
				// its own bounds.
				Drawable drawable = context.getResources().getDrawable(FACE_DRAWABLES[i]);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
						start + face.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching resumes after the match, so "[晕][晕]" gets two spans and matches never
				// overlap.
				start = text.indexOf(face, start + face.length());
			}
		}
		return spannable;
	}
}
