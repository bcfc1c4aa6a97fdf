/*
 * Maps a book id to its cache folder under the app's files directory and to the files inside it,
 * and uses a SharedPreferences store to remember which version each book has. A version is stored
 * as the hex string of a Date's millisecond time under one of two keys: the book id itself for the
 * cached version, and the book id plus "ref" for the base reference version. The folder name is
 * the book id followed by that hex. init must run before any method that reads the store, because
 * the store is a static field set only there. allocateStorageForBook replaces the old folder, a
 * setter then records the version, and every path getter resolves the folder through bookDir.
 */
package com.dalrovo.english.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrovo.english.ZMApplication;
import com.dalrovo.english.util.FileUtil;
import com.dalrovo.log.LogCollector;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caches folder structure. Root: the app's files directory.
 * [files dir]/[book_id + hex of version millisecond time]/
 * [files dir]/[book_id + hex of version millisecond time]/book_audio.mp3
 * [files dir]/[book_id + hex of version millisecond time]/book_cover.png
 * [files dir]/[book_id + hex of version millisecond time]/book_pages/
 * [files dir]/[book_id + hex of version millisecond time]/book_wordaudios/
 * [files dir]/[book_id + hex of version millisecond time]/vocabulary/
 */
public class BookConstants {
    /**
     * Null until init runs; every version read or write goes through it.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Private mode limits the store to this app.
        preferences = context.getSharedPreferences("BUK", Context.MODE_PRIVATE);
    }

    public final static String WORD_AUDIO_PATH="book_wordaudios";
    public final static String PAGES_PATH="book_pages";
    public final static String VOB_PATH="vocabulary";
    public final static String AUDIO_NAME="book_audio.mp3";
    public final static String COVER_NAME="book_cover.png";
    public final static String SCRIPT_NAME="scripts";
    public final static String QUIZ_NAME="quiz";

    /**
     * The one open audio stream shared by all books; each getAudioFile call closes it and replaces
     * it.
     */
    private static FileInputStream audioStream;

    /**
     * Returns the descriptor of book_audio.mp3 in the folder that bookDir picks, or null if
     * opening fails, after printing and reporting the error.
     */
    public static FileDescriptor getAudioFile(Context context,final String bookid){
        File bookroot=bookDir(context,bookid);
        String audioFullPath=new File(bookroot,AUDIO_NAME).getAbsolutePath();
        try {
            //Note: assume this book exists in book root
            // The stream stays open, so its descriptor stays valid, until the next book's audio
            // is opened; the player has taken its own copy of it by then.
            if (audioStream != null) audioStream.close();
            audioStream = new FileInputStream(audioFullPath);
            return audioStream.getFD();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(),e);
        } catch (IOException e) {
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(),e);
        }
        return null;
    }
    public static File getPagesFile(Context context, final String bookid, String fileName) {

        File bookroot = bookDir(context, bookid);
        String pagesFullPath = new File(bookroot, PAGES_PATH).getAbsolutePath();
        return new File(pagesFullPath, fileName);
    }

    /**
     * Returns the first file in the vocabulary folder whose name ends with "_" plus index: index 3
     * matches "cat_3" but not "cat_13" or "cat_3.png". Among several matches, listFiles order
     * decides. Returns null when the folder is missing or nothing matches.
     */
    public static File getVobWordPicturesFile(Context context,final String bookid,final Integer index) {
        File bookroot = bookDir(context, bookid);
        File vobFullPath = new File(bookroot, VOB_PATH);
        File[] files=vobFullPath.listFiles();
        String searchingName="_"+index;
        if (files==null){
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName=files[i].getName();
            if (fileName.endsWith(searchingName)){
                return files[i];
            }
        }
        return null;
    }

    /**
     * Collects the absolute paths of vocabulary files whose names start with the word plus "_",
     * matched case-sensitively: "cat" picks "cat_1.png" and "cat_2.png" but not "Cat_1.png". A
     * missing folder gives an empty list, never null.
     */
    public static List<String> getVobWordPicturesFullPath(Context context,final String bookid,String word) {
        File bookroot = bookDir(context, bookid);
        File vobFullPath = new File(bookroot, VOB_PATH);
        List<String> wordFiles=new ArrayList<>();
        File[] files=vobFullPath.listFiles();
        if (files==null){
            return wordFiles;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName=files[i].getName();
            if (fileName.startsWith(word+"_")){
                wordFiles.add(files[i].getAbsolutePath());
            }
        }
        return wordFiles;
    }

    public static File getVobFile(Context context, final String bookid, String fileName) {
        File bookroot = bookDir(context, bookid);
        String vobFullPath = new File(bookroot, VOB_PATH).getAbsolutePath();
        return new File(vobFullPath, fileName);
    }

    /**
     * Checks for a file named exactly the lowercased word, with no extension added: "Apple" looks
     * for book_wordaudios/apple and gives null if it is absent.
     */
    public static String getWordAudioPath(Context context, final String bookid, String word) {
        File bookroot = bookDir(context, bookid);
        String vobFullPath = new File(bookroot, WORD_AUDIO_PATH).getAbsolutePath();
        File mp3file=new File(vobFullPath,word.toLowerCase());
        if (mp3file.exists())
            return mp3file.getAbsolutePath();
        else
            return null;
    }

    /**
     * Builds the folder for a given version without reading the store: book "b1" with a Date of
     * 1000 ms gives folder "b13e8".
     */
    public static File bookDir(Context context, final String bookid, Date updateAt) {
        String updateHex = Long.toHexString(updateAt.getTime());
        File bookdir=new File(context.getFilesDir(),bookid+updateHex);
        return bookdir;
    }

    /**
     * The plain book-id key wins, and the "ref" key is read only when the plain key is absent.
     */
    public static File bookDir(Context context, final String bookid){
        String updateAt=preferences.getString(bookid,null);
        //check base book cached version info
        if (updateAt==null){
            updateAt=preferences.getString(bookid+"ref",null);
        }
        File bookdir=new File(context.getFilesDir(),bookid+updateAt);
        return bookdir;
    }

    /**
     * True only when the plain book-id key is set; a stored "ref" version alone does not count.
     */
    public static boolean hasCachedVersion(Context context, String bookId) {
        String lastUpdate = preferences.getString(bookId,null);
        return (lastUpdate != null);
    }

    public static boolean wasCachedVersionOutOfDate(Context context, String bookId, Date updateDate) {
        String updateHex = Long.toHexString(updateDate.getTime());
        // A missing key reads as "", which never equals a hex string from toHexString, so a book
        // with no stored version always counts as out of date.
        String lastUpdate = preferences.getString(bookId,"");
        return !lastUpdate.equalsIgnoreCase(updateHex);
    }
    /**
     * Same check against the "ref" key; it needs no Context.
     */
    public static boolean wasCachedBookReferenceVersionOutOfDate(String bookId, Date updateDate) {
        String updateHex = Long.toHexString(updateDate.getTime());
        String lastUpdate = preferences.getString(bookId+"ref","");
        return !lastUpdate.equalsIgnoreCase(updateHex);
    }

    /**
     * Deletes the folder of the currently recorded version (plain key first, then "ref") and
     * creates the folder for updateDate. Both keys are removed only when that old folder exists.
     * No key is written here, so the caller must store the new version with setBookVersion or
     * setBookReferenceVersion before bookDir can find the new folder.
     */
    public static File allocateStorageForBook(Context context, String bookId, Date updateDate) {
        File rootFolder = context.getFilesDir();
        String lastUpdate;

        //check history cached version info
        lastUpdate = preferences.getString(bookId,"");

        //check base book cached version info
        if (lastUpdate.isEmpty())
            lastUpdate = preferences.getString(bookId+"ref","");

        File lastCachedDirectory = new File(rootFolder, bookId + lastUpdate);
        if (lastCachedDirectory.exists()) {
            FileUtil.deleteFolder(lastCachedDirectory);
            preferences.edit().remove(bookId).commit();
            preferences.edit().remove(bookId+"ref").commit();
        }
        String updateHex = Long.toHexString(updateDate.getTime());
        File newDirectory = new File(rootFolder, bookId + updateHex);
        newDirectory.mkdirs();
        return newDirectory;
    }

    public static String getBookReferenceVersion(String bookId){
        String lastUpdate=preferences.getString(bookId+"ref","");
        return lastUpdate;
    }
    public static void setBookReferenceVersion(String bookId, Date updateAt){
        String hexDate=Long.toHexString(updateAt.getTime());
        // commit writes synchronously, so the version is stored before the method returns.
        preferences.edit().putString(bookId + "ref", hexDate).commit();
    }

    public static String getBookVersion(String bookId){
        String lastUpdate=preferences.getString(bookId,"");
        return lastUpdate;
    }
    public static void setBookVersion(String bookId, Date updateDate){
        String hexDate=Long.toHexString(updateDate.getTime());
        preferences.edit().putString(bookId, hexDate).commit();
    }
}
