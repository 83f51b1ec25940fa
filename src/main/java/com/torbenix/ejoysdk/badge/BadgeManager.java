package com.torbenix.ejoysdk.badge;

public class BadgeManager {
    public static BadgeManager instance() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void refreshTree(String rawJson) {
        throw new UnsupportedOperationException("issue 7");
    }
}
