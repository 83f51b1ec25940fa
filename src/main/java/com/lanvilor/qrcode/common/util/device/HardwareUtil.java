/*
 * Reads hardware and environment facts about the device (identifiers, CPU core count, architecture
 * and frequency, memory and storage sizes, screen diagonal, local IP) and shows or hides the
 * navigation bar through system-UI flags. Most getters cache their answer in a static value
 * guarded by a matching sHas... flag, so the first call does the file, property or service work
 * and later calls return the stored value. CPU data comes from parsing /sys/devices/system/cpu and
 * /proc/cpuinfo, memory from /proc/meminfo and /proc/self/status, and storage from StatFs. Getters
 * that call checkIfContextInitialized need sContext, which starts from ContextManager at class
 * load, is cleared by destroy and is set again by initialize.
 */
package com.lanvilor.qrcode.common.util.device;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbenix.ejoysdk.EjoySDKPrivacyManager;
import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.Should;
import com.lanvilor.qrcode.common.util.io.IOUtils;
import com.lanvilor.qrcode.common.util.reflect.ReflectionHelper;
import com.lanvilor.qrcode.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;

public class HardwareUtil {

    /**
     * Application context used for system services; set at class load, replaced by initialize and
     * cleared by destroy, after which the context-checked getters throw until initialize runs
     * again.
     */
    private static Context sContext = ContextManager.getApplicationContext();

    private static final String TAG = "HardwareUtil";

    /**
     * These seven constants carry the same values as the View system-UI flags, so they can be
     * OR-ed together and passed by reflection to setSystemUiVisibility.
     */
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = 4;

    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;

    public static final int SYSTEM_UI_FLAG_IMMERSIVE = 2048;

    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;

    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 1024;

    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 512;

    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 256;

    private static final boolean DEBUG = false;

    /**
     * Each sHasInit... flag below pairs with the value after it: once the flag is true, the getter
     * returns the stored value without reading the device again.
     */
    private static boolean sHasInitedAndroidId = false;

    private static String sAndroidId = "";

    private static boolean sHasInitMacAddress = false;

    private static String sMacAddress = "";

    private static boolean sHasInitIMEI = false;

    private static String sIMEI = "";

    private static boolean sHasInitCpuCoreCount = false;

    /**
     * Defaults to one so callers see at least one core even when the sysfs listing fails.
     */
    private static int sCpuCoreCount = 1;

    private static boolean sHasInitMaxCpuFrequence = false;

    private static int sMaxCpuFrequence = 0;

    private static boolean sHasInitCpuArch = false;

    private static String sCpuArch = "";

    private static boolean sHasInitTotalMemory = false;

    private static long sTotalMemory = 0;

    private static boolean sHasInitDeviceSize = false;

    private static double sDeviceSize = 0;

    private static boolean sHasInitCpuInfo = false;

    private static String sCpuInfoArch = "";

    private static String sCpuInfoVfp = "";

    private static String sCpuArchit = "";

    /**
     * Cached result of findIfSupportNavigationBar; it only has meaning once
     * sHasCheckSupportNavitationBar is true.
     */
    private static boolean sSupportNavitationBar = false;

    private static boolean sHasCheckSupportNavitationBar = false;

    private static final String CPU_INFO_CORE_COUNT_FILE_PATH = "/sys/devices/system/cpu/";

    private static final String CPU_INFO_MAX_FREQ_FILE_PATH =
            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    private static final String MEMORY_INFO_PATH = "/proc/meminfo";

    private static final String MEMORY_INFO_TAG_VM_DATA = "VmData:";

    private static final String MEMORY_INFO_TAG_VM_RSS = "VmRSS:";

    private static final String MEMORY_OCUPIED_INFO_PATH = "/proc/self/status";

    /**
     * Model substrings, matched case-sensitively with contains against Build.MODEL, for which a
     * reported navigation bar is treated as absent.
     */
    private static final String[] SUPPORT_NAVI_BAR_BLACKLIST = {"m2 note"};

    /**
     * NOTE: diff limit of computed device size and calculated device size.
     */
    private static final double COMPUTE_SCREENSIZE_DIFF_LIMIT = 0.5;

    /**
     * Guard for the context-dependent getters; it throws rather than returning a default, so those
     * getters must run after initialize and before destroy.
     */
    private static void checkIfContextInitialized() {
        if (sContext == null) {
            throw new RuntimeException(
                    "context has not been initialized! "
                            + "You MUST call this only after initialize() is invoked.");
        }
    }

    /**
     * After this, getAndroidId, getDeviceSize, getIMEI and getMacAddress throw until initialize is
     * called, even though their cached values stay in the static fields.
     */
    public static void destroy() {
        sContext = null;
    }

	/**
     * Check if external memory is avaliable.
     */
    public static boolean externalMemoryAvailable() {
        // Only the fully mounted read-write state counts; a read-only mount or a missing card
        // gives false, so both external size getters then report zero.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	/**
     * Extract the number after prescribed tag from buffer.
     *
     * @param data   Buffer that contains '\n'.
     * @param offset The start offset to start extracting.
     * @return The extracted number.
     */
    private static int extractValue(byte[] data, int offset) {
        // Scans from offset toward the end of the current line, skipping non-digit bytes until the
        // first digit run. Example: with "cpu MHz\t: 1996.800\n" and offset at the 'z', it skips
        // "\t: ", reads "1996", stops at '.', and returns 1996.
        for (; offset < data.length; offset++) {
            if (data[offset] == '\n') {
                // Meet the end of the line.
                break;
            } else if (Character.isDigit(data[offset])) {
                int end = offset + 1;
                while (end < data.length && Character.isDigit(data[end])) {
                    end++;
                }
                // The String(byte[], hibyte, offset, count) constructor turns each byte into a
                // char with a zero high byte, which is enough for ASCII digits; a digit run too
                // long for int throws NumberFormatException to the caller.
                return Integer.parseInt(new String(data, 0, offset, end - offset));
            } else {
                continue;
            }
        }
        // Failed to extract the value.
        return -1;
    }

    /**
     * Checks via reflection whether the device has a navigation bar.
     */
    private static void findIfSupportNavigationBar() {
        // The result is written to the shared static fields at the end, so show and hide probe the
        // window manager only once per process.
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // WindowManagerGlobal is a hidden framework class, so it is reached by name;
                // getWindowManagerService is static, hence the invoke with a null receiver.
                Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerServiceMethod =
                        windowManagerGlobalClass.getMethod("getWindowManagerService");
                Object windowManagerService = getWindowManagerServiceMethod.invoke(null);
                Object result = ReflectionHelper.
                        invokeObjectMethod(windowManagerService, "hasNavigationBar", null, null);
                // Going through String.valueOf turns a null or non-Boolean result into false
                // instead of throwing.
                hasNavigationBar = Boolean.parseBoolean(String.valueOf(result));
                // Applied after the system answer, so a blacklisted model is reported as having no
                // bar even when the window manager says it has one.
                hasNavigationBar = hasNavigationBar && !isInSupportNaviBarBlackList();
            } catch (Exception e) {
                // Any reflection failure is cached as false, so the bar is never toggled on such a
                // device for the life of the process.
                hasNavigationBar = false;
                e.printStackTrace();
            }
        } else {
            hasNavigationBar = false;
        }
        sSupportNavitationBar = hasNavigationBar;
        sHasCheckSupportNavitationBar = true;
    }

    /**
     * Try to get the Android ID.
     *
     * @return the Android ID or empty string. Will not return null.
     */
    public static String getAndroidId() {
        // Throws when no context is set, even if an ID was cached earlier.
        checkIfContextInitialized();

        if (sHasInitedAndroidId) {
            return sAndroidId;
        } else {
            try {
                // Reads the secure-settings ANDROID_ID through the content resolver by way of the
                // privacy-manager wrapper.
                sAndroidId = EjoySDKPrivacyManager.getAndroidId(sContext.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Should.fail(e.toString());
            }

            // Turns null into an empty string and marks the value cached even after a failure, so
            // a failed lookup is not retried and the method never returns null.
            if (null == sAndroidId) {
                sAndroidId = "";
            }
            sHasInitedAndroidId = true;
            return sAndroidId;
        }
    }

    /**
     * StatFs gained long-returning block getters in API 18 (JELLY_BEAN_MR2); older releases only
     * have the int versions, which are widened here. A null StatFs gives 0, which makes every byte
     * product 0.
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableBlocks(StatFs stat) {
        if (stat == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong();
        } else {
            return stat.getAvailableBlocks();
        }
    }

    /**
     * Get the available external memory size. 可用外存
     *
     * @return The size of available external memory in byte unit.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        long availableExternalMemory = 0;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long availableBlocks = getAvailableBlocks(stat);
            // Bytes are available blocks times block size in long arithmetic: 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000, which is beyond the int range.
            availableExternalMemory = availableBlocks * 1L * blockSize;
        }
        return availableExternalMemory;
    }

    /**
     * Get the available internal memory size.
     *
     * @return The size of available internal memory in byte unit.
     */
    public static long getAvailableInternalMemorySize() {
        // Measures the volume that holds the data directory, i.e. internal app storage, as
        // available blocks times block size.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long availableBlocks = getAvailableBlocks(stat);
        return availableBlocks * 1L * blockSize;
    }

    /**
     * Same API 18 split as getAvailableBlocks, applied to the total block count.
     */
    @SuppressWarnings("deprecation")
    private static long getBlockCount(StatFs stat) {
        if (stat == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        } else {
            return stat.getBlockCount();
        }
    }

    /**
     * Same API 18 split for the bytes per block; the 0 returned for a null StatFs zeroes every
     * size computed from it.
     */
    @SuppressWarnings("deprecation")
    private static long getBlockSize(StatFs stat) {
        if (stat == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        } else {
            return stat.getBlockSize();
        }
    }

    /**
     * Get the architecture of phone's CPU.
     *
     * @return The architecture of phone's CPU.
     */
    public static String getCpuArch() {
        if (!sHasInitCpuArch) {
            // The getprop step is skipped only for API 14 to 16; on those releases the
            // architecture comes from os.arch alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                BufferedReader processReader = null;
                try {
                    // Runs getprop as a child process and reads only the first output line, the
                    // primary ABI.
                    Process process = Runtime.getRuntime()
                            .exec("getprop ro.product.cpu.abi");
                    processReader = new BufferedReader(new InputStreamReader(
                            process.getInputStream()));
                    String processLine = processReader.readLine();
                    // The x86 test comes first, so an ABI such as "x86_64" maps to "x86"; an ABI
                    // matching neither leaves sCpuArch empty and falls through to the os.arch
                    // step.
                    if (processLine != null && processLine.contains("x86")) {
                        sCpuArch = "x86";
                    } else if (processLine != null && processLine.contains("armeabi-v7a")) {
                        sCpuArch = "armv7";
                    }
                } catch (Throwable t) {
                    Should.fail(t.toString());
                } finally {
                    IOUtils.safeClose(processReader);
                }
            }

            // Fallback when getprop was skipped or gave nothing recognised; if os.arch is missing,
            // toLowerCase throws, the exception is caught and sCpuArch stays empty.
            if (TextUtils.isEmpty(sCpuArch)) {
                try {
                    sCpuArch = System.getProperty("os.arch").toLowerCase();
                    if (sCpuArch != null && sCpuArch.contains("i686")) {
                        sCpuArch = "x86";
                    }
                } catch (Throwable t) {
                    Should.fail(t.toString());
                }
            }

            if (null == sCpuArch) {
                sCpuArch = "";
            }
            // Marked cached whatever the outcome, so an empty answer is kept too and not retried.
            sHasInitCpuArch = true;
        }
        return sCpuArch;
    }

    /**
     * Get prefix of cpu type based on string of arch such as "armeabi",
     * "x86", "mips"等等
     *
     * @return The prefix of cpu type.
     */
    public static String getCpuArchPrefix() {
        // Maps the cached architecture to a short family name: "armv7l" becomes "arm7", and "i686"
        // or "x86" become "x86"; a string that matches no branch, an empty one included, is
        // returned unchanged.
        String cpuArchPrefix = getCpuArch();

        if (cpuArchPrefix.startsWith("armv7")) {
            cpuArchPrefix = "arm7";
        } else if (cpuArchPrefix.startsWith("armv6")) {
            cpuArchPrefix = "arm6";
        } else if (cpuArchPrefix.startsWith("armv5")) {
            cpuArchPrefix = "arm5";
        } else if ("x86".equals(cpuArchPrefix) || "i686".equals(cpuArchPrefix)) {
            cpuArchPrefix = "x86";
        } else if ("mips".equals(cpuArchPrefix)) {
            cpuArchPrefix = "mips";
        }
        return cpuArchPrefix;
    }

    /**
     * Get the total core number of phone's CPU.
     *
     * @return The total core number of phone's CPU.
     */
    public static int getCpuCoreCount() {
        if (sHasInitCpuCoreCount) {
            return sCpuCoreCount;
        } else {
            try {
                // Counts entries under /sys/devices/system/cpu whose whole name is "cpu" plus
                // digits: cpu0 to cpu7 give 8, while cpufreq or cpuidle are not counted.
                File dir = new File(CPU_INFO_CORE_COUNT_FILE_PATH);
                File[] files = dir.listFiles(new CpuFilter());
                if (files != null) {
                    // A null listing, returned when the directory cannot be read, keeps the
                    // default of 1.
                    sCpuCoreCount = files.length;
                }
            } catch (Throwable t) {
                Should.fail(t.toString());
            }

            // A directory with no matching entries gives 0, which is raised to 1 so
            // getMaxCpuFrequence always probes at least cpu0.
            if (sCpuCoreCount < 1) {
                sCpuCoreCount = 1;
            }
            sHasInitCpuCoreCount = true;
        }

        return sCpuCoreCount;
    }

    /**
     * string of phone Arch get from cpu info.
     *
     * @return the string of android Arch.
     */
    public static String getCpuInfoArch() {
        // All three cpuinfo getters share one parse through initCpuInfo; a failed parse leaves the
        // values unset and is tried again on the next call.
        initCpuInfo();
        return sCpuInfoArch;
    }

    /**
     * get a processor architecture string for grouping CPUs into families.
     * E.g. 0xc05
     *
     * @return the processor architecture string of the CPU.
     */
    public static String getCpuInfoArchit() {
        // Returns null when a successful parse found no "CPU part" line.
        initCpuInfo();
        return sCpuArchit;
    }

    /**
     * string of float vfp for NEON judgment.
     *
     * @return the string of VFP.
     */
    public static String getCpuInfoVfp() {
        // Returns the whole "Features" flag list, or null when a successful parse found no such
        // line.
        initCpuInfo();
        return sCpuInfoVfp;
    }

    /**
     * Get device screen size.
     *
     * @return the diagonal width in inches.
     */
    public static double getDeviceSize() {
        // Returns the cached diagonal when there is one; the first call measures the default
        // display through the window service.
        checkIfContextInitialized();
        if (sHasInitDeviceSize || sContext == null) {
            return sDeviceSize;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (sContext.getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(dm);

        // Both sides pass through guessResolutionValue, so a dimension from 1180 to 1280 pixels is
        // treated as 1280 before any size is computed.
        int deviceResWidth = guessResolutionValue(dm.widthPixels);
        int deviceResHeight = guessResolutionValue(dm.heightPixels);

        float deviceDensityDpi = dm.densityDpi;
        float deviceDensityXdpi = dm.xdpi;
        float deviceDensityYdpi = dm.ydpi;

        double computeSize = 0;

        if (deviceDensityDpi != 0) {
            // The first estimate divides the pixel diagonal by the densityDpi bucket. Example:
            // 1080 x 1920 at 480 dpi gives sqrt(4,852,800) = 2202.9 pixels, about 4.59 inches. A
            // zero density leaves this estimate at 0.
            computeSize = Math.sqrt(
                    deviceResWidth * deviceResWidth
                            + deviceResHeight * deviceResHeight) / deviceDensityDpi;
        }

        double calculatedSize = 0;

        if (deviceDensityXdpi != 0 && deviceDensityYdpi != 0) {
            // The second estimate uses the physical per-axis densities instead: with xdpi and ydpi
            // of 441, width is 1080 / 441 = 2.449 and height 1920 / 441 = 4.354 inches.
            double sizeX = (double) deviceResWidth / deviceDensityXdpi;
            double sizeY = (double) deviceResHeight / deviceDensityYdpi;

            // Example continued: sqrt(5.998 + 18.957) = 4.995 inches. The assignment below keeps
            // this per-axis value only when it lies within 0.5 inch of the bucket estimate; 4.995
            // against 4.59 differs by 0.41, so 4.995 wins, while a larger gap falls back to the
            // bucket value.
            calculatedSize = Math.sqrt(sizeX * sizeX + sizeY * sizeY);
        }

        // check the diff two values.
        sDeviceSize =
                Math.abs(calculatedSize - computeSize) <= COMPUTE_SCREENSIZE_DIFF_LIMIT
                        ? calculatedSize : computeSize;

        // The size is cached even when both estimates came out 0.
        sHasInitDeviceSize = true;

        Log.i(TAG, "Devon_getDeviceSize(): " + sDeviceSize + " inches");

        return sDeviceSize;
    }

    /**
     * Get the total available physical memory in kbytes.
     * Include free memory + os used buffers + os used cache.
     *
     * @return available mem
     */
    public static int getFreeMemory() {
        // The result is a sum in kilobytes of three /proc/meminfo fields, all read from one
        // buffer.
        int freeMem = 0;
        FileInputStream inputStream = null;
        try {
            final File memInfoFile = new File("/proc/meminfo");
            if (!memInfoFile.exists()) {
                return freeMem;
            }

            // Only a single read of at most 1024 bytes is parsed, so a field that starts beyond
            // that point adds 0.
            final byte[] buffer = new byte[1024];

            inputStream = new FileInputStream(memInfoFile);

            int byteCount = inputStream.read(buffer);

            if (byteCount >= buffer.length) {
                byteCount = buffer.length;
            }

            // Steps back to the last byte read and overwrites it with a NUL; a read that returns
            // -1 makes the index negative, which throws into the catch below, and the result is 0.
            byteCount--;

            buffer[byteCount] = '\0';

            // The String spans the whole buffer, trailing zero bytes included; tags are found with
            // indexOf, so the padding does not matter.
            String memInfo = new String(buffer);

            // Example: "MemFree: 120000 kB", "Buffers: 5000 kB" and "Cached: 300000 kB" give
            // 425000 kB. If one field fails to parse, the exception ends the sum and the fields
            // added before it are kept.
            freeMem += getMemorySizeFromMemInfo(memInfo, "MemFree:");
            freeMem += getMemorySizeFromMemInfo(memInfo, "Buffers:");
            freeMem += getMemorySizeFromMemInfo(memInfo, "Cached:");

        } catch (Throwable e) {
            Should.fail(e.toString());
        } finally {
            IOUtils.safeClose(inputStream);
        }

        // Negative sums are clamped to 0, so callers never see a negative size.
        if (freeMem < 0) {
            freeMem = 0;
        }

        return freeMem;
    }

    /**
     * Get device's IMEI.
     *
     * @return the device's IMEI, maybe null if failed.
     */
    public static String getIMEI() {
        // sHasInitIMEI is never set here, so while the stored value is empty or null every call
        // repeats the telephony lookup; once a non-empty value is stored, it is reused.
        checkIfContextInitialized();
        if (sHasInitIMEI || sContext == null) {
            return sIMEI;
        }

        if (TextUtils.isEmpty(sIMEI)) {
            sIMEI = getIMEIInner();
        }

        return sIMEI;
    }

    /**
     * Public, so it bypasses both the context check and the cache; a null sContext or any lookup
     * exception is caught and gives a null result.
     */
    public static String getIMEIInner() {
        String imei = null;
        try {
            final TelephonyManager tm =
                    (TelephonyManager) (sContext.getSystemService(Context.TELEPHONY_SERVICE));
            imei = EjoySDKPrivacyManager.getDeviceId(tm);
        } catch (Exception e) {
            Should.fail(e.toString());
        }
        return imei;
    }

    /**
     * Use the MCC + MNC first five digits of IMSI code to identify
     * the operator.
     *
     * @return the IMSI code, or the string "null" if it is unavailable.
     */
    public static String getImsi() {
        // The four-character string "null", not a null reference, is returned both when there is
        // no context and when the subscriber ID is empty or unavailable.
        String result = "null";
        if (sContext == null) {
            return result;
        }

        String imsi = null;

        if (sContext != null) {
            try {
                TelephonyManager telMg = (TelephonyManager) sContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telMg != null) {
                    // The subscriber ID is read through the privacy-manager wrapper rather than
                    // directly from TelephonyManager.
                    imsi = EjoySDKPrivacyManager.getSubscriberId(telMg);
                }
            } catch (Exception e) {
                Should.fail(e.toString());
            }
        }
        if (!TextUtils.isEmpty(imsi)) {
            result = imsi;
        }
        return result;
    }

    /**
     * Get the Java's heap memory size, taking both java object and native object into account.
     *
     * @return the total java heap size in byte unit.
     */
    public static long getJavaHeapSize() {
        // From Gingerbread on only the Java runtime total is reported; earlier releases add the
        // bytes allocated on the native heap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Runtime.getRuntime().totalMemory();
        } else {
            return Runtime.getRuntime().totalMemory() + Debug.getNativeHeapAllocatedSize();
        }
    }

    /**
     * Get Local ip address
     *
     * @return the String of local ip address.
     */
    public static String getLocalIpAddress() {

        try {
            // Walks every interface and address, skipping loopback and link-local ones, and keeps
            // one candidate address together with the interface it came from.
            Enumeration<NetworkInterface> nifs = NetworkInterface
                    .getNetworkInterfaces();
            if (nifs == null) {
                return null;
            }

            InetAddress ipAddr = null;

            NetworkInterface niRoot = null;

            while (nifs.hasMoreElements()) {
                NetworkInterface ni = nifs.nextElement();
                if (ni == null) {
                    continue;
                }

                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                if (addrs == null) {
                    continue;
                }

                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr == null) {
                        continue;
                    }
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }

                    if (addr.isLinkLocalAddress()) {
                        continue;
                    }
                    // The first usable address becomes the candidate; a later one replaces it only
                    // under one of the two name rules below.
                    if (ipAddr == null) {
                        ipAddr = addr;
                        niRoot = ni;
                        continue;
                    }
                    String rootName = niRoot.getName();
                    String thisName = ni.getName();

                    // Example: if rmnet0 comes first, a later wlan0 address replaces it, and a
                    // later p2p0 address then replaces wlan0. Once a p2p interface holds the slot
                    // nothing replaces it, and between interfaces of equal rank the earliest one
                    // wins.
                    if (rootName != null && !rootName.contains("p2p") && thisName != null
                            && thisName.contains("p2p")) {
                        // Prefer a p2p interface over a non-p2p one.
                    } else if (rootName != null && !rootName.contains("wlan")
                            && !rootName.contains("p2p") && thisName != null
                            && thisName.contains("wlan")) {
                        // Prefer a wlan interface over one that is neither wlan nor p2p.
                    } else {
                        continue;
                    }
                    ipAddr = addr;
                    niRoot = ni;
                }
            }
            if (ipAddr != null) {
                // Returns the textual form of the chosen address, which may be IPv6; the result is
                // null when no usable address exists or the enumeration throws.
                return ipAddr.getHostAddress();
            }
        } catch (SocketException e) {
            Should.fail(e.toString());
        }

        return null;
    }

    /**
     * The MAC address of an interface identifies a host at the data-link layer.
     *
     * @return the MAC address, maybe empty string.
     */
    public static String getMacAddress() {
        // Cached only once a non-empty address is obtained, so an empty or failed result is
        // retried on the next call.
        checkIfContextInitialized();
        if (sHasInitMacAddress || sContext == null) {
            return sMacAddress;
        }

        try {
            WifiManager wifiManager = (WifiManager) (sContext
                    .getSystemService(Context.WIFI_SERVICE));
            // If the Wi-Fi service comes back null, this call throws, the exception is caught, and
            // the address stays empty.
            WifiInfo info = wifiManager.getConnectionInfo();
            sMacAddress = EjoySDKPrivacyManager.getMacAddress(info);
        } catch (Exception e) {
            Should.fail(e.toString());
        }

        if (sMacAddress == null) {
            sMacAddress = "";
        } else if (!TextUtils.isEmpty(sMacAddress)) {
            sHasInitMacAddress = true;
        }

        return sMacAddress;
    }

    /**
     * Get the max frequency of the phone CPU.
     *
     * @return the max frequency of the phone CPU.
     */
    public static int getMaxCpuFrequence() {
        // The result is the highest cpuinfo_max_freq value across all cores, so a device with
        // cores of mixed speeds reports its fastest one.
        if (sHasInitMaxCpuFrequence) {
            return sMaxCpuFrequence;
        } else {
            try {
                // Probes cpu0 to cpuN-1, with N taken from getCpuCoreCount; a core without the
                // file is skipped, and the maximum comes from the others.
                for (int i = 0; i < getCpuCoreCount(); i++) {

                    String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                    final File maxCpuFreqFile = new File(path);
                    if (maxCpuFreqFile.exists()) {
                        final byte[] buffer = new byte[128];
                        final FileInputStream stream = new FileInputStream(maxCpuFreqFile);
                        try {
                            // One read of up to 128 bytes; the file holds a decimal number
                            // followed by a newline, such as "2841600\n".
                            stream.read(buffer);

                            int endIndex = 0;
                            // Trim the first number out of the byte buffer.
                            while (Character.isDigit(buffer[endIndex]) &&
                                    endIndex < buffer.length) {
                                endIndex++;
                            }
                            // Example: "2841600\n" stops at the newline with endIndex 7 and parses
                            // 2841600. A file with no leading digit makes parseInt("") throw
                            // NumberFormatException, which is ignored, so that core is skipped.
                            int freqBound = Integer.parseInt(new String(buffer, 0, endIndex));
                            if (freqBound > sMaxCpuFrequence) {
                                sMaxCpuFrequence = freqBound;
                            }
                        } catch (NumberFormatException e) {
                            // Ignore exception.
                        } finally {
                            stream.close();
                        }
                    }
                }

                // Fallback used only when no core gave a positive value from sysfs.
                if (sMaxCpuFrequence == 0) {
                    // If cannot get the CPU MAX Frequency from
                    // /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq,
                    // then try to get from /proc/cpu MHz.
                    final FileInputStream cpuInfoCpuMhz = new FileInputStream("/proc/cpuinfo");
                    try {
                        // kHz == MHz * 1000
                        int freqBound = parseFileForValue("cpu MHz", cpuInfoCpuMhz) * 1000;
                        // Example: "cpu MHz : 1996.800" yields 1996, because extractValue drops
                        // the fraction, and that becomes 1996000 kHz. A missing tag returns -1,
                        // giving -1000, which does not replace 0.
                        if (freqBound > sMaxCpuFrequence) {
                            sMaxCpuFrequence = freqBound;
                        }
                    } finally {
                        cpuInfoCpuMhz.close();
                    }
                }
            } catch (IOException e) {
                // We could not get the max frequency.
                sMaxCpuFrequence = -1;
            }

            // An IOException, such as a missing /proc/cpuinfo, sets -1; it is clamped here to 0,
            // and 0 is then cached as the final answer.
            if (sMaxCpuFrequence < 0) {
                sMaxCpuFrequence = 0;
            }

            sHasInitMaxCpuFrequence = true;
            return sMaxCpuFrequence;
        }
    }

    /**
     * Takes the first three digits of the subscriber ID, the mobile country code; a null or empty
     * ID, an ID shorter than three characters, or any exception returns the fixed default instead.
     */
    public static String getMcc() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) ContextManager.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = EjoySDKPrivacyManager.getSubscriberId(telephonyManager);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "460";
    }

    /**
     * Extract value in kB from MemInfo, which is like
     * "MemFree:      1234 kB".
     *
     * @param memInfo The memory information read from /proc/meminfo.
     * @param subStr  The beginning segment in memInfo prior to the value.
     * @return The available memory size in KBytes.
     */
    private static int getMemorySizeFromMemInfo(String memInfo, final String subStr) {
        // Parses one "Tag:   N kB" field: the number is the trimmed text between the end of subStr
        // and the next "kB". A missing tag or missing "kB" gives 0; non-numeric text in between
        // throws NumberFormatException to the caller.
        int value = 0;
        if (StringUtils.isEmpty(memInfo) || StringUtils.isEmpty(subStr)) {
            return value;
        }

        int pos = memInfo.indexOf(subStr);
        if (pos >= 0) {
            int begin = pos + subStr.length();
            // The search starts after the tag, so the first "kB" following this field's value ends
            // the number.
            int end = memInfo.indexOf("kB", begin);
            if (end >= 0) {
                String memSize = memInfo.substring(begin, end).trim();
                value = Integer.parseInt(memSize);
            }
        }

        return value;
    }

    /**
     * VmData from /proc/self/status, in kB: the size of this process's data segment.
     */
    public static int getOcupiedDataMemory() {
        return getOcupiedMemory(MEMORY_INFO_TAG_VM_DATA);
    }

    /**
     * Shared parser for the /proc/self/status tags; an empty tag, a missing file, an absent tag or
     * a parse error all give 0.
     */
    private static int getOcupiedMemory(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }

        int value = 0;
        FileInputStream inputStream = null;
        try {
            final File statusFile = new File(MEMORY_OCUPIED_INFO_PATH);
            if (!statusFile.exists()) {
                return value;
            }

            // Only the first 999 bytes of /proc/self/status are searched, and the tag must appear
            // within them.
            final byte[] buffer = new byte[1000];

            inputStream = new FileInputStream(statusFile);

            // Leaves one byte free for the NUL written at byteCount; a read returning -1 makes
            // that index negative, the exception falls into the catch, and 0 is returned.
            int byteCount = inputStream.read(buffer, 0, buffer.length - 1);

            buffer[byteCount] = '\0';

            String memInfo = new String(buffer);

            int pos = memInfo.indexOf(tag);
            // "VmData:" is exactly seven characters, so begin lands right after it; "VmRSS:" is
            // six, so one extra character after its colon is skipped too, and trim removes any
            // remaining padding before the number.
            if (pos >= 0) {
                // Skips a fixed 7 characters from the start of the tag.
                int begin = pos + 7;
                int end = memInfo.indexOf("kB", begin);
                if (end >= 0) {
                    String memSize = memInfo.substring(begin, end).trim();
                    value = Integer.parseInt(memSize);
                }
            }

        } catch (Throwable e) {
            Should.fail(e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    // Ignore close failure.
                }
            }
        }

        return value;
    }

    /**
     * VmRSS from /proc/self/status, in kB: the resident memory of this process.
     */
    public static int getOcupiedRssMemory() {
        return getOcupiedMemory(MEMORY_INFO_TAG_VM_RSS);
    }

    /**
     * Reads the SIM serial straight from TelephonyManager; a thrown exception and a null serial
     * both give an empty string.
     */
    public static String getSimNo() {
        String simSerialNumber = "";
        TelephonyManager telephonyMgr = (TelephonyManager) sContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            simSerialNumber = telephonyMgr.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (simSerialNumber == null) {
            simSerialNumber = "";
        }

        return simSerialNumber;
    }

    /**
     * Get the total external memory size.
     *
     * @return The size of total external memory in byte unit.
     */
    @SuppressWarnings("deprecation")
    public static long getTotalExternalMemorySize() {
        // Same steps as getAvailableExternalMemorySize, but with the total block count; the result
        // is 0 when external storage is not mounted read-write.
        long totalExternalMemory = 0;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long totalBlocks = getBlockCount(stat);
            totalExternalMemory = totalBlocks * 1L * blockSize;
        }
        return totalExternalMemory;
    }

    /**
     * Get the total internal memory size.
     *
     * @return The size of total internal memory in byte unit.
     */
    public static long getTotalInternalMemorySize() {
        // Total bytes of the data partition, computed in long as block count times block size.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        return totalBlocks * 1L * blockSize;
    }

    /**
     * Get device total memory, including kernel etc.
     *
     * @return total memory, unit KB.
     */
    public static long getTotalMemory() {
        // Cached in kB after the first call, including a failed call that left 0.
        if (sHasInitTotalMemory) {
            return sTotalMemory;
        }

        FileReader fileReader = null;
        BufferedReader bf = null;

        String line = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bf = new BufferedReader(fileReader, 8192);
            try {
                line = bf.readLine();
                if (line != null) {
                    // The first line is expected to be like "MemTotal:  3809376 kB". Splitting on
                    // whitespace puts 3809376 in memFields[1], in kB.
                    String[] memFields = line.split("\\s+");
                    // The value is used only when the first line splits into at least two fields;
                    // a non-numeric field throws into the inner catch and leaves the earlier value
                    // of 0.
                    if (null != memFields && memFields.length > 1 && null != memFields[1]) {
                        sTotalMemory = Long.parseLong(memFields[1].trim());
                    }
                }
                bf.close();
                fileReader.close();
            } catch (Exception e) {
                Should.fail(e.toString());
            }
        } catch (Exception e) {
            Should.fail(e.toString());
        } finally {
            IOUtils.safeClose(bf);
            IOUtils.safeClose(fileReader);
        }

        if (sTotalMemory < 0) {
            sTotalMemory = 0;
        }

        sHasInitTotalMemory = true;

        return sTotalMemory;
    }

    /**
     * Moves any dimension from 1180 to 1280 inclusive up to 1280: 1184 or 1200 become 1280, while
     * 1080 and 1920 are returned unchanged.
     */
    private static int guessResolutionValue(int value) {
        final int HIGHEST_RESOLUTION = 1280;
        final int LOWEST_RESOLUTION = 1180;

        //	if value is in a specific range, change it to the standard value.
        if (value >= LOWEST_RESOLUTION && value <= HIGHEST_RESOLUTION) {
            value = HIGHEST_RESOLUTION;
        }

        return value;
    }

    /**
     * Get whether has root permission.
     *
     * @return whether has root permission.
     */
    public static boolean hasRoot() {
        // Reports root when an su binary exists at either of two paths, checked in order; nothing
        // is executed and no permission is checked.
        File f = new File("system/bin/su");
        if (f.exists()) {
            return true;
        }
        f = new File("system/xbin/su");
        if (f.exists()) {
            return true;
        }
        return false;
    }

    public static void hideNavigationBar(Activity activity) {
        // Non-immersive variant, so the sticky flag is never added.
        hideNavigationBar(activity, false);
    }

    public static void hideNavigationBar(Activity activity, boolean immersive) {
        // The navigation-bar probe runs once and is shared with showNavigationBar; without support
        // the window is left untouched.
        if (!sHasCheckSupportNavitationBar) {
            findIfSupportNavigationBar();
        }
        if (sSupportNavitationBar) {
            final Window window = activity.getWindow();
            if (window == null) {
                return;
            }

            View decorView = window.getDecorView();
            int uiFlags = SYSTEM_UI_FLAG_IMMERSIVE |
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    SYSTEM_UI_FLAG_FULLSCREEN |
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION;     // 0xF06
            // The sticky flag is added only below API 23 (M); from M on, immersive and
            // non-immersive calls set the same mask.
            if (immersive && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uiFlags |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   // 0x1F06
            }
            try {
                // Called by reflection with an int parameter type, so the primitive setter is
                // matched; failures are swallowed and leave the UI as it was.
                ReflectionHelper.invokeObjectMethod(decorView, "setSystemUiVisibility",
                        new Class[]{int.class}, new Object[]{uiFlags});
            } catch (Exception e) {
                // nothing.
            }
        }
    }

    /**
     * Parse and save cpu info.
     */
    private static void initCpuInfo() {
        // Parses /proc/cpuinfo once; sHasInitCpuInfo is set only after a complete read, so a
        // failed attempt is retried by the next getter.
        if (sHasInitCpuInfo) {
            return;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            String line;
            HashMap<String, String> cpuInfoMap = new HashMap<String, String>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    // Splitting on every colon keeps only the text between the first and second
                    // colons as the value. Later lines with the same key overwrite earlier ones,
                    // so on a multi-core listing the last core's values win.
                    String[] pair = line.split(":");
                    if (pair.length > 1) {
                        String key = pair[0].trim();
                        String value = pair[1].trim();
                        cpuInfoMap.put(key, value);
                    }
                }
            }

            // Example: "Processor : ARMv7 Processor rev 3 (v7l)" yields "v7l" from between the
            // parentheses; without them, "CPU architecture: 7" yields "v7", and a missing
            // architecture line yields "vnull". Without a "Processor" key the field stays empty.
            String processor = cpuInfoMap.get("Processor");
            if (null != processor) {
                int from = processor.indexOf("(");
                int last = processor.lastIndexOf(")");
                if (from > 0 && last > 0 && last - from > 0) {
                    sCpuInfoArch = processor.substring(from + 1, last);
                } else {
                    sCpuInfoArch = "v" + cpuInfoMap.get("CPU architecture");
                }
            }

            // Either value may be null when its key is absent, and that null overwrites the field.
            sCpuInfoVfp = cpuInfoMap.get("Features");
            sCpuArchit = cpuInfoMap.get("CPU part");

            sHasInitCpuInfo = true;
        } catch (Exception e) {
            Should.fail(e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Should.fail(e.toString());
            }
        }

    }

    /**
     * Stores the application context rather than the one passed in, so an Activity argument is not
     * retained; a null argument leaves the current context in place.
     */
    public static void initialize(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * Case-sensitive substring match of Build.MODEL against each blacklist entry; a null model
     * never matches.
     */
    private static boolean isInSupportNaviBarBlackList() {
        for (String model : SUPPORT_NAVI_BAR_BLACKLIST) {
            if (Build.MODEL != null && Build.MODEL.contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mock input machine for testing.
     */
    public static void mock() {
        // Marks the core count as cached with 2 cores, so getCpuCoreCount skips sysfs and
        // getMaxCpuFrequence, if not yet cached, probes only cpu0 and cpu1.
        sHasInitCpuCoreCount = true;
        sCpuCoreCount = 2;
    }

    /**
     * Parse the /proc/ files for the value of the prescribed tag such as "cpu MHz" etc.
     *
     * @param tag      The prescribed tag following with a digit.
     * @param cpuinfo  The /proc/cpuinfo file stream.
     * @return The value.
     */
    private static int parseFileForValue(String tag, FileInputStream cpuinfo) {
        // Only the first 1024 bytes of the stream are read, so a tag that appears later is not
        // found and -1 is returned.
        byte[] buffer = new byte[1024];
        try {
            int numRead = cpuinfo.read(buffer);
            for (int i = 0; i < numRead; i++) {
                // Matching is tried only at the start of the buffer and right after each newline,
                // so the tag must begin a line.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    // Start from i , check if the characters starting with this position are
                    // equals to the prescribed tag.
                    for (int j = i; j < numRead; j++) {
                        // Compares byte by byte; when the last tag character matches, extractValue
                        // starts from that position and reads the first digit run on the same
                        // line.
                        if (buffer[j] == tag.charAt(j - i)) {
                            if (j - i == tag.length() - 1) {
                                return extractValue(buffer, j);
                            } else {
                                continue;
                            }
                        } else {
                            // Not equals, jump out to continue finding the
                            // prescribed tag.
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Returns -1 directly if exception occurs.
        } catch (NumberFormatException e) {
            // Ignore this exception and just return -1.
        }

        return -1;
    }

    /**
     * Name filter for the core count: Pattern.matches needs the whole name to match, so cpu0 and
     * cpu12 pass while cpufreq, cpuidle and cpu0a do not.
     */
    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            try {
                String name = pathname.getName();
                if (Pattern.matches("cpu[0-9]+", name)) {
                    return true;
                }
            } catch (Throwable t) {
                Should.fail(t.toString());
            }
            return false;
        }
    }

    /**
     * Counterpart of hideNavigationBar that uses the same cached support probe; it replaces the
     * whole system-UI mask rather than clearing single bits.
     */
    public static void showNavigationBar(Activity activity, boolean showFullScreen) {
        if (!sHasCheckSupportNavitationBar) {
            findIfSupportNavigationBar();
        }
        if (sSupportNavitationBar) {
            final Window window = activity.getWindow();
            if (window == null) {
                return;
            }

            View decorView = window.getDecorView();
            // 0 clears every system UI flag. With showFullScreen, only the three layout flags are
            // kept.
            int uiFlags = 0;
            if (showFullScreen) {
                // The three layout flags add up to 0x700, so both bars become visible while
                // content is still laid out as if behind them.
                uiFlags = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            try {
                ReflectionHelper.invokeObjectMethod(decorView, "setSystemUiVisibility",
                        new Class[]{int.class}, new Object[]{uiFlags});
            } catch (Exception e) {
                // nothing.
            }
        }
    }
}
