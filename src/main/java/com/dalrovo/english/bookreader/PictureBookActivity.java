/*
 * Shows a picture book loaded from the folder named by the "bookid" extra and drives its reading
 * through a Player, which runs on its own when the "autoplay" extra is true. The book is loaded
 * 300 ms after each resume and unloaded on each pause. The back key is always consumed: the player
 * may handle it, otherwise a confirmation dialog appears. Confirming logs the reading session and
 * closes the screen.
 */
package com.dalrovo.english.bookreader;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.R;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.dialog.ConfirmDialog;
import com.dalrovo.english.user.User;
import com.dalrovo.english.www.UmengAdapter;

import java.util.Date;

public class PictureBookActivity extends BaseActivity implements ConfirmDialog.ConfirmDialogCallback {
    @BindView(R.id.btnTranslate)
    Button btnTranslate;
    Player player;
    Book book;
    SubtitleView subtitleView;
    boolean isChineseScriptShowing;
    boolean doAutoPlay;
    /**
     * Start of the reading session, set once in onCreate and logged with the end time in onOk.
     */
    Date fromDate;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_book_activity);
        ButterKnife.bind(this);

        this.fromDate = new Date();
        this.doAutoPlay = getIntent().getBooleanExtra("autoplay", false);
        this.player = new Player(this, doAutoPlay);

        String bookId = getIntent().getStringExtra("bookid");
        this.book = Book.createBookFromFolder(this, bookId);

        btnTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChineseScriptShowing = !isChineseScriptShowing;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //session statistics in Umeng

        // Loading waits 300 ms after resume. onPause drops a pending load and unloads the book,
        // so every resume loads it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.loadBook(book);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //session statistics in Umeng

        handler.removeCallbacksAndMessages(null);
        player.unloadBook();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //提示未读完就退出
            // A true result means the player used the key itself, so no dialog is shown.
            boolean val = player.processBackKeyPress();
            if(val)
                return true;
            // Both branches return true, so the activity never finishes through the default back
            // handling; leaving goes through onOk.
            ConfirmDialog dlg = new ConfirmDialog(this, "确定要离开吗？", "坚持一下马上就学完了哦！", this);
            dlg.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel() { // donothing
    }

    @Override
    public void onOk() {
        UmengAdapter.logEventForBook(this, "event_readbook_stopped", book);
        Date toDate = new Date();
        Integer[] readedPages = player.getReadedPages();
        String[] checkedWords = player.getWordsChecked();
        boolean isFinished = player.wasFinsihed();
        // Auto-reading logs no checked words, while manual reading also records the words the user
        // checked. Both carry the session's start and end times, the pages read and whether the
        // book was finished.
        if (doAutoPlay) {
            User.getUserInstance(this).getEventLogger().logAutoReading(book, fromDate, toDate, readedPages, isFinished);
        } else {
            User.getUserInstance(this).getEventLogger().logManualReading(book, fromDate, toDate, readedPages, checkedWords, isFinished);
        }
        finish();
    }
}
