/*
 * Keeps one user's book activity for a single day: separate lists of read, vocabulary-test and
 * comprehension actions, plus a completion record per book. Each logAction overload appends to its
 * list and returns the whole list as pretty-printed JSON, which EventLogger uploads. Completion
 * records are created on demand by getFinishedAction and feed the learned-word and finished-book
 * counts. loadFromJsonData rebuilds the same state from downloaded records, one record per call.
 */
package com.dalrovo.english.event;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookEvent extends Event {

    /**
     * Fields shared by every logged action: which book and the start and end times; subclasses add
     * the results of one activity type.
     */
    public static class Action {
        final String bookId;
        final String bookName;
        final Date from;
        final Date to;

        public Action(String bookId, String bookName, Date from, Date to) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.from = from;
            this.to = to;
        }
    }

    public static class ComprehensionAction extends Action {
        final List<TestRecord> result;
        final boolean wasFinished;

        public ComprehensionAction(String bookId, String bookName, Date from, Date to, List<TestRecord> result, boolean wasFinished) {
            super(bookId, bookName, from, to);
            this.result = result;
            this.wasFinished = wasFinished;
        }
    }

    public static class VocabularyTestAction extends Action {
        final List<TestRecord> eng2ch;
        final List<TestRecord> picRecognation;
        final List<TestRecord> spell;
        final boolean wasFinished;

        public VocabularyTestAction(String bookId, String bookName, Date from, Date to, List<TestRecord> eng2ch, List<TestRecord> picRecognation, List<TestRecord> spell, boolean wasFinished) {
            super(bookId, bookName, from, to);
            this.eng2ch = eng2ch;
            this.picRecognation = picRecognation;
            this.spell = spell;
            this.wasFinished = wasFinished;
        }
    }

    /**
     * One question and whether it was answered correctly; isCorrect is boxed, so a record may hold
     * null as well as true or false.
     */
    public static class TestRecord {
        public final String question;
        public final Boolean isCorrect;

        public TestRecord(String question, Boolean isCorrect) {
            this.question = question;
            this.isCorrect = isCorrect;
        }
    }

    public static class AutoReadAction extends Action {
        final Integer[] pages;
        final boolean wasFinished;

        AutoReadAction(String bookId, String bookName, Date from, Date to, Integer[] pages, boolean wasFinished) {
            super(bookId, bookName, from, to);
            this.pages = pages;
            this.wasFinished = wasFinished;
        }
    }

    public static class ManualReadAction extends Action {

        final Integer[] pages;
        final String[] checkWords;
        final boolean wasFinished;

        ManualReadAction(String bookId, String bookName, Date from, Date to, Integer[] pages, String[] checkWords, boolean wasFinished) {
            super(bookId, bookName, from, to);
            this.pages = pages;
            this.wasFinished = wasFinished;
            this.checkWords = checkWords;
        }
    }

    /**
     * Completion state for one book: for each activity type finished at least once, the time
     * window kept for it. The actions map starts empty and is filled by EventLogger, and
     * learnedWordCount stays null until EventLogger sets it.
     */
    public static class FinishedAction {
        public final String bookId;
        public final String bookName;
        public final Map<EventType, ProgressRecord> actions;
        public Integer learnedWordCount;

        FinishedAction(String bookId, String bookName) {
            this.bookId = bookId;
            this.bookName = bookName;

            actions = new HashMap<>();
        }
    }

    /**
     * Start and end of one completed activity; EventLogger compares the gap between them when
     * deciding whether to replace a stored record.
     */
    public static class ProgressRecord {
        public final Date from;
        public final Date to;

        ProgressRecord(Date from, Date to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Per-type action lists for the day; getJsonString serialises each one whole, so every upload
     * carries all actions of that type logged so far.
     */
    private List<VocabularyTestAction> vobTrace = new ArrayList<>();
    private List<ComprehensionAction> compreTrace = new ArrayList<>();
    private List<AutoReadAction> autoReadTrace = new ArrayList<>();
    private List<ManualReadAction> manualReadTrace = new ArrayList<>();
    private Map<String, FinishedAction> progressTrace = new HashMap<>();

    public BookEvent(String userId) {
        super(userId);
    }

    /**
     * Returns the JSON of the full list after appending, not just the new action; for example, a
     * third comprehension action yields a three-element array.
     */
    public String logAction(ComprehensionAction action) {
        compreTrace.add(action);
        return getJsonString(compreTrace);
    }

    public String logAction(VocabularyTestAction vocabularyTestAction) {
        vobTrace.add(vocabularyTestAction);
        return getJsonString(vobTrace);
    }

    public String logAction(AutoReadAction action) {
        autoReadTrace.add(action);
        return getJsonString(autoReadTrace);
    }

    public String logAction(ManualReadAction action) {
        manualReadTrace.add(action);
        return getJsonString(manualReadTrace);
    }

    /**
     * Get-or-create: the first call for a book id stores a new empty record, and later calls
     * return that same object, so changes callers make to it stay in the map. The title is used
     * only on creation.
     */
    public FinishedAction getFinishedAction(String bookId, String title){
        FinishedAction finishedAction =progressTrace.get(bookId);
        if(finishedAction==null) {
            finishedAction = new FinishedAction(bookId,title);
            progressTrace.put(bookId,finishedAction);
        }
        return finishedAction;
    }

    /**
     * Sums learnedWordCount over books whose record has a vocabulary entry; a null or zero count
     * adds nothing. Example: two such books with counts 12 and 8 give 20.
     */
    public int getLearnedWordNumber() {

        int counter = 0;
        for (FinishedAction action : progressTrace.values()) {
            if (action.actions.containsKey(EventType.Book_Vocabulary) && action.learnedWordCount != null && action.learnedWordCount > 0) {
                counter += action.learnedWordCount;
            }
        }

        return counter;
    }

    /**
     * A book counts only when its record holds vocabulary and comprehension entries plus auto or
     * manual reading; vocabulary, comprehension and manual reading counts, while vocabulary with
     * auto reading alone does not.
     */
    public int getFinishedBookNumber() {

        int counter = 0;

        for (FinishedAction action : progressTrace.values()) {
            if (action.actions.containsKey(EventType.Book_Vocabulary) && action.actions.containsKey(EventType.Book_Comprehension) &&
                    (action.actions.containsKey(EventType.Book_AutoRead) || action.actions.containsKey(EventType.Book_ManualRead))) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * A list-type record replaces the matching list outright with the stored array instead of
     * appending; a Book_Finish record is stored under the record's key as the book id. Other event
     * types fall through the switch and change nothing.
     */
    public static void loadFromJsonData(BookEvent bookEvent, EventLogger.JsonEvent event) {
        Gson gson = new Gson();

        switch (event.event) {
            case Book_AutoRead: {
                Type fooType = new TypeToken<List<AutoReadAction>>() {
                }.getType();
                bookEvent.autoReadTrace = gson.fromJson(event.detail, fooType);
            }
            break;

            case Book_Comprehension: {
                Type fooType = new TypeToken<List<ComprehensionAction>>() {
                }.getType();
                bookEvent.compreTrace = gson.fromJson(event.detail, fooType);
            }
            break;
            case Book_ManualRead: {
                Type fooType = new TypeToken<List<ManualReadAction>>() {
                }.getType();
                bookEvent.manualReadTrace = gson.fromJson(event.detail, fooType);
            }
            break;
            case Book_Vocabulary: {
                Type fooType = new TypeToken<List<VocabularyTestAction>>() {
                }.getType();
                bookEvent.vobTrace = gson.fromJson(event.detail, fooType);
            }
            break;
            case Book_Finish: {
                Type fooType = new TypeToken<FinishedAction>() {
                }.getType();
                FinishedAction finishedActions = gson.fromJson(event.detail, fooType);
                String bookid = event.key;
                bookEvent.progressTrace.put(bookid, finishedActions);
            }
            break;
        }
    }
}
