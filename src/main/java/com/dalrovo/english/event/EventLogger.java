/*
 * Records a user's book activities for the current day and uploads each one. Construction starts
 * an empty BookEvent and asks the server for today's stored events, which replace it once the
 * response arrives. Each log method first starts a fresh BookEvent if the day has changed, then
 * appends the action and uploads the whole list for that type under the user and day. When an
 * activity was finished, it also updates the book's completion record, uploading it only when the
 * entry is new or faster.
 */
package com.dalrovo.english.event;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.english.www.YunAdapter;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventLogger {
    public static final String TAG = EventLogger.class.getSimpleName();

    public BookEvent getBookEvent() {
        return bookEvent;
    }

    /**
     * Replaced by reset on a day change and by loadUserEvent's callback, so a reference taken from
     * getBookEvent may later stop being the one logged to.
     */
    private BookEvent bookEvent;
    private String userId;

    /**
     * reset runs first so bookEvent is never null while the download is pending; the day string is
     * built the same way Event builds it.
     */
    public EventLogger(String userId) {
        reset(userId);
        Date logDate = new Date();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String logDateInDay = df.format(logDate);

        loadUserEvent(userId, logDateInDay);
    }

    private void reset(String userId) {
        this.userId = userId;
        bookEvent = new BookEvent(userId);
    }

    public void logAutoReading(Book book, Date from, Date to, Integer[] pages, boolean wasFinished) {
        {
            // The current BookEvent's creation date decides the day; after midnight a new empty
            // BookEvent is started, so the lists uploaded below hold only today's actions.
            boolean sameDay = isInSameDay(new Date(), bookEvent.getLogDate());
            if (!sameDay)
                reset(userId);
        }

        BookEvent.AutoReadAction action = new BookEvent.AutoReadAction(book.bookId, book.title, from, to, pages, wasFinished);
        // The returned JSON is the full day's auto-read list, uploaded under the type name and
        // day.
        String jsonString = bookEvent.logAction(action);

        logBookEvent(bookEvent.getUserId(), EventType.Book_AutoRead.name(), bookEvent.getLogDateInDay(), jsonString);

        if (wasFinished) {
            logBookFinishedAction(book, from, to, EventType.Book_AutoRead);
        }
    }

    public void logManualReading(Book book, Date from, Date to, Integer[] pages, String[] words, boolean wasFinished) {
        {
            boolean sameDay = isInSameDay(new Date(), bookEvent.getLogDate());
            if (!sameDay)
                reset(userId);
        }

        BookEvent.ManualReadAction readAction = new BookEvent.ManualReadAction(book.bookId, book.title, from, to, pages, words, wasFinished);
        String jsonString = bookEvent.logAction(readAction);

        logBookEvent(bookEvent.getUserId(), EventType.Book_ManualRead.name(), bookEvent.getLogDateInDay(), jsonString);

        if (wasFinished) {
            logBookFinishedAction(book, from, to, EventType.Book_ManualRead);
        }
    }

    public void logVocabularyTest(Book book, Date from, Date to, List<BookEvent.TestRecord> eng2ch, List<BookEvent.TestRecord> picRecognation, List<BookEvent.TestRecord> spell, boolean wasFinished) {
        {
            boolean sameDay = isInSameDay(new Date(), bookEvent.getLogDate());
            if (!sameDay)
                reset(userId);
        }

        BookEvent.VocabularyTestAction vocabularyTestAction = new BookEvent.VocabularyTestAction(book.bookId, book.title, from, to, eng2ch, picRecognation, spell, wasFinished);
        String jsonString = bookEvent.logAction(vocabularyTestAction);

        logBookEvent(bookEvent.getUserId(), EventType.Book_Vocabulary.name(), bookEvent.getLogDateInDay(), jsonString);

        if (wasFinished) {
            logBookFinishedAction(book, from, to, EventType.Book_Vocabulary);
        }
    }

    /**
     * Keeps, per book and activity type, the first completion or a faster one. Example: a stored
     * 10-minute vocabulary run is replaced by an 8-minute one and the record is uploaded, while a
     * 12-minute run leaves it and uploads nothing. learnedWordCount is overwritten with the book's
     * new-word count on every call, even when nothing is uploaded.
     */
    public void logBookFinishedAction(Book book, Date from, Date to, EventType action) {
        BookEvent.FinishedAction finishedAction = bookEvent.getFinishedAction(book.bookId, book.title);
        finishedAction.learnedWordCount = book.vocabulary.newWords.size();

        BookEvent.ProgressRecord _record = finishedAction.actions.get(action);
        if (_record == null) {
            BookEvent.ProgressRecord record = new BookEvent.ProgressRecord(from, to);
            finishedAction.actions.put(action, record);
            // The whole completion record for the book is sent, keyed by book id, not just the
            // changed entry.
            String jsonString = Event.getJsonString(finishedAction);
            logBookFinishEvent(bookEvent.getUserId(), book.bookId, EventType.Book_Finish.name(), bookEvent.getLogDateInDay(), jsonString);
        } else {
            // Durations are in milliseconds; an equal duration does not replace the stored record.
            long duration = to.getTime() - from.getTime();
            long _duration = _record.to.getTime() - _record.from.getTime();
            if (duration < _duration) {
                BookEvent.ProgressRecord record = new BookEvent.ProgressRecord(from, to);
                finishedAction.actions.put(action, record);
                String jsonString = Event.getJsonString(finishedAction);
                logBookFinishEvent(bookEvent.getUserId(), book.bookId, EventType.Book_Finish.name(), bookEvent.getLogDateInDay(), jsonString);
            }
        }
    }

    public void logComprehension(Book book, Date from, Date to, List<BookEvent.TestRecord> result, boolean wasFinished) {
        {
            boolean sameDay = isInSameDay(new Date(), bookEvent.getLogDate());
            if (!sameDay)
                reset(userId);
        }

        BookEvent.ComprehensionAction comprehensionAction = new BookEvent.ComprehensionAction(book.bookId, book.title, from, to, result, wasFinished);
        String jsonString = bookEvent.logAction(comprehensionAction);
        logBookEvent(bookEvent.getUserId(), EventType.Book_Comprehension.name(), bookEvent.getLogDateInDay(), jsonString);

        if (wasFinished) {
            logBookFinishedAction(book, from, to, EventType.Book_Comprehension);
        }
    }

    /**
     * Compares year and day of year in the default calendar and time zone, so times either side of
     * local midnight fall on different days.
     */
    private boolean isInSameDay(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public void loadUserEvent(final String userId, String dateInDay) {
        YunAdapter.loadUserEvent(userId, dateInDay, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String str) {

            }

            @Override
            public void onSuccess(String jsonData) {
                Gson gson = new Gson();
                Type fooType = new TypeToken<JsonResult>() {
                }.getType();

                JsonResult result = gson.fromJson(jsonData, fooType);
                // The new BookEvent is filled separately and assigned in one step after every
                // record is applied; records of other types, such as logins, are skipped.
                BookEvent bookEvent = new BookEvent(userId);
                for (JsonEvent jsonEvent : result.results) {
                    switch (jsonEvent.event) {
                        case Book_AutoRead:
                        case Book_Comprehension:
                        case Book_ManualRead:
                        case Book_Vocabulary:
                        case Book_Finish: {
                            BookEvent.loadFromJsonData(bookEvent, jsonEvent);
                        }
                        break;
                    }
                }
                EventLogger.this.bookEvent = bookEvent;
            }
        });
    }

    private static class JsonResult {
        List<JsonEvent> results;
    }

    /**
     * One stored record: event selects the decoder in BookEvent, detail holds its JSON payload,
     * and key carries the book id for Book_Finish records.
     */
    public static class JsonEvent {
        String userId;
        EventType event;
        String date;
        String key;
        String detail;
        String objectId;
    }

    /**
     * Upload for a completion record, which also carries the book id as its key.
     */
    private static void logBookFinishEvent(String userId, String key, String event, String date, String detail) {

        YunAdapter.putUserFinishEvent(userId, key, event, detail, date, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String str) {

            }

            @Override
            public void onSuccess(String str) {
            }
        });
    }

    private static void logBookEvent(String userId, String event, String date, String detail) {

        YunAdapter.putUserEvent(userId, event, detail, date, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String str) {

            }

            @Override
            public void onSuccess(String str) {
            }
        });
    }

}
