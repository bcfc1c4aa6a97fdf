/*
 * Reports whether the device can reach the internet by asking the shared NetWorkUtils singleton.
 */
package com.dalrovo.english.util;

import android.content.Context;

import com.dalrovo.www.okhttp.Utils.NetWorkUtils;

public class Network {

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkUtils.getSingleton().isConnectingToInternet(context);
    }
}
