package sdk.core.log;

public class ErrorLog {
    public static void write(String tag, String msg) {
        throw new UnsupportedOperationException("issue 13");
    }
}
