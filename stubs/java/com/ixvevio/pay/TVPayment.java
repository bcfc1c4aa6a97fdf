/*
 * Stand-in for the Shafa TV pay service, a billing service that is not rebuilt here. It never
 * takes a payment: every order is reported as not paid (it never reports the paid status 11).
 */
package com.ixvevio.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TVPayment {
    public static final int STATUS_NOT_PAID = 0;

    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    public static void init(Context context) {
    }

    public static void create(final PayInfo info, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStatusChanged(STATUS_NOT_PAID, info);
            }
        });
    }
}
