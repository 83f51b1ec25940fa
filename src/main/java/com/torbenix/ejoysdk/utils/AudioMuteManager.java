package com.torbenix.ejoysdk.utils;

public class AudioMuteManager {
    public static AudioMuteManager getInstance() {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getMuteInfo() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void startListen() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void stopListen() {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean isListenOpen() {
        throw new UnsupportedOperationException("issue 4");
    }
}
