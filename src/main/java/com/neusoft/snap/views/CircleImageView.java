/*
 * Draws the ImageView drawable itself, skipping ImageView's own scaling, as a circle or rounded
 * rectangle with an optional border. The drawable becomes a bitmap, which is wrapped in a clamped
 * BitmapShader. The shader's matrix scales and centers the bitmap to cover the padded area, and
 * drawCircle or drawRoundRect paints it. A border stroke is then drawn on the same shape. Border
 * width and color come from layout attributes; setDrawType and setRectRoundRadius change the shape
 * and radius at runtime.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.neusoft.libuicustom.R;

/**
 * 圆形头像（drawType 0），或圆角矩形（drawType 1 / 设置了圆角半径）；可带描边。
 */
public class CircleImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int mDrawType = TYPE_CIRCLE;
    /**
     * Corner radius in px; it defaults to 10 dp and is used only by TYPE_ROUND.
     */
    private int mRoundRadius;
    private int mBorderColor = Color.WHITE;
    /**
     * Stroke width in px; 0 means no border is drawn.
     */
    private int mBorderWidth = 0;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mRect = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read only when the view is inflated from XML; a view created in code
        // keeps a white, zero-width border.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
            a.recycle();
        }
        mRoundRadius = (int) (10 * getResources().getDisplayMetrics().density);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setDrawType(int drawType) {
        mDrawType = drawType;
        invalidate();
    }

    /**
     * 圆角半径（dp），为 null 时保持原来的画法
     */
    public void setRectRoundRadius(Integer radius) {
        // Any non-null radius also switches the view to TYPE_ROUND; for example, 8 at density 2
        // gives 16 px. Null leaves both the radius and the type unchanged.
        if (radius != null) {
            mRoundRadius = (int) (radius * getResources().getDisplayMetrics().density);
            mDrawType = TYPE_ROUND;
            invalidate();
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        // Bitmap drawables are used directly; any other drawable is rendered into a new bitmap on
        // every draw.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        // A drawable with no intrinsic size, such as a color drawable, is rendered at the view's
        // size instead, with at least 1 px per side.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn without a drawable or before the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 居中裁剪
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // The shape is inset by half the stroke so the border lies fully inside the padded area;
        // for example, width 4 insets 2 px per side. The image uses the same inset shape.
        float half = mBorderWidth / 2f;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half, getPaddingLeft() + width - half, getPaddingTop() + height - half);
        if (mDrawType == TYPE_ROUND) {
            canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mBitmapPaint);
            if (mBorderWidth > 0) {
                canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mBorderPaint);
            }
        } else {
            // The diameter is the shorter side, so a non-square view gets a centered circle.
            float radius = Math.min(mRect.width(), mRect.height()) / 2f;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mBitmapPaint);
            if (mBorderWidth > 0) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mBorderPaint);
            }
        }
    }
}
