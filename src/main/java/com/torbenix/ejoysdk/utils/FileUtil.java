/*
 * Hashes a file's bytes with MD5 in 8 KB chunks and writes the digest as hex; any open, read or
 * digest failure is logged and answered as "".
 */
package com.torbenix.ejoysdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * The file's MD5 as 32 lowercase hex digits, "" when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero and prints negative bytes unsigned: byte 10 gives
                // "0a" and byte -1 gives "ff", so the 16 digest bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("FileUtil", "md5 of " + file + " failed: " + e);
            return "";
        }
    }
}
