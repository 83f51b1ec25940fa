/*
 * Computes a hex digest of a file or stream with an algorithm named by a decoded string,
 * left-padded to 32 characters, and compares two such strings after trimming a decoded leading
 * prefix. fileHash opens the file and delegates to streamHash. Failures give an empty string
 * rather than an exception.
 */
package sdk.core.util.fileutil;

import sdk.core.StringCodec;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HashUtils {

    static {
        StringCodec.decode("");
    }

    /**
     * Both strings must be exactly 32 characters; a null hash2 gives false.
     */
    public static boolean hashEquals(String hash1, String hash2) {
        boolean hash1Validate = hash1.length() == 32;
        boolean hash2Validate = hash2 != null && hash2.length() == 32;
        if (hash1Validate && hash2Validate) {
            return trimLeadingChars(hash1).equals(trimLeadingChars(hash2));
        } else {
            return false;
        }
    }

    /**
     * Each pass removes one character while the string starts with the decoded prefix; null or
     * empty input comes back unchanged.
     */
    public static String trimLeadingChars(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return hash;
        }
        while (hash.startsWith(StringCodec.decode(""))) {
            hash = hash.substring(1);
        }
        return hash;
    }

    public static String fileHash(File file) {
        if (!file.exists()) {
            return "";
        }
        // A missing file or any read error gives an empty string; the stream is closed on exit
        // either way.
        try (InputStream in = new FileInputStream(file)) {
            return streamHash(in);
        } catch (Exception e) {
            return "";
        }
    }

    public static String streamHash(InputStream in) {
        MessageDigest messageDigest;
        // 512 << 10 is 524288 bytes (512 KiB) per read.
        final int BUFFER_SIZE = 512 << 10;
        try {
            messageDigest = MessageDigest.getInstance(StringCodec.decode(""));
            DigestInputStream digestInputStream = new DigestInputStream(in, messageDigest);
            digestInputStream.on(true);
            byte[] buffer = new byte[BUFFER_SIZE];
            // The digest updates as bytes pass through the digest stream, so the loop body needs
            // no code.
            while (digestInputStream.read(buffer) > 0) {
            }
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();
            // Signum 1 keeps the value non-negative, and toString(16) drops leading zero digits,
            // so the result is padded back to 32 characters below.
            BigInteger bigInt = new BigInteger(1, resultByteArray);
            digestInputStream.close();
            // The caller's stream is closed here on success, but not when an exception is thrown.
            in.close();
            // 左侧补齐到32位
            StringBuilder builder = new StringBuilder(bigInt.toString(16));
            while (builder.length() < 32) {
                builder.insert(0, StringCodec.decode(""));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
