/*
 * One shared instance holds the camera of the latest scan. A scan opens the camera and shows a
 * full-screen dialog. The dialog's SurfaceView receives the preview once its surface exists, while
 * a preview callback decodes the luminance of each frame with QRCodeUtil. The first decoded text,
 * or a cancel of the dialog, releases the camera, dismisses the dialog and answers cbid through
 * LuaCall. The camera field lets an older scan's callbacks see that a newer scan has taken over.
 */
package com.torbenix.ejoysdk.scan.base;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.QRCodeUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Scans a QR code with the camera: a full-screen preview whose frames are decoded until one shows
 * a QR code. Answers {"code":0,"result":text}, {"code":1,"msg":"cancel"} when backed out of, or
 * {"code":2,"msg":...} when the camera can't be had.
 */
public class ScanQrCode {
    private static final String TAG = "ScanQrCode";
    private static final ScanQrCode sInstance = new ScanQrCode();

    /**
     * A later scan overwrites this field. surfaceCreated and close compare against it to tell
     * whether their camera is still the current one.
     */
    private Camera camera;

    public static ScanQrCode getInstance() {
        return sInstance;
    }

    /** The camera while the preview shows (the device's side feeds its frames), null otherwise. */
    public Camera getCamera() {
        return camera;
    }

    public void scan(Context context, final int cbid, JSONObject params) {
        final Camera cam;
        try {
            // Camera.open takes the first back-facing camera. It throws when the camera is busy or
            // access is refused, and returns null when there is no back camera.
            cam = Camera.open();
        } catch (RuntimeException e) {
            answer(cbid, 2, e.getMessage(), null);
            return;
        }
        if (cam == null) {
            answer(cbid, 2, "no camera", null);
            return;
        }
        camera = cam;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may appear after a newer scan has taken over; this older callback
                // then leaves the preview alone.
                if (camera != cam) {
                    return;
                }
                try {
                    // A failure here is only logged. The dialog stays up without a preview until
                    // it is cancelled.
                    cam.setPreviewDisplay(holder);
                    cam.startPreview();
                } catch (IOException e) {
                    LogUtil.e(TAG, "preview failed: " + e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // The size is read once, and every frame is taken to be this size. With the default NV21
        // format, the first width×height bytes of a frame are its luminance plane, which is what
        // the source reads.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        cam.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                String text = QRCodeUtil.decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                if (text != null) {
                    // The camera is released before Lua hears the result.
                    close(cam, dialog);
                    answer(cbid, 0, null, text);
                }
            }
        });
        dialog.setContentView(preview);
        // The dialog is cancelled by backing out of it, which releases the camera and answers code
        // 1.
        dialog.setOnCancelListener(d -> {
            close(cam, dialog);
            answer(cbid, 1, "cancel", null);
        });
        dialog.show();
    }

    private void close(Camera cam, Dialog dialog) {
        // The callback is cleared first so that no frame reaches a camera that is being released.
        cam.setPreviewCallback(null);
        cam.stopPreview();
        cam.release();
        // The field is cleared only when it still holds this camera, so a newer scan's camera
        // isn't forgotten.
        if (camera == cam) {
            camera = null;
        }
        dialog.dismiss();
    }

    private static void answer(int cbid, int code, String msg, String result) {
        JSONObject json = new JSONObject();
        JsonUtil.pubObject(json, "code", code);
        JsonUtil.pubObject(json, "msg", msg);
        JsonUtil.pubObject(json, "result", result);
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }
}
