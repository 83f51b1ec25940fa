package com.torbenix.ejoysdk.apmhelper;

import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * The game process's CPU usage and memory. CPU usage is the process's CPU time over the wall time
 * since the previous reading (or since the monitor started), spread over all cores, in percent.
 */
public class EjoyDeviceInfo {
    private static final String TAG = "EjoyDeviceInfo";
    /** Linux counts /proc CPU times in clock ticks of 10 ms. */
    private static final long MS_PER_TICK = 10;
    private static final long FIRST_READING_WINDOW_MS = 200;
    private static final EjoyDeviceInfo sInstance = new EjoyDeviceInfo();

    private volatile boolean mMonitorEnable;
    /** {cpu time ms, wall time ms} of the previous reading; null before the first. */
    private long[] mLastSample;

    public static EjoyDeviceInfo getInstance() {
        return sInstance;
    }

    /**
     * Answers {usage, cores, max_freq, monitor} on a thread of its own.
     */
    public void getCpuData(final int cbid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long[] start;
                synchronized (EjoyDeviceInfo.this) {
                    start = mLastSample;
                }
                if (start == null) {
                    start = sample();
                    try {
                        Thread.sleep(FIRST_READING_WINDOW_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                long[] now = sample();
                synchronized (EjoyDeviceInfo.this) {
                    mLastSample = now;
                }
                int cores = HardwareUtil.getCpuCoreCount();
                long wall = now[1] - start[1];
                double usage = wall > 0 ? (now[0] - start[0]) * 100.0 / wall / cores : 0;
                JSONObject json = new JSONObject();
                JsonUtil.pubObject(json, "usage", Math.round(usage * 100) / 100.0);
                JsonUtil.pubObject(json, "cores", cores);
                JsonUtil.pubObject(json, "max_freq", HardwareUtil.getMaxCpuFrequence());
                JsonUtil.pubObject(json, "monitor", mMonitorEnable);
                LuaCall.onAsyncCallResponse(cbid, json, null);
            }
        }, "ejoysdk-cpu-usage").start();
    }

    /**
     * Answers the device's memory (total, avail, threshold, low_memory, in bytes) and this
     * process's (vm_rss, vm_data in kB, java_heap in bytes).
     */
    public void getMemoryInfo(int cbid) {
        JSONObject json = EjoySysinfo.getMemory(EjoySDK.getInstance().getCtx());
        JsonUtil.pubObject(json, "vm_rss", HardwareUtil.getOcupiedRssMemory());
        JsonUtil.pubObject(json, "vm_data", HardwareUtil.getOcupiedDataMemory());
        JsonUtil.pubObject(json, "java_heap", HardwareUtil.getJavaHeapSize());
        LuaCall.onAsyncCallResponse(cbid, json, null);
    }

    public void startCpuMonitor() {
        long[] now = sample();
        synchronized (this) {
            mLastSample = now;
        }
        mMonitorEnable = true;
    }

    public void stopCpuMonitor() {
        mMonitorEnable = false;
    }

    public boolean getMonitorEnable() {
        return mMonitorEnable;
    }

    /** This process's CPU time (user + system, from /proc/self/stat) and the wall time, in ms. */
    private static long[] sample() {
        long cpu = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // Fields after "(name) ": state is field 3, utime field 14, stime field 15.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            cpu = (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * MS_PER_TICK;
        } catch (Exception e) {
            LogUtil.e(TAG, "read cpu time failed: " + e);
        }
        return new long[] {cpu, System.nanoTime() / 1000000};
    }
}
