/*
 * Holds fixed integer notification ids, each a public static constant.
 */
package com.sylavel.xsel.utils;

public class XselNotification {

    // ////////////////////////////////////////////////////////////
    // Notification ids.
    // ////////////////////////////////////////////////////////////
    public static final int ID_DTC_CODE = 1;

}
