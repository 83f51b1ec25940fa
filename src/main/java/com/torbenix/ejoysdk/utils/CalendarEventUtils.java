/*
 * Each public call first checks both calendar permissions, and stops there after granted has
 * answered code 2. Calls that need them then check title and start_time, work on
 * CalendarContract.Events through the ContentResolver, and answer cbid through LuaCall. Adding
 * picks a writable calendar with calendarId, which may create a local calendar the first time.
 * Lookups match title and start time exactly. JSON and resolver exceptions are caught and answered
 * as code 1.
 */
package com.torbenix.ejoysdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.grant.GrantManager;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar events for Lua, on the system calendar (CalendarContract). Params: "title",
 * "description", "start_time" and "end_time" (ms), "remind" (minutes before, for a reminder),
 * "event_id". Answers have "code": 0 done, 1 failed (with "msg"), 2 no calendar permission (it is
 * asked for; call again once granted).
 */
public class CalendarEventUtils {
    private static final String TAG = "CalendarEventUtils";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final int REQUEST_CODE = 0x0CA1;
    /**
     * The cursors are read by index, so this order is what indices 0 to 4 mean in both query
     * methods.
     */
    private static final String[] EVENT_COLUMNS = {Events._ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND};
    /**
     * An exact match on both, e.g. title "Raid" with DTSTART 3600000.
     */
    private static final String TITLE_AND_START = Events.TITLE + " = ? AND " + Events.DTSTART + " = ?";

    /** Adds an event (title and start_time needed) to a writable calendar; answers "event_id". */
    public static void addCalendarEvent(Context context, int cbid, JSONObject params) {
        // Permission is checked first, so without it the params aren't validated. Each failing
        // check has already answered.
        if (!granted(context, cbid) || !hasTitleAndTime(cbid, params)) {
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = eventValues(params);
            // hasTitleAndTime only checks that the key is there. getLong throws JSONException when
            // the value isn't a number, which answers code 1.
            long start = params.getLong("start_time");
            // Without end_time the event lasts zero time, ending at its start. This overrides any
            // DTEND that eventValues set.
            values.put(Events.DTEND, params.optLong("end_time", start));
            values.put(Events.CALENDAR_ID, calendarId(context));
            // The provider needs a time zone to insert an event.
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // The default -1 means no reminder. 0 alerts at the start, and 15 alerts 15 minutes
            // before.
            int remind = params.optInt("remind", -1);
            values.put(Events.HAS_ALARM, remind >= 0 ? 1 : 0);
            // A null uri from insert makes parseId throw, which ends as code 1.
            long eventId = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, values));
            if (remind >= 0) {
                ContentValues reminder = new ContentValues();
                reminder.put(Reminders.EVENT_ID, eventId);
                reminder.put(Reminders.MINUTES, remind);
                reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                // If this insert throws, the event stays inserted but the answer is code 1.
                resolver.insert(Reminders.CONTENT_URI, reminder);
            }
            JSONObject json = JsonUtil.result(0, null);
            JsonUtil.pubObject(json, "event_id", eventId);
            answer(cbid, json);
        } catch (JSONException | RuntimeException e) {
            answer(cbid, JsonUtil.result(1, "add failed: " + e));
        }
    }

    /** Deletes the event "event_id"; answers "count", the events deleted. */
    public static void deleteCalendarEvent(Context context, int cbid, JSONObject params) {
        if (!granted(context, cbid)) {
            return;
        }
        try {
            // A missing or non-numeric event_id throws JSONException and answers code 1.
            Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, params.getLong("event_id"));
            // A count of 0, for an event that doesn't exist, still answers code 0.
            answerCount(cbid, context.getContentResolver().delete(uri, null, null));
        } catch (JSONException | RuntimeException e) {
            answer(cbid, JsonUtil.result(1, "delete failed: " + e));
        }
    }

    /** Sets the given title, description, start_time, end_time of the event "event_id"; answers "count". */
    public static void updateCalendarEvent(Context context, int cbid, JSONObject params) {
        if (!granted(context, cbid)) {
            return;
        }
        try {
            Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, params.getLong("event_id"));
            // Only keys present in params change: {"event_id":5,"title":"X"} changes just the
            // title.
            answerCount(cbid, context.getContentResolver().update(uri, eventValues(params), null, null));
        } catch (JSONException | RuntimeException e) {
            answer(cbid, JsonUtil.result(1, "update failed: " + e));
        }
    }

    /** Answers "events": each event with this title and start_time. */
    public static void queryCalendarEvent(Context context, int cbid, JSONObject params) {
        if (!granted(context, cbid) || !hasTitleAndTime(cbid, params)) {
            return;
        }
        // A null cursor makes moveToNext throw, which ends as code 1.
        try (Cursor cursor = findEvents(context, params)) {
            JSONArray events = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                JsonUtil.pubObject(event, "event_id", cursor.getLong(0));
                JsonUtil.pubObject(event, "title", cursor.getString(1));
                JsonUtil.pubObject(event, "description", cursor.getString(2));
                JsonUtil.pubObject(event, "start_time", cursor.getLong(3));
                JsonUtil.pubObject(event, "end_time", cursor.getLong(4));
                events.put(event);
            }
            JSONObject json = JsonUtil.result(0, null);
            JsonUtil.pubObject(json, "events", events);
            answer(cbid, json);
        } catch (RuntimeException e) {
            answer(cbid, JsonUtil.result(1, "query failed: " + e));
        }
    }

    /** Answers "event_id" of the first event with this title and start_time, code 1 when there is none. */
    public static void queryCalendarEventId(Context context, int cbid, JSONObject params) {
        if (!granted(context, cbid) || !hasTitleAndTime(cbid, params)) {
            return;
        }
        try (Cursor cursor = findEvents(context, params)) {
            // findEvents sorts by _ID, so this is the match with the lowest id.
            if (!cursor.moveToFirst()) {
                answer(cbid, JsonUtil.result(1, "not found"));
                return;
            }
            JSONObject json = JsonUtil.result(0, null);
            JsonUtil.pubObject(json, "event_id", cursor.getLong(0));
            answer(cbid, json);
        } catch (RuntimeException e) {
            answer(cbid, JsonUtil.result(1, "query failed: " + e));
        }
    }

    private static Cursor findEvents(Context context, JSONObject params) {
        // start_time is bound as a string argument to the selection.
        String[] args = {params.optString("title"), String.valueOf(params.optLong("start_time"))};
        return context.getContentResolver().query(Events.CONTENT_URI, EVENT_COLUMNS, TITLE_AND_START, args, Events._ID);
    }

    /**
     * Only keys that are present are put, so updateCalendarEvent leaves the other columns as they
     * were.
     */
    private static ContentValues eventValues(JSONObject params) {
        ContentValues values = new ContentValues();
        if (params.has("title")) {
            values.put(Events.TITLE, params.optString("title"));
        }
        if (params.has("description")) {
            values.put(Events.DESCRIPTION, params.optString("description"));
        }
        if (params.has("start_time")) {
            values.put(Events.DTSTART, params.optLong("start_time"));
        }
        if (params.has("end_time")) {
            values.put(Events.DTEND, params.optLong("end_time"));
        }
        return values;
    }

    /** The first calendar this app may write to; without one, a local calendar of the app's own. */
    private static long calendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Contributor access or higher means the app may add events. The lowest _ID wins.
        try (Cursor cursor = resolver.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)},
                Calendars._ID)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // A local-account calendar named after the package. The provider accepts a Calendars
        // insert only as a sync adapter, with the account name and type in the uri.
        String account = context.getPackageName();
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.NAME, account);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        values.put(Calendars.OWNER_ACCOUNT, account);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        // This calendar has owner access, so later adds find it in the query above and don't
        // create another.
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    /** Whether the calendar may be read and written; if not, asks for it and answers code 2. */
    private static boolean granted(Context context, int cbid) {
        // The loop stops at the first missing permission but asks for both together.
        for (String permission : PERMISSIONS) {
            if (!GrantManager.isGranted(context, permission)) {
                // The dialog can only be asked for from an Activity on M or later. Otherwise the
                // call just answers code 2.
                if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtil.d(TAG, "asking for calendar permission");
                    ((Activity) context).requestPermissions(PERMISSIONS, REQUEST_CODE);
                }
                answer(cbid, JsonUtil.result(2, "no calendar permission"));
                return false;
            }
        }
        return true;
    }

    private static boolean hasTitleAndTime(int cbid, JSONObject params) {
        // Only the presence of start_time is checked, so 0 passes.
        if (TextUtils.isEmpty(params.optString("title")) || !params.has("start_time")) {
            answer(cbid, JsonUtil.result(1, "title and start_time are needed"));
            return false;
        }
        return true;
    }

    private static void answerCount(int cbid, int count) {
        JSONObject json = JsonUtil.result(0, null);
        JsonUtil.pubObject(json, "count", count);
        answer(cbid, json);
    }

    private static void answer(int cbid, JSONObject json) {
        LogUtil.d(TAG, "answer " + cbid + " " + json);
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }
}
