package sdk.core.config;

public class AppConfig {
    public static String getChannelValue() {
        throw new UnsupportedOperationException("issue 13");
    }
}
