package com.gamesec;

import android.content.Context;
import android.os.Build;

import com.torbenix.ejoysdk.utils.JsonUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import sdk.core.config.SdkStatus;

/**
 * The security part's device data. {@link #init(Context)} collects the info and marks the part
 * initialised. {@link #gsdb} is a plain stand-in: the real one is a native blob that is not in
 * the project; this one only packs its three inputs as UTF-8 text, one a line.
 */
public class DataCollector {

    public static volatile CollectorInfo collectorInfo;

    public static class CollectorInfo {
        public Context context;
        private final String info;

        CollectorInfo(Context context, String info) {
            this.context = context;
            this.info = info;
        }

        public String getInfo() {
            return info;
        }
    }

    /** Collects the device's info, then sets SdkStatus.initState to 1. */
    public static void init(Context context) {
        JSONObject info = new JSONObject();
        JsonUtil.pubObject(info, "package", context.getPackageName());
        JsonUtil.pubObject(info, "brand", Build.BRAND);
        JsonUtil.pubObject(info, "model", Build.MODEL);
        JsonUtil.pubObject(info, "sdk", Build.VERSION.SDK_INT);
        collectorInfo = new CollectorInfo(context.getApplicationContext(), info.toString());
        SdkStatus.initState = 1;
    }

    public static byte[] gsdb(String channel, String info, String extra) {
        return (channel + "\n" + info + "\n" + extra).getBytes(StandardCharsets.UTF_8);
    }
}
