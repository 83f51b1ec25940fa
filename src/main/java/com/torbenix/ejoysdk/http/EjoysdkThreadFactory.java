package com.torbenix.ejoysdk.http;

public class EjoysdkThreadFactory implements java.util.concurrent.ThreadFactory {
    public EjoysdkThreadFactory(String name) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Thread newThread(Runnable r) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int getThreadNumber() {
        throw new UnsupportedOperationException("issue 5");
    }
}
