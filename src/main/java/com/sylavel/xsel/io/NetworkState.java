package com.sylavel.xsel.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a connected network. The static flag is what the upload thread reads.
 */
public class NetworkState {

    private static volatile boolean isConnected = false;

    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setIsConnected(boolean connected) {
        isConnected = connected;
    }

    public static boolean isConnected() {
        return isConnected;
    }
}
