/*
 * Drives an English-to-Chinese multiple-choice screen that sits inside an Activity's layout and is
 * reused word after word. The constructor binds the views once and sets their margins. show(index)
 * plays the word's audio, fills the sound box and four shuffled candidate buttons, and makes the
 * screen visible; the buttons then report picks to onSelectAnswer. After the first correct pick,
 * the callback gets the word and whether any wrong pick came before it; hide only makes the screen
 * invisible.
 */
package com.dalrovo.english.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.AnswerButton;
import com.dalrovo.english.widget.WordWithSoundBox;

import java.util.Collections;
import java.util.List;

public class TestEnglish2Chinese implements AnswerButton.OnSelelctAnswerListener {

    @BindView(R.id.layoutEnlish2ChineseTest)
    LinearLayout rootView;
    @BindViews({R.id.btnAnswer0Layout, R.id.btnAnswer1Layout, R.id.btnAnswer2Layout, R.id.btnAnswer3Layout})
    List<AnswerButton> answers;
    @BindView(R.id.layoutE2CTitle)
    WordWithSoundBox wordWithSoundBox;
    int wordIndex;
    Handler handler;
    Context context;
    Vocabulary.WordInVocabulary wordInVocabulary;
    ITestViewCallback callback;
    Book book;
    /**
     * Reset to true by show and set to false by any wrong pick, so it records whether the word was
     * answered right on the first try.
     */
    boolean isCorrect = true;

    public interface ITestViewCallback {
        void onEnglish2ChineseTestComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, boolean isCorrectI);
    }

    public TestEnglish2Chinese(Activity activity, Book buk, ITestViewCallback callback) {
        context = activity;
        // Created on the constructing thread, so the posted completion callback runs on that
        // thread's looper.
        handler = new Handler();
        // The Activity's content view must already contain all the bound ids; a missing one throws
        // here.
        ButterKnife.bind(this, activity);

        UIFactory.setLinearLayoutMargin(wordWithSoundBox, 0, 130, 0, 40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (AnswerButton b : answers) {
            UIFactory.setLinearLayoutMargin(b, 0, 0, 0, 16, 800, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        this.callback = callback;
        book = buk;
    }

    public void show(int index) {
        wordIndex = index;
        isCorrect = true;
        wordInVocabulary = book.vocabulary.get(wordIndex);
        rootView.setVisibility(View.VISIBLE);

        AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);
        wordWithSoundBox.setWord(wordInVocabulary.testText, wordInVocabulary.testAudioPath);

        // Button i shows candidates.get(i), so this list needs at least four entries.
        List<String> candidates = book.buildEnglish2ChineseTest(index, answers.size());

        Collections.shuffle(candidates);
        for (AnswerButton b : answers) {
            b.setText(this, candidates.get(answers.indexOf(b)), wordInVocabulary.testChinese);
        }

        answers.get(0).requestFocus();
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSelectAnswer(final AnswerButton answerButton, boolean isCorrectI) {
        for (AnswerButton answer : answers) {
            if (answerButton == answer) continue;
            answer.clearAnswerState();
        }

        // Example: a wrong pick sets isCorrect to false, so a later right pick reports false after
        // 1000 ms. A right pick on the first try reports true.
        if (isCorrectI) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerButton.clearAnswerState();
                    callback.onEnglish2ChineseTestComplete(wordIndex, wordInVocabulary, isCorrect);
                }
            }, 1000);
        } else {
            isCorrect = false;
        }
    }

}
