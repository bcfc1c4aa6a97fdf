package com.dalrovo.www.imageloader.cache;

import android.content.Context;

import java.io.File;

/**
 * The image cache folder, set up once when the process starts.
 */
public class CacheMannagerCustom {
    private static final CacheMannagerCustom instance = new CacheMannagerCustom();
    private File cacheDir;

    public static CacheMannagerCustom getInstance() {
        return instance;
    }

    public void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }
}
