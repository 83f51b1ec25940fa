/*
 * Static helpers that classify the device's current connection (Wi-Fi or mobile, APN name,
 * generation class, access-point codes), read Wi-Fi and telephony details, and report proxy
 * settings. Most queries come in a live form and a cache form that share a private do* worker
 * taking a cacheValue flag. A live query asks ConnectivityManager and stores its result in
 * sCacheActiveNetwork; a cache query returns that stored value, or posts a background refresh and
 * returns a "not cached" marker at once. A NetworkArgs snapshot installed through setNetworkArgs,
 * guarded by the Network.class lock, takes precedence over system queries wherever a method checks
 * it first. The chain doGetNetworkAcessPoint → doIsWifiNetwork → doGetAccessPointName →
 * doGetActiveNetworkInfo feeds most public methods, and doGetNetworkClass turns the subtype into
 * the class strings that the is*Network checks compare.
 */
package com.lanvilor.qrcode.common.util.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.ejoysdk.EjoySDKPrivacyManager;
import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.device.HardwareUtil;
import com.lanvilor.qrcode.common.util.thread.ThreadManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**网络相关操作类
 * 
 * 
 */
@SuppressLint("DefaultLocale")
public class Network
{
    // Network的简称
    private static final String            TAG                   = "Network";
    /** 网络出错的返回值 */
    public static final int                NETWORK_ERROR         = 0;
    /** 2G网络的返回值 */
    public static final int                NETWORK_2G            = 1;
    /** 3G和3G以上网络的返回值 */
    public static final int                NETWORK_3G4G          = 2;
    /** wifi网络的返回值 */
    public static final int                NETWORK_WIFI          = 3;

    /** 网络是未知的 */
    public static final String             NETWORK_TYPE_UNKNOWN  = "unknown";
    /** 没有网络 */
    public static final String             NETWORK_TYPE_NONE     = "no_network";
    /** WIFI网络 */
    public static final String             NETWORK_TYPE_WIFI     = "wifi";

    /** android的wifi类型的返回值 */
    public static final int                NETWORK_AP_TYPE_WIFI  = 2;
    /** android的net类型的返回值 */
    public static final int                NETWORK_AP_TYPE_MOBILE_NET   = 1;
    /** android的wap类型的返回值 */
    public static final int                NETWORK_AP_TYPE_MOBILE_WAP   = 0;
    /** 未知的接入类型的返回值 */
    public static final int                NETWORK_AP_TYPE_NOT_CONFIRM  = 99;


    /** 2G类型的AP常量 */
    public static final int VDC_AP_2G = 1; 
    
    /** 2.5G类型的AP常量 */
    public static final int VDC_AP_2_5G = VDC_AP_2G + 1;  

    /** 2.75G类型的AP常量 */
    public static final int VDC_AP_2_75G = VDC_AP_2G + 2;  
    
    /** 3G类型的AP常量 */
    public static final int VDC_AP_3G = VDC_AP_2G + 3;  

    /** Wi-Fi类型的AP常量 */
    public static final int VDC_AP_WIFI = VDC_AP_2G + 4;    

    /** 未知AP的AP常量 */
    public static final int VDC_AP_UNKNOWN = 0; 

    /** 4G类型的AP常量 */
    public static final int VDC_AP_4G = VDC_AP_2G + 5;  
    
    /** 2G网络的class */
    public static final String NETWORK_CLASS_2G = "2G"; 
    
    /** 2.5G网络的class */
    public static final String NETWORK_CLASS_2_5G = "2.5G";

    /** 2.75G网络的class */
    public static final String NETWORK_CLASS_2_75G = "2.75G";
    
    /** 3G网络的class */
    public static final String NETWORK_CLASS_3G = "3G";

    /** 4G网络的class */
    public static final String NETWORK_CLASS_4G = "4G";
    
    /** 未知网络的class */
    public static final String NETWORK_CLASS_UNKNOWN = "0";
    
    /** 无网络的class */
    public static final String NETWORK_CLASS_NO_NETWORK = "-1";
    
    /** 没有获取到网络数据的class */
    public static final String NETWORK_CLASS_NO_CACHED = "-2";
    
    
    /**
     * Returned by getConnectedType; the values are the powers of two 1, 2, 4 and 8, one per
     * constant.
     */
    public static enum NetType
    {
        None(1), Mobile(2), Wifi(4), Other(8);
        public int value;
        
        private NetType(int value)
        {
            this.value = value;
        }
    }
    
    /**
     * Returned by getNetworkType(Context); each value equals the matching VDC_AP_* code, e.g.
     * Wifi(5) = VDC_AP_WIFI = 1 + 4 and Net4G(6) = VDC_AP_4G = 1 + 5.
     */
    public static enum NetWorkType
    {
        UnKnown(0), Net2G(1), Net2_5G(2), Net2_75G(3), Net3G(4), Wifi(5), Net4G(6);
        public int value;
        
        private NetWorkType(int value)
        {
            this.value = value;
        }
    }
    
    // android未定义的网络接入类型
    /** EHRPD网络 */
    private static final int NETWORK_TYPE_EHRPD   = 14;
    /** LTE网络 */
    private static final int NETWORK_TYPE_LTE     = 13;
    /** HSPAP网络 */
    private static final int NETWORK_TYPE_HSPAP   = 15;
    /** EVDO_B网络 */
    private static final int NETWORK_TYPE_EVDO_B  = 12;

    /** 当前网络状态变量声明:(synchronized (Network.class)) */
    private static NetworkArgs mNetworkChangedNetworkArgs = null;
    
    private static HashMap<String, String> mFakeWiFiBSSIDMap;

    private static Object LOCK = new byte[0];

    /** 检测当前wifi是否是安全的 */
    public static boolean checkCurWifiIsSecurity()
    {
        // Result stays false unless a current configuration is found and it holds a key; any
        // exception, such as one from a null manager, is logged and also gives false.
        boolean bWifiSecurity = false;
        try
        {
            WifiManager wifiManager = (WifiManager)ContextManager.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            WifiConfiguration curConfig = null;
            // No configured list means no way to find the current network, so the answer is "not
            // secure".
            if (configurations == null)
                return false;

            int iCount = configurations.size();
            // 第一步：从用户配置的列表中查找当前连接的WiFi配置
            for (int i = 0; i < iCount; i++)
            {
                WifiConfiguration tmp = configurations.get(i);
                // Status.CURRENT marks the configuration the device is currently connected to; the
                // first such entry wins.
                if (tmp.status == WifiConfiguration.Status.CURRENT)
                {
                    curConfig = tmp;
                    break;
                }
            }
            // 第二步：如果未在配置列表中查找到，从IP地址断定是否连接
            if (curConfig == null)
            {
                // Fallback: the first configuration whose text form has a non-empty
                // "LinkAddresses: [...]" section is taken as current. "LinkAddresses: []" gives
                // iPos2 == iPos1 and is skipped, while any content inside the brackets is
                // accepted. A marker at position 0 is also skipped because iPos1 must be greater
                // than 0.
                for (int i = 0; i < iCount; i++)
                {
                    WifiConfiguration tmp = configurations.get(i);
                    String configString = tmp.toString();
                    int iPos1 = configString.indexOf("LinkAddresses: [");
                    if (iPos1 > 0)
                    {
                        iPos1 += "LinkAddresses: [".length();
                        int iPos2 = configString.indexOf("]", iPos1);
                        if (iPos2 > iPos1)
                        {
                            curConfig = tmp;
                            break;
                        }
                    }
                }
            }
            // Secure means a pre-shared key or any of the four WEP key slots (indices 0–3) is
            // non-empty, so an open network gives false.
            if (curConfig != null)
                bWifiSecurity = (!TextUtils.isEmpty(curConfig.preSharedKey)
                        || !TextUtils.isEmpty(curConfig.wepKeys[0])
                        || !TextUtils.isEmpty(curConfig.wepKeys[1])
                        || !TextUtils.isEmpty(curConfig.wepKeys[2]) || !TextUtils
                        .isEmpty(curConfig.wepKeys[3]));
        }
        catch (Exception e)
        {
            Log.d(TAG, "checkCurWifiIsSecurity()", e);
        }
        return bWifiSecurity;
    }
    
    private static String doGetAccessPointName(boolean cacheValue){
        // Unlocked first test avoids taking the lock when no snapshot is installed; the test is
        // repeated inside the lock because setNetworkArgs may clear the snapshot in between.
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                if (mNetworkChangedNetworkArgs != null)
                {
                    return mNetworkChangedNetworkArgs.mAccessPointName;
                }
            }
        }
        NetworkInfo info = null;
        
        // In cache mode, a missing cached entry yields "nocache", which differs from "no_network";
        // doIsWifiNetwork therefore reports false until the cache fills.
        if (cacheValue) {
            info = getActiveNetworkInfoFromCache();
            if (info == null) {
                return "nocache";
            }
        } else {
            info = getActiveNetworkInfo();
        }
        
        // Stays "unknown" for a mobile connection that carries no extra info.
        String accessPointName = NETWORK_TYPE_UNKNOWN;
        if (info == null) {
            accessPointName = NETWORK_TYPE_NONE;
        } else {
            int type = info.getType();
            if (info.getType() ==  ConnectivityManager.TYPE_WIFI){
                accessPointName = Network.NETWORK_TYPE_WIFI;
            } else {
                
                // Mobile extra info is lowercased and then cut down to the first matching token,
                // checked in a fixed order: an extra of "XX.CMNET" becomes "cmnet". A name with
                // none of the tokens, such as "internet", is returned lowercased as it is, and
                // isMobileNetwork still counts it as mobile.
                if (info.getExtraInfo() != null) {
                    accessPointName = info.getExtraInfo().toLowerCase();
                }

                if (type == ConnectivityManager.TYPE_MOBILE) {
                    if (accessPointName.contains("cmwap")) {
                    accessPointName = "cmwap";
                    } else if (accessPointName.contains("cmnet")) {
                        accessPointName = "cmnet";
                    } else if (accessPointName.contains("uniwap")) {
                        accessPointName = "uniwap";
                    } else if (accessPointName.contains("uninet")) {
                        accessPointName = "uninet";
                    } else if (accessPointName.contains("3gwap")) {
                        accessPointName = "3gwap";
                    } else if (accessPointName.contains("3gnet")) {
                        accessPointName = "3gnet";
                    } else if (accessPointName.contains("ctwap")) {
                        accessPointName = "ctwap";
                    } else if (accessPointName.contains("ctnet")) {
                        accessPointName = "ctnet";
                    }
                } else {
                    // Every non-mobile, non-Wi-Fi connection type is reported as "wifi", so
                    // doIsWifiNetwork returns true for it as well.
                    accessPointName = Network.NETWORK_TYPE_WIFI;
                }
            }
        }
        
        return accessPointName;
    }
    
    private static NetworkInfo doGetActiveNetworkInfo(boolean cacheValue){
        // Same double-checked snapshot read as in doGetAccessPointName; when a snapshot exists its
        // NetworkInfo is returned even in cache mode.
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                if (mNetworkChangedNetworkArgs != null)
                {
                    return mNetworkChangedNetworkArgs.mActiveNetworkInfo;
                }
            }
        }

        // Cache mode never blocks. It returns the stored info, or posts one background refresh and
        // returns null; callers turn that null into "nocache" or "-2".
        if (cacheValue) {
            if (sCacheActiveNetwork != null) {
                return sCacheActiveNetwork;
            }
            // The initing flag keeps repeated cache calls from posting a second refresh while one
            // is pending; the flag is cleared in the finally block below.
            if (!sCacheActiveNetworkIniting) {
                sCacheActiveNetworkIniting = true;
                // 缓存为空时在后台线程刷新
                ThreadManager.post(0, new Runnable() {
                    @Override
                    public void run() {
                        // The refresh runs the live path, which fills sCacheActiveNetwork in its
                        // finally block.
                        doGetActiveNetworkInfo(false);
                    }
                });
            }
            return null;
        }

        NetworkInfo networkinfo = null;
        try {
            ConnectivityManager connectivitymanager = 
                (ConnectivityManager)ContextManager.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivitymanager != null) {
                networkinfo = connectivitymanager.getActiveNetworkInfo();
                // When the active network is missing or not connected, the first connected entry
                // of getAllNetworkInfo is used instead. If none is connected, a non-null but
                // disconnected active info is still returned, which is why isNetworkConnected also
                // checks isConnected.
                if (networkinfo == null || !networkinfo.isConnected()) {
                    NetworkInfo[] info = connectivitymanager.getAllNetworkInfo();
                    if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                            if (info[i] != null && info[i].isConnected()) {
                                networkinfo = info[i];
                                break;
                            }
                        }
                    }
                }
            } else {
                Log.w("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
            }
        } catch (Exception e) {
            Log.d(TAG, "doGetActiveNetworkInfo()", e);
        } finally {
            // The store happens even after an exception or a null result. A stored null makes the
            // next cache call schedule another refresh.
            sCacheActiveNetwork = networkinfo;
            sCacheActiveNetworkIniting = false;
        }
        return networkinfo;
    }
    
    private static int doGetNetworkAcessPoint(boolean cacheValue){
        // Wi-Fi is tested first, so a Wi-Fi connection gives 5 regardless of subtype. Otherwise
        // the class string maps to its VDC_AP code, e.g. "2.75G" → 3. The classes "0", "-1" and
        // "-2" leave VDC_AP_UNKNOWN (0).
        int accessPoint = Network.VDC_AP_UNKNOWN;
        if (doIsWifiNetwork(cacheValue)) {
            accessPoint = Network.VDC_AP_WIFI;
        } else {
            String networkClass = doGetNetworkClass(cacheValue);
            if (networkClass != null) {
                if (NETWORK_CLASS_2G.equalsIgnoreCase(networkClass)) {
                    accessPoint = Network.VDC_AP_2G;
                } else if (NETWORK_CLASS_2_5G.equalsIgnoreCase(networkClass)) {
                    accessPoint = Network.VDC_AP_2_5G;
                } else if (NETWORK_CLASS_2_75G.equalsIgnoreCase(networkClass)) {
                    accessPoint = Network.VDC_AP_2_75G;
                } else if (NETWORK_CLASS_3G.equalsIgnoreCase(networkClass)) {
                    accessPoint = Network.VDC_AP_3G;
                } else if (NETWORK_CLASS_4G.equalsIgnoreCase(networkClass)) {
                    accessPoint = Network.VDC_AP_4G;
                }
            }
        }
        return accessPoint;
    }
    
    /**
     * 获取网络分类，
     * 0:未知
     * 2G、2.5G、2.75G、3G、4G
     * -1:无网络
     * -2:未获取到网络类型（缓存中还没有数据）
     * 
     * @return
     */
    private static String doGetNetworkClass(boolean cacheValue) {
        // Order of results: "-2" when cache mode has nothing stored, "-1" when there is no network
        // info, otherwise the class chosen from the subtype.
        NetworkInfo info = null;
        if (cacheValue) {
            info = getActiveNetworkInfoFromCache();
            if (info == null) {
                return NETWORK_CLASS_NO_CACHED;
            }
        } else {
            info = getActiveNetworkInfo();
        }
        
        if (info == null) {
            return NETWORK_CLASS_NO_NETWORK;
        } else {
            // Only the subtype decides here; the connection type is not checked, so a Wi-Fi info
            // whose subtype matches none of the cases falls to "0".
            switch (info.getSubtype())
            {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    // ~ 50-100 kbps
                    return NETWORK_CLASS_2_75G; // 2.75G

                case TelephonyManager.NETWORK_TYPE_CDMA:
                    // ~ 14-64 kbps
                    return NETWORK_CLASS_2G; // 2G

                case TelephonyManager.NETWORK_TYPE_EDGE:
                    // ~ 50-100 kbps
                    return NETWORK_CLASS_2_75G; // 2.75G

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    // ~ 400-1000 kbps
                    return NETWORK_CLASS_3G; // 3G

                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // ~ 600-1400 kbps
                    return NETWORK_CLASS_3G; // 3G

                case TelephonyManager.NETWORK_TYPE_GPRS:
                    // ~ 100 kbps
                    return NETWORK_CLASS_2_5G; // 2.5G

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    // ~ 2-14 Mbps
                    return NETWORK_CLASS_3G; // 3G

                case TelephonyManager.NETWORK_TYPE_HSPA:
                    // ~ 700-1700 kbps
                    return NETWORK_CLASS_3G; // 3G

                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // ~ 1-23 Mbps
                    return NETWORK_CLASS_3G; // 3G

                case TelephonyManager.NETWORK_TYPE_UMTS:
                    // ~ 400-7000 kbps
                    return NETWORK_CLASS_3G; // 3G
                // The private constants 12–15 stand in for TelephonyManager names as case labels,
                // e.g. subtype NETWORK_TYPE_LTE (13) gives "4G". The grouping matches the one in
                // getNetworkType(Context).
                case NETWORK_TYPE_EHRPD:
                    // ~ 1-2 Mbps
                    return NETWORK_CLASS_3G;
                case NETWORK_TYPE_LTE:
                    // ~ 10+ Mbps
                    return NETWORK_CLASS_4G;
                case NETWORK_TYPE_HSPAP:
                    // ~ 10-20 Mbps
                    return NETWORK_CLASS_3G;
                case NETWORK_TYPE_EVDO_B:
                    // ~ 5 Mbps
                    return NETWORK_CLASS_3G;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    // ~25 kbps
                    return NETWORK_CLASS_2G;
                // Any subtype not listed, including newer ones, is reported as unknown ("0"),
                // which is3GAboveNetwork and is4GAboveNetwork treat as false.
                default:
                    return NETWORK_CLASS_UNKNOWN; // 0
            }
        }
    }
    
    private static boolean doIsWifiNetwork(boolean cacheValue) {
        // Snapshot's mIsWifi wins; otherwise Wi-Fi means the access-point name is exactly "wifi".
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                if (mNetworkChangedNetworkArgs != null)
                {
                    return mNetworkChangedNetworkArgs.mIsWifi;
                }
            }
        }
        
        String apName = doGetAccessPointName(cacheValue);
        return NETWORK_TYPE_WIFI.equals(apName);
    }
    
    //-------------------------------------------------------------------------------------------------------------
    
    /**获取当前接入点名称*/
    public static String getAccessPointName()
    {
        return doGetAccessPointName(false);
    }
    
    public static String getAccessPointNameFromCache() {
        // May return "nocache" while the first background refresh is still pending.
        return doGetAccessPointName(true);
    }
    
    /**获取当前激活网络信息*/
    public static NetworkInfo getActiveNetworkInfo()
    {
        // Besides returning the info, a live query refreshes sCacheActiveNetwork for the cache
        // variants.
        return doGetActiveNetworkInfo(false);
    }
    /**
     * Last live lookup result; setNetworkArgs also writes it from a non-null snapshot.
     */
    private static NetworkInfo sCacheActiveNetwork;
    /**
     * True only between posting a refresh task and that task finishing.
     */
    private static boolean sCacheActiveNetworkIniting;
    /**
     * Returns null immediately when nothing is cached yet, after scheduling a refresh.
     */
    private static NetworkInfo getActiveNetworkInfoFromCache() {
        return doGetActiveNetworkInfo(true);
    }

    public static NetType getConnectedType()
    {
        // Asks ConnectivityManager directly, bypassing both the snapshot and the cache and not
        // falling back to other connected networks.
        ConnectivityManager connectivityManager = getConnectivityManager(ContextManager
                .getApplicationContext());
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null)
        {
            switch (activeNetInfo.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                    return NetType.Mobile;
                case ConnectivityManager.TYPE_WIFI:
                    return NetType.Wifi;
                default:
                    return NetType.Other;
            }
        }
        
        return NetType.None;
    }

    /**得到网络的状态*/
    public static int getConnectedTypeINT(Context context)
    {
        NetworkInfo networkInfo;
        try
        {
            // Returns the raw ConnectivityManager type constant, or -1 when there is no active
            // network or the lookup throws.
            networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
            
            if (networkInfo == null)
                return -1;
        }
        catch (Exception e)
        {
            return -1;
        }
        Log.i(TAG, "NetworkInfo: " + networkInfo.toString());
        return networkInfo.getType();
    }

    /**获得连接管理器*/
    public static ConnectivityManager getConnectivityManager(Context context)
    {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    /**
     * 获取当前接入类型，wap、net、wifi
     * 优先使用已设置的网络状态
     */
    public static int getCurrAccessPointType()
    {
        // Snapshot value wins. Otherwise the live access-point name decides: "no_network" or
        // "unknown" gives 99, "wifi" gives 2, and any APN name gives 0 when a proxy host is
        // reported or 1 when none is.
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                if (mNetworkChangedNetworkArgs != null)
                {
                    return mNetworkChangedNetworkArgs.mCurrAccessPointType;
                }
            }
        }
        
        String apName = getAccessPointName();
        if (NETWORK_TYPE_NONE.equals(apName) || NETWORK_TYPE_UNKNOWN.equals(apName))
        {
            return Network.NETWORK_AP_TYPE_NOT_CONFIRM;
        }
        else if (NETWORK_TYPE_WIFI.equalsIgnoreCase(apName))
        {
            return Network.NETWORK_AP_TYPE_WIFI;
        }
        else
        {
            // 除去无网络、未知网络、wifi网络，如果即没有代理、也不是wifi，默认为是net
            boolean isWap = hasProxyForCurApn();
            if (isWap)  //有代理则认为是代理wap
            {
                return Network.NETWORK_AP_TYPE_MOBILE_WAP;
            }
            else
            {
                return Network.NETWORK_AP_TYPE_MOBILE_NET;
            }
        }
    }
    
    /**得到当前连接类型的名字 wap net wifi int 0 1 2*/
    public static String getCurrAccessPointTypeName()
    {
        // Any value other than 0, 1 or 2, including a snapshot holding another number, maps to
        // "unknown".
        int type = getCurrAccessPointType();
        String typeString = "unknown";
        switch (type)
        {
            // NETWORK_AP_TYPE_NOT_CONFIRM falls through to "unknown".
            case NETWORK_AP_TYPE_MOBILE_WAP:
                 typeString = "wap"; 
                 break;
            case NETWORK_AP_TYPE_MOBILE_NET:
                 typeString = "net";
                 break;
            case NETWORK_AP_TYPE_WIFI:
                 typeString = "wifi";
                 break;
        }
        return typeString;
    }

    /**获取当前网络连接类型*/
    public static int getCurrentNetworkType()
    {
        // Unlike getConnectedTypeINT, this goes through the snapshot and the fallback to any
        // connected network; -1 means no info.
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return -1;
        }
        
        return networkInfo.getType();
    }
    
    /**返回目前联网类型，无网络时为空字符串*/
    public static String getCurrentNetworkTypeName()
    {
        String typeName = null;

        // Never returns null: "" stands for no network or no type name.
        NetworkInfo networkinfo = getActiveNetworkInfo();
        if (networkinfo != null)
        {
            typeName = networkinfo.getTypeName();
        }
        if (typeName == null)
        {
            typeName = "";
        }
        return typeName;
    }
    
    /** 获取mac地址，去除":" 和 "-" 符号*/
    public static String getCustomizedMacAddress()
    {
        // Only separators are removed and case is kept, e.g. "aa:bb-cc" → "aabbcc"; a null or
        // empty address gives "unknown".
        String mac = HardwareUtil.getMacAddress();
        if (TextUtils.isEmpty(mac))
        {
            mac = "unknown";
        }
        else
        {
            mac = mac.replace(":", "");
            mac = mac.replace("-", "");
        }
        
        return mac;
    }
    
    /** 获取移动设备国家代码mcc */
    public static String getMcc()
    {
        // Takes the first three characters of the subscriber ID, e.g. "12345…" → "123". The
        // default is kept when the ID is empty or when any exception is thrown, including a
        // substring error on an ID shorter than three characters.
        String mcc = "460";
        try
        {
            TelephonyManager tm = (TelephonyManager) ContextManager.getSystemService(
                Context.TELEPHONY_SERVICE);
            String imsi = EjoySDKPrivacyManager.getSubscriberId(tm);
            if (!TextUtils.isEmpty(imsi)) {
                mcc = imsi.substring(0, 3);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getMcc()", e);
        }
        return mcc;
    }
    
    /** 获取移动设备网络代码（只适合gsm） mnc */
    public static String getMnc()
    {
        // Takes exactly the two characters at indices 3 and 4, e.g. "12345…" → "45". "0" is
        // returned when the ID is empty or when any exception, such as one for an ID shorter than
        // five characters, is thrown.
        String mnc = "0";
        try
        {
            TelephonyManager tm = (TelephonyManager) ContextManager.getSystemService(
                Context.TELEPHONY_SERVICE);
            String imsi = EjoySDKPrivacyManager.getSubscriberId(tm);
            if (!TextUtils.isEmpty(imsi)) {
                mnc = imsi.substring(3, 5);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getMnc()", e);
        }
        return mnc;
    }
    
    
    /**得到网络接入点类型，未知为0*/
    public static int getNetworkAcessPoint() {
        return doGetNetworkAcessPoint(false);
    }
    
    public static int getNetworkAcessPointFromCache() {
        // Cache variant; gives VDC_AP_UNKNOWN while the class is still "-2".
        return doGetNetworkAcessPoint(true);
    }
    
    /**供分析层读取网络状态静态变量*/
    public static NetworkArgs getNetworkArgs()
    {
        // Read without the lock; null means no snapshot is installed and queries go to the system.
        return mNetworkChangedNetworkArgs;
    }
    
    /**
     * 获取网络分类，
     * 0:未知
     * 2G、2.5G、2.75G、3G、4G
     * -1:无网络
     * 
     * @return
     */
    public static String getNetworkClass()
    {
        return doGetNetworkClass(false);
    }
    
    public static String getNetworkClassFromCache() {
        // May return "-2" until the background refresh has stored a result.
        return doGetNetworkClass(true);
    }

    /** 获取网络信号强度 */
    public static int getNetworkRssi()
    {
        // Reads the signal strength from the current Wi-Fi connection info whether or not Wi-Fi is
        // the active network; -1 only when the Wi-Fi service is unavailable.
        WifiManager wifiManager = (WifiManager) ContextManager.getSystemService(
            Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getRssi();
        }
        
        return -1;
    }
    
    /**获得当前网络类型*/
    public static int getNetworkType(){
    	// Checks run in this order and each one re-queries the live state. For example, an LTE
    	// connection is not Wi-Fi, its class "4G" is not 2G, and is3GAboveNetwork is true, so the
    	// result is NETWORK_3G4G (2). No network or an unknown class gives NETWORK_ERROR (0).
    	if (isWifiNetwork()){
    		return NETWORK_WIFI;
    	}else if (is2GNetwork()){
    		return NETWORK_2G;
    	}else if (is3GAboveNetwork()){
    		return NETWORK_3G4G;
    	}else{
    		return NETWORK_ERROR;
    	}
    }
    
    /**获得当前网络类型*/
    public static NetWorkType getNetworkType(Context context) {
        // A result of -1 (no network or an error), or any type other than Wi-Fi or the five mobile
        // types, leaves UnKnown.
        int nConnectType = Network.getConnectedTypeINT(context);
        NetWorkType netType = NetWorkType.UnKnown;
        
        switch (nConnectType)
        {
            case ConnectivityManager.TYPE_WIFI:
                netType = NetWorkType.Wifi;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            {
                TelephonyManager telManager = Network.getTelephonyManager(context);
                // The generation comes from TelephonyManager's current network type, not from the
                // NetworkInfo subtype used by doGetNetworkClass.
                int nTelNetWorkType = telManager.getNetworkType();
                switch (nTelNetWorkType)
                {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetWorkType.Net2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = NetWorkType.Net2_75G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = NetWorkType.Net2_5G;
                        break;
                    // 3g
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NetWorkType.Net3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetWorkType.Net4G;
                        break;
                    // 未知网络类型
                    default:
                        netType = NetWorkType.UnKnown;
                        break;
                }
                break;
            }
            default:
                netType = NetWorkType.UnKnown;
                break;
        }

        return netType;
    }
    
    /**
     * 获得当前电话网络类型，即TelephonyManager.getNetworkType()的返回值
     * 
     * @param context
     * @return 网络类型代码
     */
    public static int getTelNetworkTypeINT(Context context) {
        // 返回值 int
        // NETWORK_TYPE_UNKNOWN 0
        // NETWORK_TYPE_GPRS 1
        // NETWORK_TYPE_EDGE 2
        // NETWORK_TYPE_UMTS 3
        // NETWORK_TYPE_HSDPA 8
        // NETWORK_TYPE_HSUPA 9
        // NETWORK_TYPE_HSPA 10
        // NETWORK_TYPE_CDMA 4
        // NETWORK_TYPE_EVDO_0 5
        // NETWORK_TYPE_EVDO_A 6
        // NETWORK_TYPE_1xRTT 7
        TelephonyManager tm = getTelephonyManager(context);
        // Raw TelephonyManager code with no mapping; the snapshot and the cache are not consulted.
        return tm.getNetworkType();
    }
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


    /**
     * 获得当前的phoneType和LacAndCid, 长度为3的数组，如果网络不存在，返回的都是0
     * 
     * <pre>
     * phoneType:
     * 移动网络制式      数字                相应的网络制式常量值
     * NONE                  0                 00       
     * GSM                   1                 01      
     * CDMA                  2                 10      
     * SIP                   3                 11
     * </pre>
     * 
     * @return
     */
    public static int[] getPhonetypeAndLacAndCid() {
        // Starts as {0, 0, 0}. If an exception occurs, entries written before it are kept and the
        // rest stay 0.
        int[] phoneInfo = new int[3];
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ContextManager.getSystemService(Context.TELEPHONY_SERVICE);

            phoneInfo[0] = telephonyManager.getPhoneType();

            // Cell location is read through the SDK wrapper rather than directly from
            // TelephonyManager.
            CellLocation cellLocation = EjoySDKPrivacyManager.getCellLocation(telephonyManager);
            if (cellLocation == null) {
                phoneInfo[1] = 0;
                phoneInfo[2] = 0;
            } else {
                // GSM fills location area and cell id, CDMA fills network id and base station id;
                // a null location or any other location type leaves zeros.
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) cellLocation;
                    phoneInfo[1] = location.getLac();// GSM位置区域码
                    phoneInfo[2] = location.getCid();// GSM基站编号
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                    phoneInfo[1] = cdmaCellLocation.getNetworkId();// CDMA网络编号
                    phoneInfo[2] = cdmaCellLocation.getBaseStationId();// CDMA基站编号
                } else {
                    phoneInfo[1] = 0;
                    phoneInfo[2] = 0;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getPhonetypeAndLacAndCid()", e);
        }
        return phoneInfo;
    }
    
    /** 获得当前有效Wi-Fi的BSSID */
    public static String getWiFiBSSID()
    {
        // Null when the connection info is absent or any step throws; the BSSID itself is read
        // through the SDK wrapper.
        String wifissid = null;
        try
        {
            WifiManager wifiManager = (WifiManager) ContextManager.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
            {
                wifissid = EjoySDKPrivacyManager.getBSSID(wifiInfo);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getWiFiBSSID()", e);
        }
        return wifissid;
    }
    
    /** 获得当前有效Wi-Fi的SSID */
    public static String getWiFiSSID()
    {
        // Same flow as getWiFiBSSID but reads the SSID through the wrapper; null on absence or
        // failure.
        String wifissid = null;
        try
        {
            WifiManager wifiManager = (WifiManager) ContextManager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
            {
                wifissid = EjoySDKPrivacyManager.getSSID(wifiInfo);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getWiFiSSID()", e);
        }
        return wifissid;
    }

    /** 判断当前APN是否含有代理 */
    public static boolean hasProxyForCurApn()
    {
    	// Without an application context there is no proxy to report; otherwise any non-null host
    	// from getProxyHost counts as a proxy, and an exception counts as none.
    	if(ContextManager.getApplicationContext() == null)
    		return false;
    	try
        {
    		String defaultProxyHost = getProxyHost();
			return defaultProxyHost != null;
        }
        catch (Exception e)
        {
            // noop
        }
    	return false;
    }

    /**当前网络 是否2g*/
    public static boolean is2GNetwork()
    {
        // Live class only; true for "2G", "2.5G" and "2.75G".
        String networkClass = Network.getNetworkClass();
        
        return NETWORK_CLASS_2G.equals(networkClass)
                    || NETWORK_CLASS_2_5G.equals(networkClass)
                    || NETWORK_CLASS_2_75G.equals(networkClass);
    }

    // 网络是否是3G及其以上
    public static boolean is3GAboveNetwork()
    {
        String networkClass = Network.getNetworkClass();
        // Works by exclusion. Live queries never return "-2", so only "3G" and "4G" pass.
        if (NETWORK_CLASS_NO_NETWORK.equals(networkClass)
                || NETWORK_CLASS_UNKNOWN.equals(networkClass)
                || NETWORK_CLASS_2G.equals(networkClass)
                || NETWORK_CLASS_2_5G.equals(networkClass)
                || NETWORK_CLASS_2_75G.equals(networkClass))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    // 网络是否是3G及其以下
    public static boolean is3GBelowNetwork()
    {
        // True for the three 2G classes and "3G"; no network or an unknown class gives false.
        String networkClass = Network.getNetworkClass();
        
        return NETWORK_CLASS_2G.equals(networkClass)
                || NETWORK_CLASS_2_5G.equals(networkClass)
                || NETWORK_CLASS_2_75G.equals(networkClass)
                || NETWORK_CLASS_3G.equals(networkClass);
    }
    
    // 网络是否是4G及其以上
    public static boolean is4GAboveNetwork()
    {
        String networkClass = Network.getNetworkClass();
        // After exclusion only "4G" remains true.
        if (NETWORK_CLASS_NO_NETWORK.equals(networkClass)
                || NETWORK_CLASS_UNKNOWN.equals(networkClass)
                || NETWORK_CLASS_2G.equals(networkClass)
                || NETWORK_CLASS_2_5G.equals(networkClass)
                || NETWORK_CLASS_2_75G.equals(networkClass)
                || NETWORK_CLASS_3G.equals(networkClass))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * 判断wifi或已打开的移动网络是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isAvailable(Context context)
    {
        // && binds tighter than ||, so this reads Wi-Fi available, or mobile available and mobile
        // enabled. Because isMobileEnabled defaults to true when its reflective call fails, mobile
        // availability alone then decides.
        return isWifiAvailable(context) || isMobileAvailable(context) && isMobileEnabled(context);
        
    }
    
    public static boolean isConnected(Context context){
        boolean isConnected = false;
        try {
            // Any Throwable, not only Exception, is turned into false.
            NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }

        } catch (Throwable e) {
            isConnected = false;
        }
        return isConnected;
    }
    
    public static boolean isConnectedOrConnecting(Context context)
    {
        ConnectivityManager connectivity = getConnectivityManager(context);
        // True as soon as any network entry is connected or connecting, not just the active one.
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null)
        {
            for (NetworkInfo element : info)
            {
                if (element.isConnectedOrConnecting())
                {
                    return true;
                }
            }
        }
        return false;
    }

    // 检查移动网络是否可用
    public static boolean isMobileAvailable(Context context)
    {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        // Only the first TYPE_MOBILE entry decides; later mobile entries are not looked at.
        NetworkInfo[] allNetInfo = connectivityManager.getAllNetworkInfo();
        if (allNetInfo != null)
        {
            for (NetworkInfo info : allNetInfo)
            {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    return info.isAvailable();

                }
            }
        }
        return false;
    }

    /** 判断GPRS网络是否连接 */
    public static boolean isMobileConnected(Context context){
        // Only the active network is checked, so a connected but non-active mobile network gives
        // false.
        NetworkInfo activeNetInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetInfo.isConnected();
    }

    /** 判断GPRS开关是否已打开 */
    public static boolean isMobileEnabled(Context context){
        try {
            // Reaches the hidden getMobileDataEnabled method declared on ConnectivityManager by
            // reflection. Any failure, including unboxing a null result, falls through to the
            // default of true.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            Boolean isGprsEnabled = (Boolean) method.invoke(getConnectivityManager(context));
            return isGprsEnabled;
        } catch (Exception e) {
			e.printStackTrace();
        }

        return true;
    }
    
    /** 判断是Mobile网络类型*/
    public static boolean isMobileNetwork() {
        // Snapshot's mIsMobileNetwork wins. Otherwise any live access-point name other than
        // "wifi", "unknown" or "no_network" counts, including unnormalized APN names.
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                if (mNetworkChangedNetworkArgs != null)
                {
                    return mNetworkChangedNetworkArgs.mIsMobileNetwork;
                }
            }
        }
        
        String apName = getAccessPointName();
        return !NETWORK_TYPE_WIFI.equals(apName) && !NETWORK_TYPE_UNKNOWN.equals(apName)
                && !NETWORK_TYPE_NONE.equals(apName);
    }
    
    /**移动数据开关是否打开*/
    public static boolean isMobileTurnOn(){
        // Same hidden method as isMobileEnabled, but looked up among the public methods of the
        // runtime class. Failure or a missing manager gives false here, the opposite default of
        // isMobileEnabled.
        ConnectivityManager iConnMgr = (ConnectivityManager) ContextManager.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (iConnMgr == null)
        {
            return false;
        }
        Class<? extends ConnectivityManager> conMgrCls = iConnMgr.getClass();
        Boolean res;
        try
        {
            Method method = conMgrCls.getMethod("getMobileDataEnabled");
            res = (Boolean) method.invoke(iConnMgr);
        }
        catch (Exception e)
        {
            Log.d(TAG, "isMobileTurnOn()", e);
            return false;
        }
        return res;
    }

    public static boolean isNetworkActive() {
        TelephonyManager tm = (TelephonyManager) ContextManager
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Looks only at the telephony network type, so a Wi-Fi-only device with no cellular
        // network reports false.
        return tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }
    
    // 判断设备的网络状态是否可用
    public static boolean isNetworkConnected()
    {
        // Snapshot's mIsConnected wins. Otherwise isConnected is still needed because the fallback
        // path can return a disconnected active info.
        if (mNetworkChangedNetworkArgs != null)
        {
            synchronized(Network.class)
            {
                 if (mNetworkChangedNetworkArgs != null)
                 {
                    return mNetworkChangedNetworkArgs.mIsConnected;
                 }
            }
        }
        
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiAvailable(Context context)
    {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        // Only the first TYPE_WIFI entry decides its availability.
        NetworkInfo[] allNetInfo = connectivityManager.getAllNetworkInfo();
        if (allNetInfo != null)
        {
            for (NetworkInfo info : allNetInfo)
            {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    return info.isAvailable();
                }
            }
        }
        return false;
    }

    /**返回wifi网络是否连接*/
    public static boolean isWifiConnected()
    {
        ConnectivityManager connectivityManager = getConnectivityManager(
            ContextManager.getApplicationContext());
        // Checks only the active network and ignores both the snapshot and the cache.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetInfo.isConnected();
    }

    /**判断是WIFI网络类型*/
    public static boolean isWifiNetwork() {
        return doIsWifiNetwork(false);
    }
    
    public static boolean isWifiNetworkFromCache() {
        // False while nothing is cached, because the access-point name is "nocache" until the
        // refresh stores a result.
        return doIsWifiNetwork(true);
    }

    /**WIFI开关是否打开*/
    public static boolean isWifiTurnOn(){
        // False when the Wi-Fi service is missing, disabled, or the query throws.
        WifiManager wifiManager;
        try
        {
            wifiManager = (WifiManager) ContextManager.getSystemService(Context.WIFI_SERVICE);
            
            if (wifiManager == null)
            {
                return false;
            }
            
            if (wifiManager.isWifiEnabled())
            {
                return true;
            }

            return false;
        }
        catch (Exception e)
        {
            Log.d(TAG, "isWifiTurnOn()", e);
        }
        
        return false;
    }
    
    /**打印网络信息*/
    public static boolean printNetworkInfo(Context context)
    {
        // Diagnostic only. It logs the active info and every entry's flags, and returns false on
        // every path.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        {
            return false;
        }

        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        Log.i(TAG, "-------------$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-------------");

        Log.i(TAG, "getActiveNetworkInfo: " + activeNetInfo);

        NetworkInfo[] info = manager.getAllNetworkInfo();
        String allNetPrintInfo = "getAllNetworkInfo is null";
        if (info != null)
        {
            for (int i = 0; i < info.length; i++)
            {
                Log.i(TAG, "NetworkInfo[" + i + "]isAvailable : "
                        + info[i].isAvailable());

                Log.i(TAG, "NetworkInfo[" + i + "]isConnected : "
                        + info[i].isConnected());

                Log.i(TAG, "NetworkInfo[" + i + "]isConnectedOrConnecting : "
                        + info[i].isConnectedOrConnecting());

                Log.i(TAG, "NetworkInfo[" + i + "]: " + info[i]);
            }

            // After a non-null list is logged, the trailing summary is just a newline, so the "is
            // null" message appears only when there is no list.
            allNetPrintInfo = "\n";
        }

        Log.i(TAG, allNetPrintInfo);

        return false;
    }

    /** 设置当前状态 */
    public static void setNetworkArgs(NetworkArgs args)
    {
        // The write is locked to pair with the double-checked reads elsewhere. Passing null clears
        // the snapshot so queries go back to the system, while sCacheActiveNetwork keeps its old
        // value.
        synchronized(Network.class)
        {
            mNetworkChangedNetworkArgs = args;
        }
        if (args != null) {
        	// A non-null snapshot also seeds the cache, so the cache variants agree with it after
        	// the snapshot is cleared, until the next live query.
        	sCacheActiveNetwork = args.mActiveNetworkInfo;
        }
    }
    
    /**当前网络状态变量*/
    public static class NetworkArgs
    {
        /** 当前接入点名称 WAP net wifi */
        public String      mAccessPointName;
        
        /** 当前接入点类型 0 1 2 */
        public int         mCurrAccessPointType;
    
        /** 当前网络联接信息 */
        public NetworkInfo mActiveNetworkInfo;
    
        /** 当前APN名称，小写，如：中国移动的为cmwap、cmnet */
        public String      mCurrentIAPName;
        
        /** 当前网络是否是WIFI */
        public boolean      mIsWifi;
        
        /** 当前网络是否已连接 */
        public boolean      mIsConnected;
        
        /** 当前网络是否是移动网络 */
        public boolean      mIsMobileNetwork;
    }
    
    public static String getProxyHost()
    {
        // The initial "" is overwritten on both branches. From HONEYCOMB on, the JVM property is
        // read, which is null when it is unset; older systems use android.net.Proxy and return
        // null when there is no context.
        String defaultHost = "";
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            defaultHost = System.getProperty("http.proxyHost");
        } else {
            Context context = ContextManager.getApplicationContext();
            if(context == null) 
                return null;
            defaultHost = android.net.Proxy.getHost(context);
            
            // WIFI代理检测
            if (isWifiNetwork())
            {
                // The match is a substring anywhere in the host, not only a prefix. On a Wi-Fi
                // network such a host is blanked to "", which still counts as non-null for
                // hasProxyForCurApn.
                int indexProxy = defaultHost == null ? -1 : defaultHost.indexOf("10.0.0");
                if (indexProxy != -1)
                {
                    defaultHost = "";
                }
            }
        }
        
        return defaultHost;
    }
    
    public static int getProxyPort()
    {
        // Returns 80 only on older systems without a context. From HONEYCOMB on, a missing
        // property becomes "-1" and gives -1, text that is not a number also gives -1, and "8080"
        // gives 8080.
        int defaultPort = 80;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            String port = System.getProperty("http.proxyPort");
            if (port == null)
                port = "-1";
            try
            {
                defaultPort = Integer.parseInt(port);
            }
            catch (Exception e)
            {
                defaultPort = -1;
            }
        } else {
            Context context = ContextManager.getApplicationContext();
            if(context == null) 
                return defaultPort;
            String defaultHost = android.net.Proxy.getHost(context);
            // On older systems the port comes from android.net.Proxy, and on a Wi-Fi network it is
            // forced to -1 when the host contains "10.0.0", matching the host rule in
            // getProxyHost.
            defaultPort = android.net.Proxy.getPort(context);
            
            // WIFI代理检测
            if (isWifiNetwork()){
                int indexProxy = defaultHost == null ? -1 : defaultHost.indexOf("10.0.0");
                if (indexProxy != -1)
                {
                    defaultPort = -1;
                }
            }
        }
        
        return defaultPort;
    }
}
