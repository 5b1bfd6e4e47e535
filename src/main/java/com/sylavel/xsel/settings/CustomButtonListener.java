package com.sylavel.xsel.settings;

/**
 * Callback receiving the row position, profileID and the row's value string.
 */
public interface CustomButtonListener {
    public void onButtonClickListener(int position, long profileID, String value);
}
