/*
 * Drives the reading quiz of the first two course books for a level-one user. The quiz button
 * stays disabled until a manual reading of the book is logged. The first test then answers one
 * item wrong and every item right, and checks the score, the book-finished dialog, the
 * comprehension event and the star count. The second test empties l1b's quiz file and checks that
 * the quiz ends at once with 0/0, on two runs. option() reads the expected answer from the
 * activity's quiz state to pick a right or a wrong button.
 */
package com.dalrovo.english.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.dalrovo.english.AppTest;
import com.dalrovo.english.BookInfoActivity;
import com.dalrovo.english.BookSubscribeActivity;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Quiz;
import com.dalrovo.english.dialog.BookFinishedDialog;
import com.dalrovo.english.dialog.GoodJobDialog;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.user.User;
import com.dalrovo.english.widget.AnswerButton;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Job 10: the reading quiz: items, score, the finished flag back to the book, the book-finished dialog. */
public class QuizTest extends AppTest {
    /**
     * The six spell buttons that can hold choices; option() scans them in this order and counts
     * only the shown ones.
     */
    private static final int[] OPTIONS = {R.id.btnSpell0, R.id.btnSpell1, R.id.btnSpell2, R.id.btnSpell3, R.id.btnSpell4, R.id.btnSpell5};

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, "LEVEL_ONE", null);
        // An empty JSON array as quiz.json gives l1b zero quiz items for the second test.
        Files.write(new File(data, "files/books/l1b/quiz.json").toPath(), "[]".getBytes());
        startBackend(data);
    }

    private AnswerButton option(QuizActivity quiz, boolean right) {
        // quizIndex picks the current item and fillIndex the blank within it, so answer is the
        // word that blank expects.
        Quiz.QuizItem item = quiz.book.quiz.quizItems.get(quiz.quizFillBlanksTest.quizIndex);
        String answer = item.answers.get(quiz.quizFillBlanksTest.fillIndex);
        for (int id : OPTIONS) {
            AnswerButton button = (AnswerButton) quiz.findViewById(id);
            // Comparing the match with right returns the first shown matching button when right is
            // true, and the first shown non-matching one when it is false.
            if (button.isShown() && answer.equalsIgnoreCase(button.getChoice()) == right) return button;
        }
        // Reached when no shown button fits, for example when a wrong option is asked for but only
        // the right one is shown.
        throw new AssertionError("no option");
    }

    @Test
    public void itemsAreScoredAndTheFirstFinishShowsTheBookFinishedDialog() throws Exception {
        BookInfoActivity info = openCourseBook(0);
        assertFalse("the quiz waits for a reading", info.findViewById(R.id.btnBattle).isEnabled());
        // Logs a manual reading of l1a from time 0 to one minute. The page is then reopened from
        // the shelf so that the quiz button's state is read again.
        User.getUserInstance(app()).getEventLogger().logBookFinishedAction(Book.createBookFromFolder(app(), "l1a"), new Date(0), new Date(60000), EventType.Book_ManualRead);
        info.finish();
        info = openBook((GridView) await(BookSubscribeActivity.class, 2000).findViewById(R.id.gridBookcase), 0);
        assertTrue(info.findViewById(R.id.btnBattle).isEnabled());

        click(info.findViewById(R.id.btnBattle));
        QuizActivity quiz = await(QuizActivity.class, 2000);
        // Back asks first
        pressBack(quiz);
        assertFalse(quiz.isFinishing());
        // Cancel in the confirm dialog keeps the quiz open.
        click(dialog().findViewById(R.id.btnCancel));
        int items = quiz.book.quiz.quizItems.size();
        // picture, question and answers share the row: each is laid out with a width
        for (int id : new int[]{R.id.imgSpellTest, R.id.txtQuestion}) assertTrue(quiz.findViewById(id).getWidth() > 0);
        assertTrue(option(quiz, true).getWidth() > 0);
        // a wrong pick first: the item counts as missed
        click(option(quiz, false).findViewById(R.id.btnAnswer));
        // Each pass answers the current item right, and the loop runs once per item, so it ends
        // after the last one.
        for (int answered = 0; answered < items; answered++) {
            int index = quiz.quizFillBlanksTest.quizIndex;
            AnswerButton right = option(quiz, true);
            click(right.findViewById(R.id.btnAnswer));
            // a tap while the answered item waits to move on counts for nothing
            for (int id : OPTIONS) {
                AnswerButton other = (AnswerButton) quiz.findViewById(id);
                if (other != right && other.isShown()) {
                    // Only one stray tap is made per item, on the first other shown button.
                    click(other.findViewById(R.id.btnAnswer));
                    break;
                }
            }
            // An item is done when the index moves on or, after the last item, when the result
            // dialog appears.
            await(() -> quiz.quizFillBlanksTest.quizIndex != index || dialog() instanceof GoodJobDialog, 3000);
        }
        GoodJobDialog result = (GoodJobDialog) dialog();
        // With one item missed the score reads items minus one over items, for example 4/5 when
        // there are five items.
        assertTrue(shows(result.getWindow().getDecorView(), "正确" + (items - 1) + "/" + items));
        click(result.findViewById(R.id.btnGoBack));

        await(BookInfoActivity.class, 2000);
        // The book-finished dialog is expected on the book page because this is the book's first
        // finish.
        await(() -> dialog() instanceof BookFinishedDialog && dialog().isShowing(), 2000);
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Comprehension")), 2000);
        assertEquals(2, User.getUserInstance(app()).getStarCount("l1a", "The Big Dog"));
    }

    @Test
    public void aQuizWithNoItemsEndsAtOnceEachTime() throws Exception {
        // Opening and then finishing the second book leaves the shelf open, so openBook can use
        // its grid.
        openCourseBook(1).finish();
        User.getUserInstance(app()).getEventLogger().logBookFinishedAction(Book.createBookFromFolder(app(), "l1b"), new Date(0), new Date(60000), EventType.Book_ManualRead);
        BookInfoActivity info = openBook((GridView) await(BookSubscribeActivity.class, 2000).findViewById(R.id.gridBookcase), 1);
        // Two runs check that an empty quiz ends at once again after the first finish, not only
        // the first time.
        for (int time = 0; time < 2; time++) {
            click(info.findViewById(R.id.btnBattle));
            await(QuizActivity.class, 2000);
            await(() -> dialog() instanceof GoodJobDialog && dialog().isShowing(), 2000);
            assertTrue(shows(dialog().getWindow().getDecorView(), "正确0/0"));
            click(dialog().findViewById(R.id.btnGoBack));
            await(BookInfoActivity.class, 2000);
        }
    }
}
