/*
 * Checks QR display and scanning, and audio recording and playback, through the same LuaCall entry
 * points the game uses. Results of async calls are read back from the tick queue with
 * awaitCallbacks or asyncAnswer. Robolectric's clock and main looper are advanced by hand, so
 * answers that depend on time, such as recording duration and playback completion, can be checked
 * exactly.
 */
package com.torbenix.ejoysdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.RGBLuminanceSource;
import com.torbenix.ejoysdk.console.ConsoleSession;
import com.torbenix.ejoysdk.scan.base.ScanQrCode;
import com.torbenix.ejoysdk.utils.QRCodeUtil;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

public class QrMediaTest extends SdkTestBase {


    @Test
    public void showQrCodeShowsTheText() {
        // A non-ASCII character in the content checks that the text survives encoding into the QR
        // image.
        LuaCall.invoke("SHOW_QRCODE", "{\"content\":\"ejoy 码\"}", null);
        shadowOf(getMainLooper()).idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        Bitmap b = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        // The shown bitmap is decoded back with ZXing, so the test checks what a scanner would
        // read, not how the image was drawn.
        b.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals("ejoy 码", QRCodeUtil.decode(new RGBLuminanceSource(w, h, px)));
    }

    @Test
    public void scanAnswersTheFrameOrCancel() throws Exception {
        LuaCall.async_call("QRCODE_SCAN", 1, "{}", null);
        Camera cam = ScanQrCode.getInstance().getCamera();
        // A blank frame the size of an NV21 preview (640 * 480 * 3 / 2 = 460800 bytes) produces no
        // answer, so the first callback must come from the frame fed next.
        shadowOf(cam).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        ConsoleSession.feedQrFrame(cam, "hi");
        assertEquals("ASYNC_CALL 1 {\"code\":0,\"result\":\"hi\"}", awaitCallbacks(1).get(0).toString());
        assertTrue(shadowOf(cam).isReleased());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LuaCall.async_call("QRCODE_SCAN", 2, "{}", null);
        // Pressing back on the scan dialog cancels the scan with code 1 and drops the camera.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("ASYNC_CALL 2 {\"code\":1,\"msg\":\"cancel\"}", awaitCallbacks(1).get(0).toString());
        assertNull(ScanQrCode.getInstance().getCamera());
    }

    @Test
    public void recordPlayDelete() throws Exception {
        String dir = new JSONObject(LuaCall.sync_call("MEDIA_RECORD_DIR", "{}", null)).getString("value");
        // Stopping before any recording has started answers code 1.
        assertEquals(1, asyncAnswer("MEDIA_STOP_RECORD", 1, "{}").getInt("code"));
        String path = asyncAnswer("MEDIA_START_RECORD", 2, "{\"name\":\"v.amr\"}").getString("path");
        assertEquals(new File(dir, "v.amr").getPath(), path);
        // With the clock moved 1500 ms between start and stop, the reported duration must be
        // exactly 1500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        JSONObject r = asyncAnswer("MEDIA_STOP_RECORD", 3, "{}");
        assertEquals(path, r.getString("path"));
        assertEquals(1500, r.getLong("duration"));
        // the speaker plays it for 800 ms
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(800, 0));
        String p = "{\"path\":\"" + path + "\"}";
        LuaCall.async_call("MEDIA_START_PLAY", 4, p, null);
        LuaCall.async_call("MEDIA_STOP_PLAY", 5, "{}", null);
        // Stopping right after starting answers the play call with state stop, ahead of the stop
        // call's own answer.
        assertEquals("[ASYNC_CALL 4 {\"code\":0,\"state\":\"stop\"}, ASYNC_CALL 5 {\"code\":0}]", awaitCallbacks(2).toString());
        LuaCall.async_call("MEDIA_START_PLAY", 6, p, null);
        // The clip lasts 800 ms, so after 799 ms it is one millisecond short of completion and
        // nothing is queued yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(799));
        assertNull(LuaCall.tick());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[ASYNC_CALL 6 {\"code\":0,\"state\":\"complete\"}]", awaitCallbacks(1).toString());
        assertEquals(1, asyncAnswer("MEDIA_START_PLAY", 7, "{\"path\":\"/none\"}").getInt("code"));
        // The file is created here so the check below shows that MEDIA_DELETE removed a file that
        // existed.
        new File(path).createNewFile();
        assertEquals(0, asyncAnswer("MEDIA_DELETE", 8, p).getInt("code"));
        assertFalse(new File(path).exists());
    }
}
