/*
 * Runs the vocabulary test of the first course book for a level-one user, and checks how the audio
 * player handles sounds. Setup changes the translation that l1a's script gives for 狗, so one word
 * is tested with 小狗. The main test loops: it tells which of the four parts is on screen by its
 * visible layout, answers it and lets device time pass, until the result dialog appears. It then
 * checks that every part was seen and that the posted record is right. The other two tests cover
 * the repeat-question dialog, releasing players after they play, and the error path for a word.
 */
package com.dalrovo.english.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Handler;

import android.view.View;
import android.widget.TextView;

import com.dalrovo.english.AppTest;
import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.BookInfoActivity;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.dialog.GoodJobDialog;
import com.dalrovo.english.widget.AnswerButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 9: the vocabulary test's four parts, its result and its record. */
public class VocabularyTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, "LEVEL_ONE", null);
        // a word tested with another translation than it is listed with
        File scripts = new File(data, "files/books/l1a/scripts.json");
        String text = new String(Files.readAllBytes(scripts.toPath()), StandardCharsets.UTF_8);
        // String.replace changes every occurrence of the exact text, spacing and trailing comma
        // included; the file is rewritten with the change.
        Files.write(scripts.toPath(), text.replace("\"chn\": \"狗\",", "\"chn\": \"小狗\",").getBytes(StandardCharsets.UTF_8));
        startBackend(data);
    }

    /**
     * Returns the first button among ids that is shown, enabled and carries exactly choice, or
     * null; a null makes the caller's click throw.
     */
    private AnswerButton answerShowing(VocabularyActivity test, int[] ids, String choice) {
        for (int id : ids) {
            AnswerButton button = (AnswerButton) test.findViewById(id);
            if (button.isShown() && button.isEnabled() && choice.equals(button.getChoice())) return button;
        }
        return null;
    }

    @Test
    public void allFourPartsLeadToTheResultAndTheRecord() throws Exception {
        BookInfoActivity info = openCourseBook(0);
        click(info.findViewById(R.id.btnLearnWord));
        VocabularyActivity test = await(VocabularyActivity.class, 2000);
        // Back asks first
        pressBack(test);
        assertFalse(test.isFinishing());
        click(dialog().findViewById(R.id.btnCancel));
        int[] parts = {0, 0, 0, 0};
        // The loop is capped at 100 rounds, so a part that never advances ends it and the cast
        // below fails rather than the test hanging.
        for (int round = 0; round < 100 && !(dialog() instanceof GoodJobDialog); round++) {
            if (test.findViewById(R.id.layoutWarmup).isShown()) {
                parts[0]++;
                // The warm-up needs no answer, only a tap on the next button.
                click(test.findViewById(R.id.btnNextFullScreen));
            } else if (test.findViewById(R.id.layoutEnlish2ChineseTest).isShown()) {
                parts[1]++;
                String english = ((TextView) test.findViewById(R.id.layoutE2CTitle).findViewById(R.id.txtWord)).getText().toString();
                AnswerButton right = answerShowing(test, new int[]{R.id.btnAnswer0Layout, R.id.btnAnswer1Layout,
                        R.id.btnAnswer2Layout, R.id.btnAnswer3Layout}, test.book.vocabulary.newWordMap.get(english).testChinese);
                click(right.findViewById(R.id.btnAnswer));
            } else if (test.findViewById(R.id.picutueRecognationTest).isShown()) {
                parts[2]++;
                // which picture is the word's is not shown: the first pick may be wrong
                click(test.findViewById(R.id.picture0).findViewById(R.id.imgPicture));
                // A condition that never holds makes runUntil simply advance device time by 2.5 s.
                // If the part is still shown afterwards, the first pick was wrong and the second
                // picture is tried.
                device.runUntil(() -> false, 2500);
                if (test.findViewById(R.id.picutueRecognationTest).isShown()) {
                    click(test.findViewById(R.id.picture1).findViewById(R.id.imgPicture));
                }
            } else if (test.findViewById(R.id.wordSpellTest).isShown()) {
                parts[3]++;
                for (int id : new int[]{R.id.txtSpellPart0, R.id.txtSpellPart1, R.id.txtSpellPart2}) {
                    TextView part = (TextView) test.findViewById(id);
                    // A blank part is one still waiting for its answer; its tag holds the choice
                    // it expects.
                    if (part.isShown() && part.getText().toString().trim().isEmpty()) {
                        AnswerButton right = answerShowing(test, new int[]{R.id.btnSpell0, R.id.btnSpell1, R.id.btnSpell2,
                                R.id.btnSpell3}, (String) part.getTag());
                        // picture and answers share the row: each is laid out with a width
                        assertTrue(test.findViewById(R.id.imgSpellTest).getWidth() > 0 && test.findViewById(R.id.layoutSpellAnswer).getWidth() > 0 && right.getWidth() > 0);
                        click(right.findViewById(R.id.btnAnswer));
                        // Only one blank is answered per round; the next round finds the next
                        // blank.
                        break;
                    }
                }
            }
            // The 1.5 s between rounds lets the screen move on to the next question or part.
            device.runUntil(() -> false, 1500);
        }
        GoodJobDialog result = (GoodJobDialog) dialog();
        assertEquals(true, result.isShowing());
        // Every counter being above zero proves that all four parts were reached.
        for (int part : parts) assertEquals(true, part > 0);
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Vocabulary")), 2000);
        String record = backend.events.stream().filter(e -> e.get("event").getAsString().equals("Book_Vocabulary"))
                .findFirst().get().get("detail").getAsString();
        // three words, each tested in English-to-Chinese, picture recognition and spelling
        assertEquals(9, record.split("\"question\"").length - 1);
        assertTrue(record.contains("The Big Dog") && record.contains("\"wasFinished\":true"));
        // The vocabulary result also finishes l1a, so a Book_Finish event keyed by the book must
        // follow.
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Finish")
                && e.get("key").getAsString().equals("l1a")), 2000);
    }

    @Test
    public void theRepeatQuestionClosesOnTheTestedTranslation() throws Exception {
        BookInfoActivity info = openCourseBook(0);
        // A separate Book built from the folder supplies the index of dog among the new words,
        // which the dialog is given.
        Book book = Book.createBookFromFolder(app(), "l1a");
        DoubleTestDialog repeat = new DoubleTestDialog(info, new Handler(), book.vocabulary.newWords.indexOf("dog"), book);
        repeat.show();
        // One device step lets the dialog lay out its answers before they are read.
        device.step();
        for (AnswerButton answer : repeat.answers) {
            // Clicks the answer carrying the changed translation, which the dialog must accept
            // before it closes.
            if (answer.getChoice().equals("小狗")) click(answer.findViewById(R.id.btnAnswer));
        }
        await(() -> !repeat.isShowing(), 2000);
    }

    @Test
    public void answerSoundsAreReleasedAndAWordThatCantBeFetchedIsAnError() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects every shadow player created, so the last one is the player
        // playAudioRes just made.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        AudioPlayer.getAudioPlayer().playAudioRes(app(), R.raw.correct);
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        // END is the state a released player reaches, so the player must be released once the
        // sound is done.
        await(() -> sound.getState() == ShadowMediaPlayer.State.END, 10000);

        // Registering an IOException for this data source makes Robolectric's player fail when the
        // word's sound address is set, as if there were no network.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://dict.youdao.com/dictvoice?audio=ice+cream&type=2"),
                new IOException("no network"));
        List<Integer> errors = new ArrayList<>();
        // playWordOverHttp returns a sequence number and the listener gets the same number on
        // error, which ties the failure to this call.
        int seq = AudioPlayer.getAudioPlayer().playWordOverHttp("ice cream", new AudioPlayer.AudioPlayerListener() {
            public void onAudioPlayError(int seq) { errors.add(seq); }
            public void onAudioPlayCompletion(int seq) { }
        });
        await(() -> errors.contains(seq), 5000);
    }
}
