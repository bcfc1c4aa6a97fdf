/*
 * Checks a course book's detail screen for a user who owns a LEVEL_ONE order. The second book
 * downloads with visible progress text, then shows its title, word count and cover, with only the
 * vocabulary button enabled. Finish events logged straight through the user's event logger then
 * unlock the next steps. Vocabulary enables manual and automatic reading and gives one star; a
 * reading enables the quiz and gives a second star. reopen closes the screen and opens the same
 * book again, so the screen reads that state afresh.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.dalrovo.english.bean.Book;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.user.User;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/** Job 6: a book downloads with progress; its screen shows title, cover, words, stars and the unlock rules. */
public class BookInfoTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        // A paid LEVEL_ONE order with no level chosen; the test expects the subscribed shelf to
        // list two books for it.
        addUser(data, "LEVEL_ONE", null);
        startBackend(data);
    }

    private BookInfoActivity reopen(BookInfoActivity info) throws Exception {
        info.finish();
        return openBook(await(BookSubscribeActivity.class, 2000).gridBookcase, 1);
    }

    @Test
    public void theBookDownloadsWithProgressAndUnlocksStepByStep() throws Exception {
        rememberLogin();
        click(startApp().buttonLayout1);
        GridView grid = await(BookSubscribeActivity.class, 2000).gridBookcase;
        await(() -> grid.getChildCount() == 2, 5000);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        BookInfoActivity downloading = await(BookInfoActivity.class, 2000);
        Set<String> progress = new LinkedHashSet<>();
        // The condition samples the progress text on every device step while the download runs,
        // because the text only shows until the book has loaded.
        await(() -> {
            if (downloading.txtProgress.isShown()) progress.add(downloading.txtProgress.getText().toString());
            return downloading.book != null;
        }, 10000);
        BookInfoActivity info = downloading;
        assertFalse("progress shows while it downloads", progress.isEmpty());
        assertEquals(View.INVISIBLE, info.progressBar.getVisibility());
        assertEquals("Sun and Moon", info.txtBookTitle.getText().toString());
        assertEquals("单词 : 3个", info.txtWordNumber.getText().toString());
        await(() -> downloading.imgCover.getDrawable() != null, 5000);
        assertTrue(info.btnLearnWord.isEnabled());
        assertFalse(info.btnPlayManually.isEnabled() || info.btnPlayAuto.isEnabled() || info.btnBattle.isEnabled());

        Book book = info.book;
        User user = User.getUserInstance(app());
        // Logging the vocabulary finish directly, instead of playing through it, gives the state
        // the screen reads when it is reopened.
        user.getEventLogger().logBookFinishedAction(book, new Date(0), new Date(60000), EventType.Book_Vocabulary);
        info = reopen(info);
        assertTrue("the words unlock reading", info.btnPlayManually.isEnabled() && info.btnPlayAuto.isEnabled());
        // The book is now stored on the device, so reopening it must not show download progress
        // again.
        assertFalse("a book on the device shows no download progress", info.progressBar.isShown() || info.txtProgress.isShown());
        assertFalse(info.btnBattle.isEnabled());
        assertEquals(1, user.getStarCount(book.bookId, book.title));

        user.getEventLogger().logBookFinishedAction(book, new Date(0), new Date(60000), EventType.Book_AutoRead);
        info = reopen(info);
        assertTrue("a reading unlocks the quiz", info.btnBattle.isEnabled());
        assertNotNull(info.book);
        assertEquals(2, user.getStarCount(book.bookId, book.title));
    }
}
