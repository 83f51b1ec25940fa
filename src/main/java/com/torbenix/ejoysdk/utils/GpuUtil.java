/*
 * Runs the GPU query on a new, named thread so the caller returns at once, then hands the JSON to
 * LuaCall under the caller's cbid. The query gets the default EGL display, picks one config, and
 * makes a GL ES 2 context current on a 1x1 pbuffer so that three GL strings can be read. Whatever
 * was created is released in finally. The device's GL ES version from ActivityManager is added
 * after the EGL work, so it is read even when that work fails.
 */
package com.torbenix.ejoysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

/**
 * The GPU's vendor, renderer and GL version, read from a small off-screen GL ES 2 context on a
 * thread of its own, answered to Lua as {vendor, renderer, version, gl_es_version}.
 */
public class GpuUtil {
    private static final String TAG = "GpuUtil";

    public static void getGpuInfoWithCbid(final int cbid, JSONObject params, byte[] chunk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getGpuInfo makes an EGL context current on whichever thread runs it, so it runs
                // here rather than on the caller's thread.
                LuaCall.onAsyncCallResponse(cbid, getGpuInfo(), null);
            }
        }, "ejoysdk-gpu-info").start();
    }

    private static JSONObject getGpuInfo() {
        JSONObject json = new JSONObject();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLContext context = null;
        EGLSurface surface = null;
        try {
            int[] version = new int[2];
            if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)) {
                int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                // Asks for at most one config that supports both ES 2 and pbuffers; when count[0]
                // is 0 nothing matched, and vendor, renderer and version are left out of the
                // answer.
                if (EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) && count[0] > 0) {
                    context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                            new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                    surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                            new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                    // GL strings can only be read while a context is current; if eglMakeCurrent
                    // fails, the three keys are left out.
                    if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                        putString(json, "vendor", GLES20.glGetString(GLES20.GL_VENDOR));
                        putString(json, "renderer", GLES20.glGetString(GLES20.GL_RENDERER));
                        putString(json, "version", GLES20.glGetString(GLES20.GL_VERSION));
                    }
                }
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "gpu info failed: " + t);
        } finally {
            if (display != null) {
                // Unbinds the context from this thread before the surface and context are
                // destroyed, then eglTerminate releases the display.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != null) {
                    EGL14.eglDestroySurface(display, surface);
                }
                if (context != null) {
                    EGL14.eglDestroyContext(display, context);
                }
                EGL14.eglTerminate(display);
            }
        }
        // Outside the try, so gl_es_version is added whether or not the GL strings were read.
        ActivityManager am = (ActivityManager) EjoySDK.getInstance().getCtx().getSystemService(Context.ACTIVITY_SERVICE);
        JsonUtil.pubObject(json, "gl_es_version", am.getDeviceConfigurationInfo().getGlEsVersion());
        return json;
    }

    private static void putString(JSONObject json, String key, String value) {
        // A null GL string is stored as "" so the key is still present.
        JsonUtil.pubObject(json, key, value == null ? "" : value);
    }
}
