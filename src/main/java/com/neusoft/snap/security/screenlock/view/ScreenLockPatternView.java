/*
 * Draws a 3 by 3 grid of circles, records the cells a finger passes over and reports them through
 * OnPatternListener. Touch events feed detectAndAddHit, which maps a point to a cell, rejects
 * points outside the hit circle or on an already chosen cell, and appends hits to mPattern while
 * marking mPatternDrawLookup. onDraw reads the same two structures plus the last finger position
 * to draw filled circles and the connecting path, coloured by DisplayMode. A new touch-down always
 * clears the previous pattern, and a pattern is reported on finger-up only when it has at least
 * one cell.
 */
package com.neusoft.snap.security.screenlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案视图：手指划过的格子依次连成图案，抬手时回调 OnPatternListener；
 * DisplayMode 决定图案以正确（蓝）或错误（红）颜色显示。
 */
public class ScreenLockPatternView extends View {

    /**
     * Colour of circles that are not part of the pattern.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#C8C8C8");
    private static final int COLOR_CORRECT = Color.parseColor("#2E9BFF");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    /**
     * 格子，行列 0..2，每个位置只有一个实例，便于比较图案
     */
    public static class Cell {
        /**
         * All nine cells are created once in the static block, so Cell.of returns the same object
         * for a position and patterns can be compared by identity.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0..2; other values throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Callbacks run on the thread delivering touch events; onPatternCellAdded receives the live
     * list, onPatternDetected a copy.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Selected cells in the order they were touched; at most 9 because each cell can be added
     * once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * Indexed [row][column]; true marks a cell already in mPattern, checked before adding and when
     * drawing.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * Cleared by disableInput; while false onTouchEvent returns false and the pattern cannot
     * change.
     */
    private boolean mInputEnabled = true;
    /**
     * True from touch-down until up or cancel; while set onDraw extends the path to the finger.
     */
    private boolean mPatternInProgress = false;
    /**
     * Last finger position, used only for the trailing segment while a pattern is in progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();

    public ScreenLockPatternView(Context context) {
        this(context, null);
    }

    public ScreenLockPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenLockPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stroke widths are given in dp and scaled to pixels, e.g. at density 3 the circle stroke
        // is 6 px and the path 12 px.
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Also resets the display mode to Correct, so a red wrong pattern goes back to blue once
     * cleared.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is forced square using the smaller measured side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // With an unspecified height, as inside a scrolling parent, the measured height cannot
        // limit the size, so the width is used for both sides.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getMeasuredWidth();
        }
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // Cells split the padded area into thirds; width and height are measured separately, so a
        // non-square layout gives oval spacing.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    private float radius() {
        // Circle radius is a third of the smaller cell side, e.g. 90 px cells give a radius of 30
        // px.
        return Math.min(cellWidth(), cellHeight()) / 3f;
    }

    // 命中格子时返回它（未被选过），否则 null
    private Cell detectAndAddHit(float x, float y) {
        // The float is truncated to a cell index; points beyond the grid give indexes outside 0..2
        // and are dropped by the next check.
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // 1.44 is 1.2 squared, so a touch counts within 1.2 radii of the centre, e.g. 36 px for a
        // 30 px radius; a cell already chosen is ignored.
        if (dx * dx + dy * dy > radius() * radius() * 1.44f || mPatternDrawLookup[row][column]) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        mPatternDrawLookup[row][column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // The live list is passed, so it changes as more cells are added.
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh pattern, and the listener hears cleared before
                // start.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                mPatternInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                detectAndAddHit(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples between move events are checked first, so a fast swipe does
                // not skip cells it passed over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mPatternInProgress = false;
                invalidate();
                // A copy is handed over so later clears do not empty the listener's list; a touch
                // that hit no cell reports nothing.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                // A cancelled gesture drops the pattern without calling onPatternDetected.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
        }
        // Other actions, such as additional pointers, are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mode colour applies to selected circles and the path; unselected circles always use
        // the neutral colour.
        int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float r = radius();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean selected = mPatternDrawLookup[i][j];
                mCirclePaint.setColor(selected ? color : COLOR_NORMAL);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX(j), centerY(i), r, mCirclePaint);
                if (selected) {
                    // The paint style is switched per circle because the same paint draws both the
                    // outline and the filled centre.
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(j), centerY(i), r / 3f, mCirclePaint);
                }
            }
        }
        if (mPattern.isEmpty()) {
            return;
        }
        mPathPaint.setColor(color);
        // rewind empties the path but keeps its storage for reuse on each draw.
        mCurrentPath.rewind();
        for (int i = 0; i < mPattern.size(); i++) {
            Cell cell = mPattern.get(i);
            if (i == 0) {
                mCurrentPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            } else {
                mCurrentPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
        }
        if (mPatternInProgress) {
            // While the finger is down the line continues from the last cell to the finger
            // position.
            mCurrentPath.lineTo(mInProgressX, mInProgressY);
        }
        canvas.drawPath(mCurrentPath, mPathPaint);
    }
}
