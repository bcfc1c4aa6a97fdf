/*
 * Shows a picture as a quiz option that grows when focused and judges a tap against a vocabulary
 * word. setAnswer must run before any tap, since the click handler uses the listener, choice, word
 * and handler it stores. A tap compares the choice with the word's text ignoring case, tints the
 * picture with a mask, shows a yes or no sign with its sound, then tells the listener. A correct
 * tap goes on to fade in the word's English and Chinese test text and play its audio, and 800 ms
 * after that fade ends it hides the feedback and calls onPictureTestComplete.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class AnswerPicture extends RelativeLayout {

    public interface OnSelelctPictureListener {
        void onSelectPicture(AnswerPicture imageView, boolean isCorrect);

        void onPictureTestComplete();
    }

    @BindView(R.id.root_view)
    RelativeLayout rootView;

    @BindView(R.id.imgPicture)
    ImageView imageView;

    @BindView(R.id.viewMask)
    View viewMask;

    @BindView(R.id.imgSign)
    ImageView imgSign;

    @BindView(R.id.txtEnglish)
    TextView txtEnglish;

    @BindView(R.id.txtChinese)
    TextView txtChinese;

    @BindView(R.id.wordLayout)
    LinearLayout feedbackLayout;

    /**
     * Both scale around the view's centre: zoomout grows to 105% over 300 ms and zoomin returns to
     * 100% over 200 ms, and fillAfter holds each end size.
     */
    ScaleAnimation zoomin, zoomout;

    /**
     * Supplied through setAnswer; the completion step is posted to it, so it runs on that
     * handler's thread.
     */
    Handler handler;

    OnSelelctPictureListener listener;
    String choice;
    Vocabulary.WordInVocabulary answer;

    public AnswerPicture(Context context) {
        super(context);
        initView(context);
    }

    public AnswerPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnswerPicture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor: the layout is inflated into this view before ButterKnife.bind
     * looks up the children, and the mask and sign start hidden.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.answer_picture, this, true);
        ButterKnife.bind(this, this);

        UIFactory.setRelativeLayoutMargin(imageView, 40, 12, 40, 0, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        UIFactory.setRelativeLayoutMargin(viewMask, 0, 0, 0, 0, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        UIFactory.setRelativeLayoutMargin(imgSign, 0, 0, 0, 0, 80, 80);
        UIFactory.setRelativeLayoutMargin(feedbackLayout, 0, 90, 0, 0, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        txtEnglish.setTextSize(Axis.scaleTextSize(60));
        txtChinese.setTextSize(Axis.scaleTextSize(60));

        imageView.setBackgroundResource(0);
        viewMask.setVisibility(View.INVISIBLE);
        imgSign.setVisibility(View.INVISIBLE);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case is ignored, so choice "Cat" matches a word whose text is "cat".
                boolean isCorrect = choice.equalsIgnoreCase(answer.text);

                AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setFillAfter(true);
                fadeInAnimation.setDuration(300);

                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setFillAfter(true);
                fadeOutAnimation.setDuration(100);
                // Held back 600 ms, then fades over 100 ms; when it ends, clearAnswerState hides
                // the mask and sign about 700 ms after the tap.
                fadeOutAnimation.setStartOffset(600);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clearAnswerState();
                    }
                });

                if (isCorrect) {
                    showAnswerState(isCorrect, fadeInAnimation, fadeOutAnimation);
                    // The listener hears about a correct pick before the feedback text starts;
                    // onPictureTestComplete follows later.
                    listener.onSelectPicture(AnswerPicture.this, isCorrect);

                    // fade in the word text, play its audio, then report completion
                    AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
                    fadeAnimation.setFillAfter(true);
                    fadeAnimation.setDuration(300);
                    // Starts 700 ms after the tap and runs 300 ms, so with the 800 ms delay below
                    // the completion callback comes about 1800 ms after the tap.
                    fadeAnimation.setStartOffset(700);
                    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            AudioPlayer.getAudioPlayer().playMp3File(answer.testAudioPath);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the feedback text and mask and clears their animations before
                            // calling onPictureTestComplete, so the listener finds the picture
                            // reset.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    feedbackLayout.clearAnimation();
                                    viewMask.clearAnimation();
                                    feedbackLayout.setVisibility(View.INVISIBLE);
                                    viewMask.setVisibility(View.INVISIBLE);

                                    listener.onPictureTestComplete();
                                }
                            }, 800);
                        }
                    });
                    showFeedbackText(fadeAnimation);
                } else {
                    showAnswerState(isCorrect, fadeInAnimation, null);
                    listener.onSelectPicture(AnswerPicture.this, isCorrect);
                }
            }
        });

        zoomout = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomout.setDuration(300);
        zoomout.setFillAfter(true);

        zoomin = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomin.setDuration(200);
        zoomin.setFillAfter(true);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Swaps the frame drawable and scales the whole root layout, so the picture and its overlays
     * grow together.
     */
    @OnFocusChange(R.id.imgPicture)
    void onFocusChange(ImageView v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.picture_frame_on);
            rootView.startAnimation(zoomout);
        } else {
            v.setBackgroundResource(R.drawable.picture_frame_off);
            rootView.startAnimation(zoomin);
        }
    }

    public void setAnswer(OnSelelctPictureListener listener, String choice, Vocabulary.WordInVocabulary answer,
            Handler handler) {
        this.listener = listener;
        this.choice = choice;
        this.answer = answer;
        this.handler = handler;
    }

    /**
     * Uses the same translucent tint as a correct answer while the word text fades in.
     */
    private void showFeedbackText(AlphaAnimation feedbackFadein) {
        viewMask.setBackgroundColor(0x5572ae4e);
        viewMask.setVisibility(View.VISIBLE);

        txtChinese.setText(answer.testChinese);
        txtEnglish.setText(answer.testText);

        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.clearAnimation();
        feedbackLayout.startAnimation(feedbackFadein);
    }

    /**
     * Clearing the sign's animation first stops a fade still running from an earlier tap.
     */
    private void showAnswerState(boolean isCorrect, AlphaAnimation fadeInAnimation, AlphaAnimation fadeOutAnimation) {
        imgSign.clearAnimation();

        if (isCorrect) {
            viewMask.setBackgroundColor(0x5572ae4e);
            imgSign.setImageResource(R.drawable.yes);
            AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.correct);
        } else {
            viewMask.setBackgroundColor(0x55ed2724);
            imgSign.setImageResource(R.drawable.no);
            AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.wrong);
        }

        viewMask.setVisibility(View.VISIBLE);
        imgSign.setVisibility(View.VISIBLE);
        imgSign.startAnimation(fadeInAnimation);
        // Only correct taps pass a fade-out; after a wrong tap the sign and mask stay visible
        // until clearAnswerState runs.
        if (fadeOutAnimation != null) {
            imgSign.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Animations are cleared first so that no fade held by fillAfter stays attached to the views
     * when they are hidden.
     */
    public void clearAnswerState() {
        viewMask.clearAnimation();
        imgSign.clearAnimation();
        viewMask.setVisibility(View.INVISIBLE);
        imgSign.setVisibility(View.INVISIBLE);
    }

}
