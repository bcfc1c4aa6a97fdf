/*
 * Card that shows a word with its translation and a picture loaded from a file, and can fade
 * itself in and out. Every constructor inflates the same layout into this view and binds the
 * fields, then applies the size, padding and text settings, so setWord can be called right after
 * construction. fadeIn and fadeOut each act only when visibility is in the opposite state, so
 * repeated calls do not restart an animation.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

import java.io.File;

public class WordCard extends RelativeLayout {
    @BindView(R.id.wordcardContainer)
    RelativeLayout wordcardContainer;
    @BindView(R.id.txtView)
    TextView txtView;
    @BindView(R.id.imgWordPicture)
    ImageView imgWordPicture;

    public WordCard(Context context) {
        super(context);
        init(context);
    }

    public WordCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WordCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with attach set to true adds the layout's root as a child of this card; binding
     * must follow the inflate because it looks the views up among those children.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.wordcard, this, true);
        ButterKnife.bind(this);

        UIFactory.setRelativeLayoutMargin(wordcardContainer, 825, 571);
        wordcardContainer.setPadding(Axis.scaleX(20), Axis.scaleY(20), Axis.scaleX(20), Axis.scaleY(120));

        txtView.setTextColor(0xff111111);
        txtView.setTextSize(Axis.scaleTextSize(50));
        UIFactory.setRelativeLayoutMargin(txtView, 0, 0, 0, 30);
    }

    public void setWord(String word, String wordChinese, String pictureFullPath) {
        // When the translation is null nothing changes, not even the picture; otherwise word must
        // be non-null.
        if(wordChinese != null) {
            // Each translation character counts 2.4 against one word character, truncated to int.
            // For example, a 5-letter word with a 10-character translation gives 5 + 24 = 29,
            // which is above 28, so the smaller size 40 is used.
            int wordLength = (int)(word.length() + wordChinese.length() * 2.4);
            if(wordLength > 28)
                txtView.setTextSize(Axis.scaleTextSize(40));
            else
                txtView.setTextSize(Axis.scaleTextSize(50));
            txtView.setText(word + " : " + wordChinese);
            Glide.with(getContext()).load(new File(pictureFullPath)).into(imgWordPicture);
        }
    }

    public void fadeIn() {
        AlphaAnimation ani = null;
        if(getVisibility() != View.VISIBLE) {
            ani = new AlphaAnimation(0, 1);
            // Fill-after keeps the card at full alpha once the animation ends.
            ani.setFillAfter(true);
            ani.setDuration(300L);
            setVisibility(View.VISIBLE);
            this.startAnimation(ani);
        }
    }

    public void fadeOut() {
        AlphaAnimation ani = null;
        if(getVisibility() == View.VISIBLE) {
            ani = new AlphaAnimation(1, 0);
            ani.setFillAfter(true);
            ani.setDuration(200L);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the card's layout space, and fadeIn's
                    // visibility check then treats the card as hidden again.
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.startAnimation(ani);
        }
    }
}
