package com.torbenix.ejoysdk.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.standin.StandInChannelAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's stand-in: builds a plain Activity, starts the SDK with it, then reads one Lua call a
 * line from standard input and prints what comes back.
 * <pre>
 * sync TYPE {json}
 * async TYPE CBID {json}
 * invoke TYPE {json}
 * stop | start          the game's Activity goes to the background / comes back
 * </pre>
 * Named so that surefire doesn't run it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {

    private final PrintStream out = System.out;
    private final Set<Notification> shownNotifications = new HashSet<>();
    private String lastToast;
    private int logsShown;
    private Activity activity;
    private ActivityController<Activity> controller;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The device's battery, as its sticky broadcast tells it.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        activity.sendStickyBroadcast(battery);
        EjoySDK.getInstance().init(activity);
        // The game hands in its channels' adapters; here the stand-in one.
        SDKProxy.getInstance().register(new StandInChannelAdapter());
        logsShown = ShadowLog.getLogs().size();
        out.println("ejoysdk console ready: sync TYPE {json} | async TYPE CBID {json} | invoke TYPE {json}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                handle(line);
            } catch (Throwable t) {
                out.println("error: " + t);
            }
            settle();
        }
    }

    private void handle(String line) {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "sync": {
                String[] a = rest.split("\\s+", 2);
                out.println("sync answer: " + LuaCall.sync_call(a[0], a.length > 1 ? a[1] : "{}", null));
                break;
            }
            case "async": {
                String[] a = rest.split("\\s+", 3);
                LuaCall.async_call(a[0], Integer.parseInt(a[1]), a.length > 2 ? a[2] : "{}", null);
                break;
            }
            case "invoke": {
                String[] a = rest.split("\\s+", 2);
                LuaCall.invoke(a[0], a.length > 1 ? a[1] : "{}", null);
                break;
            }
            case "stop":
                controller.pause().stop();
                break;
            case "start":
                controller.start().resume();
                break;
            default:
                out.println("unknown command: " + parts[0]);
        }
    }

    /**
     * Runs the main looper and waits for background work, printing what comes out, until nothing
     * new has come for a while.
     */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 600) {
            shadowOf(Looper.getMainLooper()).idle();
            if (drain()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(30);
        }
    }

    private boolean drain() {
        boolean any = false;
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            out.println("log " + item.tag + ": " + item.msg);
        }
        EjoySDK.LuaCallbackAction action;
        while ((action = LuaCall.tick()) != null) {
            out.println("callback: " + action);
            any = true;
        }
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            out.println("activity started: " + intent);
            any = true;
        }
        while ((intent = app.getNextStartedService()) != null) {
            out.println("service started: " + intent);
            runService(intent);
            any = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.println("toast: " + toast);
            lastToast = toast;
            any = true;
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shownNotifications.add(n)) {
                out.println("notification: " + describe(n));
                any = true;
            }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            out.println("no such service: " + intent.getComponent());
        }
    }

    private static String describe(Notification n) {
        return "title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " progress=" + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
    }
}
