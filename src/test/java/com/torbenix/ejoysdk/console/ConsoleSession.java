/*
 * Runs as a single Robolectric test that builds an Activity, sets up a battery broadcast, a
 * calendar provider and media playback, starts EjoySDK and registers a StandInChannelAdapter, then
 * reads standard input one command per line. handle turns each command into a LuaCall or into a
 * simulated user, system or device event. settle then runs the main looper and calls drain again
 * and again until output stops. drain prints what the SDK produced by comparing Robolectric's
 * shadows (logs, callbacks, started activities and services, dialogs, WebViews, toasts and
 * notifications) against fields that remember what was already shown, so reported items are not
 * printed again.
 */
package com.torbenix.ejoysdk.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.android.providers.calendar.CalendarProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.browser.channel.WebViewChannel;
import com.torbenix.ejoysdk.scan.base.ScanQrCode;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.standin.StandInChannelAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's stand-in: builds a plain Activity, starts the SDK with it, then reads one Lua call a
 * line from standard input and prints what comes back.
 * <pre>
 * sync TYPE {json}
 * async TYPE CBID {json}
 * invoke TYPE {json}
 * stop | start          the game's Activity goes to the background / comes back
 * frame TEXT            the camera gives a frame showing a QR code of TEXT
 * back                  the back key (on the dialog that shows, else the Activity)
 * wait MS               MS milliseconds go by
 * press TEXT             the user presses the button TEXT of the dialog that shows
 * permission grant|deny  the user answers the latest permission request
 * page TEXT              the open page's JS posts TEXT to its bridge
 * tap ID                 the user taps the (first) button of posted notification ID
 * </pre>
 * Named so that surefire doesn't run it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {

    /**
     * Every line of output goes to this stream, including errors from failed commands, so a reader
     * of standard output sees the whole exchange in order.
     */
    private final PrintStream out = System.out;
    /**
     * Notifications already printed; drain adds each active one and prints it only when the add
     * succeeds.
     */
    private final Set<Notification> shownNotifications = new HashSet<>();
    /**
     * Dialogs already printed, kept the same way as the notifications.
     */
    private final Set<Dialog> shownDialogs = new HashSet<>();
    /**
     * Last URL seen per WebView; drain prints a load only when the shadow's last loaded URL
     * differs from this entry.
     */
    private final Map<WebView, String> webViewUrls = new HashMap<>();
    /**
     * Last script seen per WebView, compared the same way as the URLs.
     */
    private final Map<WebView, String> webViewScripts = new HashMap<>();
    /**
     * Text of the last toast printed; a new toast with exactly the same text is not printed again.
     */
    private String lastToast;
    /**
     * Index into ShadowLog's growing log list of the first entry not yet printed.
     */
    private int logsShown;
    private Activity activity;
    private ActivityController<Activity> controller;

    /**
     * Drives the whole session inside one test method, so the process lasts as long as standard
     * input stays open; end of input ends the test, and ConsoleMain turns its success into exit
     * code 0.
     */
    @Test
    public void run() throws Exception {
        // setup takes the Activity from creation to the resumed, visible state; the stop and start
        // commands later move it out of that state and back.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The device's battery, as its sticky broadcast tells it.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        // Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED gets this intent at
        // once: level 80 of scale 100, temperature 300 in tenths of a degree Celsius (30.0) and
        // voltage 4000 mV.
        activity.sendStickyBroadcast(battery);
        // The system calendar's provider, and a speaker that plays every file for a second.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // The preparation delay is zero, so a prepared player is ready without the looper having
        // to advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The battery, calendar and media setup is in place before init, so it exists by the time
        // the SDK starts.
        EjoySDK.getInstance().init(activity);
        // The game hands in its channels' adapters; here the stand-in one.
        SDKProxy.getInstance().register(new StandInChannelAdapter());
        // Everything logged during startup counts as already shown, so the first drain prints only
        // what the first command causes.
        logsShown = ShadowLog.getLogs().size();
        out.println("ejoysdk console ready: sync TYPE {json} | async TYPE CBID {json} | invoke TYPE {json}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo, so a script file
            // can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Echoing the command makes the output that follows easy to attribute to it.
            out.println("> " + line);
            try {
                handle(line);
            } catch (Throwable t) {
                // Any throwable, such as a missing CBID or an unparsable number, is printed, and
                // the loop goes on with the next line.
                out.println("error: " + t);
            }
            // settle runs even after a failed command, so any output the command caused before
            // throwing is still reported.
            settle();
        }
    }

    /**
     * Splits the line into a command word and the rest, then acts on it; Lua calls pass null as
     * their last argument, a missing JSON argument becomes {}, and exceptions go back to run.
     */
    private void handle(String line) throws WriterException, PendingIntent.CanceledException {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "sync": {
                // For example, sync TYPE {"k":1} splits into TYPE and the JSON; the limit of 2
                // keeps any spaces inside the JSON intact.
                String[] a = rest.split("\\s+", 2);
                out.println("sync answer: " + LuaCall.sync_call(a[0], a.length > 1 ? a[1] : "{}", null));
                break;
            }
            case "async": {
                // A limit of 3 keeps spaces inside the JSON: async PAY 4 {"a": 1} gives PAY, 4 and
                // the JSON; without a CBID, a[1] does not exist and the command fails.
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
                // Pause comes before stop, as the lifecycle requires; start reverses it with
                // restart, which runs onRestart and onStart, and then resume.
                controller.pause().stop();
                break;
            case "start":
                controller.restart().resume();
                break;
            case "frame":
                feedQrFrame(ScanQrCode.getInstance().getCamera(), rest);
                break;
            case "back":
                // The back key goes to the latest dialog only while it is showing; if that dialog
                // was dismissed, the key goes to the Activity.
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    ShadowDialog.getLatestDialog().onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                // Advances the main looper's clock by MS milliseconds and runs every task that
                // falls due, so delayed posts fire without waiting in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
                break;
            case "press":
                if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
                    out.println("no dialog shows");
                    break;
                }
                // -3 to -1 are AlertDialog's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE,
                // so the latest dialog must be an AlertDialog; every button whose text equals TEXT
                // is clicked.
                for (int which = -3; which < 0; which++) {
                    Button b = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
                    if (b != null && rest.contentEquals(b.getText())) {
                        b.performClick();
                    }
                }
                break;
            case "tap": {
                // The shadow NotificationManager looks up the notification posted under this id;
                // only its first action's PendingIntent is sent, and whatever that starts shows up
                // in the next drain.
                Notification n = shadowOf(notificationManager()).getNotification(Integer.parseInt(rest));
                if (n == null) {
                    out.println("no notification " + rest);
                } else if (n.actions == null) {
                    out.println("notification " + rest + " has no button");
                } else {
                    n.actions[0].actionIntent.send();
                }
                break;
            }
            case "page":
                WebViewChannel.instance().postMessage(rest);
                break;
            case "permission": {
                // A permission request reaches Robolectric as an activity started for result; this
                // takes the latest such request and reads the permission names from the extra its
                // intent carries.
                Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
                String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                // Zero is PackageManager.PERMISSION_GRANTED, so on grant every result is already
                // granted, and the application shadow is told too so later permission checks pass;
                // any answer other than grant, not only deny, fills the results with
                // PERMISSION_DENIED.
                int[] results = new int[names.length];
                if ("grant".equals(rest)) {
                    shadowOf(activity.getApplication()).grantPermissions(names);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // Delivers the answer as the result of that same request, with the names and
                // results in the extras the request intent uses.
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                break;
            }
            default:
                // An unknown command word prints a message instead of throwing, so the session
                // carries on.
                out.println("unknown command: " + parts[0]);
        }
    }

    /**
     * Runs the main looper and waits for background work, printing what comes out, until nothing
     * new has come for a while.
     */
    private void settle() throws InterruptedException {
        // Waits at most 15 seconds in all and returns once 600 ms pass with no new output; for
        // example, output at 0 ms and 200 ms followed by silence returns about 800 ms after the
        // start.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 600) {
            // Runs whatever the main looper has queued, including work that background threads
            // posted back to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (drain()) {
                quietSince = System.currentTimeMillis();
            }
            // The short sleep gives background threads time to finish and post their results
            // before the next pass.
            Thread.sleep(30);
        }
    }

    /**
     * Prints everything new since the last call and returns whether any of it was more than log
     * lines, so log output alone does not keep settle waiting.
     */
    private boolean drain() {
        boolean any = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Continues from where the last call stopped, so each log line is printed exactly once.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            out.println("log " + item.tag + ": " + item.msg);
        }
        EjoySDK.LuaCallbackAction action;
        // tick hands out the SDK's queued callbacks one by one and returns null when none are
        // left.
        while ((action = LuaCall.tick()) != null) {
            out.println("callback: " + action);
            any = true;
        }
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent intent;
        // Both queues are consumed as they are read, so each started activity or service is
        // reported once.
        while ((intent = app.getNextStartedActivity()) != null) {
            out.println("activity started: " + intent);
            any = true;
        }
        while ((intent = app.getNextStartedService()) != null) {
            out.println("service started: " + intent);
            // Robolectric only records a started service, so this builds and starts it, and its
            // work then shows up in later passes.
            runService(intent);
            any = true;
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (shownDialogs.add(d)) {
                CharSequence title = shadowOf(d).getTitle();
                ViewGroup content = d.findViewById(android.R.id.content);
                View view = content == null ? null : content.getChildAt(0);
                // A titled dialog prints its title; an untitled one prints the class name of the
                // first view in its content, for example WebView, or nothing when there is no such
                // view.
                out.println("dialog shown: " + (title != null && title.length() > 0 ? title : view == null ? "" : view.getClass().getSimpleName()));
                any = true;
            }
        }
        // Only the view tree under the Activity's own window is searched for WebViews.
        for (WebView w : webViews(activity.getWindow().getDecorView(), new ArrayList<WebView>())) {
            String url = shadowOf(w).getLastLoadedUrl(), js = shadowOf(w).getLastEvaluatedJavascript();
            // put returns the URL last seen for this WebView, so a load is reported when it is the
            // first or differs from the last; loading the same URL again is not reported.
            if (url != null && !url.equals(webViewUrls.put(w, url))) {
                out.println("webview loaded: " + url);
                // The engine finishes loading the page.
                shadowOf(w).getWebViewClient().onPageFinished(w, url);
                any = true;
            }
            if (js != null && !js.equals(webViewScripts.put(w, js))) {
                out.println("webview evaluated: " + js);
                any = true;
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.println("toast: " + toast);
            lastToast = toast;
            any = true;
        }
        // Notifications are compared by object, so posting a new Notification under the same id
        // prints it again with its current fields.
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            if (shownNotifications.add(sbn.getNotification())) {
                out.println("notification " + sbn.getId() + ": " + describe(sbn.getNotification()));
                any = true;
            }
        }
        return any;
    }

    /** The camera's part: one NV21 preview frame that shows a QR code of text. */
    public static void feedQrFrame(Camera camera, String text) throws WriterException {
        // The frame's size is the preview size that the camera's parameters report.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // QRCodeWriter scales the code, with its quiet zone, to fill a width by height matrix, so
        // each matrix cell maps to one pixel.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // resolution, w*h*3/2 bytes in all; a 640x480 preview gives 307200 luma bytes and 460800
        // bytes overall.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the picture is grey-scale; the luma loop then overwrites the
        // first w*h bytes.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Row-major order: byte i is the pixel at x = i % width, y = i / width; dark modules
            // get luma 16 and light ones 235, the video-range black and white.
            frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 16 : 235);
        }
        // Hands the frame to whatever preview callback is registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Depth-first; a WebView's own children are not searched, and the list passed in is filled and
     * returned so callers can iterate it directly.
     */
    private static List<WebView> webViews(View v, List<WebView> found) {
        if (v instanceof WebView) {
            found.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Only intents with an explicit component can be run; drain still reports implicit ones, but
     * they are skipped here.
     */
    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start builds a new service instance, creates it and delivers one start command
            // with flags 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            out.println("no such service: " + intent.getComponent());
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One line per notification; a missing text extra prints as null, unset progress prints as
     * 0/0, and only the first action's title is shown.
     */
    private static String describe(Notification n) {
        return "title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " sub=" + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)
                + " progress=" + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)
                + (n.actions == null ? "" : " button=" + n.actions[0].title);
    }
}
