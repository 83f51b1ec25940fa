package com.torbenix.ejoysdk.push;

import android.app.Notification;
import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class LocalNotificationManager {

    public static Map<Integer, Notification> progressNotificationMaps = new ConcurrentHashMap<>();

    public static JSONObject addLocalNotification(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static JSONObject addOrUpdateProgressBarNotification(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static JSONObject updateProgressBarNotification(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static JSONObject setupPassiveModeNotificationPresenterInfo(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void removeLocalNotification(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void stopForeground(Context context, JSONObject params) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void onLuaInitFinish() {
        throw new UnsupportedOperationException("issue 6");
    }
}
