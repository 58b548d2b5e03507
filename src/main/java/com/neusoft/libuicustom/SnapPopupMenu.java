/*
 * Builds a drop-down menu in a popup window from rows that callers register one at a time. addItem
 * inflates a row, sets its icon and title, and records the row with its handler. init then builds
 * the window content, attaches each recorded row at a fixed height and sizes the popup to fit
 * them, so items must be added before init. Every row sends its click through one shared listener,
 * which finds that row's handler and then closes the popup.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SnapPopupMenu extends PopupWindow {

	private Context context;

	public SnapPopupMenu(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	LayoutInflater inflater = null;
	private int width;

	private android.widget.LinearLayout rootView = null;
	private Drawable backgroundDrawable = null;

	/**
	 * Rows in display order; init attaches them in this order, and the last one loses its divider.
	 */
	List<MenuItem> menuItems = new ArrayList<MenuItem>();

	/**
	 * 添加项目
	 * 
	 * @param txtId
	 *            项目标题的字符串id
	 * @param iconDrawableId
	 *            项目左端的图标的drawable的id
	 * @param onClickListener
	 *            单击项目时的事件处理器
	 */
	public void addItem(int txtId, int iconDrawableId,
			View.OnClickListener onClickListener) {
		MenuItem item = new MenuItem();
		item.onClickListener = onClickListener;
		item.view = inflater.inflate(R.layout.snap_widget_popup_menu_row2,
				rootView);
		item.view
				.<ImageView> findViewById(R.id.img_icon)
				.setImageResource(iconDrawableId);
		item.view.<TextView> findViewById(R.id.tv_title).setText(txtId);

		// All rows share one listener so the popup can be dismissed after any item's own handler
		// runs.
		item.view.setOnClickListener(onItemClicked);
		item.view.setClickable(true);
		menuItems.add(item);
	}

	private class MenuItem {
		public View view;
		public View.OnClickListener onClickListener;
	}

	private final View.OnClickListener onItemClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// 查找到被单击的项目，并调用事件处理器
			for (MenuItem item : menuItems) {
				// Rows are matched by their view; a click on an unmatched view, or on a row with a
				// null handler, still dismisses the popup.
				if (v.equals(item.view)) {
					if (item.onClickListener != null)
						item.onClickListener.onClick(v);
					break;
				}
			}
			dismiss();
		}
	};

	/**
	 * 初始化外观
	 */
	public void init() {
		View root = inflater.inflate(R.layout.snap_widget_popup_menu, null);
		rootView = root.findViewById(R.id.snap_pop_menu);
		setContentView(rootView);
		// A width of zero means no width was chosen, so the row-width dimension is used.
		if (width == 0) {
			width = context.getResources().getDimensionPixelSize(
					R.dimen.width_pop_menu_row);
		}
		setWidth(width);
		setFocusable(true);
		backgroundDrawable = context.getResources().getDrawable(
				R.drawable.snap_popmenu_bg);

		setBackgroundDrawable(backgroundDrawable);
		setAnimationStyle(R.style.pop_menu_anim_style);
		this.rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int menuTop = rootView.findViewById(R.id.snap_pop_menu).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a finger lift above the menu's top edge dismisses; returning true
					// consumes every touch on the content.
					if (y < menuTop) {
						dismiss();
					}
				}
				return true;
			}
		});
		int itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.height_pop_menu_row);
		int height = 0;
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem menuItem = menuItems.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
			rootView.addView(menuItem.view, params);
			View vLine = menuItem.view.findViewById(R.id.v_line);
			// The last row hides its divider line: for three rows of height h, rows one and two
			// show it and the popup height ends at 3h.
			if (i == (menuItems.size() - 1)) {
				vLine.setVisibility(View.GONE);
			} else {
				vLine.setVisibility(View.VISIBLE);
			}
			height += itemHeight;
		}
		setHeight(height);
	}
}
