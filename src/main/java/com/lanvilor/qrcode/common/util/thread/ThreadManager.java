package com.lanvilor.qrcode.common.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ThreadManager");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the work on a background thread; type is the caller's kind of work. */
    public static void post(int type, Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
