/*
 * Callback for a click on a row's text view, given position, profileID and value.
 */
package com.sylavel.xsel.settings;

public interface CustomTextViewClickListener {
    public void onTextViewClickListener(int position, long profileID, String value);
}
