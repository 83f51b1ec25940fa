package com.torbenix.ejoysdk.apmhelper;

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

    public NetStatus getNetStatus() {
        throw new UnsupportedOperationException("issue 4");
    }
}
