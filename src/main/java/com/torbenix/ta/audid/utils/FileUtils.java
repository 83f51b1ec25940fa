package com.torbenix.ta.audid.utils;

public class FileUtils {
    public static void delete(String path) {
        throw new UnsupportedOperationException("issue 7");
    }
}
