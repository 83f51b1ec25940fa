package com.torbenix.ejoysdk.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "name-1", "name-2", ... and counts how many it has made.
 */
public class EjoysdkThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger threadNumber = new AtomicInteger();

    public EjoysdkThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + threadNumber.incrementAndGet());
    }

    public int getThreadNumber() {
        return threadNumber.get();
    }
}
