package com.lanvilor.qrcode.common.util.thread;

public class ThreadManager {
    public static void post(int type, Runnable runnable) {
        throw new UnsupportedOperationException("issue 3");
    }
}
