package com.torbenix.ejoysdk.push;

public class LocalNotificationLuaActionHandler {

    public static class LuaAction {
        public static LuaAction parseLuaAction(String ext) {
            throw new UnsupportedOperationException("issue 6");
        }
    }

    public void handle(LuaAction action) {
        throw new UnsupportedOperationException("issue 6");
    }
}
