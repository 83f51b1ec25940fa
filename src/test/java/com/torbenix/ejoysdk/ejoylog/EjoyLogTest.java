/*
 * Checks the log commands through LuaCall: opening a log directory, writing lines, flushing,
 * rolling to a new file and listing files, and how debug mode adds LuaCall's own debug lines. A
 * second test checks that a badge config is logged as a nested tree and that SEND_BROADCAST
 * delivers its extras to a registered receiver.
 */
package com.torbenix.ejoysdk.ejoylog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.SdkTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class EjoyLogTest extends SdkTestBase {

    /**
     * Every async call here uses callback id 5 and takes its answer object from the base class's
     * asyncAnswer.
     */
    private JSONObject async(String type, String json) throws Exception {
        return asyncAnswer(type, 5, json);
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void linesGoToRolledFiles() throws Exception {
        File dir = new File(activity.getCacheDir(), "logs");
        LuaCall.invoke("OPEN_LOG", "{\"dir\":\"" + dir + "\"}", null);
        assertEquals("false", LuaCall.sync_call("IS_EJOYSDK_DEBUGABLE", "{}", null));
        LuaCall.invoke("LOG_PARAMS", "{\"n\":1}", null);
        // Each file is read only after FLUSH_LOG, so buffered lines are on disk.
        LuaCall.sync_call("FLUSH_LOG", "{}", null);
        String first = async("GET_CURRENT_LOG_FILE", "{}").getString("value");
        assertTrue(read(first).contains("I/ejoysdk: [ejoysdk lua] log params: {\"n\":1}"));
        // Without debug mode, LuaCall's own debug line is left out of the file.
        assertFalse(read(first).contains("invoke received"));

        // After scrolling, new lines go only to the second file, and GET_LOG_FILES lists the older
        // file first.
        LuaCall.sync_call("SCROLL_LOG_FILE", "{}", null);
        LuaCall.invoke("LOG_PARAMS", "{\"n\":2}", null);
        LuaCall.sync_call("FLUSH_LOG", "{}", null);
        String second = async("GET_CURRENT_LOG_FILE", "{}").getString("value");
        assertNotEquals(first, second);
        assertFalse(read(first).contains("{\"n\":2}"));
        assertTrue(read(second).contains("{\"n\":2}"));
        JSONArray files = async("GET_LOG_FILES", "{}").getJSONArray("value");
        assertEquals(first, files.get(0));
        assertEquals(second, files.get(1));

        // Reopening with debug true returns the new current file and turns debugging on, so the
        // invoke's own debug line is written too.
        String third = async("OPEN_LOG_WITH_CONFIG", "{\"dir\":\"" + dir + "\",\"debug\":true}").getString("value");
        assertEquals("true", LuaCall.sync_call("IS_EJOYSDK_DEBUGABLE", "{}", null));
        LuaCall.invoke("LOG_PARAMS", "{}", null);
        LuaCall.sync_call("FLUSH_LOG", "{}", null);
        assertTrue(read(third).contains("D/LuaCall: invoke received, call_type:LOG_PARAMS"));
        // A directory that cannot be created gets an answer with an error key.
        assertTrue(async("OPEN_LOG_WITH_CONFIG", "{\"dir\":\"/proc/no\"}").has("error"));
        // The flag is static; setting it back keeps debug mode from carrying into other tests.
        EjoyLog.ejoysdkDebuggable = false;
    }

    @Test
    public void badgeTreeAndBroadcast() throws Exception {
        LuaCall.invoke("UPDATE_BADGE_CONFIG", "{\"main\":{\"mail\":{},\"bag\":{\"item\":1}}}", null);
        // Empty objects become leaves, and nested objects put their children in brackets.
        assertTrue(ShadowLog.getLogsForTag("BadgeManager").get(0).msg.endsWith("(main(mail,bag(item)))"));

        List<Intent> got = new ArrayList<>();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter("game.PING"), Context.RECEIVER_NOT_EXPORTED);
        // Setting the package to this app's own lets the broadcast reach the not-exported
        // receiver; the string and number extras arrive as a string and an int.
        LuaCall.invoke("SEND_BROADCAST", "{\"action\":\"game.PING\",\"package\":\"" + activity.getPackageName() + "\",\"extras\":{\"s\":\"x\",\"n\":3}}", null);
        // Broadcasts are delivered on the main looper, so it must run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", got.get(0).getStringExtra("s"));
        assertEquals(3, got.get(0).getIntExtra("n", 0));
    }
}
