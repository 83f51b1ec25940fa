/*
 * Helpers for deleting files and directory trees, and for reading or writing a whole file as a
 * string in a shared default charset. Recursive directory deletion is built on the file delete,
 * which renames before deleting. Failures are printed or logged and reported as false or an empty
 * string rather than thrown.
 */
package sdk.core.util.fileutil;

import sdk.core.StringCodec;
import sdk.core.log.ErrorLog;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;

public class FileUtils2 {
    public static final String CHARSET = StringCodec.decode("");
    public static final String LOG_TAG = StringCodec.decode("");

    /**
     * The file is first renamed to its absolute path followed by the current millisecond count,
     * and that new path is deleted. The rename result is ignored; if the rename fails, the new
     * path does not exist, so false is returned and the original stays.
     */
    public static boolean deleteFile(File file) {
        try {
            if (file.exists()) {
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(to);
                return to.delete();
            }
        } catch (Exception e) {
            ErrorLog.write(LOG_TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * A trailing separator is added before the checks; a missing path or a plain file returns
     * false.
     */
    public static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Deletion stops at the first child that fails, and the directory itself is removed only
        // when every child was, so partial failure leaves a partial tree.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i]);
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        // By this point the directory is empty, which lets the rename-and-delete in deleteFile
        // remove it.
        return flag && deleteFile(dirFile);
    }

    /**
     * Returns an empty string for an empty name, a missing file, or a read error.
     */
    public static String readFileToString(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        if (TextUtils.isEmpty(fileName)) {
            return stringBuilder.toString();
        }
        File file = new File(fileName);
        FileInputStream fileInputStream = null;
        if (file.exists()) {
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                fileInputStream = new FileInputStream(file);
                int len;
                while ((len = fileInputStream.read(buffer, 0, 1024)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                // All bytes are collected before decoding, so a multi-byte character split across
                // two 1024-byte reads still decodes correctly.
                stringBuilder.append(new String(bytes.toByteArray(), CHARSET));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fileInputStream) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Overwrites the file, as the stream does not append, copying in 1024-char chunks; a null
     * string returns false and a null charset falls back to CHARSET.
     */
    public static boolean writeStringToFile(String s, File file, String charset) {
        if (null == s) {
            return false;
        }
        StringReader stringReader = new StringReader(s);
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter =
                    new OutputStreamWriter(new FileOutputStream(file),
                            charset == null ? CHARSET : charset);
            char[] ch = new char[1024];
            int len;
            while ((len = stringReader.read(ch)) != -1) {
                outputStreamWriter.write(ch, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Flush and close are nested so close runs even if flush throws; an error here returns
            // false, overriding the true below.
            stringReader.close();
            try {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.flush();
                    } finally {
                        outputStreamWriter.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Creates missing parent directories too; the result of mkdirs is ignored.
     */
    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
