/*
 * Presents one quiz item at a time inside the given root layout. It shows a picture, the question
 * with every @n@ marker turned into a blank, and up to six shuffled option buttons. show must run
 * before any pick, since it sets quizIndex, fillIndex, partsNumber and isCorrect for that item.
 * onSelectAnswer checks each pick against the answer expected for the current blank. For
 * FILL_BLANKS items it redraws the filled blanks in bold after 500 ms. When every blank is
 * answered it reports the result to the callback 2000 ms later, using the Handler shared with the
 * activity.
 */
package com.dalrovo.english.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.bean.Quiz;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.AnswerButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizFillBlanksTest implements
        AnswerButton.OnSelelctAnswerListener {
    @BindView(R.id.pictureLayout)
    RelativeLayout pictureLayout;
    @BindView(R.id.txtQuestion)
    TextView txtQuestion;
    @BindView(R.id.imgSpellTest)
    ImageView imgSpellTest;
    @BindView(R.id.rightLayout)
    LinearLayout rightLayout;
    @BindView(R.id.feedbackLayout)
    RelativeLayout feedbackLayout;
    @BindViews({R.id.btnSpell0, R.id.btnSpell1, R.id.btnSpell2, R.id.btnSpell3, R.id.btnSpell4, R.id.btnSpell5})
    List<AnswerButton> btnSpells;

    /**
     * Six underscores, written into the question for each blank and searched for again when blanks
     * are filled.
     */
    static final String FILL = "______";
    //instance
    Context context;
    LinearLayout rootView;

    Handler handler;
    IReadingTestCallback callback;
    String question;
    Book book;
    /**
     * Index of the item on screen, reported back to the callback.
     */
    int quizIndex;

    /**
     * Number of answers in the item, which is how many correct picks finish it.
     */
    int partsNumber;
    /**
     * Position of the blank that the next correct pick must fill.
     */
    int fillIndex;

    /**
     * Reset to true per item; a single wrong pick sets it false for the rest of the item.
     */
    boolean isCorrect = true;

    public interface IReadingTestCallback{
        void onReadingTestComplete(int quizIndex, boolean isCorrect);
    }

    /**
     * Views are bound from rootViewGroup, so it must contain every bound id; the margins and text
     * size are set once here, not per item.
     */
    public QuizFillBlanksTest(Activity activity, LinearLayout rootViewGroup, Book book, IReadingTestCallback callback, Handler handler){
        //save vars
        this.context = activity;
        this.rootView = rootViewGroup;
        ButterKnife.bind(this, rootView);
        this.handler = handler;
        this.callback = callback;
        this.book = book;

        //layout components
        UIFactory.setLinearLayoutMargin(feedbackLayout, 0, 0, 0, 28,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(pictureLayout, 120, 0, 24, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT);
        UIFactory.setLinearLayoutMargin(rightLayout, 56, 0, 120, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT);
        txtQuestion.setTextSize(Axis.scaleTextSize(60));
    }

    public void show(int quizIndex){
        Quiz.QuizItem quizItem = book.quiz.quizItems.get(quizIndex);
        this.quizIndex = quizIndex;
        isCorrect = true;

        fillIndex = 0;

        //load the picture
        Glide.with(context)
                .load(BookConstants.getPagesFile(context, book.bookId, quizItem.picName))
                .into(imgSpellTest);

        question = quizItem.question;
        //replace @1@ with ______
        Pattern p = Pattern.compile("@\\d+@");
        Matcher m = p.matcher(quizItem.question);
        while (m.find()) {
            question = question.replace(m.group(), FILL);
        }
        txtQuestion.setText(question);

        //answers
        Collections.shuffle(quizItem.options);
        // Buttons at or beyond the option count are hidden, so 4 options leave btnSpell4 and
        // btnSpell5 gone; button 0 also takes focus.
        for(AnswerButton btnSpell : btnSpells) {
            int index = btnSpells.indexOf(btnSpell);
            if (index == 0){
                btnSpell.requestFocus();
            }
            else if (index >= quizItem.options.size()){
                btnSpell.setVisibility(View.GONE);
                continue;
            }

            btnSpell.setVisibility(View.VISIBLE);
            btnSpell.setClickSoundEnabled(true);
            // The option serves as both the label and the choice that getChoice returns.
            btnSpell.setText(this, quizItem.options.get(index), quizItem.options.get(index));
            btnSpell.setAutoState(false);
            btnSpell.setEnabled(true);
        }

        partsNumber = quizItem.answers.size();

        rootView.setVisibility(View.VISIBLE);
    }

    public void hide(){
        rootView.setVisibility(View.INVISIBLE);
    }

    //answer callback functions
    @Override
    public void onSelectAnswer(final AnswerButton answerButton, boolean isCorrect) {
        //clear the answer state of the other buttons
        for(final AnswerButton button : btnSpells){
            if (answerButton != button) {
                button.clearAnswerState();
            }
        }

        String choice = answerButton.getChoice();
        final Quiz.QuizItem quiz = book.quiz.quizItems.get(quizIndex);

        // Matching ignores case, so with answers ["go", "home"] and fillIndex 0, a pick of "GO"
        // counts; the bound check ignores picks after the last answer.
        if (fillIndex < quiz.answers.size() &&
                choice.equalsIgnoreCase(quiz.answers.get(fillIndex))){
            answerButton.setAnswerState(true);
            // When focus leaves a correctly picked button it is disabled, so it cannot be picked
            // again.
            answerButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) answerButton.setEnabled(false);
                }
            });

            //for fill the blanks, fill in the blank
            if (quiz.type == Quiz.QUIZ_TYPE.FILL_BLANKS){
                // Captured because fillIndex is incremented before the delayed redraw runs.
                final int lastFillIndex = fillIndex;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<Pair<Integer, Integer>> spanParams = new ArrayList<>();

                        String showText = question;
                        // Each pass fills the first blank left in the text, measuring start before
                        // replacing. "I ______ a ______." with answers go and cat gives spans
                        // (2,4) then (7,10).
                        for (int i=0; i<=lastFillIndex; i++){
                            String answer = quiz.answers.get(i);
                            int start = showText.indexOf(FILL);
                            showText = showText.replaceFirst(FILL, answer);
                            spanParams.add(Pair.create(start, start + answer.length()));
                        }

                        SpannableString spannableString = new SpannableString(showText);

                        for (Pair<Integer, Integer> param : spanParams){
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), param.first, param.second, 0);
                        }

                        txtQuestion.setText(spannableString);
                    }
                }, 500);
            }

            fillIndex++;
            // Reached when the last answer is found; the 2000 ms delay keeps the feedback visible,
            // and isCorrect is read when the runnable runs.
            if (fillIndex == partsNumber) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerButton.clearAnswerState();
                        callback.onReadingTestComplete(quizIndex, QuizFillBlanksTest.this.isCorrect);
                    }
                }, 2000);
            }
        }
        else if (fillIndex < quiz.answers.size()) {
            // One wrong pick marks the whole item wrong even if the right answers follow. Taps
            // after the last right answer, while the item waits to move on, count for nothing.
            this.isCorrect = false;
            answerButton.setAnswerState(false);
        }
    }

}
