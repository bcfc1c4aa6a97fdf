/*
 * Stand-in for the Bmob SMS code service, which can't be had here. It makes a six-digit code per
 * phone number, writes it to the log (tag BmobSMS) so the person can read it, and verifies codes
 * against it. Listeners are called on the main thread, as the real service does.
 */
package cn.bmob.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BmobSMS {
    private static final String TAG = "BmobSMS";
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int smsId;

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialized for " + appId);
    }

    public static void requestSMSCode(Context context, String phoneNumber, String template,
                                      final RequestSMSCodeListener listener) {
        final String code = String.format("%06d", random.nextInt(1000000));
        final int id;
        synchronized (codes) {
            codes.put(phoneNumber, code);
            id = ++smsId;
        }
        Log.i(TAG, "SMS code for " + phoneNumber + " (" + template + "): " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(id, null);
            }
        });
    }

    public static void verifySmsCode(Context context, String phoneNumber, String code,
                                     final VerifySMSCodeListener listener) {
        final boolean verified;
        synchronized (codes) {
            verified = code != null && code.equals(codes.get(phoneNumber));
            if (verified) {
                codes.remove(phoneNumber);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(verified ? null : new BmobException("wrong SMS code"));
            }
        });
    }
}
