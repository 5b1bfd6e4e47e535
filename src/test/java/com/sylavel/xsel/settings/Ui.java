/*
 * Helpers that drive settings screens as a user would: find, click and read list rows, fill and
 * confirm the latest one-line dialog, and list or pick popup menu items. Each action idles the
 * main looper so the clicks, dialogs and layouts it triggers have run before the test inspects
 * anything.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.sylavel.xsel.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.fail;

/** Drives list rows, one-line input dialogs and the support-library popup menus as a user would. */
final class Ui {
    private Ui() {}

    /**
     * A row outside the visible range is scrolled to and laid out first. The child index is
     * relative to the first visible row, e.g. position 12 with row 8 first visible is child 4.
     */
    static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static String value(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.setting_item_value)).getText().toString();
    }

    /** Types into the shown one-line dialog and presses OK. */
    static void typeAndOk(String text) {
        // Acts on the most recently shown AlertDialog, so the dialog must have been opened just
        // before this call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_one_line_input_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Titles of the popup menu now shown over the activity. */
    static List<String> popupTitles(Activity activity) {
        ListView list = popupList(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static void pickPopupItem(Activity activity, String title) {
        ListView list = popupList(activity);
        int position = popupTitles(activity).indexOf(title);
        if (position < 0) fail("no popup item " + title);
        // The child index equals the menu position only while every popup item is laid out from
        // the list's top.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ListView popupList(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Scans from the last added root, so the newest window holding a menu list wins.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = findList(roots.get(i));
            // A ListView counts as the popup only when its adapter is non-empty and its first item
            // is a MenuItem.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && list.getAdapter().getItem(0) instanceof MenuItem) return list;
        }
        fail("no popup menu shown");
        return null;
    }

    private static ListView findList(View view) {
        // Depth-first search returns the first ListView found, or null if the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
