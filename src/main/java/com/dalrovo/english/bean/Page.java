/*
 * Holds, immutably, what one page shows: its subtitle and text colour, the image path and pixel
 * size, how long it stays, and which animation plays over it.
 */
package com.dalrovo.english.bean;

public class Page {
    public final Subtitle subtitle;
    public final SubtitleColor subtitleColor;
    public final String pagePath;
    public final int duration;
    public final AnimationType animationType;
    public final int picHeight;
    public final int picWidth;

    /**
     * Takes picWidth before picHeight, the reverse of the field order, so swapping these arguments
     * flips the stored size.
     */
    public Page(Subtitle subtitle, SubtitleColor subtitleColor, String pagePath, int duration, AnimationType animationType, int picWidth, int picHeight) {
        this.subtitle = subtitle;
        this.subtitleColor = subtitleColor;
        this.pagePath = pagePath;
        this.duration = duration;
        this.animationType = animationType;
        this.picHeight = picHeight;
        this.picWidth = picWidth;
    }

    public static enum SubtitleColor {WHITE, BLACK }

    public static enum  AnimationType{NONE,SCALE_UP, SCALE_DOWN, TRANSLATE_LEFT, TRANSLATE_RIGHT, TRANSLATE_UP, TRANSLATE_DOWN}
}
