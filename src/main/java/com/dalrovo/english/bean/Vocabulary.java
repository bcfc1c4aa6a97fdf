/*
 * Holds a book's new words: newWords keeps their order and newWordMap looks each one up by a
 * normalized key. Lookups by piece or by string normalize the text first. get(index) uses the list
 * entry as the key unchanged, so list entries must already be normalized for it to find them.
 */
package com.dalrovo.english.bean;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class Vocabulary {
    public final Map<String, WordInVocabulary> newWordMap;
    public final List<String> newWords;

    public Vocabulary(List<String> newWords, Map<String, WordInVocabulary> newWordMap) {
        this.newWordMap = newWordMap;
        this.newWords = newWords;
    }

    public boolean isWordInVocabulary(Subtitle.Piece piece) {
        // Strips everything except ASCII letters and whitespace, lowercases, then trims. "Apple,"
        // becomes "apple" and "It's" becomes "its", because punctuation inside a word is dropped,
        // not split on.
        String key = piece.text.replaceAll("[^a-zA-Z\\s]+", "").toLowerCase().trim();
        return newWordMap.containsKey(key);
    }

    public WordInVocabulary getExplainationOfWord(Subtitle.Piece piece) {
        String key = piece.text.replaceAll("[^a-zA-Z\\s]+", "").toLowerCase().trim();
        return newWordMap.get(key);
    }

    public WordInVocabulary getExplainationOfWord(String englishWord){
        String key = englishWord.replaceAll("[^a-zA-Z\\s]+", "").toLowerCase().trim();
        return newWordMap.get(key);
    }
    /**
     * Counts the ordered list, which sets the index range that get accepts.
     */
    public int size() {
        return newWords.size();
    }

    public WordInVocabulary get(int index) {
        return newWordMap.get(newWords.get(index));
    }

    public static class WordInVocabulary {
        public final String text, chinese, testAgainst;
        public final String audioPath;
        public final String testText;
        public final String testChinese;
        public final String testAudioPath;
        public final List<String> pictures;

        public WordInVocabulary(String text, String chinese, String audioPath, String testText, String testChinese, String testAudioPath, String testAgainst, List<String> pictures) {
            this.text = text;
            this.chinese = chinese;
            this.testText = testText;
            this.testChinese = testChinese;
            this.testAgainst = testAgainst;
            this.pictures = pictures;
            this.audioPath = audioPath;
            this.testAudioPath = testAudioPath;
        }

        public List<String> getWarmupPictures() {
            return pictures;
        }

        /**
         * Creates a new Random on each call; an empty pictures list makes nextInt throw
         * IllegalArgumentException.
         */
        public String getPictureRandomly() {
            Random random=new Random();
            int index=random.nextInt(pictures.size());
            return pictures.get(index);
        }
    }
}
