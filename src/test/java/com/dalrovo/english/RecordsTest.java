/*
 * Posts a finished-book record for l1a through YunAdapter before anyone logs in. It then logs in
 * as the LEVEL_ONE user and checks that the course grid and the book's info screen reflect that
 * record. The first book must show two golden stars and the second none. The info screen must
 * enable manual reading and battle, with the second star golden and the third grey.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.english.widget.BookView;
import com.dalrovo.english.www.YunAdapter;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** Job 11: learning records kept by the backend are loaded at login and shown as stars and unlocked steps. */
public class RecordsTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, "LEVEL_ONE", null);
        startBackend(data);
    }

    /**
     * Counts how many of the three star views were made from star_golden, using the resource id
     * the shadow records, so the result is 0 to 3.
     */
    private static int stars(BookView book) {
        int golden = 0;
        for (int id : new int[]{R.id.star0, R.id.star1, R.id.star2}) {
            ImageView star = (ImageView) book.findViewById(id);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_golden) golden++;
        }
        return golden;
    }

    @Test
    public void recordsFromTheBackendGiveStarsAndUnlockTheBook() throws Exception {
        // an earlier session of user 1001 finished the vocabulary and a reading of "The Big Dog"
        String detail = "{\"bookId\":\"l1a\",\"bookName\":\"The Big Dog\",\"actions\":{\"Book_Vocabulary\":{},"
                + "\"Book_ManualRead\":{}},\"learnedWordCount\":3}";
        // The callback ignores the result; the test waits on backend.events instead. The date
        // string is passed as it is.
        YunAdapter.putUserFinishEvent("1001", "l1a", "Book_Finish", detail, "2026-12-01", new OkHttpManager.OkHttpCallback() {
            public void onSuccess(String result) { }
            public void onError(String error) { }
        });
        // Ensures the backend holds the record before the login loads records.
        await(() -> backend.events.size() == 1, 5000);

        rememberLogin();
        click(startApp().buttonLayout1);
        GridView grid = await(BookSubscribeActivity.class, 2000).gridBookcase;
        // The detail lists two actions, and the first book is expected to show exactly two golden
        // stars.
        await(() -> grid.getChildCount() == 2 && stars((BookView) grid.getChildAt(0)) == 2, 5000);
        assertEquals(0, stars((BookView) grid.getChildAt(1)));

        BookInfoActivity info = openBook(grid, 0);
        assertTrue(info.btnPlayManually.isEnabled());
        assertTrue(info.btnBattle.isEnabled());
        // The info screen agrees with the grid: star index 1 is golden and index 2 is grey.
        assertEquals(R.drawable.star_golden, shadowOf(info.imgStars.get(1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_grey, shadowOf(info.imgStars.get(2).getDrawable()).getCreatedFromResId());
    }
}
