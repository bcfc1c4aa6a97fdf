/*
 * Text view that draws its text twice per frame: first as a rounded stroke of width 4, then as a
 * fill on top, which gives the glyphs an outline. The mode picks one of two fixed colour pairs for
 * outline and fill.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class StrokeText extends AppCompatTextView {
    public static final int WHITE_MODE = 0;
    public static final int BLACK_MODE = 1;

    /**
     * Only the context-and-mode constructor sets this; the XML constructors leave it 0, which is
     * WHITE_MODE.
     */
    private int mode;

    public StrokeText(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public StrokeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        TextPaint paint = getPaint();

        // First pass: draw the outline
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10);
        if(mode == WHITE_MODE) {
            setTextColor(0xff1d5065);
        } else {
            setTextColor(0xffeeeeee);
        }
        paint.setStrokeWidth(4);

        super.onDraw(canvas);

        // Second pass: fill the text over the outline
        paint.setStyle(Paint.Style.FILL);
        if(mode == WHITE_MODE) {
            setTextColor(0xffeeeeee);
        } else {
            setTextColor(0xff111111);
        }
        super.onDraw(canvas);
    }
}
