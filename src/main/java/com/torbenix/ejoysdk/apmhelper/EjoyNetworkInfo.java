/*
 * Reads the device's connectivity once, when an instance is built, through the Network helper and
 * keeps the result as a final NetStatus. The value never changes afterwards, so a new instance is
 * needed to see a later state.
 */
package com.torbenix.ejoysdk.apmhelper;

import com.lanvilor.qrcode.common.util.network.Network;

/**
 * The device's network state at the moment it was made: none, wifi or mobile.
 */
public class EjoyNetworkInfo {

    public enum NetStatus {
        NONE(0), WIFI(1), MOBILE(2);

        private final int value;

        NetStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final NetStatus mNetStatus;

    public EjoyNetworkInfo() {
        // Connectivity is tested first, so the wifi check only runs when some network is up, and
        // any connected network that isn't wifi counts as MOBILE.
        if (!Network.isNetworkConnected()) {
            mNetStatus = NetStatus.NONE;
        } else if (Network.isWifiNetwork()) {
            mNetStatus = NetStatus.WIFI;
        } else {
            mNetStatus = NetStatus.MOBILE;
        }
    }

    public NetStatus getNetStatus() {
        return mNetStatus;
    }
}
