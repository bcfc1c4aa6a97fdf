/*
 * Shows one quiz choice as a button with hidden yes and no marks, and tells a listener whether the
 * tapped choice matches the expected answer. The constructors inflate the layout and bind the
 * child views. setText must then supply the listener, choice and answer before any tap, because
 * the click handler reads all three. A tap compares the two strings ignoring case, updates the
 * marks and sound when autoState is on, and always notifies the listener; with autoState off,
 * callers decide when to call setAnswerState or clearAnswerState.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class AnswerButton extends RelativeLayout {

    public interface OnSelelctAnswerListener {
        void onSelectAnswer(AnswerButton btn, boolean isCorrect);
    }

    @BindView(R.id.answerLayout)
    RelativeLayout rootView;

    @BindView(R.id.btnAnswer)
    Button btnAnswer;

    @BindView(R.id.imgNo)
    ImageView imgNo;

    @BindView(R.id.imgYes)
    ImageView imgYes;

    OnSelelctAnswerListener listener;
    String choice;
    String answer;
    /**
     * Kept apart from the View's own enabled flag: setEnabled never calls the superclass, so
     * isEnabled() reports only this value.
     */
    boolean isEnabled;
    /**
     * When true, a tap marks this button itself before the listener is told.
     */
    boolean autoState;
    boolean clickSoundEnabled = true;

    public AnswerButton(Context context) {
        super(context);
        intView(context);
    }

    public AnswerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView(context);
    }

    public AnswerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView(context);
    }

    /**
     * Called from every constructor; inflating with attachToRoot true makes the layout's views
     * children of this widget, which must happen before ButterKnife.bind can find them by id.
     */
    public void intView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.answer_button, this, true);
        ButterKnife.bind(this, this);

        isEnabled = true;
        autoState = true;

        UIFactory.setRelativeLayoutMargin(btnAnswer, 0, 0, 0, 0, LayoutParams.MATCH_PARENT, 120);
        UIFactory.setRelativeLayoutMargin(imgNo, 0, 0, 30, 0, 60, 60);
        UIFactory.setRelativeLayoutMargin(imgYes, 0, 0, 30, 0, 60, 60);

        btnAnswer.setTextSize(Axis.scaleTextSize(50));

        btnAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case is ignored, so choice "Apple" against answer "apple" counts as correct.
                if(autoState){
                    setAnswerState(answer.equalsIgnoreCase(choice));
                }
                listener.onSelectAnswer(AnswerButton.this, answer.equalsIgnoreCase(choice));
            }
        });
    }


    public void setText(OnSelelctAnswerListener listener, String choice, String answer) {
        this.choice = choice;
        this.answer = answer;
        this.listener = listener;
        btnAnswer.setText(choice);
    }

    public String getShowingText() {
        return choice;
    }

    public void setAnswerState(boolean isCorrect) {
        if (isCorrect) {
            if(clickSoundEnabled) {
                AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.correct);
            }
            imgNo.setVisibility(View.INVISIBLE);
            imgYes.setVisibility(View.VISIBLE);
        } else {
            if(clickSoundEnabled) {
                AudioPlayer.getAudioPlayer().playAudioRes(getContext(), R.raw.wrong);
            }
            imgNo.setVisibility(View.VISIBLE);
            imgYes.setVisibility(View.INVISIBLE);
        }
    }

    public void setClickSoundEnabled(boolean clickSoundEnabled) {
        this.clickSoundEnabled = clickSoundEnabled;
    }

    public void clearAnswerState() {
        imgNo.setVisibility(View.INVISIBLE);
        imgYes.setVisibility(View.INVISIBLE);
    }

    public String getChoice() {
        return choice;
    }


    public void setAutoState(boolean autoState) {
        this.autoState = autoState;
    }

    /**
     * Disabled text keeps the same grey but its alpha drops from 0xff to 0x88, about half opacity;
     * the inner button also stops taking focus.
     */
    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        btnAnswer.setEnabled(enabled);
        btnAnswer.setFocusable(enabled);
        if (enabled) {
            btnAnswer.setTextColor(0xffeeeeee);
        } else {
            btnAnswer.setTextColor(0x88eeeeee);
        }

        // A focus listener given through setOnFocusChangeListener is dropped here, so it must be
        // set again after each call.
        btnAnswer.setOnFocusChangeListener(null);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        btnAnswer.setOnFocusChangeListener(l);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }


}
