/*
 * Shows a modal four-choice quiz for one word of a Book. onCreate binds the views, styles the
 * window, loads the word at wordIndex into the sound box and spreads shuffled candidate texts over
 * the four answer buttons. Each button reports a pick through onSelectAnswer, which resets the
 * other buttons and, after a correct pick, clears that button and dismisses the dialog one second
 * later through the caller's Handler. Callers learn that the quiz ended through the dialog's
 * dismiss listener.
 */
package com.dalrovo.english.vocabulary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.AnswerButton;
import com.dalrovo.english.widget.WordWithSoundBox;

import java.util.Collections;
import java.util.List;

public class DoubleTestDialog extends Dialog implements AnswerButton.OnSelelctAnswerListener {

    @BindView(R.id.wordSoundBox)
    WordWithSoundBox wordSoundBox;
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindViews({R.id.btnAnswer0, R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3})
    List<AnswerButton> answers;
    private Context context;
    private Handler handler;
    private Book book;
    private int wordIndex;

    /**
     * The delayed dismiss runs on whatever thread the supplied Handler belongs to. wordIndex must
     * be a valid position in buk.vocabulary, because onCreate looks it up with no check.
     */
    public DoubleTestDialog(Context context, Handler handler, int wordIndex, Book buk) {
        super(context);
        this.handler = handler;
        this.wordIndex = wordIndex;
        this.book = buk;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_word_test);
        // Binding must come after setContentView, because the views are looked up in the dialog's
        // window and a missing id throws.
        ButterKnife.bind(this, this);

        UIFactory.setLinearLayoutMargin(wordSoundBox, 0, 0, 0, 40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the default dialog window background, so only the layout's own drawing shows
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wordSoundBox.setWord("test", null);
        rootView.setPadding(Axis.scale(180), Axis.scale(30), Axis.scale(180), Axis.scale(60));

        final Vocabulary.WordInVocabulary wordInVocabulary = book.vocabulary.get(wordIndex);
        wordSoundBox.setWord(wordInVocabulary.testText, wordInVocabulary.testAudioPath);

        // At least answers.size() (4) candidates are needed, because button i shows
        // candidates.get(i); a shorter list throws. Shuffling keeps the correct option off a fixed
        // button.
        List<String> candidates = book.buildEnglish2ChineseTest(wordIndex, answers.size());
        Collections.shuffle(candidates);
        // answers.indexOf(b) gives each button its list position 0 to 3, in btnAnswer0 to
        // btnAnswer3 order, so button i shows candidates.get(i). Each button also receives this as
        // its listener and wordInVocabulary.testChinese.
        for (AnswerButton b : answers) {
            b.setText(this, candidates.get(answers.indexOf(b)), wordInVocabulary.testChinese);
        }

        // Focus starts on the first button, so key navigation begins there.
        answers.get(0).requestFocus();
    }


    @Override
    public void onSelectAnswer(final AnswerButton answerButton, boolean isCorrect) {
        // Only the chosen button keeps its marked state; every other button is reset.
        for (AnswerButton answer : answers) {
            if (answerButton == answer) continue;
            answer.clearAnswerState();
        }

        // A wrong pick does nothing more and leaves the dialog open for another try. A correct
        // pick waits 1000 ms, clears the button and dismisses, which fires any dismiss listener.
        if (isCorrect) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerButton.clearAnswerState();
                    dismiss();
                }
            }, 1000);
        }
    }

}
