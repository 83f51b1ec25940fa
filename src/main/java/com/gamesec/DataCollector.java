package com.gamesec;

import android.content.Context;

public class DataCollector {

    public static CollectorInfo collectorInfo;

    public static class CollectorInfo {
        public Context context;

        public String getInfo() {
            throw new UnsupportedOperationException("issue 13");
        }
    }

    public static byte[] gsdb(String channel, String info, String extra) {
        throw new UnsupportedOperationException("issue 13");
    }
}
