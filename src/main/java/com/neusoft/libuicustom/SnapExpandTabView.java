/*
 * Builds a horizontal row of toggle buttons, one per label, where each button opens a shared popup
 * showing the view at the same index. setValue inflates the buttons and wires their listeners. A
 * button click records that button as selectedButton and its tag as selectedPosition, then
 * togglePopup creates the popup once and shows, swaps or dismisses it according to the button's
 * checked state. The popup is anchored below this row, and a click on an open content view closes
 * it and also unchecks the selected button.
 */
package com.neusoft.libuicustom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class SnapExpandTabView extends LinearLayout {
    private Context mContext;
    private ArrayList<String> mtextArray = null;
    private ArrayList<View> mviewArray = null;
    private int selectedPosition;
    public PopupWindow popupWindow;
    public ToggleButton selectedButton;
    private int displayWidth;
    private int displayHeight;

    public SnapExpandTabView(Context context) {
        super(context);
        init(context);
    }

    public SnapExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public SnapExpandTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Appends buttons without removing earlier ones, so each call adds another full set. viewArray
     * must hold at least as many views as textArray has labels, since view i is fetched for every
     * label i.
     */
    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        if (mContext != null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mtextArray = textArray;
            this.mviewArray = viewArray;
            for (int i = 0; i < mtextArray.size(); i++) {
                ToggleButton tButton = (ToggleButton) mInflater.inflate(R.layout.toggle_button, this,false);
                tButton.setText(mtextArray.get(i));
                // The tag carries the index that the click handler reads back as selectedPosition.
                tButton.setTag(i);
                addView(tButton);
                if (i < viewArray.size() - 1) {
                    LayoutParams param = new LayoutParams(2, LayoutParams.MATCH_PARENT);
                    param.setMargins(0, 20, 0, 20);
                }
                // A click on the content view itself closes the popup and unchecks the selected
                // tab, keeping the tab state matched to the popup. This replaces any click
                // listener already set on that view.
                mviewArray.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            if (selectedButton != null) {
                                selectedButton.setChecked(false);
                            }
                        }
                    }
                });
                // A ToggleButton flips its checked state before onClick runs, so togglePopup
                // sees the new state.
                tButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ToggleButton tButton = (ToggleButton) v;
                        // When switching tabs while the popup is open, the new button is unchecked
                        // too. togglePopup then closes the popup instead of swapping its
                        // content, and the next tap opens it.
                        if (selectedButton != null && selectedButton != tButton) {
                            selectedButton.setChecked(false);
                            // Only the newly chosen button gets its text color set here; the
                            // previous button keeps whatever color it had.
                            tButton.setTextColor(getResources().getColor(R.color.black));
                            if (popupWindow != null && popupWindow.isShowing()) {
                                tButton.setChecked(false);
                            }
                        }
                        selectedButton = tButton;
                        selectedPosition = (Integer) selectedButton.getTag();
                        togglePopup();
                    }
                });
            }
        }
    }

    /**
     * Called from every constructor. The context must be an Activity or the casts throw
     * ClassCastException. The display size is read only here, so the popup keeps the size captured
     * at construction.
     */
    public void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        mContext = context;
        displayWidth = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getWidth();
        displayHeight = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getHeight();
    }

    /**
     * Needs setValue to have run and a button to have been clicked, since it reads selectedButton
     * and the view list. It relies on the button having already flipped its checked state.
     */
    public void togglePopup() {
        if (popupWindow == null) {
            // Created lazily with the first selected view, at full display width and 90% of
            // display height; a 1080 by 1920 display gives 1080 by 1728 px. It is not focusable,
            // so the window underneath keeps key focus.
            popupWindow = new PopupWindow(mviewArray.get(selectedPosition), displayWidth, (int) (displayHeight * 0.9));
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }
        if (selectedButton.isChecked()) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // One popup is shared by all tabs, so its content is swapped to the selected view
                // before showing, and the call is skipped when that view is already in place.
                if (popupWindow.getContentView() != mviewArray.get(selectedPosition)) {
                    popupWindow
                            .setContentView(mviewArray.get(selectedPosition));
                }
                // Anchored under this row at its left edge with no offset.
                popupWindow.showAsDropDown(this, 0, 0);
            }
        } else {
            // The unchecked state closes any open popup. This path is taken when the same tab is
            // tapped again, or when a tab switch happens while the popup is open.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }
}
