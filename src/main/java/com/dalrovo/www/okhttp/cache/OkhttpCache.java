package com.dalrovo.www.okhttp.cache;

import android.content.Context;

import com.dalrovo.english.util.FileUtil;

import java.io.File;
import java.security.MessageDigest;

/**
 * Response bodies kept on disk by request url, one file per url.
 */
public class OkhttpCache {
    private static OkhttpCache instance;
    private final File cacheDir;

    private OkhttpCache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized OkhttpCache get(Context context) {
        if (instance == null) {
            instance = new OkhttpCache(new File(context.getCacheDir(), "okhttp_cache"));
        }
        return instance;
    }

    public static OkhttpCache getInstance() {
        return instance;
    }

    /** The cached body for the key, or null. */
    public synchronized String getAsString(String key) {
        String value = FileUtil.readFile(fileOf(key));
        // readFile ends every line with '\n'; the stored body did not end with one
        return value == null || value.isEmpty() ? value : value.substring(0, value.length() - 1);
    }

    public synchronized void put(String key, String value) {
        FileUtil.writeFile(fileOf(key), value);
    }

    private File fileOf(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
