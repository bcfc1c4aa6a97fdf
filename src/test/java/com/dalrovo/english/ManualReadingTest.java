/*
 * Reads the first trial book by hand in PictureBookActivity. It checks each page's image tag and
 * subtitles, and expects the navigation bar to stay hidden while the page's audio plays. It then
 * exercises next, prior and replay, and a pause with resume. Tapping a word must show a card and
 * start that word's audio. Back must first close the card and then ask before leaving, and leaving
 * must post a Book_ManualRead event to the backend.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrovo.english.bookreader.PictureBookActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Job 7: reading by hand: pages, audio, subtitles, prior/next/replay, a pause, word cards, Back. */
public class ManualReadingTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        startBackend(copyData());
    }

    @Test
    public void pagesTurnByHandWordsAreShownAndSaidAndBackConfirmsAndLogs() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on has its shadow collected, so the word's audio can
        // later be found among all of them.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        BookInfoActivity info = openTrialBook(0);
        click(info.btnPlayManually);
        PictureBookActivity reader = await(PictureBookActivity.class, 2000);
        View page = reader.findViewById(R.id.page);
        View navigation = reader.findViewById(R.id.navigationBar);
        View subtitles = reader.findViewById(R.id.subtitleview);

        // The page view's tag under R.string.ImagePath holds the file name of the image it shows.
        await(() -> "p1.png".equals(page.getTag(R.string.ImagePath)) && shows(subtitles, "red"), 2000);
        // Checked as soon as the first page appears, before its audio has finished.
        assertFalse("the buttons wait for the page's audio", navigation.isShown());
        await(navigation::isShown, 5000);

        click(reader.findViewById(R.id.btnNext));
        await(() -> "p2.png".equals(page.getTag(R.string.ImagePath)) && shows(subtitles, "jump"), 2000);
        await(navigation::isShown, 5000);
        click(reader.findViewById(R.id.btnPrior));
        await(() -> "p1.png".equals(page.getTag(R.string.ImagePath)), 2000);
        await(navigation::isShown, 5000);
        // Replay hides the bar immediately, as the check right after the click shows, and the bar
        // comes back when the audio ends.
        click(reader.findViewById(R.id.btnReplay));
        assertFalse(navigation.isShown());
        await(navigation::isShown, 5000);

        // after a pause the book is loaded again and its buttons still work
        device.pauseAndResume();
        // After resuming, the bar disappears first and returns once the page's audio is done.
        await(() -> !navigation.isShown(), 2000);
        await(navigation::isShown, 5000);
        click(reader.findViewById(R.id.btnNext));
        await(() -> "p2.png".equals(page.getTag(R.string.ImagePath)), 2000);
        click(reader.findViewById(R.id.btnPrior));
        await(() -> "p1.png".equals(page.getTag(R.string.ImagePath)), 2000);
        await(navigation::isShown, 5000);

        TextView red = find(subtitles, "red");
        // The click goes to the word's parent view, not to the text itself.
        click((View) red.getParent());
        View card = reader.findViewById(R.id.wordCard);
        await(card::isShown, 1000);
        // The card's text is split on whitespace and its first token must be the word; for
        // example, "red ..." gives "red".
        assertEquals("red", ((TextView) card.findViewById(R.id.txtView)).getText().toString().split("\\s")[0]);
        // The expected source is built from the same audio URL the app uses, so a match in STARTED
        // state means the word is being spoken.
        DataSource said = DataSource.toDataSource(AudioPlayer.getEnglishAudioUrl("red"));
        await(() -> players.stream().anyMatch(p -> said.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED), 2000);

        // This first Back is a raw key press, which the open card handles.
        device.pressKey(KeyEvent.KEYCODE_BACK);
        assertFalse("Back first closes the word card", card.getVisibility() == View.VISIBLE);
        pressBack(reader);
        // The reader must not finish until the dialog's OK button is clicked.
        Dialog confirm = dialog();
        assertTrue(confirm.isShowing());
        assertFalse(reader.isFinishing());
        click(confirm.findViewById(R.id.btnOk));
        assertTrue(reader.isFinishing());
        // backend.events holds the posted events as JSON objects with "event" and "detail" fields.
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_ManualRead")
                && e.get("detail").getAsString().contains("The Red Ball")), 2000);
    }
}
