/*
 * Reads the screen's pixel width, height and text scaled density once in init, and converts values
 * laid out for a 1920×1080 design into this screen's pixels. Every scaling method reads these
 * static fields, so init must run first; until then width and height are 0 and every scaled result
 * is 0.
 */
package com.dalrovo.english.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 坐标。根据屏幕大小计算坐标位置
 */
public class Axis {
    private static int width;
    private static int height;
    private static float scaledDensity;

    public static void init(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            scaledDensity = dm.scaledDensity;
            // 将 672 / 1008 的高度归为 720 / 1080
            if (height == 672) {
                height = 720;
            } else if (height == 1008) {
                height = 1080;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SCREEN_SCALE screenScale() {
        // Heights above 1080 also fall into P1080, so only two classes are ever returned.
        if (height <= 720) {
            return SCREEN_SCALE.P720;
        } else if (height <= 1080) {
            return SCREEN_SCALE.P1080;
        } else {
            return SCREEN_SCALE.P1080;
        }
    }

    public static int scaleX(int x) {
        // Multiplies before dividing, so integer truncation happens once: on a 1280-wide screen
        // scaleX(960) = 960*1280/1920 = 640.
        return x * width / 1920;
    }

    public static int scaleY(int y) {
        return y * height / 1080;
    }

    public static float getScaledDensity() {
        return scaledDensity;
    }
    
    public static int scale(int x) {
        // Scales by the shorter screen side against 1080, the same in either orientation: on
        // 1280×720, scale(100) = 100*720/1080 = 66.
        return x * (Math.min(width, height)) / Math.min(1920, 1080);
    }
    
    public static float scale(float x) {
        return x * (Math.min(width, height)) / Math.min(1920, 1080);
    }
    
    public static int scaleTextSize(int textSize) {
        // Converts the scaled pixel size to sp by dividing by scaledDensity.
        return (int) (scale(textSize)/getScaledDensity());
    }
    
    /**
     * 屏幕尺寸，px单位
     */
    public static enum SCREEN_SCALE {
        P720, P1080;
    }
}
