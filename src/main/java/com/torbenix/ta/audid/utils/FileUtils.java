package com.torbenix.ta.audid.utils;

import android.text.TextUtils;

import java.io.File;

import sdk.core.util.fileutil.FileUtils2;

public class FileUtils {

    /**
     * Deletes the file, or the folder with all it holds, subfolders first. An empty path deletes
     * nothing.
     */
    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        FileUtils2.deleteFile(file);
    }
}
