package sdk.core.util;

public class ErrorHandler {
    public static void handle(Throwable t) {
        throw new UnsupportedOperationException("issue 13");
    }
}
