/*
 * Writes debug messages to logcat under the PayLog tag.
 */
package com.dalsaria.dangbeipaysdknew.http;

import android.util.Log;

public class PayLogUtils {
    private static final String TAG = "PayLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
