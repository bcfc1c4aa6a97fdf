/*
 * Drives a vocabulary session for one book in stages. For each word a warmup is followed by an
 * English-to-Chinese test, then picture recognition runs for all words, then spelling for all
 * words. Each helper reports back through its callback, and the activity hides the finished helper
 * and shows the next one at the next index. A shared progress counter advances once per completed
 * step and results gather in three lists. The session is logged either when spelling ends or when
 * the user confirms leaving.
 */
package com.dalrovo.english.vocabulary;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.R;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Vocabulary;
import com.dalrovo.english.dialog.ConfirmDialog;
import com.dalrovo.english.dialog.GoodJobDialog;
import com.dalrovo.english.event.BookEvent;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.www.UmengAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VocabularyActivity extends BaseActivity implements
    TestWordSpell.ITestSpellCallback, TestPicutueRecognation.ITestPicutueRecognation,
    TestWarmup.IWarmUpCallback, TestEnglish2Chinese.ITestViewCallback, ConfirmDialog.ConfirmDialogCallback, GoodJobDialog.GoodJobDialogCallback {

  @BindView(R.id.debugInfo) TextView debugInfo;
  @BindView(R.id.progressbar) RoundCornerProgressBar progressBar;

  TestEnglish2Chinese testEnglish2Chinese;
  TestWarmup testWarmup;
  TestPicutueRecognation testPicutueRecognation;
  TestWordSpell testWordSpell;

  /**
   * Counts finished steps; each word passes through four, matching the bar maximum set in reset.
   */
  int progress;
  Handler handler;
  Book book;
  Date fromDate;
  List<BookEvent.TestRecord> eng2ch;
  List<BookEvent.TestRecord> picRecognation;
  List<BookEvent.TestRecord> spell;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vocabulary_activity);
    ButterKnife.bind(this);

    handler = new Handler();
    String bookId = getIntent().getStringExtra("bookid");
    // The book is built from the folder named by the "bookid" extra, and every later stage indexes
    // its vocabulary list.
    book = Book.createBookFromFolder(this, bookId);
    eng2ch = new ArrayList<>();
    picRecognation = new ArrayList<>();
    spell = new ArrayList<>();
    fromDate = new Date();
    debugInfo.setVisibility(View.GONE);
    reset();
  }

  private void reset() {
    // The bar scale is four steps per word times 100: 5 words give a maximum of 2000, and each
    // step adds 100.
    float max = book.vocabulary.size() * 4;
    UIFactory.setRelativeLayoutMargin(progressBar, 0, 50, 0, 0, 800, 15);
    progressBar.setMax(max * 100);
    progressBar.setProgress(0);
    // All four helpers bind to views in this activity's layout, so the content view must be set
    // before reset runs.
    testEnglish2Chinese = new TestEnglish2Chinese(this, book, this);
    testWarmup = new TestWarmup(this, book, this);
    testPicutueRecognation = new TestPicutueRecognation(this, book, this);
    testWordSpell = new TestWordSpell(this, book, this, handler);
    progress = 0;
    testWordSpell.hide();
    testEnglish2Chinese.hide();
    testPicutueRecognation.hide();
    testWarmup.show(0);
  }

  private void moveProgressBar() {
    progress++;
    progressBar.setProgress(progress * 100);
  }

  @Override
  public void onWarmUpComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary) {
    testWarmup.hide();
    testEnglish2Chinese.show(wordIndex);
    moveProgressBar();
  }

  @Override
  public void onEnglish2ChineseTestComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, boolean isCorrect) {
    eng2ch.add(new BookEvent.TestRecord(wordInVocabulary.testText, isCorrect));
    // Warmup and this test alternate per word. After the last word, the picture stage starts at
    // index 0 on level one.
    if (wordIndex < book.vocabulary.size() - 1) {
      testEnglish2Chinese.hide();
      testWarmup.show(wordIndex + 1);
    } else {
      testEnglish2Chinese.hide();
      testPicutueRecognation.show(0, TestPicutueRecognation.TestLevel.LEVEL_ONE);
    }
    moveProgressBar();
  }

  @Override
  public void onPictureRecognationTestComplete(int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, TestPicutueRecognation.TestLevel level, boolean isCorrect) {
    picRecognation.add(new BookEvent.TestRecord(wordInVocabulary.testText, isCorrect));
    if (wordIndex < book.vocabulary.size() - 1) {
      // The level reported back is passed on, so the next word keeps it.
      testPicutueRecognation.show(wordIndex + 1, level);
    } else {
      testPicutueRecognation.hide();
      testWordSpell.show(0);
    }
    moveProgressBar();
  }

  @Override
  public void onSpellTestComplete(final int wordIndex, Vocabulary.WordInVocabulary wordInVocabulary, boolean isCorrect) {
    spell.add(new BookEvent.TestRecord(wordInVocabulary.testText, isCorrect));
    if (wordIndex < book.vocabulary.size() - 1) {
      // The next spelling word appears after 2 s, and not at all if the activity is already
      // finishing.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!isFinishing())
            testWordSpell.show(wordIndex + 1);
        }
      }, 2000);
      moveProgressBar();
    } else {
      // The last step is counted before logging so the bar reaches its maximum behind the dialog.
      moveProgressBar();
      // The final true marks a completed session; onOk logs the same lists with false.
      User.getUserInstance(this).getEventLogger().logVocabularyTest(book, fromDate, new Date(), eng2ch, picRecognation, spell, true);
      GoodJobDialog goodJobDialog = new GoodJobDialog(this, this);
      goodJobDialog.setMessage1("完成" + book.vocabulary.size() + "个单词学习");
      goodJobDialog.setStarNumber(User.getUserInstance(this).getStarCount(book.bookId, book.title));
      goodJobDialog.show();
      UmengAdapter.logEventForBook(this, "event_vocabulary_test_finished", book);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back never leaves directly: it opens a confirm dialog and consumes the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // show confirm dialog
      ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定要离开吗？", "坚持一下马上就学完了哦！", this);
      confirmDialog.show();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onOk() {
    // Leaving mid-session logs whatever has been recorded so far as an unfinished session before
    // the screen closes.
    User.getUserInstance(this).getEventLogger().logVocabularyTest(book, fromDate, new Date(), eng2ch, picRecognation, spell, false);
    UmengAdapter.logEventForBook(this, "event_vocabulary_test_stopped", book);
    finish();
  }

  @Override
  public void onLeave() {
    // Called from the completion dialog; it closes the screen without further logging.
    finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Umeng analytics is told the page paused, alongside the normal lifecycle call.
    MobclickAgent.onPause(this);
  }
}
