/*
 * Reports whether the device has a connected network by asking the NetWorkUtils singleton.
 */
package com.dalrovo.log.utils;

import android.content.Context;

import com.dalrovo.www.okhttp.Utils.NetWorkUtils;

public class LogCollectorUtility {

    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtils.getSingleton().isConnectingToInternet(context);
    }
}
