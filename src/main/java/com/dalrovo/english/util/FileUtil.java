/*
 * Small file helpers: reading a text file line by line, writing a string over a file, deleting a
 * folder tree, and locating an app folder on external storage, creating it if needed. Read and
 * write report problems through their return values instead of throwing.
 */
package com.dalrovo.english.util;

import android.os.Environment;

import com.dalrovo.english.ZMApplication;
import com.dalrovo.log.LogCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文件处理类
 */
public class FileUtil {
    /** 以行为单位读取文件，常用于读面向行的格式化文件 */
    public static String readFile(File file) {
        // A missing file gives null, which callers must tell apart from the empty string an empty
        // file gives.
        if (!file.exists()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String readline = null;
            // 一次读入一行数据
            while ((readline = br.readLine()) != null) {
                // Every line, the last included, gets a '\n', so "a\nb" reads back as "a\nb\n".
                builder.append(readline).append('\n');
            }
        } catch (IOException e) {
            // On an IO error partway through, the lines read so far are still returned, not null.
            e.printStackTrace();
            LogCollector.reportError(ZMApplication.getInstance(), e);
        }

        return builder.toString();
    }


    public static boolean writeFile(File file, String cttString) {
        FileOutputStream fos = null;
        boolean release = true;
        try {
            fos = new FileOutputStream(file);
            // Uses the platform default charset, and the stream replaces any existing content.
            fos.write(cttString.getBytes());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } catch (Throwable e1) {
            // Any other throwable, such as a null cttString, also gives false but is not printed.
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    release = false;
                }
            }
        }

        // True only when both the write and the close succeeded.
        return release;
    }

    public static void deleteFolder(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            // Children go first because File.delete fails on a non-empty directory.
            for (File child : files) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    public static File getSdCardHome() {
        File sdCard = Environment.getExternalStorageDirectory();
        File appDir = new File(sdCard.getAbsolutePath(), "com.dalrovo.english.dbei");
        // The folder is returned whether or not mkdirs succeeded.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }
}
