/*
 * Sends book-related analytics events through MobclickAgent, each tagged with a map that holds the
 * book's id under "bookId" and its title under "bookName". Callers pick one of the event-name
 * constants and the overload that matches what they hold: a Book, a Book.BookPreview, or a raw id
 * and name plus a duration.
 */
package com.dalrovo.english.www;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.bean.Book;

import java.util.HashMap;

public class UmengAdapter {
    /**
     * The string values, not the constant names, are what get reported, so changing a value
     * reports later events under a different event name.
     */
    public static final String EVENT_CHOOSE_BOOK = "event_choose_book";
    public static final String EVENT_READ_FINISHED = "event_readbook_finished";
    public static final String EVENT_READ_STOPPED = "event_readbook_stopped";
    public static final String EVENT_READ_MANUALLY_START = "event_readbook_manually_start";
    public static final String EVENT_READ_AUTO_START = "event_readbook_auto_start";

    public static final String EVENT_VOCAB_TEST_STOPPED = "event_vocabulary_test_stopped";
    public static final String EVENT_VOCAB_TEST_FINISHED = "event_vocabulary_test_finished";
    public static final String EVENT_VOCAB_TEST_START = "event_vocabulary_test_start";

    public static final String EVENT_BREAKTHROUGH_TEST_START = "event_breakthrough_test_start";
    public static final String EVENT_BREAKTHROUGH_TEST_FINISHED = "event_breakthrough_test_finished";
    public static final String EVENT_BREAKTHROUGH_TEST_STOPPED = "event_breakthrough_test_stopped";

    public static void logEventForBook(Context context, String eventName, Book book) {
        HashMap<String, String> appData = new HashMap<>();
        appData.put("bookId", book.bookId);
        appData.put("bookName", book.title);
        MobclickAgent.onEvent(context, eventName, appData);
    }

    /**
     * Unlike the other two overloads, this one passes duration to onEventValue as the event's
     * numeric value, so the event carries a number as well as being counted.
     */
    public static void logEventForBook(Context context, String eventName, String bookId, String bookName, int duration) {
        HashMap<String, String> appData = new HashMap<>();
        appData.put("bookId", bookId);
        appData.put("bookName", bookName);
        MobclickAgent.onEventValue(context, eventName, appData, duration);
    }

    public static void logEventForBook(Context context, String eventName, Book.BookPreview book) {
        HashMap<String, String> appData = new HashMap<>();
        appData.put("bookId", book.bookId);
        appData.put("bookName", book.title);
        MobclickAgent.onEvent(context, eventName, appData);
    }
}
