package sdk.core;

/**
 * The code hides its own strings behind this call. It decodes nothing: each value is returned
 * as it is.
 */
public class StringCodec {
    public static String decode(String value) {
        return value;
    }
}
