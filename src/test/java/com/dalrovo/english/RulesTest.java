/*
 * Tests the rules the other tests rest on, without a backend. AppData keeps one versioned file per
 * key, and BookConstants keeps one versioned folder per book. Book.createBookFromFolder parses a
 * book's scripts and quiz files, and ProductOrder maps a product identity to a BookCategory. The
 * two dates serve as an older and a newer version; only their order matters.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.bean.Quiz;
import com.dalrovo.english.www.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on: versioned caches, loading a book from its folder, an order's category. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Date first = new Date(1000);
    private final Date second = new Date(2000);

    @Test
    public void appDataKeepsTheFileOfTheRecordedVersionOnly() throws Exception {
        // With nothing recorded, getData returns null and any version counts as out of date.
        assertNull(AppData.getData(app, "SPLASH_PICTURE"));
        assertTrue(AppData.wasCachedVersionOutOfDate(app, "SPLASH_PICTURE", first));
        // The file name comes from getFileName for this key and version; the test writes the file
        // itself before recording the version.
        File firstFile = new File(AppData.getAppDataDir(app), AppData.getFileName("SPLASH_PICTURE", first));
        Files.write(firstFile.toPath(), new byte[]{1});
        AppData.setData(app, "SPLASH_PICTURE", first);
        assertEquals(firstFile, AppData.getData(app, "SPLASH_PICTURE"));
        assertFalse(AppData.wasCachedVersionOutOfDate(app, "SPLASH_PICTURE", first));

        // Asking with the newer version reports out of date and deletes the recorded file, as the
        // following assertions check.
        assertTrue(AppData.wasCachedVersionOutOfDate(app, "SPLASH_PICTURE", second));
        assertFalse("a newer version drops the old file", firstFile.exists());
        assertNull(AppData.getData(app, "SPLASH_PICTURE"));
        assertTrue("a record without its file is out of date", AppData.wasCachedVersionOutOfDate(app, "SPLASH_PICTURE", first));
    }

    @Test
    public void bookStorageIsVersionedAndANewVersionReplacesTheOld() {
        // init is called before the other BookConstants calls in each test that uses them.
        BookConstants.init(app);
        File firstDir = BookConstants.allocateStorageForBook(app, "b1", first);
        assertEquals(new File(app.getFilesDir(), "b13e8"), firstDir);
        // Allocating a folder records no version, so the book still counts as out of date.
        assertTrue(BookConstants.wasCachedVersionOutOfDate(app, "b1", first));
        // A reference version alone makes bookDir find the folder, but hasCachedVersion stays
        // false until setBookVersion is called.
        BookConstants.setBookReferenceVersion("b1", first);
        assertEquals("the cover-only version is found too", firstDir, BookConstants.bookDir(app, "b1"));
        assertFalse(BookConstants.hasCachedVersion(app, "b1"));
        BookConstants.setBookVersion("b1", first);
        assertFalse(BookConstants.wasCachedVersionOutOfDate(app, "b1", first));
        assertTrue(BookConstants.hasCachedVersion(app, "b1"));

        // Allocating the newer version removes the older folder and clears the cached version, and
        // the older reference version then counts as out of date.
        File secondDir = BookConstants.allocateStorageForBook(app, "b1", second);
        assertFalse(firstDir.exists());
        assertTrue(secondDir.isDirectory());
        assertFalse(BookConstants.hasCachedVersion(app, "b1"));
        assertTrue(BookConstants.wasCachedBookReferenceVersionOutOfDate("b1", first));
    }

    @Test
    public void aBookLoadsFromItsFolder() throws Exception {
        BookConstants.init(app);
        // bookDir only gives the path; the folder does not exist yet, so the first load returns
        // null.
        File dir = BookConstants.bookDir(app, "t1", first);
        assertNull("no folder, no book", Book.createBookFromFolder(app, "t1", first));
        dir.mkdirs();
        // The files are copied under the names "scripts" and "quiz", without an extension.
        Files.copy(new File("stubs/data/files/books/t1/scripts.json").toPath(), new File(dir, "scripts").toPath());

        Book book = Book.createBookFromFolder(app, "t1", first);
        assertNull("a book without its quiz", book.quiz);
        Files.copy(new File("stubs/data/files/books/t1/quiz.json").toPath(), new File(dir, "quiz").toPath());
        book = Book.createBookFromFolder(app, "t1", first);
        assertEquals("The Red Ball", book.title);
        assertEquals(3, book.pages.size());
        assertEquals("p2.png", book.getPage(1).pagePath);
        // Page index 1's first subtitle piece starts at offset 3000.
        assertEquals(3000, book.getPage(1).subtitle.pieces.get(0).offset);
        assertEquals("I see a red ball.", book.getPage(0).subtitle.getSentence());
        assertEquals("[red, ball, jump]", book.vocabulary.newWords.toString());
        assertEquals("球", book.vocabulary.newWordMap.get("ball").testChinese);
        assertEquals(Quiz.QUIZ_TYPE.FILL_BLANKS, book.quiz.quizItems.get(1).type);

        // Index 1 in [red, ball, jump] is "ball", so its translation comes first, followed by
        // three other, distinct options.
        List<String> options = book.buildEnglish2ChineseTest(1, 4);
        assertEquals("球", options.get(0));
        assertEquals(4, options.size());
        assertEquals(4, options.stream().distinct().count());
        // a translation that is also a fallback option is not offered twice
        File dogs = BookConstants.bookDir(app, "l1a", first);
        dogs.mkdirs();
        Files.copy(new File("stubs/data/files/books/l1a/scripts.json").toPath(), new File(dogs, "scripts").toPath());
        Book dogBook = Book.createBookFromFolder(app, "l1a", first);
        // The call is repeated 1000 times, and every result must hold four distinct options.
        for (int i = 0; i < 1000; i++) {
            assertEquals(4, dogBook.buildEnglish2ChineseTest(0, 4).stream().distinct().count());
        }

        // Overwrites the quiz with a single FILL_BLANKS item that has no other fields.
        Files.write(new File(dir, "quiz").toPath(), "[{\"type\":\"FILL_BLANKS\"}]".getBytes());
        assertNull("a broken quiz is dropped whole", Book.createBookFromFolder(app, "t1", first).quiz);
    }

    @Test
    public void anOrdersProductGivesItsCategory() {
        ProductOrder order = new ProductOrder();
        // These are parallel arrays, with 90_TRAIN_CAMP expected to map to no category (null).
        String[] products = {"LEVEL_ONE", "LEVEL_TWO", "LEVEL_THREE", "LEVEL_ONE_TRIAL", "90_TRAIN_CAMP"};
        DownloadService.BookCategory[] categories = {DownloadService.BookCategory.LEVEL_ONE, DownloadService.BookCategory.LEVEL_TWO,
                DownloadService.BookCategory.LEVEL_THREE, DownloadService.BookCategory.LEVEL_ONE_TRIAL, null};
        for (int i = 0; i < products.length; i++) {
            order.product_identity = products[i];
            assertEquals(categories[i], order.getBookCategory());
        }
    }
}
