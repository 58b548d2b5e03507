/*
 * Builds two lookup tables once by reflecting over R.drawable. Names emoji_<hex>[_<hex>...] map
 * the string of those code points to the drawable, and names emoji_custom<N> map the text of
 * Custom.DATA[N-1] to it. addEmojis walks a range of a Spannable, clears its old EmojiconSpans,
 * and covers each custom tag or one- or two-code-point emoji it finds with a new span.
 * getEmojiResource answers single lookups against the same tables.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.text.Spannable;

import com.belrorix.emoji.emoji.Custom;
import com.belrorix.emoji.emoji.Emojicon;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情到图片的对应：emoji 按码点对应 R.drawable.emoji_xxxx（多个码点以 _ 连接），
 * 自定义表情文字按 Custom.DATA 的顺序对应 R.drawable.emoji_custom1..；把文本中的表情换成图片 span。
 */
public final class EmojiconHandler {

    private static final Map<String, Integer> sEmojisMap = new HashMap<String, Integer>();
    private static final Map<String, Integer> sCustomMap = new HashMap<String, Integer>();
    /**
     * Length of the longest custom emoji text; it limits how far addEmojis searches for a closing
     * bracket.
     */
    private static int sMaxCustomLength;

    static {
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith("emoji_")) {
                continue;
            }
            try {
                int resId = field.getInt(null);
                if (name.startsWith("emoji_custom")) {
                    // The index is N-1, so emoji_custom1 maps to Custom.DATA[0]; indexes out of
                    // range and backspace entries are skipped.
                    int index = Integer.parseInt(name.substring("emoji_custom".length())) - 1;
                    if (index >= 0 && index < Custom.DATA.length && !Custom.DATA[index].isBackspace()) {
                        String text = Custom.DATA[index].getEmoji();
                        sCustomMap.put(text, resId);
                        sMaxCustomLength = Math.max(sMaxCustomLength, text.length());
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Each underscore-separated part is parsed as hex, so a name emoji_aaaa_bbbb
                    // maps the two-code-point string 0xaaaa, 0xbbbb. A part that is not hex throws
                    // NumberFormatException, and the catch below ignores that field.
                    for (String hex : name.substring("emoji_".length()).split("_")) {
                        sb.append(Emojicon.newString(Integer.parseInt(hex, 16)));
                    }
                    sEmojisMap.put(sb.toString(), resId);
                }
            } catch (IllegalAccessException | NumberFormatException e) {
                // 不是表情图片的资源名
            }
        }
    }

    private EmojiconHandler() {
    }

    /**
     * 表情对应的图片资源，没有时为 0
     */
    public static int getEmojiResource(String emoji) {
        // Unicode emoji take precedence over custom texts; 0 means neither table has the string.
        Integer res = sEmojisMap.get(emoji);
        if (res == null) {
            res = sCustomMap.get(emoji);
        }
        return res == null ? 0 : res;
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, boolean showCustomEmoji) {
        addEmojis(context, text, emojiSize, 0, -1, false, showCustomEmoji);
    }

    /**
     * 把 text 中 [textStart, textStart+textLength) 范围内的表情换成 EmojiconSpan
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textStart, int textLength,
                                 boolean useSystemDefault, boolean showCustomEmoji) {
        // This is an end index: a length of -1, or a range past the end, processes up to
        // text.length(). For a 10-char text, start 2 with length 3 gives 5, and start 2 with
        // length 20 gives 10.
        int textLengthToProcess = textLength < 0 || textStart + textLength > text.length()
                ? text.length() : textStart + textLength;
        // 先去掉已有的表情 span
        EmojiconSpan[] oldSpans = text.getSpans(textStart, textLengthToProcess, EmojiconSpan.class);
        // Removing the old spans first lets the method run again and again on the same text
        // without stacking spans.
        for (EmojiconSpan span : oldSpans) {
            text.removeSpan(span);
        }
        int i = textStart;
        while (i < textLengthToProcess) {
            int icon = 0;
            int skip = 0;
            char c = text.charAt(i);
            if (showCustomEmoji && c == '[') {
                int close = -1;
                // The search stops before j - i reaches sMaxCustomLength, so a tag, brackets
                // included, is found only if its length is at most sMaxCustomLength. With a
                // maximum of 4 and i=0, "[ab]" is checked, but a ']' at j=4 is not.
                for (int j = i + 1; j < textLengthToProcess && j - i < sMaxCustomLength; j++) {
                    if (text.charAt(j) == ']') {
                        close = j;
                        break;
                    }
                }
                // close stays -1 when no bracket is found. A found bracket is at index i+1 or
                // later, so it is always positive.
                if (close > 0) {
                    Integer res = sCustomMap.get(text.subSequence(i, close + 1).toString());
                    if (res != null) {
                        icon = res;
                        skip = close + 1 - i;
                    }
                }
            }
            // With useSystemDefault set, custom tags are still replaced, but Unicode emoji are
            // left for the system font to draw.
            if (icon == 0 && !useSystemDefault) {
                int unicode = Character.codePointAt(text, i);
                skip = Character.charCount(unicode);
                int next = i + skip;
                // 两个码点组成的表情（如国旗、数字键帽）优先
                if (next < textLengthToProcess) {
                    int followUnicode = Character.codePointAt(text, next);
                    String pair = Emojicon.newString(unicode) + Emojicon.newString(followUnicode);
                    Integer res = sEmojisMap.get(pair);
                    if (res != null) {
                        icon = res;
                        skip += Character.charCount(followUnicode);
                    }
                }
                if (icon == 0) {
                    Integer res = sEmojisMap.get(Emojicon.newString(unicode));
                    if (res != null) {
                        icon = res;
                    }
                }
            }
            // If nothing matched, the loop steps over one whole code point so that a surrogate
            // pair is never split.
            if (skip == 0) {
                skip = Character.charCount(Character.codePointAt(text, i));
            }
            if (icon > 0) {
                text.setSpan(new EmojiconSpan(context, icon, emojiSize), i, i + skip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += skip;
        }
    }
}
