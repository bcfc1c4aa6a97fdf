/*
 * Drives the trial path without adding any user. Home's first button opens the trial shelf, whose
 * grid must load two books in a fixed order. Tapping the second book opens the book page with the
 * trial flag and that book's preview in its intent. Before the book has downloaded, only the
 * manual-play button stays enabled, and tapping it shows the wait toast.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.dalrovo.english.bean.Book;
import com.dalrovo.english.widget.BookView;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: the free trial books, opened in trial mode with no login. */
public class TrialTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        // No addUser call is made here, so the app starts with no account, as trial mode needs.
        startBackend(copyData());
    }

    @Test
    public void trialBooksAreListedAndOpenInTrialMode() throws Exception {
        IndexActivity home = startApp();
        click(home.buttonLayout0);
        BookTrialActivity trial = await(BookTrialActivity.class, 2000);
        GridView grid = trial.gridBookcase;
        // The grid fills asynchronously. Waiting for exactly two children also shows that no extra
        // trial books are listed.
        await(() -> grid.getChildCount() == 2, 5000);
        assertEquals("The Red Ball", ((BookView) grid.getChildAt(0)).getBookPreview().title);
        assertEquals("My Cat", ((BookView) grid.getChildAt(1)).getBookPreview().title);

        // performItemClick goes through the grid's item-click listener, the same path as a tap;
        // position 1 and id 1 pick the second book.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        BookInfoActivity info = await(BookInfoActivity.class, 2000);
        assertTrue(info.getIntent().getBooleanExtra("is_trial", false));
        // The preview travels as JSON in the intent, so parsing it back proves that book t2 was
        // passed on.
        assertEquals("t2", Book.BookPreview.fromJson(info.getIntent().getStringExtra("bookpreview")).bookId);

        // tapped before the book has downloaded: asked to wait
        click(info.btnPlayManually);
        assertEquals("正在下载绘本，请稍候重试。", lastToast());
        assertTrue(info.btnPlayManually.isEnabled());
        assertFalse(info.btnBattle.isEnabled());
        assertFalse(info.btnLearnWord.isEnabled());
    }
}
