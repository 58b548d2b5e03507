/*
 * Turns text into emoji image spans inside setText, so every text assignment is shown with images,
 * including text set from layout inflation. Attributes choose the image size, a start/length range
 * to process, and the system-default and custom-emoji switches.
 */
package com.belrorix.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示表情图片的 TextView：文本中的 emoji 和自定义表情文字画成图片。
 */
public class EmojiconTextView extends TextView {

    private int mEmojiconSize;
    private int mTextStart = 0;
    private int mTextLength = -1;
    private boolean mUseSystemDefault = false;
    private boolean mShowCustomEmoji = true;

    public EmojiconTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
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
        // Sets the text again so that text given during construction is shown with the attribute
        // values just read.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The superclass constructor can call setText before this class's fields are set.
        // mEmojiconSize is then 0, so this guard passes the text through unchanged, as it also
        // does for null or empty text.
        if (text != null && text.length() > 0 && mEmojiconSize > 0) {
            // Copying into a SpannableStringBuilder gives addEmojis a mutable Spannable and leaves
            // the caller's CharSequence untouched.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mTextStart, mTextLength,
                    mUseSystemDefault, mShowCustomEmoji);
            text = builder;
        }
        super.setText(text, type);
    }

    /**
     * 表情图片边长（像素）
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        // Setting the text again repeats the span conversion at the new size.
        setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // The flag takes effect at the next setText.
        mUseSystemDefault = useSystemDefault;
    }
}
