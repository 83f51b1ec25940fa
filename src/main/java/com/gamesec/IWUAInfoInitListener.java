/*
 * A one-method callback that is handed a map of string keys and values.
 */
package com.gamesec;

import java.util.HashMap;

public interface IWUAInfoInitListener {
    void onWUAInfoInitFinished(HashMap<String, String> info);
}
