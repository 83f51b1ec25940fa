package com.torbenix.ejoysdk.utils;

import android.os.Build;

import java.io.File;

import org.json.JSONObject;

/**
 * Tells whether the game runs on an emulator: from what Lua found, or from the device's build
 * and emulator files.
 */
public class SimulatorUtil {
    private static final String[] EMULATOR_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so"};

    private static volatile boolean sLuaFlag;

    /**
     * Lua's own finding, {"flag": true} when it found an emulator.
     */
    public static void setSimulatorFlagByLua(JSONObject params) {
        sLuaFlag = params.optBoolean("flag");
    }

    public static boolean isSimulatorByCNative() {
        if (sLuaFlag) {
            return true;
        }
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox")
                || String.valueOf(Build.PRODUCT).contains("sdk_gphone")) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
