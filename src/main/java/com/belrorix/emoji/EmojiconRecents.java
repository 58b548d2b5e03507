package com.belrorix.emoji;

import android.content.Context;

import com.belrorix.emoji.emoji.Emojicon;

/**
 * For the class which record the recents emojicons.
 *
 */
public interface EmojiconRecents {
    /**
     * please call this method in Adapter.onClickListener
     *
     * @param context
     * @param emojicon last used emojicon
     */
    public void addRecentEmoji(Context context, Emojicon emojicon);
}
