/*
 * Runs a spelling round one word at a time. The word is cut into up to three parts, blank slots
 * with underlines are shown, and four answer buttons offer the real parts mixed with short
 * distractors. show prepares a word and resets per-word state, onSelectAnswer fills slots in order
 * using fillIndex, and givePrompts flashes a wrong choice in the current slot. After the last slot
 * the feedback text appears and the callback reports the word's result. The constructor must run
 * first because it binds and sizes the views, and timed steps go through the shared Handler.
 */
package com.dalrovo.english.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.AnswerButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestWordSpell implements AnswerButton.OnSelelctAnswerListener {

  @BindView(R.id.wordSpellTest) LinearLayout rootView;
  @BindView(R.id.feedbackLayout) RelativeLayout feedbackLayout;
  @BindView(R.id.pictureLayout) RelativeLayout pictureLayout;
  @BindView(R.id.layoutSpellAnswer) LinearLayout layoutSpellAnswer;
  @BindView(R.id.imgSpellTest) ImageView imgSpellTest;
  @BindView(R.id.rightLayout) LinearLayout rightLayout;
  @BindViews({ R.id.btnSpell0, R.id.btnSpell1, R.id.btnSpell2, R.id.btnSpell3 }) List<AnswerButton> btnSpells;
  @BindViews({ R.id.txtSpellPart0, R.id.txtSpellPart1, R.id.txtSpellPart2 }) List<TextView> txtSpellParts;
  @BindView(R.id.txtSpellFeedback) TextView txtSpellFeedback;
  @BindViews({ R.id.underline0, R.id.underline1, R.id.underline2 }) List<View> underlines;
  Context context;
  int wordIndex;
  Handler handler;
  ITestSpellCallback callback;
  Book book;
  Vocabulary.WordInVocabulary wordInVocabulary;

  /**
   * Starts true for each word and turns false on the first wrong pick, so one mistake marks the
   * whole word wrong even if it is spelled correctly afterwards.
   */
  boolean isCorrect = true;
  /**
   * Index of the slot the next correct pick fills; within a word it only moves forward.
   */
  int fillIndex;
  /**
   * Number of visible slots, at most the three text views; once fillIndex reaches it, the word is
   * finished.
   */
  int partsNumber;

  /**
   * Text with a space splits on runs of whitespace. A single word is cut in two with the shorter
   * half on the left: "apple" (length 5) gives leftCount 2, so the parts are "ap" and "ple".
   */
  private String[] splitWord(String word) {
    String[] parts;
    if (word.contains(" ")) {
      parts = word.split("\\s+");
    } else {
      int leftCount = word.length() / 2;
      String leftPart = word.substring(0, leftCount);
      String rightPart = word.substring(leftCount);
      parts = new String[] { leftPart, rightPart };
    }
    return parts;
  }

  public TestWordSpell(Activity activity, Book book, final ITestSpellCallback callback, Handler handler) {

    this.context = activity;
    // Binding looks the views up in the activity's content, so it must come before the layout
    // changes below that use them.
    ButterKnife.bind(this, activity);

    this.handler = handler;
    this.callback = callback;
    this.book = book;

    UIFactory.setLinearLayoutMargin(pictureLayout, 120, 0, 24, 0, 0, -1);
    UIFactory.setLinearLayoutMargin(rightLayout, 56, 0, 120, 0, 0, -1);

    for (TextView textView : txtSpellParts) {
      textView.setTextSize(Axis.scaleTextSize(80));
    }
    txtSpellFeedback.setTextSize(Axis.scaleTextSize(80));
    UIFactory.setRelativeLayoutMargin(txtSpellFeedback, 0, 0, 0, 16, -2, -2);

    for (View view : underlines) {
      UIFactory.setLinearLayoutMargin(view, 0, 0, 0, 0, -1, 8);
    }
  }

  /**
   * Distractor pool. show shuffles this shared list in place each time, which works on the
   * fixed-size Arrays.asList view because shuffle only swaps elements.
   */
  public static final List<String> randomAnswers = Arrays.asList("a", "aba", "aphy", "aff", "axe", "avid", "bble", "buy", "bl", "ban", "bla", "br", "c", "ch", "cop", "col", "cr", "curv", "d", "dis", "dim", "dr",
      "dest", "dab", "eva", "eth", "ent", "eco", "ela", "eff", "fit", "fif", "fla", "fag", "far", "fry");

  public void show(final int wordIndex) {
    this.wordIndex = wordIndex;
    isCorrect = true;
    fillIndex = 0;

    // The index reads straight from book.vocabulary, so it must be within that list's range.
    this.wordInVocabulary = book.vocabulary.get(wordIndex);

    Glide.with(context).load(wordInVocabulary.getPictureRandomly()).into(imgSpellTest);

    partsNumber = 0;
    String[] parts = splitWord(wordInVocabulary.testText);

    // Each used slot keeps its expected part in the view tag and shows four spaces, which
    // setTextWithUnderline treats as blank. Unused slots are removed from the layout, and any
    // parts beyond the third get no slot.
    for (int i = 0; i < txtSpellParts.size(); i++) {
      if (i < parts.length) {
        txtSpellParts.get(i).setTag(parts[i]);
        setTextWithUnderline(txtSpellParts.get(i), underlines.get(i), "    ");
        partsNumber++;
      } else {
        txtSpellParts.get(i).setVisibility(View.GONE);
        underlines.get(i).setVisibility(View.GONE);
      }
    }

    // The real parts go in first, capped at the button count, so distractors can never crowd them
    // out.
    List<String> answers = new ArrayList<>();
    for (String word : parts) {
      answers.add(word);
      if (answers.size() >= btnSpells.size()) {
        break;
      }
    }
    Collections.shuffle(randomAnswers);
    for (String word : randomAnswers) {
      if (answers.size() >= btnSpells.size()) {
        break;
      }
      // A distractor is skipped if it equals a part, equals the whole word, or is a prefix of a
      // part. For "apple", the part "ap" rules out "a".
      boolean add = true;
      for (String parentWord : parts) {
        if (word.equalsIgnoreCase(parentWord) || word.equalsIgnoreCase(wordInVocabulary.testText) || parentWord.startsWith(word)) {
          add = false;
          break;
        }
      }
      if (add) {
        answers.add(word);
      }
    }

    // Shuffling puts the right parts on random buttons. Button i takes answers[i], so there must
    // be at least as many answers as buttons.
    Collections.shuffle(answers);
    for (AnswerButton btnSpell : btnSpells) {
      int index = btnSpells.indexOf(btnSpell);
      if (index == 0) {
        // The first button takes focus so key navigation starts there.
        btnSpell.requestFocus();
      }
      btnSpell.setClickSoundEnabled(false);
      btnSpell.setText(this, answers.get(index), answers.get(index));
      btnSpell.setAutoState(false);
      btnSpell.setEnabled(true);
    }
    txtSpellFeedback.setVisibility(View.INVISIBLE);
    layoutSpellAnswer.setVisibility(View.VISIBLE);
    rootView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    rootView.setVisibility(View.INVISIBLE);
  }

  private void setTextWithUnderline(TextView textView, View underline, String text) {
    textView.setVisibility(View.VISIBLE);
    underline.setVisibility(View.VISIBLE);
    textView.setText(text);
    // Text made only of spaces marks an empty slot and gets the first underline color; filled text
    // gets the second.
    if (text.trim().isEmpty()) {
      underline.setBackgroundColor(0xfff16808);
    } else {
      underline.setBackgroundColor(0xffeeeeee);
    }
  }

  @Override
  public void onSelectAnswer(final AnswerButton answerButton, boolean b) {
    // Resetting the other buttons leaves only the pressed one showing a right or wrong state.
    for (AnswerButton button : btnSpells) {
      if (answerButton != button) {
        button.clearAnswerState();
      }
    }
    final String choice = answerButton.getChoice();
    final TextView txtSpellPart = txtSpellParts.get(fillIndex);
    final View underline = underlines.get(fillIndex);
    // The choice is compared, ignoring case, with the tag that show stored for the current slot.
    if (choice.equalsIgnoreCase((String) txtSpellPart.getTag())) {
      answerButton.setAnswerState(true);
      // The correct button stays usable until focus moves off it, and is then disabled so the same
      // part can't be picked again.
      answerButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            answerButton.setEnabled(false);
          }
        }
      });
      fillIndex++;
      // For a middle slot the text appears after 500 ms. fillIndex has already advanced, so a pick
      // made in the meantime is checked against the next slot.
      if (fillIndex < partsNumber) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            setTextWithUnderline(txtSpellPart, underline, choice);
          }
        }, 500);
      } else {
        // The last slot is filled at once and the answer buttons hide. The feedback shows the
        // English text over its Chinese, using the smaller size when the English is over 12
        // characters or the Chinese over 5.
        setTextWithUnderline(txtSpellPart, underline, choice);
        layoutSpellAnswer.setVisibility(View.INVISIBLE);

        if (wordInVocabulary.testText.length() <= 12 && wordInVocabulary.testChinese.length() <= 5) {
          txtSpellFeedback.setTextSize(Axis.scaleTextSize(80));
        } else {
          txtSpellFeedback.setTextSize(Axis.scaleTextSize(60));
        }
        txtSpellFeedback.setVisibility(View.VISIBLE);
        txtSpellFeedback.setText(wordInVocabulary.testText + "\n" + wordInVocabulary.testChinese);
        AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);
        // The callback fires 800 ms later, with isCorrect as left by any earlier mistakes.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            answerButton.clearAnswerState();
            callback.onSpellTestComplete(wordIndex, wordInVocabulary, isCorrect);
          }
        }, 800);
        // All buttons are disabled so no further pick can run against a finished word during the
        // delay.
        for (AnswerButton button : btnSpells) {
          button.setEnabled(false);
        }
      }
    } else {
      // The wrong text flashes in the current slot. fillIndex doesn't change, so the user retries
      // the same slot.
      givePrompts(fillIndex, answerButton.getShowingText());
      answerButton.setAnswerState(false);
      isCorrect = false;
    }
  }

  private void setEnabled(Button button, boolean enable) {
    button.setEnabled(enable);
    button.setFocusable(enable);
    if (enable) {
      button.setTextColor(0xffeeeeee);
    } else {
      button.setTextColor(0x88eeeeee);
    }
  }

  private void givePrompts(final int index, final String promptMessage) {

    AlphaAnimation blinkanimation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
    blinkanimation.setDuration(300);
    blinkanimation.setInterpolator(new LinearInterpolator());
    // With REVERSE and 3 repeats the fade runs four passes of 300 ms, about 1.2 s in all, and ends
    // back at full opacity.
    blinkanimation.setRepeatCount(3);
    blinkanimation.setRepeatMode(Animation.REVERSE);
    blinkanimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The slot is blanked again only if no correct pick has filled it meanwhile; otherwise the
        // correct text stays.
        if (fillIndex == index) {
          setTextWithUnderline(txtSpellParts.get(index), underlines.get(index), "    ");
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    txtSpellParts.get(index).setText(promptMessage);
    txtSpellParts.get(index).startAnimation(blinkanimation);
    // The word's audio plays again as a hint.
    AudioPlayer.getAudioPlayer().playMp3File(wordInVocabulary.testAudioPath);
  }

  /**
   * Implemented by the screen that runs the rounds, and called once per word after its last slot
   * is filled.
   */
  public interface ITestSpellCallback {
    void onSpellTestComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, boolean isCorrect);
  }

}
