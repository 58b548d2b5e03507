/*
 * Shows emoji and custom emoji text as image spans inside an editable field, re-running
 * EmojiconHandler.addEmojis over the whole text after every edit. Attributes set the image size
 * and the system-default and custom-emoji switches, and the size defaults to the text size.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入表情的编辑框：输入或粘贴的 emoji 和自定义表情文字即时显示为图片。
 */
public class EmojiconEditText extends EditText {

    private int mEmojiconSize;
    private int mTextStart = 0;
    private int mTextLength = -1;
    private boolean mUseSystemDefault = false;
    private boolean mShowCustomEmoji = true;

    public EmojiconEditText(Context context) {
        super(context);
        init(null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mEmojiconSize = (int) getTextSize();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            mTextStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            mTextLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            mShowCustomEmoji = a.getBoolean(R.styleable.Emojicon_showCustomEmoji, true);
            a.recycle();
        }
        // Sets the current text again so onTextChanged runs once more, now that the size and flags
        // are known.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor can report text before init has set a size, while
        // mEmojiconSize is still 0, so the positive-size check skips that early pass. Spans are
        // rebuilt over the full text, from 0 with length -1, on every change.
        if (mEmojiconSize > 0 && getText() != null) {
            EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, 0, -1, mUseSystemDefault, mShowCustomEmoji);
        }
    }

    /**
     * 表情图片边长（像素）
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Setting the text again redraws the existing emoji at the new size.
        setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // The new flag applies from the next text change; text already shown keeps its spans until
        // then.
        mUseSystemDefault = useSystemDefault;
    }
}
