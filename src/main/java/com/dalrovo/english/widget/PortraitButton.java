/*
 * Shows a focusable round portrait whose background switches when it gains or loses focus, and
 * which pulses while focused. init inflates portrait_button, binds the portrait image, pads it and
 * shows boy0 as the default. setPortrait decodes a drawable resource into a bitmap and wraps it in
 * a RoundedBitmapDrawable. The button registers itself as its own focus listener, so onFocusChange
 * starts and stops the pulse.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;

public class PortraitButton extends RelativeLayout implements View.OnFocusChangeListener {
    @BindView(R.id.imgPortait)
    ImageView imgPortait;

    public PortraitButton(Context context) {
        super(context);
        init(context, null);
    }

    public PortraitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PortraitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setFocusable(true);
        // The focus listener is this object, so focus changes on the button drive onFocusChange.
        setOnFocusChangeListener(this);
        setClickable(true);

        mInflater.inflate(R.layout.portrait_button, this, true);
        ButterKnife.bind(this, this);

        imgPortait.setPadding(Axis.scale(25), Axis.scale(35), Axis.scale(25), Axis.scale(15));
        // Sets a default picture so the button shows an image before any caller calls setPortrait.
        setPortrait(R.drawable.boy0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            imgPortait.setBackgroundResource(R.drawable.about_user_on);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.06f, 1.0f, 1.06f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            // A repeat count of -1 means Animation.INFINITE. With REVERSE, the pulse grows to 1.06
            // and shrinks back every 700 ms until focus is lost.
            scaleAnimation.setRepeatCount(-1);
            scaleAnimation.setDuration(700);
            v.startAnimation(scaleAnimation);
        } else {
            imgPortait.setBackgroundResource(R.drawable.about_user_off);
            // Cancelling and clearing is what ends the endless pulse started on focus gain.
            v.getAnimation().cancel();
            v.clearAnimation();
        }
    }

    public void setPortrait(int resID) {
        Resources res = getResources();
        // resID must name a bitmap image. decodeResource returns null when it cannot decode the
        // resource, and getWidth on the next lines would then throw.
        Bitmap src = BitmapFactory.decodeResource(res, resID);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
        // The radius is half the larger side. For a 200 by 200 bitmap the radius is 100, which
        // draws the portrait as a circle.
        dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
        imgPortait.setImageDrawable(dr);
    }
}
