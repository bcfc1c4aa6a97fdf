/*
 * Runs a two-picture recognition test for one word at a time inside an Activity's layout. show
 * loads the word and plays its audio. It then puts the word's own picture and a picture of its
 * testAgainst word into the two slots in random order. The AnswerPicture views report picks to
 * onSelectPicture and later call onPictureTestComplete. A wrong pick marks the word as failed; at
 * LEVEL_TWO it also queues a DoubleTestDialog retry, which must be answered before the callback
 * fires. Shared state across show and the listener methods: isCorrect, level and wordIndex.
 */
package com.dalrovo.english.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.AnswerPicture;
import com.dalrovo.english.widget.WordWithSoundBox;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestPicutueRecognation implements AnswerPicture.OnSelelctPictureListener {

    @BindView(R.id.col0)
    LinearLayout col0;
    @BindViews({R.id.picture0, R.id.picture1})
    List<AnswerPicture> pictures;
    @BindView(R.id.picutueRecognationTest)
    LinearLayout rootView;
    @BindView(R.id.tprWordSoundBox)
    WordWithSoundBox wordWithSoundBox;
    /**
     * True until a wrong pick; show resets it.
     */
    boolean isCorrect = true;
    TestLevel level;
    private Context context;
    private int wordIndex;
    private Vocabulary.WordInVocabulary wordInVocabulary;
    Handler handler;
    Book book;
    /**
     * Set by a wrong pick at LEVEL_TWO and cleared before the retry dialog opens. A later
     * completion therefore won't reopen the dialog unless another wrong LEVEL_TWO pick sets it
     * again.
     */
    boolean shouldDoubleTest;
    private ITestPicutueRecognation callback;

    public TestPicutueRecognation(Activity activity, Book book, ITestPicutueRecognation callback) {
        context = activity;
        ButterKnife.bind(this, activity);
        // The same Handler is passed to both picture slots and to any retry dialog.
        handler = new Handler();

        UIFactory.setLinearLayoutMargin(wordWithSoundBox, 0, 130, 0, 30, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setLinearLayoutMargin(pictures.get(0), 0, 0, 0, 0, 800, 501);
        UIFactory.setLinearLayoutMargin(pictures.get(1), 0, 0, 0, 0, 800, 501);

        // Lets the pictures draw beyond col0's bounds instead of being clipped.
        col0.setClipChildren(false);

        this.book = book;
        this.callback = callback;

    }

    public void show(int wordIndex, TestLevel levl) {
        this.wordIndex = wordIndex;
        this.level = levl;
        isCorrect = true;

        wordInVocabulary = book.vocabulary.get(wordIndex);
        wordWithSoundBox.setWord(wordInVocabulary.testText, wordInVocabulary.testAudioPath);
        AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);


        // Arrays.asList is fixed-size but can still be shuffled, since shuffling only swaps. After
        // the shuffle, order names the slot for each picture. For example, [1, 0] puts the tested
        // word's picture in pictures.get(1) and the distractor in pictures.get(0).
        List<Integer> picOrders = Arrays.asList(0, 1);
        Collections.shuffle(picOrders);
        int picIndex = 0;
        for (Integer order : picOrders) {
            String picture = "";
            String word = null;
            // the first slot gets the tested word's picture, the second a distractor's
            switch (picIndex) {
                case 0:
                    picture = wordInVocabulary.getPictureRandomly();
                    word = wordInVocabulary.text;
                    break;
                case 1:
                    // The distractor picture comes from the entry stored under the tested word's
                    // testAgainst key in newWordMap.
                    picture = book.vocabulary.newWordMap.get(wordInVocabulary.testAgainst).getPictureRandomly();
                    word = "####";
                    break;
            }
            // Each slot receives this listener, its word value (the tested text or the fixed
            // placeholder), the tested word and the shared Handler.
            pictures.get(order).setAnswer(this, word, wordInVocabulary, handler);

            Glide.with(context).load(picture).into(pictures.get(order).getImageView());

            picIndex++;
        }

        rootView.setVisibility(View.VISIBLE);

        pictures.get(0).requestFocus();
    }

    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSelectPicture(AnswerPicture answerPicture, boolean isCorrectI) {
        for (AnswerPicture pic : pictures) {
            if (answerPicture == pic) continue;
            pic.clearAnswerState();
        }

        // Example: at LEVEL_TWO a wrong pick sets shouldDoubleTest and makes isCorrect false; at
        // LEVEL_ONE only isCorrect changes. A correct pick never sets isCorrect back to true.
        if (!isCorrectI && level == TestLevel.LEVEL_TWO) {
            shouldDoubleTest = true;
        }

        if (!isCorrectI) {
            isCorrect = isCorrectI;
        }
    }

    @Override
    public void onPictureTestComplete() {
        // When a retry is pending, the callback waits for the dialog's dismiss, which
        // DoubleTestDialog triggers one second after its correct answer. The reported isCorrect
        // stays false from the wrong picture pick.
        if (shouldDoubleTest) {
            shouldDoubleTest = false;

            DoubleTestDialog dialog = new DoubleTestDialog(context, handler, wordIndex, book);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onPictureRecognationTestComplete(wordIndex, wordInVocabulary, level, isCorrect);
                }
            });
            dialog.show();
        } else {
            callback.onPictureRecognationTestComplete(wordIndex, wordInVocabulary, level, isCorrect);
        }
    }

    public enum TestLevel {LEVEL_ONE, LEVEL_TWO}

    public interface ITestPicutueRecognation {
        void onPictureRecognationTestComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, TestLevel level, boolean isCorrectI);
    }
}
