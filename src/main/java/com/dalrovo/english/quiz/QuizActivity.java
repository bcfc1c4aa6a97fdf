/*
 * Runs a book's quiz screen. onCreate loads the book named by the "bookid" extra, and reset builds
 * one QuizFillBlanksTest over layoutReadTest and shows item 0. Each finished item comes back
 * through onReadingTestComplete, which stores a TestRecord, moves the progress bar and shows the
 * next index. Past the last index, showQuiz logs the session and opens GoodJobDialog. Back asks
 * for confirmation first, and onOk logs an unfinished session. Both exits return RESULT_OK with an
 * IS_FINISHED flag.
 */
package com.dalrovo.english.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dalrovo.english.R;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Quiz;
import com.dalrovo.english.dialog.ConfirmDialog;
import com.dalrovo.english.dialog.GoodJobDialog;
import com.dalrovo.english.event.BookEvent;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.www.UmengAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuizActivity extends BaseActivity implements
        QuizFillBlanksTest.IReadingTestCallback,
        GoodJobDialog.GoodJobDialogCallback,
        ConfirmDialog.ConfirmDialogCallback {

    @BindView(R.id.progressbar)
    RoundCornerProgressBar progressBar;
    @BindView(R.id.layoutEnlish2ChineseTest)
    LinearLayout layoutEnlish2ChineseTest;
    @BindView(R.id.layoutReadTest)
    LinearLayout layoutReadTest;
    @BindView(R.id.debugInfo)
    TextView debugInfo;

    Handler handler;
    Book book;
    /**
     * Count of completed items; the bar uses 100 units per item.
     */
    int progress;
    QuizFillBlanksTest quizFillBlanksTest;

    /**
     * One record per answered item, in answer order; it gives the score and is passed to the event
     * logger.
     */
    List<BookEvent.TestRecord> quizHistory;

    /**
     * Start of the logged time window, set again on every resume, so time spent paused before the
     * last resume is not included.
     */
    Date fromDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        ButterKnife.bind(this);
        debugInfo.setVisibility(View.GONE);

        //create vars
        handler = new Handler();

        //get params
        String bookId = getIntent().getStringExtra("bookid");

        //init vars
        book = Book.createBookFromFolder(this, bookId);

        quizHistory = new ArrayList<>();
        // A quiz with no items ends in reset, before onResume.
        fromDate = new Date();

        reset();
    }

    @Override
    public void onResume() {
        super.onResume();

        fromDate = new Date();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void reset(){
        int max = this.book.quiz.quizItems.size();
        //set progress bar
        UIFactory.setRelativeLayoutMargin(progressBar, 0, 50, 0, 0, 800, 15);
        // Scaled by 100 to match moveProgressBar, so 4 items give a max of 400 and each answered
        // item adds 100.
        progressBar.setMax(max * 100);
        progressBar.setProgress(0);
        progress = 0;

        //initalize tests
        quizFillBlanksTest = new QuizFillBlanksTest(this, layoutReadTest, book, this, handler);

        showQuiz(0);
    }

    private void showQuiz(int quizIndex){
        int quizSize = book.quiz.quizItems.size();

        // An index past the last item ends the quiz; with zero items, reset's showQuiz(0) lands
        // here at once and reports 0 of 0.
        if (quizIndex >= quizSize) {
            int count = 0;
            for (BookEvent.TestRecord record : quizHistory) {
                if (record.isCorrect) count++;
            }

            User user = User.getUserInstance(this);
            user.getEventLogger().logComprehension(book, fromDate, new Date(), quizHistory, true);

            GoodJobDialog dialog = new GoodJobDialog(this, this);
            // Shows correct over total, so 3 right out of 5 items reads "正确3/5".
            dialog.setMessage1("正确" + count + "/" + quizSize);
            dialog.setStarNumber(user.getStarCount(book.bookId, book.title));
            dialog.show();

            UmengAdapter.logEventForBook(this, "event_breakthrough_test_finished", book);
        }
        else {
            Quiz.QuizItem quiz = book.quiz.quizItems.get(quizIndex);
            // A WORD_E2C item only hides the reading view; the two reading types reuse the same
            // QuizFillBlanksTest instance with a new index.
            if (quiz.type == Quiz.QUIZ_TYPE.WORD_E2C){
                quizFillBlanksTest.hide();
            }
            else if (quiz.type == Quiz.QUIZ_TYPE.READ_UNDERSTAND || quiz.type == Quiz.QUIZ_TYPE.FILL_BLANKS) {
                quizFillBlanksTest.show(quizIndex);
            }
        }
    }

    private void moveProgressBar(){
        progress++;
        progressBar.setProgress(progress * 100);
    }

    @Override
    public void onReadingTestComplete(int quizIndex, boolean isCorrect) {
        // Stores the item's raw question text, with its @n@ markers, next to the result.
        BookEvent.TestRecord testRecord = new BookEvent.TestRecord(this.book.quiz.quizItems.get(quizIndex).question,
                isCorrect);
        quizHistory.add(testRecord);

        moveProgressBar();

        // Stops advancing once the activity is finishing, so a delayed completion callback after
        // the user left opens no next item or dialog.
        if (!isFinishing()) {
            showQuiz(quizIndex + 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never finishes the activity directly; leaving happens only through
        // the dialog's callbacks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定要离开吗？",
                    "坚持一下马上就学完了哦！", this);
            confirmDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLeave() {
        // Returns with IS_FINISHED true and logs nothing more, because completion was already
        // logged in showQuiz.
        finishActivity(true);
    }

    /**
     * Does nothing, so the quiz carries on where it was.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onOk() {
        // Logs the records gathered so far with the completed flag false.
        User.getUserInstance(this).getEventLogger().logComprehension(book, fromDate, new Date(), quizHistory, false);
        UmengAdapter.logEventForBook(this, "event_breakthrough_test_stopped", book);

        finishActivity(false);
    }

    /**
     * The result code is always RESULT_OK; callers tell completion from an early exit only by
     * IS_FINISHED.
     */
    private void finishActivity(boolean wasFinished) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("IS_FINISHED", wasFinished);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
