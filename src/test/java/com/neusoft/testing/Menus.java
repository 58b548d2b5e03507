/*
 * Finds the latest dialog, searches its content view depth first, and clicks the first clickable
 * view whose own tv_title text equals the given title, failing the test when none matches.
 */
package com.neusoft.testing;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.snap.R;

import org.robolectric.shadows.ShadowDialog;

/** The context menu (SnapContextMenuDialog) that a long press opens: picks an item by its title. */
public final class Menus {

    private Menus() {
    }

    public static void choose(String title) {
        Dialog menu = ShadowDialog.getLatestDialog();
        if (!clickTitled((ViewGroup) menu.findViewById(android.R.id.content), title)) {
            throw new AssertionError("no menu item " + title);
        }
    }

    private static boolean clickTitled(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.tv_title);
            // A wrapper's findViewById also finds a nested title, so only a clickable match is
            // clicked; otherwise the search goes deeper to reach the clickable row.
            if (text != null && title.equals(text.getText().toString()) && child.isClickable()) {
                child.performClick();
                return true;
            }
            if (child instanceof ViewGroup && clickTitled((ViewGroup) child, title)) {
                return true;
            }
        }
        return false;
    }
}
