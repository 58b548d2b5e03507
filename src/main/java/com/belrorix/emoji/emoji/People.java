/*
 * Holds two fixed tables of people-related emoji, each closed by a backspace entry. Emoji above
 * U+FFFF use fromCodePoint, because in a Java string they need a surrogate pair. Symbols that fit
 * in one UTF-16 char use fromChar.
 */
package com.belrorix.emoji.emoji;

public class People {

	public static final Emojicon[] DATA2 = new Emojicon[] {
			Emojicon.fromCodePoint(0x1F631),
			Emojicon.fromCodePoint(0x1F632),
			Emojicon.fromCodePoint(0x1F636),
			Emojicon.fromCodePoint(0x1F637),
			Emojicon.fromChar('\u263A'),
			Emojicon.fromCodePoint(0x1F47F),
			Emojicon.fromCodePoint(0x1F48B),
			Emojicon.fromChar('\u2764'),
			Emojicon.fromCodePoint(0x1F44C),
			Emojicon.fromChar('\u261D'),
			Emojicon.fromCodePoint(0x1F44E),
			Emojicon.fromCodePoint(0x1F44D),
			Emojicon.fromChar('\u270A'),
			Emojicon.fromChar('\u270C'),
			Emojicon.fromCodePoint(Emojicon.BACKSPACE_CODE_POINT)
	};

	/**
	 * Twenty-one entries: twenty emoji from the 0x1F6xx range plus a trailing backspace. 0x1F62D
	 * comes after 0x1F634, so the list is not in code point order.
	 */
	public static final Emojicon[] DATA = new Emojicon[] {
        Emojicon.fromCodePoint(0x1F601),
        Emojicon.fromCodePoint(0x1F604),
        Emojicon.fromCodePoint(0x1F606),
        Emojicon.fromCodePoint(0x1F60A),
        Emojicon.fromCodePoint(0x1F60B),
        Emojicon.fromCodePoint(0x1F60D),
        Emojicon.fromCodePoint(0x1F60E),
        Emojicon.fromCodePoint(0x1F60F),
        Emojicon.fromCodePoint(0x1F611),
        Emojicon.fromCodePoint(0x1F613),
        Emojicon.fromCodePoint(0x1F616),
        Emojicon.fromCodePoint(0x1F618),
        Emojicon.fromCodePoint(0x1F619),
        Emojicon.fromCodePoint(0x1F620),
        Emojicon.fromCodePoint(0x1F621),
        Emojicon.fromCodePoint(0x1F624),
        Emojicon.fromCodePoint(0x1F627),
        Emojicon.fromCodePoint(0x1F62E),
        Emojicon.fromCodePoint(0x1F634),
        Emojicon.fromCodePoint(0x1F62D),
        Emojicon.fromCodePoint(Emojicon.BACKSPACE_CODE_POINT)
    };
}
