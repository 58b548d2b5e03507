/*
 * A grid of icon-and-title cells that sizes itself to fit all its rows, ignores drag gestures and
 * can draw border lines between cells. Every constructor runs parseStyle, which creates the
 * private adapter and reads the layout and border attributes; the public data and style methods
 * forward to that adapter. Callers add MyItem entries and then call notifyDataSetChanged, after
 * which getView binds each item's title, icon and click listener through a ViewHolder. String
 * images go through a caller-supplied MyImageLoader, so it must be set before those items are
 * shown.
 */
package com.neusoft.libuicustom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.snap.views.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnapIconTextGridView extends GridView {

    private MySnapIconTextAdapter mAdapter;

    /**
     * Like addAllItems and addOneItems, this changes the list without refreshing the grid; call
     * notifyDataSetChanged afterwards.
     */
    public void clearData() {
        mAdapter.clearData();
    }

    public void addAllItems(List<MyItem> list) {
        mAdapter.addAllItems(list);
    }

    public void addOneItems(MyItem item) {
        mAdapter.addOneItems(item);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public MyImageLoader getImageLoader() {
        return mAdapter.getImageLoader();
    }

    public void setImageLoader(MyImageLoader imageLoader) {
        mAdapter.setImageLoader(imageLoader);
    }

    public SnapIconTextGridView(Context context) {
        super(context);
        parseStyle(context, null);
    }

    public SnapIconTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseStyle(context, attrs);
    }

    public SnapIconTextGridView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        parseStyle(context, attrs);
    }

    @TargetApi(21)
    public SnapIconTextGridView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseStyle(context, attrs);
    }

    /**
     * mAdapter is created once and set on the grid before attributes are read, so the setters
     * below have an adapter to write to. gridItemLayout picks the default cell layout:
     * task_grid_item, contact_friend_grid_item and meeting_mem_grid_item map to their own layouts,
     * and anything else maps to the plain icon-text layout. Border width defaults to 0, which
     * turns border drawing off, and the color defaults to grid_line.
     */
    private void parseStyle(Context context, AttributeSet attrs) {
        if (mAdapter == null) {
            mAdapter = new MySnapIconTextAdapter(context);
        }
        setAdapter(mAdapter);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.SnapIconTextGridView);
            int layoutId;
            String layoutName = ta
                    .getString(R.styleable.SnapIconTextGridView_gridItemLayout);
            if ("task_grid_item".equals(layoutName)) {
                layoutId = R.layout.snap_widget_gridview_item_icon_text_task;
            } else if ("contact_friend_grid_item".equals(layoutName)) {
                layoutId = R.layout.snap_widget_gridview_item_icon_text_contact_friend;
            } else if ("meeting_mem_grid_item".equals(layoutName)) {
                layoutId = R.layout.snap_widget_gridview_item_meeting_mem;
            } else {
                layoutId = R.layout.snap_widget_gridview_item_icon_text;
            }

            int gridBorderWidth = ta.getDimensionPixelSize(
                    R.styleable.SnapIconTextGridView_gridBorderWidth, 0);

            int gridBorderColor = ta
                    .getColor(
                            R.styleable.SnapIconTextGridView_gridBorderColor,
                            context.getResources().getColor(R.color.grid_line));

            setLayoutId(layoutId);
            setGridBorderWidth(gridBorderWidth);
            setGridBorderColor(gridBorderColor);

            ta.recycle();
        }

    }

    public int getLayoutId() {
        return mAdapter.getLayoutId();
    }

    public void setLayoutId(int layoutId) {
        if (mAdapter != null) {
            mAdapter.setLayoutId(layoutId);
        }
    }

    public int getGridBorderColor() {
        return mAdapter.getGridBorderColor();
    }

    public void setGridBorderColor(int gridBorderColor) {
        if (mAdapter != null) {
            mAdapter.setGridBorderColor(gridBorderColor);
        }
    }

    public int getGridBorderWidth() {
        return mAdapter.getGridBorderWidth();
    }

    /**
     * Unlike the other setters this has no null check; every constructor runs parseStyle, so the
     * adapter exists once construction ends.
     */
    public void setGridBorderWidth(int gridBorderWidth) {
        mAdapter.setGridBorderWidth(gridBorderWidth);
    }

    /**
     * With a wrap_content height, the spec becomes AT_MOST with the largest size a MeasureSpec can
     * carry, since its top two bits hold the mode. GridView then measures every row and reports
     * their full height. Any other height is measured unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Move events are consumed without being passed on, so the grid never scrolls and children
     * never see a move. Down and up events still reach the children, so taps work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Draws borders over the children when the border width is positive. The column count is the
     * grid width divided by the first cell's width, so 1080 / 270 gives 4. The indices here count
     * attached child views, which match item positions when every row is laid out, as the
     * wrap_content measure ensures.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (getGridBorderWidth() > 0 && getChildCount() > 0) {
            View view = getChildAt(0);
            int col = getWidth() / view.getWidth();
            int childNum = getChildCount();
            Paint mPaint = new Paint();

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(getGridBorderColor());
            mPaint.setStrokeWidth(getGridBorderWidth());

            if (childNum > 0) {
                // The last column gets only a bottom line, cells in a partial last row get only a
                // right line, and all other cells get both. With 10 cells and 4 columns, cells 3
                // and 7 get a bottom line only, cells 8 and 9 a right line only, and the rest get
                // both.
                for (int i = 0; i < childNum; i++) {
                    View cellView = getChildAt(i);
                    if ((i + 1) % col == 0) {
                        canvas.drawLine(cellView.getLeft(),
                                cellView.getBottom(), cellView.getRight(),
                                cellView.getBottom(), mPaint);
                    } else if ((i + 1) > (childNum - childNum % col)) {
                        canvas.drawLine(cellView.getRight(), cellView.getTop(),
                                cellView.getRight(), cellView.getBottom(),
                                mPaint);
                    } else {
                        canvas.drawLine(cellView.getRight(), cellView.getTop(),
                                cellView.getRight(), cellView.getBottom(),
                                mPaint);
                        canvas.drawLine(cellView.getLeft(),
                                cellView.getBottom(), cellView.getRight(),
                                cellView.getBottom(), mPaint);
                    }
                }
                // Top edge of the first row, covering at most col cells.
                for (int i = 0; i < (childNum) && i < col; i++) {
                    View cellView = getChildAt(i);
                    canvas.drawLine(cellView.getLeft(), cellView.getTop(),
                            cellView.getRight(), cellView.getTop(), mPaint);
                }
                // start is the first index of the last row. A full last row begins col cells from
                // the end, and a partial one begins at the last multiple of col. With 4 columns,
                // start is 8 for both 10 and 12 cells.
                int start;
                if (childNum % col == 0) {
                    start = (childNum - col);
                } else {
                    start = (childNum - childNum % col);
                }

                // For a full last row, this line sits just above the bottom line that the first
                // loop already drew at getBottom().
                for (int i = start; i < childNum; i++) {
                    View cellView = getChildAt(i);
                    // 最后一行的下边框Y坐标上移1px
                    canvas.drawLine(cellView.getLeft(),
                            cellView.getBottom() - 1, cellView.getRight(),
                            cellView.getBottom() - 1, mPaint);
                }

            }
        }
    }

    /**
     * Data for one cell. img may be null, an Integer drawable resource id, a String URL, a
     * Drawable or a Bitmap, which are the types getView handles. layoutId, when set, overrides the
     * grid's default cell layout for this item. clickable defaults to true, and
     * onItemClickListener receives the clicked root view and this item.
     */
    public static class MyItem {
        private Integer layoutId = null;
        private Object img;
        private String title;
        private Object data;
        private boolean canRemove = false;
        private boolean clickable = true;
        OnItemClickListener onItemClickListener;
        /**
         * Passed to the icon view's setRectRoundRadius on every bind, including when it is null.
         */
        private Integer imgRoundRadius;

        Integer getImgRoundRadius() {
            return imgRoundRadius;
        }

        public void setImgRoundRadius(Integer imgRoundRadius) {
            this.imgRoundRadius = imgRoundRadius;
        }

        public boolean isCanRemove() {
            return canRemove;
        }

        public void setCanRemove(boolean canRemove) {
            this.canRemove = canRemove;
        }

        public boolean isClickable() {
            return clickable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }

        public void setOnItemClickListener(
                OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public Object getImg() {
            return img;
        }

        public void setImg(Object img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Integer getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(Integer layoutId) {
            this.layoutId = layoutId;
        }

        public interface OnItemClickListener {
            void onClick(View v, MyItem item);
        }
    }

    /**
     * cancelDisplayTask is called on every bind before the new image is set, so a recycled icon
     * view is not filled by a load started for an earlier item. displayImage is called only for
     * String images.
     */
    public interface MyImageLoader {
        void displayImage(String url, ImageView imageView);

        void cancelDisplayTask(ImageView imageView);

    }

    /**
     * Holds the items, the default cell layout and the border settings; the grid reads the border
     * values back from here while drawing.
     */
    private static class MySnapIconTextAdapter extends BaseAdapter {
        private int gridBorderWidth = 0;
        private int gridBorderColor;
        private Context mContext;
        private final List<MyItem> listData = new ArrayList<MyItem>();
        private MyImageLoader imageLoader;
        private int layoutId = R.layout.snap_widget_gridview_item_icon_text;

        public MySnapIconTextAdapter(Context context) {
            mContext = context;
        }

        public int getGridBorderColor() {
            return gridBorderColor;
        }

        public void setGridBorderColor(int gridBorderColor) {
            this.gridBorderColor = gridBorderColor;
        }

        public int getGridBorderWidth() {
            return gridBorderWidth;
        }

        public void setGridBorderWidth(int gridBorderWidth) {
            this.gridBorderWidth = gridBorderWidth;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public MyImageLoader getImageLoader() {
            return imageLoader;
        }

        public void addAllItems(List<MyItem> list) {
            listData.addAll(list);
        }

        public void addOneItems(MyItem item) {
            listData.add(item);
        }

        public void clearData() {
            listData.clear();
        }

        public void setImageLoader(MyImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The view type is the cell's layout resource id, taking the item's override first. When
         * there is no view to reuse, getView inflates that same id.
         */
        @Override
        public int getItemViewType(int position) {
            MyItem item = listData.get(position);
            return (item.getLayoutId() != null) ? item.getLayoutId() : layoutId;
        }

        /**
         * Counts distinct layouts: the default plus each item override. A default layout with
         * items using A, A and B gives 3.
         */
        @Override
        public int getViewTypeCount() {
            Set<Integer> layoutIds = new HashSet<Integer>();
            layoutIds.add(layoutId);
            for (MyItem item : listData) {
                if (item.getLayoutId() != null) {
                    layoutIds.add(item.getLayoutId());
                }
            }
            return layoutIds.size();
        }

        /**
         * Each layout must contain img_icon as a CircleImageView and tv_title as a TextView. The
         * view is inflated with a null parent, so the root's XML layout params are not applied.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vg = null;

            final MyItem item = listData.get(position);
            int myLayoutId = getItemViewType(position);

            if (v == null) {
                v = View.inflate(mContext, myLayoutId, null);

                vg = new ViewHolder();
                vg.vRoot = v;
                vg.imgIcon = (CircleImageView) v.findViewById(R.id.img_icon);
                vg.tvTitle = (TextView) v.findViewById(R.id.tv_title);

                v.setTag(vg);
            } else {
                // A recycled view brings its holder back through the tag set at inflation.
                vg = (ViewHolder) v.getTag();
            }

            // The listener is set or cleared on every bind, because a recycled view would
            // otherwise keep the previous item's listener. Non-clickable items get no listener
            // even if one is set.
            if (item.onItemClickListener != null && item.clickable) {
                vg.vRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.onItemClickListener.onClick(v, item);
                    }
                });
            } else {
                vg.vRoot.setOnClickListener(null);
            }

            // Must come after setOnClickListener, which marks a view clickable, so the item's flag
            // has the last word.
            vg.vRoot.setClickable(item.clickable);

            vg.tvTitle.setText(item.getTitle());

            vg.imgIcon.setRectRoundRadius(item.getImgRoundRadius());
            vg.setIconImageData(item.getImg());

            return v;
        }

        private class ViewHolder {
            View vRoot;
            CircleImageView imgIcon;
            TextView tvTitle;

            /**
             * Cancels any pending load on this icon first. null clears the image, and Integer,
             * Drawable and Bitmap values are set directly. A String is loaded only when an image
             * loader is set; without one, and for any other type, the view keeps its previous
             * image.
             */
            public void setIconImageData(Object icon) {
                if (imageLoader != null) {
                    imageLoader.cancelDisplayTask(imgIcon);
                }

                if (icon == null) {
                    imgIcon.setImageDrawable(null);
                } else if (icon instanceof Integer) {
                    Integer resId = (Integer) icon;
                    imgIcon.setImageResource(resId);
                } else if (icon instanceof String) {
                    String url = (String) icon;
                    if (imageLoader != null) {
                        imageLoader.displayImage(url, imgIcon);
                    }
                } else if (icon instanceof Drawable) {
                    imgIcon.setImageDrawable((Drawable) icon);
                } else if (icon instanceof Bitmap) {
                    imgIcon.setImageBitmap((Bitmap) icon);
                }
            }
        }
    }

}
