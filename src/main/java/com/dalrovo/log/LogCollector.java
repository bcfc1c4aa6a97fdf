/*
 * Records throwables as timestamped stack traces. init saves the application context and installs
 * a default uncaught-exception handler that sends each crash to reportError and then to the
 * handler that was installed before, so the platform's own crash handling still runs. reportError
 * logs the trace to logcat only in debug mode and appends it to the upload log through
 * LogFileStorage. getCrashStack reads that log back. Both depend on init having set appContext.
 */
package com.dalrovo.log;

import android.content.Context;
import android.util.Log;

import com.dalrovo.log.capture.LogFileStorage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps uncaught crashes and reported errors in the upload log, which the next start sends to the
 * backend (SplashActivity) and then deletes.
 */
public class LogCollector {
    private static final String TAG = "LogCollector";
    private static boolean debugMode;
    private static Context appContext;

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                reportError(appContext, e);
                // The earlier handler is called only after the report is written, so the process
                // still ends as it would have without this handler.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void reportError(Context context, Throwable e) {
        if (context == null) {
            context = appContext;
        }
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        if (debugMode) {
            Log.e(TAG, stack.toString());
        }
        // If no context is passed and init never ran, the trace is only logged in debug mode and
        // is not kept.
        if (context != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            LogFileStorage.getInstance(context).saveLogFile(time + "\n" + stack + "\n");
        }
    }

    /** The kept crash and error reports, or null when there are none. */
    public static String getCrashStack() {
        return appContext == null ? null : LogFileStorage.getInstance(appContext).readUploadLogFile();
    }
}
