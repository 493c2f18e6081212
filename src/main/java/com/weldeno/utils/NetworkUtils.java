package com.weldeno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public class NetworkUtils {

    private static NetworkInfo getActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    /** False without a context. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActive(context);
        // A network can be active without being connected yet.
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE", ... or "" when there is no active network. */
    public static String getNetworkType(Context context) {
        // Unlike isNetworkConnected, this needs a non-null context.
        NetworkInfo info = getActive(context);
        return info == null ? "" : info.getTypeName();
    }
}
