/*
 * One shared instance reads the ringer mode from AudioManager. While listening, it relays each
 * ringer-mode broadcast to Lua with the mode read fresh. A non-null mReceiver is the listening
 * flag, and the synchronized methods make a second startListen or stopListen do nothing.
 */
package com.torbenix.ejoysdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

/**
 * The device's ringer mode, and while listening, each change of it sent to Lua as an
 * AUDIO_MUTE_EVENT.
 */
public class AudioMuteManager {
    private static final String EVENT_NAME = "AUDIO_MUTE_EVENT";
    private static final AudioMuteManager sInstance = new AudioMuteManager();

    private BroadcastReceiver mReceiver;
    /**
     * The receiver is unregistered through the same context it was registered on.
     */
    private Context mContext;

    public static AudioMuteManager getInstance() {
        return sInstance;
    }

    /**
     * AudioManager.RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1) or RINGER_MODE_NORMAL (2).
     */
    public int getMuteInfo() {
        AudioManager audioManager = (AudioManager) EjoySDK.getInstance().getCtx().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    public synchronized void startListen() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The mode is read from AudioManager rather than from the broadcast's extras, and
                // it goes out both as the event's value and as "muteInfo".
                int muteInfo = getMuteInfo();
                JSONObject json = new JSONObject();
                JsonUtil.pubObject(json, "muteInfo", muteInfo);
                LuaCall.sendEventToLua(EVENT_NAME, muteInfo, json, null);
            }
        };
        // The application context is used so the registration isn't tied to the activity's
        // lifetime.
        mContext = EjoySDK.getInstance().getCtx().getApplicationContext();
        mContext.registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    public synchronized void stopListen() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public synchronized boolean isListenOpen() {
        return mReceiver != null;
    }
}
