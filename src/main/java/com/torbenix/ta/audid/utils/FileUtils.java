package com.torbenix.ta.audid.utils;

import android.text.TextUtils;

import java.io.File;

import sdk.core.util.fileutil.FileUtils2;

public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds. An empty path deletes nothing.
     */
    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            FileUtils2.deleteDirectory(path);
        }
        FileUtils2.deleteFile(file);
    }
}
