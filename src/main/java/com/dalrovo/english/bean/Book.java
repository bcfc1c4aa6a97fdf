/*
 * Builds in-memory books from the folders of downloaded book files, and reads the JSON listings of
 * books and products. createBookFromFolder resolves a book directory and passes it to
 * loadBookFromFolder. That method parses the "scripts" JSON into pages, subtitles and a
 * vocabulary, then loads the optional "quiz" JSON through loadQuiz. A loaded Book then serves
 * pages, its cover Uri and multiple-choice translation options built from its vocabulary. The
 * nested Json* classes mirror the JSON keys that Gson fills by field name, so renaming a field
 * leaves that value null.
 */
package com.dalrovo.english.bean;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrovo.english.bean.Page.AnimationType;
import com.dalrovo.english.bean.Page.SubtitleColor;
import com.dalrovo.english.bean.Quiz.QuizItem;
import com.dalrovo.english.bean.Subtitle.Piece;
import com.dalrovo.english.bean.Vocabulary.WordInVocabulary;
import com.dalrovo.english.util.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Book {
    /**
     * Set only by loadBookFromFolder; getCoverUri needs it to resolve the book directory.
     */
    public Context context;

    public String bookId;
    public String title;
    public List<Page> pages;
    /**
     * Taken from the script's duration, which is read through intValue().
     */
    public long length;
    public Quiz quiz;

    public Vocabulary vocabulary;

    private Book(String bookId){
        this.bookId = bookId;
        this.pages = new ArrayList<Page>();
    }

    /**
     * Returns null when the book's directory does not exist, and otherwise copies the listing
     * fields without reading any file. level must be a decimal integer string, or Integer.valueOf
     * throws NumberFormatException.
     */
    public static BookPreview createBookReferenceFromFolder(Context context, JsonBook jsonBook){
        BookPreview book = null;
        File bookdir = BookConstants.bookDir(context, jsonBook.objectId);

        if(!bookdir.exists()){
            book = null;
        }else{
            book = new Book.BookPreview();

            book.title = jsonBook.title;
            book.bookId = jsonBook.objectId;
            book.level = Integer.valueOf(jsonBook.level);
            book.book_audios = jsonBook.book_audios;
            book.book_pages = jsonBook.book_pages;
            book.quiz = jsonBook.quiz;
            book.scripts = jsonBook.scripts;
            book.updateAt = jsonBook.updatedAt;
            book.book_cover = jsonBook.book_cover;
        }
        return book;
    }

    /**
     * Uses the bookDir overload that also takes updateAt. It returns null if that directory is
     * missing, and also when loadBookFromFolder finds no scripts file there.
     */
    public static Book createBookFromFolder(Context context, String bookId, Date updateAt){
        File bookdir = BookConstants.bookDir(context, bookId, updateAt);
        if(!bookdir.exists()){
            return null;
        }

        return loadBookFromFolder(context, bookId, bookdir);
    }

    public static Book createBookFromFolder(Context context, String bookId){
        File bookdir = BookConstants.bookDir(context, bookId);
        if(!bookdir.exists()){
            return null;
        }
        return loadBookFromFolder(context, bookId, bookdir);
    }

    /**
     * Returns null when the "quiz" file is missing. Any exception while parsing or mapping
     * (malformed JSON, a null type or picture) is caught and also gives null, so a broken quiz
     * never stops a book from loading.
     */
    public static Quiz loadQuiz(Context context, String bookId, File bookdir){
        Quiz quiz = null;
        File script = new File(bookdir, "quiz");
        if(!script.exists()){
            return null;
        }
        String content = FileUtil.readFile(script);
        Gson gson = new Gson();
        Type fooType = new TypeToken<List<JsonQuizItem>>(){}.getType();

        try {
            List<JsonQuizItem> quizes = gson.fromJson(content, fooType);

            List<QuizItem> quizItems = new  ArrayList<QuizItem>();

            for(JsonQuizItem jsonItem: quizes){
                // Type names match case-insensitively; for example "word_e2c" gives WORD_E2C, and
                // any other value gives UKNOWN instead of failing.
                Quiz.QUIZ_TYPE type = Quiz.QUIZ_TYPE.UKNOWN;

                if (jsonItem.type.equalsIgnoreCase("WORD_E2C")){
                    type = Quiz.QUIZ_TYPE.WORD_E2C;
                }else if(jsonItem.type.equalsIgnoreCase("READ_UNDERSTAND")){
                    type = Quiz.QUIZ_TYPE.READ_UNDERSTAND;
                }else if(jsonItem.type.equalsIgnoreCase("FILL_BLANKS")){
                    type = Quiz.QUIZ_TYPE.FILL_BLANKS;
                }

                Quiz.QUIZ_PIC_SOURCE source = Quiz.QUIZ_PIC_SOURCE.UKNOWN;
                if(jsonItem.picture.source.equalsIgnoreCase("book")){
                    source = Quiz.QUIZ_PIC_SOURCE.BOOK;
                }else if (jsonItem.picture.source.equalsIgnoreCase("word")){
                    source = Quiz.QUIZ_PIC_SOURCE.WORD;
                }

                if(source == Quiz.QUIZ_PIC_SOURCE.WORD
                        && type == Quiz.QUIZ_TYPE.WORD_E2C){

                }
                QuizItem quizItem = new Quiz.QuizItem(type,
                        jsonItem.question,
                        jsonItem.answers,
                        jsonItem.options,
                        source,
                        jsonItem.picture.name);

                quizItems.add(quizItem);

            }

            quiz = new Quiz(quizItems);
        } catch (Exception e) {
            e.printStackTrace();
            quiz = null;
        }
        return quiz;
    }

    /**
     * Returns null only when the "scripts" file is missing. Unlike loadQuiz, parse errors and
     * missing required keys are not caught here, so they reach the caller.
     */
    private static Book loadBookFromFolder(Context context, String bookId, File bookdir){

        Book book = null;

        File script = new File(bookdir, "scripts");
        if(!script.exists()){
            return null;
        }

        book = new Book(bookId);
        book.context = context;

        String content = FileUtil.readFile(script);
        Gson gson = new Gson();
        Type fooType = new TypeToken<JsonScript>(){}.getType();
        JsonScript scriptObj = gson.fromJson(content, fooType);

        Log.d("", "");

        // duration must be present, or intValue() throws NullPointerException.
        book.length = scriptObj.duration.intValue();
        book.title = scriptObj.title;
        book.vocabulary = buildVocabulary(context, bookId, scriptObj);

        // Pages are appended in script order, so getPage(i) returns the i-th page of the JSON.
        for(JsonPage jsonPage: scriptObj.pages){
            List<Piece> pieces = new ArrayList<Piece>();

            for(JsonPiece jsonPiece: jsonPage.pieces){
                Piece piece = new Piece(jsonPiece.english,
                        jsonPiece.chinese,
                        jsonPiece.offset.intValue(),
                        jsonPiece.line);

                pieces.add(piece);
            }

            // subtitle_location needs at least two entries; index 0 and index 1 are passed as the
            // two position arguments.
            Subtitle subtitle = new Subtitle(jsonPage.chn,
                    jsonPage.subtitle_location.get(0).intValue(),
                    jsonPage.subtitle_location.get(1).intValue(),
                    pieces);

            // Colour names match case-insensitively, and any unrecognised value keeps BLACK.
            SubtitleColor subtitleColor = SubtitleColor.BLACK;
            if(jsonPage.txtcolor.equalsIgnoreCase("black")){
                subtitleColor = SubtitleColor.BLACK;
            }else if(jsonPage.txtcolor.equalsIgnoreCase("white")){
                subtitleColor = SubtitleColor.WHITE;
            }

            String pagePath = jsonPage.picture;
            AnimationType animationType = AnimationType.NONE;

            // An unknown animation name keeps NONE. A missing animation key leaves the field null,
            // and switching on a null String throws NullPointerException.
            switch(jsonPage.animation) {
                case "none":
                    animationType = AnimationType.NONE; break;
                case "scale_up":
                    animationType = AnimationType.SCALE_UP; break;
                case "scale_down":
                    animationType = AnimationType.SCALE_DOWN; break;
                case "translate_to_left":
                    animationType = AnimationType.TRANSLATE_LEFT; break;
                case "translate_to_right":
                    animationType = AnimationType.TRANSLATE_RIGHT; break;
                case "translate_to_up":
                    animationType = AnimationType.TRANSLATE_UP; break;
                case "translate_to_down":
                    animationType = AnimationType.TRANSLATE_DOWN; break;
                default:
                    break;
            }

            // pic_size, like subtitle_location, must hold at least two values, used in the order
            // index 0 then index 1.
            Page page = new Page(subtitle, subtitleColor, pagePath, jsonPage.duration, animationType, jsonPage.pic_size.get(0).intValue(), jsonPage.pic_size.get(1).intValue());
            book.pages.add(page);
        }

        // The quiz is loaded last and may be null, while the pages and vocabulary above are still
        // kept.
        book.quiz = loadQuiz(context, bookId, bookdir);

        return book;
    }

    /**
     * Only words that have both a ref and a test entry are kept. newWords holds their keys in
     * script order, and newWordMap maps each key to its entry. A key that repeats is added to the
     * list twice, while the map keeps the later entry.
     */
    private static Vocabulary buildVocabulary(Context context, String bookId, JsonScript jsonScript){
        Map<String, WordInVocabulary> newWordMap = new HashMap<String, WordInVocabulary>();
        List<String> newWords = new ArrayList<String>();

        for(JsonWord jsonWord: jsonScript.vocabulary.words){
            if(jsonWord.ref!=null && jsonWord.test != null){
                // The key keeps only ASCII letters and whitespace and is lowercased; for example
                // "Ice-cream! " becomes "icecream" and "Mr. Fox" becomes "mr fox". The same key
                // names the word's audio and picture files.
                String english = jsonWord.ref.eng.replaceAll("[^a-zA-Z\\s]+", "").toLowerCase().trim();
                String chinese = jsonWord.ref.chn.trim();

                String testEnglish = jsonWord.test.eng.replaceAll("[^a-zA-Z\\s]+", "").toLowerCase().trim();
                String testChinese = jsonWord.test.chn.trim();

                // vs is only trimmed and passed on as-is.
                String testAgainst = jsonWord.test.vs.trim();
                String audioPath = BookConstants.getWordAudioPath(context , bookId, english);

                String audioTestPath = BookConstants.getWordAudioPath(context , bookId, testEnglish);

                List<String> pictures =  BookConstants.getVobWordPicturesFullPath(context, bookId, english);

                WordInVocabulary wordInVocabulary = new WordInVocabulary(english, chinese, audioPath, testEnglish, testChinese, audioTestPath ,testAgainst, pictures);

                newWordMap.put(english, wordInVocabulary);
                newWords.add(english);
            }
        }

        Vocabulary vocabulary = new Vocabulary(newWords, newWordMap);

        return vocabulary;

    }

    /**
     * Builds the path from the two-argument bookDir, which ignores any update date, and requires
     * context to have been set.
     */
    public Uri getCoverUri(){
        File coverfile = new File(BookConstants.bookDir(context, bookId), "book_cover.png");
        return Uri.fromFile(coverfile);
    }

    /**
     * index must be within 0..pages.size()-1, or List.get throws IndexOutOfBoundsException.
     */
    public Page getPage(int index){
        return pages.get(index);
    }

    /**
     * Linear search that ignores case; used to keep the offered options free of duplicates.
     */
    private boolean contains(String element, List<String> list){
        for(String candidate: list){
            if(candidate.equalsIgnoreCase(element))
                return true;
        }

        return false;
    }

    /**
     * The correct translation is always at index 0 of the result, followed by translations of
     * other vocabulary words in random order. Example: optionCount 4, and a vocabulary with only
     * two other words, whose translations differ: the loop adds both, and one filler from
     * randomAnswers fills the last place. The result has fewer than optionCount entries only if
     * the fillers also run out.
     */
    public List<String> buildEnglish2ChineseTest(int wordIndex, int optionCount){
        List<String> answers = new ArrayList<String>();

        WordInVocabulary wordInVocabulary = vocabulary.get(wordIndex);
        answers.add(wordInVocabulary.testChinese);


        // The shuffle works on a copy, so the order of vocabulary.newWords itself is left
        // unchanged.
        List<String> copy = new ArrayList<String>(vocabulary.newWords);
        Collections.shuffle(copy);

        for(String wordKey: copy){
            WordInVocabulary explanation = vocabulary.getExplainationOfWord(wordKey);

            // skip the tested word itself and any word sharing its translation
            if(!wordKey.equalsIgnoreCase(wordInVocabulary.text) &&
                    !wordInVocabulary.testChinese.equalsIgnoreCase(explanation.testChinese)){
                // check if already in the options
                if(!contains(explanation.testChinese, answers)){
                    answers.add(vocabulary.getExplainationOfWord(wordKey).testChinese);
                }
            }

            // The size is checked after each word, so the loop stops as soon as enough options
            // have been collected.
            if(answers.size()>=optionCount)
                break;
        }

        // fill the remaining options with random translations
        int optionsLeft = optionCount - answers.size();
        if(optionsLeft>0){
            // Shuffles the shared static list in place; a fixed-size Arrays.asList list allows
            // reordering. A filler already among the options is skipped.
            Collections.shuffle(randomAnswers);
            for(int i=0; i<randomAnswers.size() && answers.size()<optionCount; i++){
                String filler = randomAnswers.get(i).trim();
                if(!contains(filler, answers)){
                    answers.add(filler);
                }
            }
        }

        return answers;
    }


    /**
     * Fallback Chinese options used when the vocabulary gives too few distinct translations.
     * Entries are used without their trailing spaces.
     */
    public static final List<String> randomAnswers = Arrays.asList(
            "钢笔", "铅笔", "铅笔盒 ", "尺子", "书", "包", "明信片 ", "报纸 ", "书包", "橡皮", "蜡笔", "卷笔刀", "故事书", "笔记本", "语文书", "英语书",
            "数学书", "杂志", "报纸 ","词典",
            "脚", "头 ", "脸", "头发", "鼻子", "嘴", "眼睛", "耳朵", "手臂", "手", "手指", "腿", "尾巴",
            "蓝", "黄", "绿", "白", "黑", "粉红", "紫 ", "橙",
            "棕",
            "狗", "猪", "鸭", "兔子", "马", "大象",
            "蚂蚁", "鱼", "鸟", "蛇", "鼠", "熊猫", "熊", "狮", "老虎", "狐狸", "斑马",
            "鹿", "长颈鹿",
            "鹅", "母鸡", "火鸡",
            "小羊", "绵羊", "山羊",
            "鲨鱼", "海豹",
            "朋友", "男孩",
            "玩", "游泳", "溜冰", "飞", "跳", "走", "跑", "爬",
            "打架", "荡秋千",
            "吃", "睡觉", "喜欢", "有", "买", "拍（照），带",
            "居住","教",
            "去",
            "学习", "学习", "唱歌", "跳舞", "划", "浇花","拖地",
            "打扫房间", "摆餐桌",
            "洗衣服", "洗盘子", "用电脑",
            "做早操","吃早餐","吃晚饭", "体育运动", "爬山", "拜访","祖父母","堆雪人","画画","烧晚饭","接电话","听音乐"
            );
    /**
     * Summary of one book from a listing, built without reading any of its files. toJson and
     * fromJson use the same date pattern, so updateAt survives a round trip at whole-second
     * precision.
     */
    public static class BookPreview {
        public String bookId;
        public String title;
        public int level;
        public JsonFile book_audios;
        public JsonFile book_cover;
        public JsonFile book_pages;
        public JsonFile quiz;
        public JsonFile scripts;
        public Date updateAt;

        /**
         * Resolves the same cover path as Book.getCoverUri, but takes the Context as an argument
         * because a preview holds none.
         */
        public Uri getCoverUri(Context context){
            File coverfile = new File(BookConstants.bookDir(context, bookId), "book_cover.png");
            return Uri.fromFile(coverfile);
        }

        public String toJson(){
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String jsonInString = gson.toJson(this);
            return jsonInString;
        }

        public static BookPreview fromJson(String jsonData){
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            BookPreview result = gson.fromJson(jsonData, BookPreview.class);
            return result;
        }

    }

    /**
     * Wraps the "results" array of a product listing; each product's detail lists the JsonBook
     * entries of its books.
     */
    public static class JsonProductTable {
        public List<JsonProduct> results;
        public static JsonProductTable fromJson(String jsonData){
            // The date pattern must match how updatedAt is written in the listing JSON, or parsing
            // fails.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            JsonProductTable result = gson.fromJson(jsonData, JsonProductTable.class);
            return result;
        }
    }

    public static class JsonFile {
        public String filename;
        public String url;
    }

    public static class JsonProduct {
        public String description;
        public String product;
        public List<Book.JsonBook> detail;
    }

    public static class JsonBook {
        public String title;
        public String level;
        public String objectId;
        public Book.JsonFile book_audios;
        public Book.JsonFile book_cover;
        public Book.JsonFile book_pages;
        public Book.JsonFile quiz;
        public Book.JsonFile scripts;
        public Date updatedAt;
    }

    public static class JsonWordPicturesTable {
        public List<JsonWordPicture> results;

        /**
         * Uses a plain Gson with no date pattern, since none of these fields is a Date.
         */
        public static JsonWordPicturesTable fromJson(String jsonData){
            Gson gson = new Gson();
            JsonWordPicturesTable result = gson.fromJson(jsonData, JsonWordPicturesTable.class);
            return result;
        }
    }

    public static class JsonWordPicture {
        public String word;
        public JsonFile picture;
        public Integer index;
    }

    public static class JsonQuizItem {
        public String type;
        public String question;
        public List<String> options;

        public JsonQuizPicture picture;
        public List<String> answers;

    }

    public static class JsonQuizPicture {
        public String source;
        public String name;
    }




    /**
     * The structure of a book's "scripts" file. pages and vocabulary.words must be present,
     * because loadBookFromFolder and buildVocabulary iterate over them without null checks.
     */
    private class JsonScript{
        public Integer duration;
        public String title;
        public List<JsonPage> pages;
        public JsonVocabulary vocabulary;
        public String cover;
    }

    private class JsonVocabulary{
        public List<JsonWord> words;
    }

    private class JsonWordRef{
        public String eng;
        public String chn;
    }

    private class JsonWordTest{
        public String eng;
        public String chn;
        public String vs;
    }

    private class JsonWord{
        public JsonWordRef ref;
        public JsonWordTest test;
    }

    private class JsonPage{
        public List<Integer> subtitle_location;
        public String txtcolor;
        public String chn;
        public Integer duration;
        public List<JsonPiece> pieces;
        public String picture;
        public String animation;
        public List<Integer> pic_size;
    }

    /**
     * chinese and english are lists of strings; offset must be present because it is read through
     * intValue().
     */
    private class JsonPiece{
        public List<String> chinese;
        public List<String> english;
        public Integer offset;
        public Integer line;
    }
}
