/*
 * Keeps the recording and the playback state in static fields: a non-null recorder means a
 * recording is running, and a non-null player means a playback is running, with playCbid the
 * callback still owed its final answer. Each public method answers through answer(), which logs
 * and hands the JSON to LuaCall.onAsyncCallResponse without a chunk. finishPlay is the single
 * place that ends a playback, whether it is replaced, stopped, completed or has failed, so each
 * playback's cbid is answered once.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Voice messages: one recording (microphone to a file in the record dir) and one playback at a
 * time. Every answer has "code": 0 for done, 1 with "msg" for failed.
 */
public class EJoyMedia {
    private static final String TAG = "EJoyMedia";

    /**
     * Set only after start() succeeded and cleared first thing in stopRecord, so a second
     * startRecord is refused while it is set.
     */
    private static MediaRecorder recorder;
    private static String recordPath;
    private static long recordStart;
    private static MediaPlayer player;
    /**
     * The cbid of the running playback; startPlay's own cbid is answered only when that playback
     * ends, not when it starts.
     */
    private static int playCbid;

    /** Starts recording into the record dir, as params "name" (record_TIME.amr by default); answers the path. */
    public static void startRecord(Context context, int cbid, JSONObject params, byte[] chunk) {
        if (recorder != null) {
            answer(cbid, JsonUtil.result(1, "recording"));
            return;
        }
        // Without "name" the file is "record_" plus the current millisecond count plus ".amr", so
        // two starts in the same millisecond would share a file.
        File file = new File(recordDir(context), params.optString("name", "record_" + System.currentTimeMillis() + ".amr"));
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            // The half-set-up recorder is released here and never stored, so the fields stay "not
            // recording" and a later start can try again.
            r.release();
            answer(cbid, JsonUtil.result(1, "record failed: " + e.getMessage()));
            return;
        }
        recorder = r;
        recordPath = file.getAbsolutePath();
        // elapsedRealtime is not moved by wall-clock changes, so the duration in stopRecord stays
        // right even if the clock is set meanwhile.
        recordStart = SystemClock.elapsedRealtime();
        JSONObject json = JsonUtil.result(0, null);
        JsonUtil.pubObject(json, "path", recordPath);
        answer(cbid, json);
    }

    /** Stops the recording; answers its path and duration (ms). */
    public static void stopRecord(Context context, int cbid, JSONObject params, byte[] chunk) {
        if (recorder == null) {
            answer(cbid, JsonUtil.result(1, "not recording"));
            return;
        }
        // Measured before stop(): a start at 10000 and a stop at 13500 gives duration 3500 ms.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        MediaRecorder r = recorder;
        // Cleared before stop() so that even when stop throws, the state is "not recording" and a
        // new recording can start.
        recorder = null;
        try {
            r.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file holds nothing
            new File(recordPath).delete();
            answer(cbid, JsonUtil.result(1, "record failed: " + e.getMessage()));
            return;
        } finally {
            // finally releases the recorder on both the failing and the normal path, and runs
            // before the code that builds the answer.
            r.release();
        }
        JSONObject json = JsonUtil.result(0, null);
        JsonUtil.pubObject(json, "path", recordPath);
        JsonUtil.pubObject(json, "duration", duration);
        answer(cbid, json);
    }

    /**
     * Plays params "path". Answers once: "state" "complete" at its end, "stop" when stopped or
     * replaced by another play, or code 1 when it can't play.
     */
    public static void startPlay(int cbid, JSONObject params, byte[] chunk) {
        // A playback already running is answered "stop" on its own cbid before the new one is set
        // up.
        finishPlay(state("stop"));
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(params.optString("path"));
            // These listeners fire after player and playCbid are set below, so finishPlay answers
            // this playback's cbid.
            p.setOnCompletionListener(mp -> finishPlay(state("complete")));
            p.setOnErrorListener((mp, what, extra) -> {
                finishPlay(JsonUtil.result(1, "play error " + what));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would try to finish again.
                return true;
            });
            // prepare() is synchronous and blocks until the source is ready or fails.
            p.prepare();
            p.start();
        } catch (IOException | RuntimeException e) {
            // Only this call's cbid gets code 1; the earlier playback was already answered "stop",
            // and the player fields are left null.
            p.release();
            answer(cbid, JsonUtil.result(1, "play failed: " + e.getMessage()));
            return;
        }
        player = p;
        playCbid = cbid;
    }

    public static void stopPlay(int cbid, JSONObject params, byte[] chunk) {
        // The running playback's cbid gets "stop" and this call's cbid gets code 0, even when
        // nothing was playing.
        finishPlay(state("stop"));
        answer(cbid, JsonUtil.result(0, null));
    }

    /** Deletes params "path"; code 0 once it is gone. */
    public static void delete(int cbid, JSONObject params, byte[] chunk) {
        File file = new File(params.optString("path"));
        file.delete();
        // The result is judged by exists() after the delete, so a path that was already absent
        // also answers code 0.
        answer(cbid, file.exists() ? JsonUtil.result(1, "delete failed") : JsonUtil.result(0, null));
    }

    public static JSONObject get_record_dir() {
        // Uses the SDK's current Activity, so it needs EjoySDK.init to have run first.
        return JsonUtil.value(recordDir(EjoySDK.getInstance().getCtx()).getAbsolutePath());
    }

    private static File recordDir(Context context) {
        File dir = new File(context.getFilesDir(), "record");
        // mkdirs' result is ignored; the directory is created on first use and the same File is
        // returned either way.
        dir.mkdirs();
        return dir;
    }

    private static void finishPlay(JSONObject json) {
        // With no player there is nothing to answer, so repeated calls answer each playback at
        // most once.
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        answer(playCbid, json);
    }

    /**
     * Builds code 0 with a "state" field, for example {"code":0,"state":"complete"}.
     */
    private static JSONObject state(String state) {
        JSONObject json = JsonUtil.result(0, null);
        JsonUtil.pubObject(json, "state", state);
        return json;
    }

    private static void answer(int cbid, JSONObject json) {
        LogUtil.d(TAG, "answer " + cbid + " " + json);
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }
}
