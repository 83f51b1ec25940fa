package com.torbenix.ejoysdk;

/**
 * Receives the Lua adapter's output for the page's JavaScript.
 */
public interface JSHandler {
    void sendToJS(String message);
}
