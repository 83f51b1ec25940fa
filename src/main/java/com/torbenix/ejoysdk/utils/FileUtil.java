package com.torbenix.ejoysdk.utils;

public class FileUtil {
    public static String md5(java.io.File file) {
        throw new UnsupportedOperationException("issue 7");
    }
}
