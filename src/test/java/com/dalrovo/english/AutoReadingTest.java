package com.dalrovo.english;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrovo.english.bookreader.PictureBookActivity;
import com.dalrovo.english.dialog.GoodJobDialog;

import org.junit.BeforeClass;
import org.junit.Test;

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

        await(() -> "p1.png".equals(page.getTag(R.string.ImagePath)), 2000);
        await(() -> "p2.png".equals(page.getTag(R.string.ImagePath)), 5000);
        click(play);
        device.runUntil(() -> false, 6000);
        assertTrue("paused on page two", "p2.png".equals(page.getTag(R.string.ImagePath)));
        click(play);
        await(() -> "p3.png".equals(page.getTag(R.string.ImagePath)), 5000);

        await(() -> dialog() instanceof GoodJobDialog && dialog().isShowing(), 5000);
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_AutoRead")), 2000);
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Finish")
                && e.get("key").getAsString().equals("t2")), 2000);
    }
}
