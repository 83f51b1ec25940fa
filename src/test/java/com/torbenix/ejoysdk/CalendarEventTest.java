/*
 * Drives the calendar commands through the base class's async answer path against the platform
 * CalendarProvider, registered under CalendarContract's authority. The tests check added, found,
 * renamed and deleted events and the reminder row written to the provider. They also check the
 * codes returned for a missing title or start time and for a denied write permission.
 */
package com.torbenix.ejoysdk;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CalendarEventTest extends SdkTestBase {

    @Before
    public void calendar() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
    }

    /**
     * Prefixes the type with "CALENDAR_", answers with callback id 1 and returns the parsed JSON
     * reply.
     */
    private JSONObject call(String type, String json) throws Exception {
        return asyncAnswer("CALENDAR_" + type, 1, json);
    }

    /**
     * Counts events by title, always querying with start_time 9, which every event here uses.
     */
    private int count(String title) throws Exception {
        return call("QUERY_EVENT", "{\"title\":\"" + title + "\",\"start_time\":9}").getJSONArray("events").length();
    }

    @Test
    public void addFindUpdateDelete() throws Exception {
        // remind 10 yields one reminder row with minutes 10, tied to the new event id.
        long a = call("ADD_EVENT", "{\"title\":\"a\",\"start_time\":9,\"remind\":10}").getLong("event_id");
        call("ADD_EVENT", "{\"title\":\"b\",\"start_time\":9}");
        assertEquals(a, call("QUERY_EVENT_ID", "{\"title\":\"a\",\"start_time\":9}").getLong("event_id"));
        Cursor c = activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst() && c.getCount() == 1);
        assertEquals(a, c.getLong(c.getColumnIndex("event_id")));
        assertEquals(10, c.getInt(c.getColumnIndex("minutes")));
        call("UPDATE_EVENT", "{\"event_id\":" + a + ",\"title\":\"c\",\"description\":\"d\"}");
        JSONObject e = call("QUERY_EVENT", "{\"title\":\"c\",\"start_time\":9}").getJSONArray("events").getJSONObject(0);
        // With no end time given, end_time equals the start time, 9.
        assertEquals("{\"event_id\":" + a + ",\"title\":\"c\",\"description\":\"d\",\"start_time\":9,\"end_time\":9}", e.toString());
        assertEquals(0, count("a"));
        assertEquals(1, count("b"));
        assertEquals(1, call("DEL_EVENT", "{\"event_id\":" + a + "}").getInt("count"));
        assertEquals(0, count("c"));
        assertEquals(1, count("b"));
        // Once the event has been renamed to "c" and deleted, looking up "c" by id returns code 1.
        assertEquals(1, call("QUERY_EVENT_ID", "{\"title\":\"c\",\"start_time\":9}").getInt("code"));
    }

    @Test
    public void missingTitleTimeOrPermission() throws Exception {
        assertEquals(1, call("ADD_EVENT", "{\"start_time\":9}").getInt("code"));
        assertEquals(1, call("ADD_EVENT", "{\"title\":\"a\"}").getInt("code"));
        assertEquals(1, call("QUERY_EVENT_ID", "{\"title\":\"a\"}").getInt("code"));
        // A denied write returns code 2 and requests permissions with WRITE_CALENDAR as the second
        // entry. The final count confirms nothing was written.
        shadowOf(activity.getApplication()).denyPermissions(WRITE_CALENDAR);
        assertEquals(2, call("ADD_EVENT", "{\"title\":\"a\",\"start_time\":9}").getInt("code"));
        assertEquals(WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_CALENDAR);
        assertEquals(0, count("a"));
    }
}
