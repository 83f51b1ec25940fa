package com.torbenix.ejoysdk.utils;

import android.content.Context;
import org.json.JSONObject;

public class CalendarEventUtils {
    public static void addCalendarEvent(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 11");
    }

    public static void deleteCalendarEvent(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 11");
    }

    public static void updateCalendarEvent(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 11");
    }

    public static void queryCalendarEvent(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 11");
    }

    public static void queryCalendarEventId(Context context, int cbid, JSONObject params) {
        throw new UnsupportedOperationException("issue 11");
    }
}
