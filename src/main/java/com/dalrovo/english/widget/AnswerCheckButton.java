/*
 * Shows one choice as a fixed-size button and reports each tap to a listener without judging it.
 * The constructors inflate the layout and bind the views, and setText must supply the listener and
 * choice before any tap. The stored answer is never compared here, so correctness is left to the
 * listener, which receives this button and can read getChoice.
 */
package com.dalrovo.english.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;

public class AnswerCheckButton extends RelativeLayout {

    public interface OnSelelctAnswerListener {
        void onSelectAnswer(AnswerCheckButton check);
    }

    @BindView(R.id.answerLayout)
    RelativeLayout rootView;

    @BindView(R.id.btnAnswer)
    Button btnAnswer;

    OnSelelctAnswerListener listener;
    String choice;
    String answer;

    public AnswerCheckButton(Context context) {
        super(context);
        intView(context);
    }

    public AnswerCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView(context);
    }

    public AnswerCheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView(context);
    }

    /**
     * Same order as in every constructor: inflate with attachToRoot true, bind, then size the
     * button and its text.
     */
    public void intView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.answer_check_button, this, true);
        ButterKnife.bind(this, this);

        UIFactory.setRelativeLayoutMargin(btnAnswer, 0, 0, 0, 0, 600, 120);

        btnAnswer.setTextSize(Axis.scaleTextSize(50));

        btnAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap notifies the listener, including repeated taps on the same button.
                listener.onSelectAnswer(AnswerCheckButton.this);
            }
        });
    }


    public void setText(OnSelelctAnswerListener listener, String choice, String answer) {
        this.choice = choice;
        this.answer = answer;
        this.listener = listener;
        btnAnswer.setText(choice);
    }


    public void setCheckState() {


    }


    public String getChoice() {
        return choice;
    }


}
