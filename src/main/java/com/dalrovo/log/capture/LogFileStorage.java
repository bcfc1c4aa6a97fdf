/*
 * Holds one append-only report file, files/log/upload.log, behind a singleton created on first
 * use. Every method is synchronized on that instance, so a report written from the crash handler
 * cannot interleave with a read or a delete. Reports are appended as UTF-8 and stay until
 * deleteUploadLogFile removes the file.
 */
package com.dalrovo.log.capture;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.dalrovo.english.util.FileUtil;

/**
 * The file that holds crash and error reports until the next start uploads them.
 */
public class LogFileStorage {

    private static LogFileStorage instance;
    private final File uploadLogFile;

    private LogFileStorage(Context context) {
        uploadLogFile = new File(context.getFilesDir(), "log/upload.log");
    }

    /**
     * The first caller's application context fixes the file location for the whole process;
     * contexts passed later are ignored.
     */
    public static synchronized LogFileStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LogFileStorage(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void saveLogFile(String report) {
        // Creates the log folder on the first save. The result is not checked, because mkdirs also
        // returns false when the folder already exists.
        uploadLogFile.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(uploadLogFile, true), "UTF-8")) {
            writer.write(report);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The kept reports, or null when there are none. */
    public synchronized String readUploadLogFile() {
        return uploadLogFile.exists() ? FileUtil.readFile(uploadLogFile) : null;
    }

    public synchronized boolean deleteUploadLogFile() {
        return uploadLogFile.delete();
    }
}
