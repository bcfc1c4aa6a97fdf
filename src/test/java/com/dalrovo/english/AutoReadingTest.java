/*
 * Drives automatic reading end to end on the trial shelf's second book, against a fresh backend.
 * Pages must change as the audio plays and stay put while paused. At the end a GoodJobDialog
 * shows, and the backend must receive a Book_AutoRead event and a Book_Finish event for key t2. A
 * second test calls BookAudioPlayer directly to check that a completion from a load that was
 * replaced is never delivered.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrovo.english.bookreader.BookAudioPlayer;
import com.dalrovo.english.bookreader.PictureBookActivity;
import com.dalrovo.english.dialog.GoodJobDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 8: automatic reading: pages follow the audio, play and pause, the end logs and shows the result. */
public class AutoReadingTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        startBackend(copyData());
    }

    @Test
    public void pagesAdvanceWithTheAudioPauseAndTheEndLogsAndShowsTheResult() throws Exception {
        BookInfoActivity info = openTrialBook(1);
        click(info.btnPlayAuto);
        PictureBookActivity reader = await(PictureBookActivity.class, 2000);
        View page = reader.findViewById(R.id.page);
        View play = reader.findViewById(R.id.btnPlay);

        // Pages are told apart by the image path the reader tags on the page view. The first page
        // must appear within 2 seconds, and the second within 5 as its audio segment ends.
        await(() -> "p1.png".equals(page.getTag(R.string.ImagePath)), 2000);
        await(() -> "p2.png".equals(page.getTag(R.string.ImagePath)), 5000);
        click(play);
        // Runs the device for 6 seconds with a condition that never holds, only to let time pass
        // while paused; the false result is ignored.
        device.runUntil(() -> false, 6000);
        assertTrue("paused on page two", "p2.png".equals(page.getTag(R.string.ImagePath)));
        click(play);
        await(() -> "p3.png".equals(page.getTag(R.string.ImagePath)), 5000);

        await(() -> dialog() instanceof GoodJobDialog && dialog().isShowing(), 5000);
        // Events reach the backend asynchronously, so they are awaited instead of being asserted
        // as soon as the dialog shows.
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_AutoRead")), 2000);
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Finish")
                && e.get("key").getAsString().equals("t2")), 2000);
    }

    @Test
    public void aSegmentOfTheLastFileDoesNotEndOneOfTheNext() throws Exception {
        List<Integer> ended = new ArrayList<>();
        BookAudioPlayer.AudioPlayerListener listener = new BookAudioPlayer.AudioPlayerListener() {
            public void onAudioPlayError(int seq) { }
            public void onAudioPlayCompletion(int seq) { ended.add(seq); }
        };
        FileInputStream audio = new FileInputStream(new File("stubs/data/files/books/t1/audio.mp3"));
        BookAudioPlayer player = BookAudioPlayer.getAudioPlayer();
        player.loadFile(audio.getFD(), listener);
        // Two segments start on the first load, and then the file is loaded again. Neither earlier
        // segment may report an end, so the first 3 seconds must pass with no callback at all.
        player.playForward(0, 1000);
        player.playForward(0, 5000);
        player.loadFile(audio.getFD(), listener);
        int seq = player.playForward(0, 5000);
        assertFalse(device.runUntil(() -> !ended.isEmpty(), 3000));
        // Only after that may the segment of the second load, known by the sequence number
        // playForward returned, report its end.
        await(() -> ended.contains(seq), 3000);
        audio.close();
    }
}
