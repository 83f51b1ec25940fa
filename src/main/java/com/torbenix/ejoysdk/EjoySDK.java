/*
 * A single process-wide instance ties the game's Activity to the rest of the SDK. init fills the
 * context holders and the device data, snapshots launch time and battery, creates and registers
 * the LuaCall once, and hooks lifecycle callbacks once per Application to track whether the
 * current Activity is stopped. Callbacks for Lua go into a concurrent queue from any thread and
 * are drained one at a time by pollAction. A broadcast receiver keeps a fresh network snapshot
 * while the monitor runs, and the remaining methods pass channel requests straight to the SDKProxy
 * singleton.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.gamesec.DataCollector;
import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import com.torbenix.ejoysdk.apmhelper.EjoyNetworkInfo;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.unisdk.SDKProxy;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The SDK's entry. The game's Activity hands itself in through {@link #init(Activity)}; Lua's
 * callbacks are queued here and handed out by {@link #pollAction()} (LuaCall.tick).
 */
public class EjoySDK {

    private static final EjoySDK sInstance = new EjoySDK();

    /**
     * A lock-free queue: onLuaCallback may add from any thread while the tick polls, and entries
     * come out in the order they were added.
     */
    private final ConcurrentLinkedQueue<LuaCallbackAction> mActions = new ConcurrentLinkedQueue<>();
    private Activity mActivity;
    private LuaCall mLuaCall;
    private Application mLifecycleApp;
    /**
     * Written by lifecycle callbacks on the main thread and read from other threads, hence
     * volatile.
     */
    private volatile boolean mStopped;
    private volatile boolean mPassiveMode;

    /**
     * Replaced as a whole object on each change rather than updated in place, so volatile is
     * enough for readers to see the newest one.
     */
    private volatile EjoyNetworkInfo mNetworkInfo;
    private BroadcastReceiver mNetworkReceiver;
    private Context mNetworkContext;

    public long launchTime;
    public BatteryInfo launchBatteryInfo;

    public static EjoySDK getInstance() {
        return sInstance;
    }

    /**
     * May be called again with a new Activity: launchTime, the battery snapshot and the context
     * holders are refreshed each time.
     */
    public void init(Activity activity) {
        mActivity = activity;
        launchTime = System.currentTimeMillis();
        ContextManager.init(activity.getApplicationContext());
        HardwareUtil.initialize(activity.getApplicationContext());
        // The context holders are filled before DataCollector and before the LuaCall is created.
        DataCollector.init(activity.getApplicationContext());
        launchBatteryInfo = BatteryInfo.read(activity);
        // The LuaCall is built and registered only on the first init, so its init saw the first
        // Activity and later inits don't register a second one.
        if (mLuaCall == null) {
            mLuaCall = new LuaCall();
            mLuaCall.init(activity);
            SDKCall.getIntance().register(mLuaCall);
        }
        // The same Application returns here so its lifecycle callbacks are not registered twice.
        if (mLifecycleApp == activity.getApplication()) {
            return;
        }
        // Once an application: its callbacks follow whichever Activity was handed in last.
        mLifecycleApp = activity.getApplication();
        mLifecycleApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            // The check reads mActivity when each event happens, so only start and stop of the
            // Activity handed in last flip mStopped.
            @Override public void onActivityStarted(Activity a) { if (a == mActivity) mStopped = false; }
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) { if (a == mActivity) mStopped = true; }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * Null until init has run.
     */
    public Activity getCtx() {
        return mActivity;
    }

    public LuaCall getLuaCall() {
        return mLuaCall;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public boolean isPassiveMode() {
        return mPassiveMode;
    }

    public void setPassiveMode(boolean passiveMode) {
        mPassiveMode = passiveMode;
    }

    public void onLuaCallback(String eventName, int eventType, String value, byte[] chunk) {
        mActions.add(new LuaCallbackAction(eventName, eventType, value, chunk));
    }

    public void onLuaCallback(String eventName, int eventType, JSONObject value, byte[] chunk) {
        // A null JSON object becomes a null value text rather than the string "null".
        onLuaCallback(eventName, eventType, value == null ? null : value.toString(), chunk);
    }

    public LuaCallbackAction pollAction() {
        // Returns null when the queue is empty; each action is handed out once.
        return mActions.poll();
    }

    /**
     * The network state as the monitor last saw it; null until the monitor first starts.
     */
    public EjoyNetworkInfo getNetworkCurrentState() {
        return mNetworkInfo;
    }

    /**
     * Reads the network state now and again on each connectivity change, until stopped.
     */
    public synchronized void networkMonitorStart() {
        // Already running: a second start does nothing.
        if (mNetworkReceiver != null) {
            return;
        }
        // A snapshot is taken before the receiver is registered, so getNetworkCurrentState is
        // non-null as soon as start returns.
        mNetworkInfo = new EjoyNetworkInfo();
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast builds a new snapshot instead of changing the old one, so a
                // caller holding the previous object keeps its values.
                mNetworkInfo = new EjoyNetworkInfo();
            }
        };
        // Needs init to have run, since mActivity is read here; the same context is kept so that
        // stop unregisters from the context that registered.
        mNetworkContext = mActivity.getApplicationContext();
        mNetworkContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void networkMonitorStop() {
        // Stopping when not started does nothing, and the last snapshot stays readable after stop.
        if (mNetworkReceiver != null) {
            mNetworkContext.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * This and the methods below pass the call unchanged to the SDKProxy singleton.
     */
    public void exit(String channel) {
        SDKProxy.getInstance().exit(channel);
    }

    public void initUnisdk(JSONObject extra) {
        SDKProxy.getInstance().init(extra);
    }

    public void login(String channel, JSONObject params) {
        SDKProxy.getInstance().login(channel, params);
    }

    public void logout(String channel) {
        SDKProxy.getInstance().logout(channel);
    }

    public void pay(String channel, String orderId, JSONObject params) {
        SDKProxy.getInstance().pay(channel, orderId, params);
    }

    public void setPlayerInfo(String channel, String type, JSONObject params) {
        SDKProxy.getInstance().setPlayerInfo(channel, type, params);
    }

    /**
     * One queued callback for Lua: event name, event type, value text and chunk.
     */
    public static class LuaCallbackAction {
        public final String eventName;
        public final int eventType;
        public final String value;
        public final byte[] chunk;

        LuaCallbackAction(String eventName, int eventType, String value, byte[] chunk) {
            this.eventName = eventName;
            this.eventType = eventType;
            this.value = value;
            this.chunk = chunk;
        }

        @Override
        public String toString() {
            // For example, "login", 2, "{}" and a 16-byte chunk print as: login 2 {} chunk:16;
            // with no chunk the suffix is left off.
            return eventName + " " + eventType + " " + value + (chunk == null ? "" : " chunk:" + chunk.length);
        }
    }

    /**
     * The battery as the sticky ACTION_BATTERY_CHANGED broadcast tells it; -1 where it tells
     * nothing.
     */
    public static class BatteryInfo {
        /**
         * Every field starts at -1, so a missing broadcast or a missing extra both leave -1.
         */
        public int level = -1;
        public int scale = -1;
        public int status = -1;
        public int plugged = -1;
        public int temperature = -1;
        public int voltage = -1;

        public static BatteryInfo read(Context context) {
            BatteryInfo info = new BatteryInfo();
            // With a null receiver, registerReceiver registers nothing and only returns the last
            // sticky battery broadcast, or null if there is none.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                // Level is counted against scale: level 45 with scale 100 means 45 percent.
                info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                info.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            }
            return info;
        }

        /**
         * The keys are the field names, and fields still at -1 are written as -1.
         */
        public JSONObject convertJsonObj() {
            JSONObject json = new JSONObject();
            JsonUtil.pubObject(json, "level", level);
            JsonUtil.pubObject(json, "scale", scale);
            JsonUtil.pubObject(json, "status", status);
            JsonUtil.pubObject(json, "plugged", plugged);
            JsonUtil.pubObject(json, "temperature", temperature);
            JsonUtil.pubObject(json, "voltage", voltage);
            return json;
        }
    }
}
