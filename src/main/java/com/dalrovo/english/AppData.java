/*
 * Tracks which version of each downloadable app asset is stored on disk. Each asset key maps, in
 * the AppData preferences, to the hex form of its update time in milliseconds. The file for that
 * version lives in the appData folder under the name key plus that hex. wasCachedVersionOutOfDate
 * compares a new update time with the stored one and discards a stale file, setData records a
 * time, and getData resolves the recorded time to its file, or to null if the file is absent.
 */
package com.dalrovo.english;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Date;

public class AppData {
    public static final String SPLAH_PICTURE = "SPLASH_PICTURE";
    public static final String SPLAH_PICTURE_DETAIL = "SPLASH_PICTURE_DETAIL";
    public static final String HOME_L1_BUTTON = "HOME_L1_BUTTON";
    public static final String HOME_L2_BUTTON = "HOME_L2_BUTTON";
    public static final String HOME_L3_BUTTON = "HOME_L3_BUTTON";
    public static final String HOME_LEVEL_ONE_TRIAL = "HOME_LEVEL_ONE_TRIAL";
    public static final String TRIAL_L1_BUTTON = "TRIAL_L1_BUTTON";
    public static final String TRIAL_L2_BUTTON = "TRIAL_L2_BUTTON";
    public static final String TRIAL_L3_BUTTON = "TRIAL_L3_BUTTON";
    public static final String TRIAL_L4_BUTTON = "TRIAL_L4_BUTTON";
    public static final String HOME_ANONYMOUS_BUTTON = "HOME_ANONYMOUS_BUTTON";
    public static final String HOME_ABOUT_BUTTON = "HOME_ABOUT_BUTTON";
    public static final String HOME_TRIAL_BUTTON = "HOME_TRIAL_BUTTON";
    public static final String ABOUT_COURSE_BG = "ABOUT_COURSE_BG";

    /**
     * Gathers the keys above in one array; a key left out of it is skipped by any loop over this
     * array.
     */
    public static final String [] DATA_KEYS = {SPLAH_PICTURE, SPLAH_PICTURE_DETAIL, HOME_L1_BUTTON,
            HOME_L2_BUTTON, HOME_L3_BUTTON, HOME_LEVEL_ONE_TRIAL, TRIAL_L1_BUTTON, TRIAL_L2_BUTTON,
            TRIAL_L3_BUTTON, TRIAL_L4_BUTTON, HOME_ANONYMOUS_BUTTON, HOME_ABOUT_BUTTON,
            HOME_TRIAL_BUTTON, ABOUT_COURSE_BG};

    public static File getData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        String updateHex = prefs.getString(key, "");
        String filename = getFileName(key, updateHex);
        File bookDir = getAppDataDir(context);
        File dataFile = new File(bookDir, filename);
        // A recorded time whose file was never written, or has been removed, yields null rather
        // than a File that does not exist.
        if (!dataFile.exists())
            dataFile = null;
        return dataFile;
    }

    public static void setData(Context context, String key, Date updateDate) {
        SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        String updateHex = Long.toHexString(updateDate.getTime());
        // commit blocks until the preference is written. Example: a time of 255 ms is stored as
        // "ff".
        prefs.edit().putString(key, updateHex).commit();
    }

    /**
     * Returns false only when the stored hex equals the new one and its file exists. A stored time
     * with a missing file clears the key. A different stored time deletes the older file. Both
     * cases leave the result true.
     */
    public static boolean wasCachedVersionOutOfDate(Context context, String key, Date updateDate) {
        SharedPreferences prefs = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        File bookDir = getAppDataDir(context);

        String updateHex = Long.toHexString(updateDate.getTime());
        String lastUpdateHex = prefs.getString(key, null);

        boolean isOutOfDate = true;
        if (lastUpdateHex != null) {
            File lastDataFile = new File(bookDir, getFileName(key, lastUpdateHex));
            // Long.toHexString gives lowercase digits, so comparing without case also accepts a
            // stored value written in uppercase.
            if (lastUpdateHex.equalsIgnoreCase(updateHex)) {
                if (!lastDataFile.exists())
                {
                    prefs.edit().remove(key).commit();
                }
                else {
                    isOutOfDate = false;
                }
            } else {
                if (lastDataFile.exists())
                    lastDataFile.delete();
            }
        }
        return isOutOfDate;
    }

    private static String getFileName(String key, String updateDateHex) {
        // Must build names exactly as getFileName(String, Date) does, since stored hex and fresh
        // dates have to resolve to the same file. Example: ABOUT_COURSE_BG with time 4096 ms gives
        // ABOUT_COURSE_BG1000.
        return key + updateDateHex;
    }

    public static String getFileName(String key, Date updateDate) {
        String updateHex = Long.toHexString(updateDate.getTime());
        return key + updateHex;
    }

    public static File getAppDataDir(Context context) {
        File filesDir = context.getFilesDir();
        File bookdir = new File(filesDir, "appData");
        // Created on first use, so callers get an existing directory even before anything has been
        // stored.
        if (!bookdir.exists()) {
            bookdir.mkdirs();
        }
        return bookdir;
    }
}
