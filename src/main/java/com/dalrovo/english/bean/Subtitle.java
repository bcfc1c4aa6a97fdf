/*
 * Holds one subtitle line placed at a left/top position, with its Chinese script and the English
 * pieces that make it up. Each piece joins its words into text when it is built, and getSentence
 * joins the pieces' text.
 */
package com.dalrovo.english.bean;

import java.util.List;

public class Subtitle {
    public final int top;
    public final int left;
    public final String chineseScript;
    public final List<Piece> pieces;

    public Subtitle(String chineseScript, int left, int top, List<Piece> pieces) {
        this.top = top;
        this.left = left;
        this.chineseScript = chineseScript;
        this.pieces = pieces;
    }

    /**
     * Joins piece texts with single spaces, so pieces "Hello" and "world." give "Hello world.";
     * returns null when there are no pieces.
     */
    public String getSentence() {
        String sentence = null;
        for (Piece piece:
                pieces) {
            if (sentence==null){
                sentence=piece.text;
            }else {
                sentence+=" "+piece.text;
            }
        }
        return sentence;
    }

    public static class Piece {
        public final List<String> englishWords;
        public final List<String> chineseWords;
        public final long offset;
        /**
         * The only non-final field, so it can be overwritten after the constructor sets it.
         */
        public String text;
        public final int lineNo;

        public Piece(List<String> englishWords, List<String> chineseWords, long offset, int lineNo) {
            this.englishWords = englishWords;
            this.chineseWords = chineseWords;
            this.offset = offset;
            this.lineNo=lineNo;

            // Joins the words the same way; an empty word list leaves text null.
            String englishSentence = null;
            for (String word:
                    englishWords) {
                if (englishSentence==null){
                    englishSentence=word;
                }else {
                    englishSentence+=" "+word;
                }
            }
            this.text=englishSentence;
        }
    }
}
