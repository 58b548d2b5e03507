/*
 * Shows a context-menu style dialog that lists clickable text rows. addItem inflates a row for
 * each MenuItem right away and wraps it in a ViewHolder. The rows are only placed into the root
 * layout by init(), which must run after the items are added and before the dialog is shown. A
 * click on any row goes through one shared listener, which finds that row's item, runs its
 * listener if one is set, and dismisses the dialog.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SnapContextMenuDialog extends Dialog {
    LayoutInflater inflater = null;
    LinearLayout rootView = null;
    /**
     * Keeps insertion order, which is both the on-screen row order and the order in which the
     * click handler searches.
     */
    List<ViewHolder> menuItemVhs = new ArrayList<>();

    /**
     * One listener serves all rows and matches the clicked view against each holder with equals;
     * the dialog is dismissed even when no holder matches.
     */
    private final View.OnClickListener onItemClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (ViewHolder vh : menuItemVhs) {
                if (!v.equals(vh.view)) {
                    continue;
                }
                if (vh.item.onClickListener != null) {
                    vh.item.onClickListener.onClick(v);
                }
                // Stops at the first match, since each row view was inflated for exactly one
                // holder.
                break;
            }
            // Runs whether or not the item had a listener.
            SnapContextMenuDialog.this.dismiss();
        }
    };

    public SnapContextMenuDialog(Context context) {
        super(context, R.style.snap_confirm_dialog);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Drops the window title bar; this has to come before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = (LinearLayout) inflater.inflate(R.layout.snap_context_menu_dialog, null);
        setContentView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.snap_popmenu_bg);
        rootView.setBackgroundDrawable(backgroundDrawable);
        // The menu's width floor comes from width_context_menu_row, a different dimension from the
        // row height that init uses.
        rootView.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.width_context_menu_row));

    }


    public void addItem(int txtId, View.OnClickListener clickListener) {
        MenuItem item = new MenuItem();
        item.setOnClickListener(clickListener);
        item.setTitle(getContext().getString(txtId));
        addItem(item);
    }

    public void addItem(MenuItem item) {
        ViewHolder vh = new ViewHolder(item, inflater.inflate(R.layout.snap_widget_context_menu_row, null));
        menuItemVhs.add(vh);
    }

    /**
     * Call this once: a second call would add row views that already have a parent, and addView
     * rejects that with an exception.
     */
    public void init() {
        Context context = getContext();
        int row_height = context.getResources().getDimensionPixelSize(R.dimen.height_context_menu_row);
        for (int i = 0; i < menuItemVhs.size(); i++) {
            ViewHolder vh = menuItemVhs.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, row_height);
            rootView.addView(vh.view, params);
            View v_line = vh.view.findViewById(R.id.v_line);
            // Hides the divider only on the last row; with three items, rows 0 and 1 show it and
            // row 2 does not. An empty list adds nothing.
            if (i == menuItemVhs.size() - 1) {
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
            }
        }
    }


    private class ViewHolder {
        private MenuItem item;
        private View view;

        public ViewHolder(MenuItem item, View view) {
            this.item = item;
            this.view = view;
            // Rows are drawn at 85% opacity.
            view.setAlpha(0.85f);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(item.getTitle());
            // Every row shares onItemClicked, which tells rows apart by their view.
            view.setOnClickListener(onItemClicked);
            view.setClickable(true);
        }
    }


    /**
     * Holds a title and an optional listener. The title is copied into the row's TextView when the
     * holder is built, so setTitle after addItem does not change the row. The listener is read at
     * click time, so a later setOnClickListener still takes effect.
     */
    public static class MenuItem {
        String title;
        View.OnClickListener onClickListener;

        public MenuItem() {

        }

        public MenuItem(String title, View.OnClickListener onClickListener) {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
