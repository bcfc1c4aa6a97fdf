/*
 * Checks how the app copes when the local backend serves broken data. Setup runs once per class,
 * so all three tests share the same altered data: one book's pages archive is deleted, the trial
 * course listing gets an entry with no id, the APK list gains a record with no version, and a
 * LEVEL_ONE user is added. The tests expect that a book download reports an error and never
 * availability, and that a second request for the same book joins the running download. They also
 * expect that the app still starts and that the trial course category ends in BP_ERROR.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.dalrovo.english.bean.Book;
import com.dalrovo.english.widget.BookView;
import com.dalrovo.english.www.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The start and jobs 4 to 6 when the backend fails them: a book's file is missing, the trial course or the APK versions can't be read. */
public class DownloadFailuresTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        // Without this archive the download of book l1a cannot complete, which the first test
        // waits on as an error.
        new File(data, "files/books/l1a/pages.zip").delete();
        // the backend fails on a trial course listing a book that is no id
        File json = new File(data, "backend.json");
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // replaceFirst changes only the first match, and the comma is kept so the array stays
        // valid JSON.
        text = text.replaceFirst("\"t1\",", "{},");
        // and on an APK record with no version
        text = text.replace("\"apk\": [", "\"apk\": [{\"applicationId\": \"com.dalrovo.english.dbei\"},");
        Files.write(json.toPath(), text.getBytes(StandardCharsets.UTF_8));
        addUser(data, "LEVEL_ONE", null);
        startBackend(data);
    }

    /**
     * Records the names of the callbacks it receives, in order; onBookOutofDate records nothing.
     */
    private static class Heard implements DownloadService.LoadBookListener {
        final List<String> heard = new ArrayList<>();

        public void onError(String bookId, String message) { heard.add("error"); }
        public void onBookDownloading(String bookId, int progress, String message) { heard.add("downloading"); }
        public void onBookAvailable(Book book) { heard.add("available"); }
        public void onBookOutofDate(String bookId) { }
    }

    @Test
    public void aBookWithAMissingFileIsNotMadeAvailableAndASecondRequestJoinsItsDownload() throws Exception {
        rememberLogin();
        click(startApp().buttonLayout1);
        GridView grid = await(BookSubscribeActivity.class, 2000).gridBookcase;
        await(() -> grid.getChildCount() == 2, 5000);
        Book.BookPreview preview = ((BookView) grid.getChildAt(0)).getBookPreview();
        DownloadService service = ZMApplication.getInstance().downloadService;
        Heard first = new Heard();
        Heard second = new Heard();
        service.loadBook(preview, first);
        // This request is made while the first one is still running, and the next line checks it
        // straight away, so the single "downloading" notice must arrive during the call itself.
        service.loadBook(preview, second);
        assertEquals("[downloading]", second.heard.toString());

        await(() -> first.heard.contains("error"), 10000);
        // runUntil returns false when "available" never shows up within 3000 ms after the error.
        assertFalse(device.runUntil(() -> first.heard.contains("available"), 3000));
    }

    @Test
    public void theStartGoesOnWhenTheApkVersionsCantBeRead() throws Exception {
        // The test passes as long as startApp returns without throwing despite the record with no
        // version.
        startApp();
    }

    @Test
    public void aTrialCourseThatCantBeReadIsAnError() throws Exception {
        startApp();
        DownloadService service = ZMApplication.getInstance().downloadService;
        // Polls the trial course's category state for up to 5000 ms until it becomes BP_ERROR.
        await(() -> service.getCategoryState(DownloadService.BookCategory.TRIAL_COURSE) == DownloadService.BookCategoryState.BP_ERROR, 5000);
    }
}
