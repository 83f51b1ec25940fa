package sdk.core.log;

public class Recorder {
    public static void record(String key, String value) {
        throw new UnsupportedOperationException("issue 13");
    }
}
