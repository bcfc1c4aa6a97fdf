/*
 * Answers whether a network is currently connected, through one shared instance that holds no
 * state.
 */
package com.dalrovo.www.okhttp.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    private static final NetWorkUtils singleton = new NetWorkUtils();

    public static NetWorkUtils getSingleton() {
        return singleton;
    }

    /** True when the device has a connected network. */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected, instead
        // of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
