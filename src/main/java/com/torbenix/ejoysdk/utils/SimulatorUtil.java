package com.torbenix.ejoysdk.utils;

import org.json.JSONObject;

public class SimulatorUtil {
    public static void setSimulatorFlagByLua(JSONObject params) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isSimulatorByCNative() {
        throw new UnsupportedOperationException("issue 4");
    }
}
