package com.torbenix.ejoysdk.apmhelper;

public class EjoyDeviceInfo {
    public static EjoyDeviceInfo getInstance() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void getCpuData(int cbid) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void getMemoryInfo(int cbid) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void startCpuMonitor() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void stopCpuMonitor() {
        throw new UnsupportedOperationException("issue 4");
    }

    public boolean getMonitorEnable() {
        throw new UnsupportedOperationException("issue 4");
    }
}
