/*
 * Holds a quiz as an ordered list of items, each with a type, a question, the accepted answers,
 * the choice options, and a picture name read within the source its enum gives.
 */
package com.dalrovo.english.bean;

import java.util.List;

public class Quiz {
    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through.
     */
    public final List<QuizItem> quizItems;

    public Quiz(List<QuizItem> quizItems) {
        this.quizItems=quizItems;
    }

    /**
     * Fields are final, but the answers and options lists can still change.
     */
    public static class QuizItem{
        public final QUIZ_TYPE type;
        public final String question;
        public final List<String> answers;
        public final List<String> options;
        public final QUIZ_PIC_SOURCE pic_source;
        public final String picName;

        /**
         * The pic_source field is set from picSource; picName is read according to that
         * source.
         */
        public QuizItem(QUIZ_TYPE type, String question, List<String > answers, List<String> options, QUIZ_PIC_SOURCE picSource, String picName) {

            this.type = type;
            this.question = question;
            this.answers = answers;
            this.options = options;
            this.pic_source = picSource;
            this.picName = picName;
        }
    }

    public static enum QUIZ_TYPE {READ_UNDERSTAND,WORD_E2C, FILL_BLANKS,UKNOWN}
    public static enum QUIZ_PIC_SOURCE {BOOK,WORD,UKNOWN}
}
