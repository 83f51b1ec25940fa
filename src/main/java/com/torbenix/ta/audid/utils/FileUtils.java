package com.torbenix.ta.audid.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds. An empty path deletes nothing.
     */
    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
