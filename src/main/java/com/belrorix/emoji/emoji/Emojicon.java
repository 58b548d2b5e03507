/*
 * Holds one emoji as its string form. Equality and hash use only that string, so two instances
 * with the same text count as the same emoji in lists and maps. The backspace cell is an ordinary
 * instance whose string is the sentinel code point.
 */
package com.belrorix.emoji.emoji;

import java.io.Serializable;

/**
 * 一个表情：系统 emoji（按码点）或自定义表情文字（如 "[微笑]"）。
 */
public class Emojicon implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 表情面板中“删除”格子用的占位码点
     */
    public static final int BACKSPACE_CODE_POINT = 0xfffff;

    private String emoji;

    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = newString(codePoint);
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = Character.toString(ch);
        return emoji;
    }

    public static Emojicon fromChars(String chars) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = chars;
        return emoji;
    }

    public static final String newString(int codePoint) {
        // Code points up to 0xFFFF fit in one char; larger ones need a surrogate pair from
        // Character.toChars.
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public String getEmoji() {
        return emoji;
    }

    public boolean isBackspace() {
        return newString(BACKSPACE_CODE_POINT).equals(emoji);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
