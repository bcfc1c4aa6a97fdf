/*
 * Builds a focusable round menu button from a background image, an icon, a portrait and a text
 * badge, and animates it while it holds focus. init inflates main_round_button, binds and sizes
 * the children, and can read the background, badge background and badge text from XML attributes
 * in the styleable dalrovo. The button registers itself as its own focus listener. onFocusChange
 * is therefore where all animation starts and stops. Gaining focus starts an endless pulse and
 * enlarges the picture layer; losing focus shrinks the picture layer and stops the pulse. Callers
 * reach the icon and portrait images through the two getters to set their content.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class MainRoundButton extends RelativeLayout implements View.OnFocusChangeListener {

    @BindView(R.id.imgBackground)
    ImageView imgBackground;

    @BindView(R.id.imgIcon)
    ImageView imgIcon;

    @BindView(R.id.imgPortait)
    ImageView imgPortait;

    @BindView(R.id.picLayout)
    RelativeLayout picLayout;

    @BindView(R.id.txtBadge)
    TextView txtBadge;


    public MainRoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public MainRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Focusable so that D-pad or remote focus can land on the button. The focus listener set
        // next is this object.
        this.setFocusable(true);
        this.setClickable(true);
        this.setOnFocusChangeListener(this);
        mInflater.inflate(R.layout.main_round_button, this, true);
        // Binding has to follow the inflate call, because the fields point at views from
        // main_round_button.
        ButterKnife.bind(this, this);

        UIFactory.setRelativeLayoutMargin(txtBadge, 0, 0, 40, 80, 240, 100);

        picLayout.setPadding(Axis.scale(80), Axis.scale(80), Axis.scale(80), Axis.scale(80));
        imgPortait.setPadding(Axis.scale(90), Axis.scale(10), Axis.scale(90), Axis.scale(170));
        txtBadge.setTextSize(Axis.scaleTextSize(40));

        // Only the XML constructors pass attrs. A button built in code keeps the background and
        // badge text that the layout itself gives.
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even if setting a resource
            // throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.dalrovo, 0, 0);
            try {
                // indices of the attributes within R.styleable.dalrovo
                imgBackground.setImageResource(ta.getResourceId(2, R.drawable.menu_button_yellow));
                txtBadge.setBackgroundResource(ta.getResourceId(0, R.drawable.adv_button));
                txtBadge.setText(ta.getString(1));
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            txtBadge.setBackgroundResource(R.drawable.adv_button_on);

            // The pulse scales between 1.0 and 1.05 around the centre with a decelerating
            // interpolator. A repeat count of -1 means Animation.INFINITE, and REVERSE plays each
            // second cycle backwards. Each half-cycle takes 1000 ms, and the pulse runs until it
            // is cleared on focus loss.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(-1);
            scaleAnimation.setDuration(1000);
            v.startAnimation(scaleAnimation);

            // Enlarges the picture layer by 20% around a pivot at 70% of its height. setFillAfter
            // holds the larger size while the button stays focused.
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
            scaleAnim.setDuration(300);
            scaleAnim.setFillAfter(true);
            picLayout.startAnimation(scaleAnim);
        } else {
            // Brings the picture layer back from 1.2 to 1.0 over the same pivot and time, so it
            // ends where the focus animation started.
            ScaleAnimation scaleAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
            scaleAnim.setDuration(300);
            scaleAnim.setFillAfter(true);
            picLayout.startAnimation(scaleAnim);
            txtBadge.setBackgroundResource(R.drawable.adv_button);
            // Here v is the view this listener is attached to, which init sets to this button.
            // Cancelling and clearing is what ends the pulse, since its repeat count is infinite.
            v.getAnimation().cancel();
            v.clearAnimation();
        }
    }

    public ImageView getImageIcon() {
        return imgIcon;
    }

    public ImageView getImagePortait() {
        return imgPortait;
    }
}
