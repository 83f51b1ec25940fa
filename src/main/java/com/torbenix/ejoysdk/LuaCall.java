/*
 * Routes calls from the Lua layer to Android and SDK helpers, and routes SDK events back to Lua.
 * Each call arrives as a call-type string, a JSON parameter text and an optional byte chunk.
 * async_call parses the JSON and runs the handler on the UI thread with a callback id. invoke runs
 * a few types on the caller's thread and hands the rest to uiInvoke, while sync_call returns a
 * result string or null at once. Outbound events go through EjoySDK.onLuaCallback, and instance
 * state holds the unisdkEvents table, which init must fill before onUnisdkEvent runs, plus an
 * optional JSHandler.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.ejoysdk.apmhelper.EjoyDeviceInfo;
import com.torbenix.ejoysdk.apmhelper.EjoyNetworkInfo;
import com.torbenix.ejoysdk.badge.BadgeManager;
import com.torbenix.ejoysdk.broadcast.BroadcastManager;
import com.torbenix.ejoysdk.browser.channel.WebViewChannel;
import com.torbenix.ejoysdk.browser.floater.FloatBrowserOpener;
import com.torbenix.ejoysdk.ejoylog.EjoyLog;
import com.torbenix.ejoysdk.grant.GrantDelegate;
import com.torbenix.ejoysdk.grant.GrantDelegateV2;
import com.torbenix.ejoysdk.grant.GrantManager;
import com.torbenix.ejoysdk.push.LocalNotificationManager;
import com.torbenix.ejoysdk.res.EjoyRes;
import com.torbenix.ejoysdk.scan.base.ScanQrCode;
import com.torbenix.ejoysdk.share.SystemShare;
import com.torbenix.ejoysdk.utils.AudioMuteManager;
import com.torbenix.ejoysdk.utils.CalendarEventUtils;
import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.FileUtil;
import com.torbenix.ejoysdk.utils.GpuUtil;
import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.ejoysdk.utils.QRCodeUtil;
import com.torbenix.ejoysdk.utils.SimulatorUtil;
import com.torbenix.ta.audid.utils.FileUtils;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCall extends Call {
    private static final String TAG = "LuaCall";
    /**
     * getSDKVersionName compares the requested name against this to choose the reflective version
     * lookup.
     */
    private static final String SDK_NAME_UNITY_SDK = "UNITYSDK";


    /**
     * Parses json on the calling thread and, if that succeeds, queues the matching handler on the
     * UI thread, passing cbid so the handler can answer later. If json does not parse, the failure
     * is logged and the call is dropped, so nothing here ever answers that cbid. Example:
     * call_type "HTTP_GET", cbid 7 and valid json end in EjoyHttp.get(7, params, chunk) on the UI
     * thread.
     */
    public static void async_call(final String call_type, final int cbid, String json, byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException err) {
            Log.d("ejoysdk", "async call json error "+json );
            return;
        }

        // The task captures call_type, cbid, params and chunk. The switch runs inside
        // runOnUiThread, not on the calling thread.
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "CHECK_PERMISSION": {
                        GrantDelegate.checkPermission(cbid, params);
                        break;
                    }

                    case "CHECK_PERMISSION_V2": {
                        GrantDelegateV2.checkPermission(cbid, params);
                        break;
                    }

                    case "DETECT_PERMISSION": {
                        GrantManager.checkPermission(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }

                    case "HTTP_GET": {
                        EjoyHttp.get(cbid, params, chunk);
                        break;
                    }

                    case "HTTP_POST": {
                        EjoyHttp.post(cbid, params, chunk);
                        break;
                    }

                    case "TIMER_ONCE": {
                        EjoyTimer.once(cbid, params, chunk);
                        break;
                    }

                    case "FLOATER": {
                        FloatBrowserOpener.operate(cbid, params, chunk);
                        break;
                    }

                    // The five MEDIA_* cases log the raw json text under their own tag before
                    // forwarding. Only start and stop recording also receive the context.
                    case "MEDIA_START_RECORD": {
                        Log.d("MEDIA_START_RECORD", json);
                        EJoyMedia.startRecord(EjoySDK.getInstance().getCtx(), cbid, params, chunk);
                        break;
                    }

                    case "MEDIA_STOP_RECORD": {
                        Log.d("MEDIA_STOP_RECORD", json);
                        EJoyMedia.stopRecord(EjoySDK.getInstance().getCtx(), cbid, params, chunk);
                        break;
                    }

                    case "MEDIA_START_PLAY": {
                        Log.d("MEDIA_START_PLAY", json);
                        EJoyMedia.startPlay(cbid, params, chunk);
                        break;
                    }

                    case "MEDIA_STOP_PLAY": {
                        Log.d("MEDIA_STOP_PLAY", json);
                        EJoyMedia.stopPlay(cbid, params, chunk);
                        break;
                    }

                    case "MEDIA_DELETE": {
                        Log.d("MEDIA_DELETE", json);
                        EJoyMedia.delete(cbid, params, chunk);
                        break;
                    }

                    case "MODAL_OPEN": {
                        EjoyModal.open(cbid, params, chunk);
                        break;
                    }

                    // unisdkAsyncCall pulls channel and type out of params and forwards the rest
                    // together with cbid.
                    case "UNISDK_ASYNC_CALL": {
                        Log.d("UNISDK_ASYNC_CALL", json);
                        unisdkAsyncCall(cbid, params, chunk);
                        break;
                    }

                    // The scan gets the SDK context and the parsed params but not the chunk.
                    case "QRCODE_SCAN": {
                        Log.d("QRCODE_SCAN", json);
                        ScanQrCode.getInstance().scan(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    //获取googleAdvertisingId
                    case "GET_GOOGLE_ADVERTISING_ID": {
                        EjoySysinfo.getGoogleAdvertisingIdAysnc(cbid);
                        break;
                    }

                    case "SYSINFO_BATTERY_EXT": {
                        EjoySysinfo.getBatteryExt(cbid, params);
                        break;
                    }
                    // The CPU usage and memory cases take only cbid; params and chunk are ignored.
                    case "SYSINFO_CPU_USAGE": {
                        EjoyDeviceInfo.getInstance().getCpuData(cbid);
                        break;
                    }

                    case "SYSINFO_MEMORY_V2": {
                        EjoyDeviceInfo.getInstance().getMemoryInfo(cbid);
                        break;
                    }
                    case "SYSINFO_BATTERY_V2": {
                        EjoySysinfo.getBatteryV2(cbid);
                        break;
                    }
                    case "SHARE_TO_SYSTEM": {
                        SystemShare.share(cbid, params, chunk);
                        break;
                    }
                    case "SHARE_TO_APP": {
                        SystemShare.shareToApp(cbid, params, chunk);
                        break;
                    }
                    // Capture goes to LanviLorView, the same class that serves the WEBVIEW_* cases
                    // in sync_call and uiInvoke.
                    case "WEBVIEW_CAPTURE": {
                        LanviLorView.capture(cbid, params, chunk);
                        break;
                    }
                    case "SAVE_TO_ALBUM": {
                        EjoyUtils.savePhotoToAlbum(cbid, params, chunk);
                        break;
                    }

                    case "RELASE_BUILTIN_RES": {
                        EjoyUtils.releaseFromAssets(cbid, params, chunk);
                        break;
                    }
                    case "UNZIP": {
                        EjoyUtils.unzip(cbid, params, chunk);
                        break;
                    }
                    case "APP_REVIEWS": {
                        EjoyUtils.appReviews(cbid, params, chunk);
                        break;
                    }
                    case "GET_GPU_INFO": {
                        GpuUtil.getGpuInfoWithCbid(cbid, params, chunk);
                        break;
                    }
                    case "ZIP_FILE": {
                        EjoyUtils.zipFile(cbid, params, chunk);
                        break;
                    }
                    case "OPEN_LOG_WITH_CONFIG": {
                        EjoyLog.openLogWithConfig(cbid, params, chunk);
                        break;
                    }
                    case "GET_CURRENT_LOG_FILE": {
                        EjoyLog.getCurrnetLogFile(cbid, params, chunk);
                        break;
                    }
                    case "GET_LOG_FILES": {
                        EjoyLog.getLogFiles(cbid, params, chunk);
                        break;
                    }
                    // All five calendar cases pass the SDK context and params, without the chunk.
                    case "CALENDAR_ADD_EVENT": {
                        CalendarEventUtils.addCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    case "CALENDAR_DEL_EVENT": {
                        CalendarEventUtils.deleteCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    case "CALENDAR_UPDATE_EVENT": {
                        CalendarEventUtils.updateCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    case "CALENDAR_QUERY_EVENT": {
                        CalendarEventUtils.queryCalendarEvent(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    case "CALENDAR_QUERY_EVENT_ID": {
                        CalendarEventUtils.queryCalendarEventId(EjoySDK.getInstance().getCtx(), cbid, params);
                        break;
                    }
                    // HTTP_HEADERS, HTTP_ADD_CERT and HTTP_STOP go to EjoyHttp together with
                    // HTTP_GET and HTTP_POST. http_stop is also advertised in getSupportFunctions.
                    case "HTTP_HEADERS": {
                        EjoyHttp.getHeaders(cbid, params, chunk);
                        break;
                    }
                    case "HTTP_ADD_CERT": {
                        EjoyHttp.addCert(cbid, params, chunk);
                        break;
                    }
                    case "HTTP_STOP": {
                        EjoyHttp.stop(cbid, params, chunk);
                        break;
                    }
                    // An unknown type is only logged. The cbid it carried gets no reply from this
                    // method.
                    default:
                        Log.d("ejoysdk", "async call type " + call_type + " not found");
                }
            }
        };
        // Handlers run through runOnUiThread on the context held by EjoySDK, which must already be
        // set when async_call is called.
        EjoySDK.getInstance().getCtx().runOnUiThread(myTask);
    }

    /**
     * Builds the object returned for GET_SUPPORT_FUNCTIONS. Every key listed here is set to true,
     * so advertising a new capability to Lua means adding one more key.
     */
    private static JSONObject getSupportFunctions() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.pubObject(jsonObject, "http_stop", true);
        JsonUtil.pubObject(jsonObject, "make_dirs", true);
        JsonUtil.pubObject(jsonObject, "http_download_range_v2", true);
        JsonUtil.pubObject(jsonObject, "notification_permission", true);
        JsonUtil.pubObject(jsonObject, "download_single_pool", true);
        JsonUtil.pubObject(jsonObject, "open_common_setting", true);
        JsonUtil.pubObject(jsonObject, "add_calendar_event",true);
        return jsonObject;
    }

    /**
     * Fire-and-forget entry point: nothing is returned and no callback id is involved. The listed
     * types run directly on the calling thread, and every other type falls through to uiInvoke on
     * the UI thread. Data that does not parse is logged and dropped before any dispatch, even for
     * types that never read params.
     */
    public static void invoke(String call_type, String data, byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(data);
        } catch (JSONException err) {
            Log.d("ejoysdk", "invoke json error "+data );
            return;
        }

        LogUtil.d(TAG, "invoke received, call_type:" + call_type);
        switch (call_type) {
            case "LOG_PARAMS": {
                LogUtil.i("[ejoysdk lua] log params: " + params.toString());
                break;
            }
            case "OPEN_LOG": {
                EjoyLog.openLog(params);
                break;
            }
            case "KEYSTORE_SET": {
                EjoyUtils.setKey(params, chunk);
                break;
            }
            case "KEYSTORE_DELETE": {
                EjoyUtils.deleteKey(params, chunk);
                break;
            }
            case "KEYSTORE_CLEAR": {
                EjoyUtils.clearData(params, chunk);
                break;
            }
            case "GOTO_APPLICATION_SETTINGS": {
                EjoyPermissionHelper.gotoAppSettings(EjoySDK.getInstance().getCtx());
                break;
            }
            case "LUA_ADAPTER_OUTPUT": {
                // Only the message field is forwarded; optString yields an empty string when it is
                // missing.
                SDKCall.getIntance().onLuaAdapterOutput(params.optString("message"));
                break;
            }
            case "HTTP_UPDATE_CONFIG": {
                EjoyHttp.updateConfig(params);
                break;
            }
            case "UPDATE_BADGE_CONFIG": {
                //更新Badge配置
                BadgeManager.instance().refreshTree(data);
                // BadgeManager receives the raw data text rather than params. The text still had
                // to parse as JSON, since a parse failure returns before this switch.
                break;
            }
            default:
                // Any type not matched above, including unknown ones, is handed to uiInvoke, which
                // logs unknown types itself.
                uiInvoke(call_type, params, chunk);
        }
    }

    /**
     * These are event-type codes sent with LUA_EVENT; dispatchLuaMessage uses the B64 code.
     */
    private static final int EVENT_LUA_PLAIN_INVOKE = 1;
    private static final int EVENT_LUA_B64_INVOKE = 2;
    /**
     * Event name under which onUnisdkEvent forwards unisdk events, with the code from unisdkEvents
     * as the type.
     */
    private static final String UNISDK_EVENT = "UNISDK_EVENT";

    /**
     * Serializes jsonObject to text before passing it on, so callers must give a non-null object.
     * An empty payload should be an empty JSONObject.
     */
    public static void sendEventToLua(String event_name, int event_type, JSONObject jsonObject, byte[] chunk) {
        EjoySDK.getInstance().onLuaCallback(event_name, event_type, jsonObject.toString(), chunk);
    }

    /**
     * Sends web view events under the fixed name WEBVIEW_EVENT, with type as the event code.
     */
    public static void sendWebViewEvent(int type, JSONObject event_value, byte[] chunk) {
        sendEventToLua("WEBVIEW_EVENT", type, event_value, chunk);
    }

    /**
     * Uses the same ASYNC_CALL event name as onUnisdkAsyncCallback, where the type slot carries
     * the numeric callback id.
     */
    public static void onAsyncCallResponse(int type, JSONObject event_value, byte[] chunk) {
        sendEventToLua("ASYNC_CALL", type, event_value, chunk);
    }

    /**
     * Works like sendEventToLua with the event name fixed to GPB_EVENT, but calls onLuaCallback
     * directly.
     */
    public static void sendGooglePlayBillingEvent(int type, JSONObject event_value, byte[] chunk) {
        EjoySDK.getInstance().onLuaCallback("GPB_EVENT", type, event_value.toString(), chunk);
    }


    /**
     * Returns the version for params.name: a fixed string for EJOYSDK, a reflective read for the
     * Unity SDK, otherwise the registered adapter's answer. A missing name, an unknown adapter or
     * a failed reflective read all give "". sync_call wraps the result, for example {"value":""}
     * when nothing is found.
     */
    private static String getSDKVersionName(JSONObject params) {
        String ret = "";
        String sdkName = "";
        if (params != null) {
            sdkName = params.optString("name");
        }

        if (!TextUtils.isEmpty(sdkName)) {
            if ("EJOYSDK".equals(sdkName)) {
                ret = "2.10.9";
            } else if (SDK_NAME_UNITY_SDK.equals(sdkName)) {
                try {
                    // Reflection lets this class compile and run without the Unity SDK module
                    // present. The static field is read with a null receiver, and a missing class
                    // or field, or blocked access, is logged and leaves ret empty.
                    Class<?> clazz = Class.forName("com.torbenix.unitysdk.BuildConfig");
                    Field field = clazz.getField("VERSION_NAME");
                    ret = String.valueOf(field.get(null));
                } catch (ClassNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (NoSuchFieldException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            } else {
                // Names other than the two built-in ones are looked up as SDK adapters through
                // SDKProxy; no adapter means "".
                SDKProxyInterface sdkAdapter = SDKProxy.getInstance().getSDKAdatper(sdkName);
                if (sdkAdapter != null) {
                    ret = sdkAdapter.getSDKVersionName();
                }
            }
        }
        return ret;
    }

    /**
     * Dispatches in two stages: the first switch maps call_type to a local id, and the second runs
     * that id's handler and stores its value in result. Runs on the caller's thread, unlike
     * async_call and uiInvoke. Returns result.toString(), or null when json is bad, the type is
     * unknown or the handler produces nothing.
     */
    public static String sync_call(String call_type, String json, byte[] chunk) {
        // These locals are compile-time constants, so they can be case labels in the second
        // switch. Their values must stay distinct, or that switch will not compile.
        final int funcFloater = 0;
        final int funcGetDeviceWithAndroidId = 1;
        final int funcDeviceId = 2;
        final int funcUTDId = 3;
        final int funcGetOaId = 4;
        final int funcGetUuid = 5;
        final int funcUnisdkSyncCall = 6;
        final int funcGetSysinfoBattery = 7;
        final int funcGetLaunchBattery = 8;
        final int funcGetNetworkType = 9;
        final int funcGetNetworkTypeName = 10;
        final int funcGetCurrentNetworkState = 11;
        final int funcNetworkStart = 12;
        final int funcNetworkStop = 13;
        final int funcGetScreen = 14;
        final int funcGetCpuStart = 15;
        final int funcGetCpuStop = 16;
        final int funcGetMonitorEnable = 17;
        final int funcGetMemory = 18;
        final int funcGetStorage = 19;
        final int funcGetStorageInfo = 20;
        final int funcKillApp = 21;
        final int funcGetOpenGLInfo = 22;
        final int funcGetAppName = 23;
        final int funcGetAppVersionCode = 24;
        final int funcGetAppVersionName = 25;
        final int funcGetOSVersion = 26;
        final int funcGetModel = 27;
        final int funcGetPackageName = 28;
        final int funcGetBrand = 29;
        final int funcGetDeviceInfo = 30;
        final int funcGetWifiInfo = 31;
        final int funcGetMobileInfo = 32;
        final int funcGetVpnConnect = 33;
        final int funcGetSDKInfos = 34;
        final int funcKeystoreGet = 35;
        final int funcGetManifestMetaData = 36;
        final int funcIsWebViewOpened = 37;
        final int funcUnisdkAbility = 38;
        final int funcGetMediaRecordDir = 39;
        final int funcGetGoogleAdvertisingId = 40;
        //刘海屏
        final int funcGetCutoutInfo = 41;
        //获取sdk版本名称
        final int funcGetSDKVersionNameTask = 42;
        final int funcAddLocalNotification = 43;
        final int funcAddOrUpdateProgressBarNotification = 44;
        final int funcUpdateProgressBarNotification = 45;
        final int funcSetupPassiveModeNotificationPresenterInfo = 46;
        final int funcGetExtStgDir = 47;
        final int funcGetSysPaths = 48;
        final int funcGetDataPath = 49;
        final int funcHasPkgInstalled = 50;
        final int funcCanResolveActivity = 51;
        // Ids 52 to 54 are assigned out of textual order, and only distinctness matters. The
        // highest id in use is 79.
        final int funcIsSupportedAppReviews = 54;
        final int funcIsSupportedSaveToAlbum = 52;
        final int funcIsSupportCompilanceCheck = 53;
        final int funcFileDelete = 55;
        final int funcCanOpenUrl = 56;
        final int funcCloseModal = 57;
        final int funcIsSupportHandlingFileCache = 58;
        final int funcIsSupportHardwareInfo = 59;
        final int funcOpenPermissionSetting = 60;
        final int funcOpenCommonPermissionSetting = 61;
        final int funcGetRequestedPermissions = 62;
        final int funcCopyToClipBoard = 63;
        final int funcGetLuaResLocation = 64;
        final int funcGetLaunchTime = 65;
        final int funcUpdateCutoutInfo = 66;
        final int funcGetMuteInfo = 67;
        final int funcMuteListenStart = 68;
        final int funcMuteListenStop = 69;
        final int funcIsAudioMuteListenerOpen = 70;
        final int funcFlushLocalLog = 71;
        final int funcScrollLogFile = 72;
        final int funcGetSupportFunctions = 73;
        final int funcMakeDirs = 74;
        final int funcGetFileMd5 = 75;
        final int funcSetSimulatorFlag = 76;
        final int funcIsSimulatorByCNative = 77;
        final int funcIsAppDebuggable = 78;
        final int funcWebViewOperator = 79;

        // A parse failure returns null just as a no-result call does, so the caller cannot tell
        // the two apart.
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException err) {
            Log.d("ejoysdk", "sync call json error "+json );
            return null;
        }
        // The -1 sentinel matches no case label. Starting at 0 would instead run the floater
        // handler for unknown types, because funcFloater is 0.
        int id = -1;
        switch (call_type) {
            case "SYSINFO_DEVICE_ANDROID_ID": {
                id = funcGetDeviceWithAndroidId;
                break;
            }
            case "SYSINFO_DEVICE_ID": {
                id = funcDeviceId;
                break;
            }
            case "GET_UUID":{
                id = funcGetUuid;
                break;
            }
            case "GET_UTDID": {
                id = funcUTDId;
                break;
            }
            case "GET_OAID": {
                id = funcGetOaId;
                break;
            }
            //刘海屏
            case "UPATE_CUTOUT_INFO": {
                id = funcUpdateCutoutInfo;
                break;
            }
            //刘海屏
            case "GET_CUTOUT_INFO": {
                id = funcGetCutoutInfo;
                break;
            }
            //获取googleAdvertisingId
            case "GET_GOOGLE_ADVERTISING_ID": {
                id = funcGetGoogleAdvertisingId;
                break;
            }
            case "SYSINFO_MODEL": {
                id = funcGetModel;
                break;
            }
            case "SYSINFO_OS_VERSION": {
                id = funcGetOSVersion;
                break;
            }
            case "SYSINFO_APP_VERSION_NAME": {
                id = funcGetAppVersionName;
                break;
            }
            case "SYSINFO_APP_VERSION_CODE": {
                id = funcGetAppVersionCode;
                break;
            }
            case "SYSINFO_APP_NAME": {
                id = funcGetAppName;
                break;
            }
            case "SYSINFO_OPENGL": {
                id = funcGetOpenGLInfo;
                break;
            }
            case "SYSINFO_PACKAGE_NAME": {
                id = funcGetPackageName;
                break;
            }
            case "SYSINFO_BRAND": {
                id = funcGetBrand;
                break;
            }
            case "SYSINFO_CPU_START_MONITOR": {
                id = funcGetCpuStart;
                break;
            }
            case "SYSINFO_CPU_STOP_MONITOR": {
                id = funcGetCpuStop;
                break;
            }
            case "SYSINFO_CPU_MONITOR_ENABLE": {
                id = funcGetMonitorEnable;
                break;
            }
            case "SYSINFO_NETWORK_CURRENT_STATE": {
                id = funcGetCurrentNetworkState;
                break;
            }
            case "SYSINFO_NETWORK_MONITOR_START": {
                id = funcNetworkStart;
                break;
            }
            case "SYSINFO_NETWORK_MONITOR_STOP": {
                id = funcNetworkStop;
                break;
            }
            case "SYSINFO_MEMORY": {
                id = funcGetMemory;
                break;
            }
            //启动app时电池信息
            case "SYSINFO_LAUNCH_BATTERY": {
                id = funcGetLaunchBattery;
                break;
            }
            case "SYSINFO_BATTERY": {
                id = funcGetSysinfoBattery;
                break;
            }
            case "SYSINFO_SCREEN": {
                id = funcGetScreen;
                break;
            }
            case "SYSINFO_STORAGE": {
                id = funcGetStorage;
                break;
            }
            case "GET_STORAGE_INFO": {
                id = funcGetStorageInfo;
                break;
            }
            case "KILL_APP": {
                id = funcKillApp;
                break;
            }
            case "SYSINFO_NETWORK_TYPE": {
                id = funcGetNetworkType;
                break;
            }
            case "SYSINFO_NETWORK_TYPE_NAME": {
                id = funcGetNetworkTypeName;
                break;
            }
            case "WEBVIEW_IS_OPENED": {
                id = funcIsWebViewOpened;
                break;
            }
            case "SYSINFO_MOBILE_INFO": {
                id = funcGetMobileInfo;
                break;
            }
            case "SYSINFO_VPN_CONNECTED": {
                id = funcGetVpnConnect;
                break;
            }
            case "SYSINFO_WIFI_INFO": {
                id = funcGetWifiInfo;
                break;
            }
            case "SYSINFO_STATIC_LIST": {
                id = funcGetDeviceInfo;
                break;
            }
            case "GET_SDK_INFOS": {
                id = funcGetSDKInfos;
                break;
            }
            case "FLOATER": {
                id = funcFloater;
                break;
            }
            case "KEYSTORE_GET": {
                id = funcKeystoreGet;
                break;
            }
            case "GET_MANIFEST_META_DATA": {
                id = funcGetManifestMetaData;
                break;
            }
            case "UNISDK_GET_ABILITY": {
                id = funcUnisdkAbility;
                break;
            }
            case "UNISDK_SYNC_CALL": {
                id = funcUnisdkSyncCall;
                break;
            }
            case "MEDIA_RECORD_DIR": {
                id = funcGetMediaRecordDir;
                break;
            }
            case "GET_SDK_VERSION_NAME":{
                id = funcGetSDKVersionNameTask;
                break;
            }
            case "ADD_LOCAL_NOTIFICATION": {
                id = funcAddLocalNotification;
                break;
            }
            case "ADD_LOCAL_PROGRESS_NOTIFICATION": {
                id = funcAddOrUpdateProgressBarNotification;
                break;
            }
            case "UPDATE_LOCAL_PROGRESS_NOTIFICATION": {
                id = funcUpdateProgressBarNotification;
                break;
            }
            case "SETUP_PASSIVE_MODE_PROGRESS_NOTI_PRESENTER_INFO": {
                id = funcSetupPassiveModeNotificationPresenterInfo;
                break;
            }
            case "GET_EXT_STG_DIR": {
                id = funcGetExtStgDir;
                break;
            }
            case "GET_SYS_PATHS": {
                id = funcGetSysPaths;
                break;
            }
            case "GET_DATA_DIR": {
                id = funcGetDataPath;
                break;
            }
            case "HAS_PKG_INSTALLED": {
                id = funcHasPkgInstalled;
                break;
            }
            case "CAN_RESOLVE_ACTIVITY": {
                id = funcCanResolveActivity;
                break;
            }
            case "SUPPORT_SAVE_TO_ALBUM": {
                id = funcIsSupportedSaveToAlbum;
                break;
            }
            case "SUPPORT_COMPLIANCE_CHECK": {
                id = funcIsSupportCompilanceCheck;
                break;
            }
            case "SUPPORT_APP_REVIEWS": {
                id = funcIsSupportedAppReviews;
                break;
            }
            case "FILE_DELETE": {
                id = funcFileDelete;
                break;
            }
            case "SYSINFO_CAN_OPEN_URL": {
                id = funcCanOpenUrl;
                break;
            }
            case "MODAL_CLOSE": {
                id = funcCloseModal;
                break;
            }
            case "IS_SUPPORT_HANDLING_FILE_CACHE": {
                id = funcIsSupportHandlingFileCache;
                break;
            }
            case "IS_SUPPORT_HARDWARE_INFO": {
                id = funcIsSupportHardwareInfo;
                break;
            }
            case "OPEN_PERMISSION_SETTING": {
                id = funcOpenPermissionSetting;
                break;
            }
            case "OPEN_PERMISSION_COMMON_SETTING": {
                id = funcOpenCommonPermissionSetting;
                break;
            }
            case "GET_REQUESTED_PERMISSIONS": {
                id = funcGetRequestedPermissions;
                break;
            }
            case "COPY_CLIPBOARD": {
                id = funcCopyToClipBoard;
                break;
            }
            case "GET_LUA_RES_LOCATION": {
                id = funcGetLuaResLocation;
                break;
            }
            case "SYSINFO_LAUNCH_TIME": {
                id = funcGetLaunchTime;
                break;
            }
            case "SYSINFO_AUDIO_MUTE_INFO": {
                id = funcGetMuteInfo;
                break;
            }
            case "START_LISTEN_AUDIO_MUTE_INFO": {
                id = funcMuteListenStart;
                break;
            }
            case "STOP_LISTEN_AUDIO_MUTE_INFO": {
                id = funcMuteListenStop;
                break;
            }
            case "IS_AUDIO_MUTE_LISTEN_OPEN": {
                id = funcIsAudioMuteListenerOpen;
                break;
            }
            case "FLUSH_LOG": {
                id = funcFlushLocalLog;
                break;
            }
            case "SCROLL_LOG_FILE": {
                id = funcScrollLogFile;
                break;
            }
            case "GET_SUPPORT_FUNCTIONS": {
                id = funcGetSupportFunctions;
                break;
            }
            case "MAKE_DIRS": {
                id = funcMakeDirs;
                break;
            }
            case "GET_FILE_MD5": {
                id = funcGetFileMd5;
                break;
            }
            case "SET_SIMULATOR_FLAG": {
                id = funcSetSimulatorFlag;
                break;
            }
            case "IS_SIMULATOR_BY_C_NATIVE": {
                id = funcIsSimulatorByCNative;
                break;
            }
            case "IS_EJOYSDK_DEBUGABLE": {
                id = funcIsAppDebuggable;
                break;
            }
            case "WEBVIEW_OPERATOR": {
                id = funcWebViewOperator;
                break;
            }
            default:
                // The id stays -1 here, so the second switch falls to its empty default and the
                // method returns null.
                Log.d("ejoysdk", "sync call type "+call_type + " not found");
        }
        // result holds whatever the handler returns, such as a JSONObject, a number or a boolean.
        // Its only use is the toString call at the end.
        Object result = null;
        switch (id) {
            case funcFloater:
                result = FloatBrowserOpener.operate(params, chunk);
                break;
            case funcGetDeviceWithAndroidId:
                result = EjoySysinfo.getDeviceWithAndroidId(params, chunk);
                break;
            case funcDeviceId:
                result = EjoySysinfo.deviceId();
                break;
            case funcUTDId:
                // Handlers that return bare values are wrapped by toResultJson, so the caller
                // always parses an object. For example, a string s becomes {"value":"s"}.
                result = toResultJson(EjoySysinfo.getUtdid());
                break;
            case funcGetOaId:
                result = toResultJson(EjoySysinfo.getOAID());
                break;
            case funcGetUuid:
                result = toResultJson(EjoySysinfo.getUuid());
                break;
            case funcGetSysinfoBattery:
                result = EjoySysinfo.getBattery();
                break;
            case funcGetLaunchBattery:
                // Reads the battery snapshot the SDK stored in launchBatteryInfo rather than
                // querying the battery again.
                result = EjoySDK.getInstance().launchBatteryInfo.convertJsonObj();
                break;
            case funcGetNetworkType:
                result = EjoySysinfo.getNetworkType();
                break;
            case funcGetNetworkTypeName:
                result = EjoySysinfo.getNetworkTypeName();
                break;
            case funcGetCurrentNetworkState:
                // Returns the status code's numeric value, or 0 when the SDK has no network info
                // yet. In that case the caller receives the text "0".
                EjoyNetworkInfo networkInfo = EjoySDK.getInstance().getNetworkCurrentState();
                if (networkInfo != null) {
                    result = networkInfo.getNetStatus().getValue();
                } else {
                    result = 0;
                }
                break;
            // Start and stop cases only cause side effects and leave result null, so the caller
            // gets null.
            case funcNetworkStart:
                EjoySDK.getInstance().networkMonitorStart();
                break;
            case funcNetworkStop:
                EjoySDK.getInstance().networkMonitorStop();
                break;
            case funcGetScreen:
                result = EjoySysinfo.getScreen(params, chunk);
                break;
            case funcGetCpuStart:
                EjoyDeviceInfo.getInstance().startCpuMonitor();
                break;
            case funcGetCpuStop:
                EjoyDeviceInfo.getInstance().stopCpuMonitor();
                break;
            case funcGetMonitorEnable:
                result = EjoyDeviceInfo.getInstance().getMonitorEnable();
                break;
            case funcGetMemory:
                result = EjoySysinfo.getMemory(EjoySDK.getInstance().getCtx());
                break;
            case funcGetStorage:
                result = EjoySysinfo.getStorage(EjoySDK.getInstance().getCtx());
                break;
            case funcGetStorageInfo:
                result = EjoySysinfo.getStorageInfo(EjoySDK.getInstance().getCtx());
                break;
            // Kills the app's own process. The empty-string return only separates this case from
            // the null that no-result cases give.
            case funcKillApp:
                Process.killProcess(Process.myPid());
                return "";
            case funcGetOpenGLInfo:
                result = EjoySysinfo.getOpenGLInfo(params, chunk);
                break;
            case funcGetAppName:
                result = EjoySysinfo.getAppName();
                break;
            case funcGetAppVersionCode:
                result = EjoySysinfo.getAppVersionCode();
                break;
            case funcGetAppVersionName:
                result = EjoySysinfo.getAppVersionName();
                break;
            case funcGetOSVersion:
                result = EjoySysinfo.getOSVersion();
                break;
            case funcGetModel:
                result = EjoySysinfo.getModel();
                break;
            case funcGetPackageName:
                result = EjoySysinfo.getPackageName();
                break;
            case funcGetBrand:
                result = EjoySysinfo.getBrand();
                break;
            case funcGetDeviceInfo:
                result = EjoySysinfo.getDeviceStaticInfo();
                break;
            case funcGetWifiInfo:
                result = EjoySysinfo.getWifiInfo();
                break;
            case funcGetMobileInfo:
                result = EjoySysinfo.getMobileInfo();
                break;
            case funcGetVpnConnect:
                result = EjoySysinfo.isVPNConnected();
                break;
            case funcGetSDKInfos:
                // Returns SDKProxy's info object as is; its toString supplies the reply text.
                result = SDKProxy.getInstance().getSDKInfos();
                break;
            case funcKeystoreGet:
                result = EjoyUtils.getKey(params, chunk);
                break;
            case funcFlushLocalLog:
                // Flushing and rolling the log file set no result, so these calls return null.
                EjoyLog.flush();
                break;
            case funcScrollLogFile:
                EjoyLog.scrollFileName();
                break;
            case funcGetManifestMetaData:
                result = EjoyUtils.getMetaData(params);
                break;
            case funcIsWebViewOpened:
                result = LanviLorView.isOpened(params, chunk);
                break;
            case funcUnisdkAbility:
                result = unisdkAbility(params, chunk);
                break;
            case funcUnisdkSyncCall:
                // The raw json is logged before channel and type are removed from params. A null
                // from unisdkSyncCall becomes a null reply.
                Log.d("UNISDK_SYNC_CALL", json);
                result = unisdkSyncCall(params, chunk);
                break;
            case funcGetMediaRecordDir:
                Log.d("MEDIA_RECORD_DIR", json);
                result = EJoyMedia.get_record_dir();
                break;
            //获取googleAdvertisingId
            case funcGetGoogleAdvertisingId: {
                result = toResultJson(EjoySysinfo.getGoogleAdvertisingId());
                break;
            }
            case funcGetCutoutInfo: {
                result = toResultJson(EjoySysinfo.getCutoutInfo());
                break;
            }
            case funcUpdateCutoutInfo: {
                // Stores the cutout values from params and returns null; later GET_CUTOUT_INFO
                // calls read them through EjoySysinfo.getCutoutInfo.
                EjoySysinfo.setManualCutoutInfo(params);
                break;
            }
            case funcGetSDKVersionNameTask:{
                // For example, params {"name":"EJOYSDK"} yields {"value":...} holding the built-in
                // version string.
                result = toResultJson(getSDKVersionName(params));
                break;
            }
            case funcAddLocalNotification: {
                result = LocalNotificationManager.addLocalNotification(EjoySDK.getInstance().getCtx(), params);
                break;
            }
            case funcAddOrUpdateProgressBarNotification: {
                result = LocalNotificationManager.addOrUpdateProgressBarNotification(EjoySDK.getInstance().getCtx(), params);
                break;
            }
            case funcUpdateProgressBarNotification: {
                result = LocalNotificationManager.updateProgressBarNotification(EjoySDK.getInstance().getCtx(), params);
                break;
            }
            case funcSetupPassiveModeNotificationPresenterInfo: {
                result = LocalNotificationManager.setupPassiveModeNotificationPresenterInfo(EjoySDK.getInstance().getCtx(), params);
                break;
            }
            case funcMakeDirs: {
                result = EjoyUtils.makeDir(params);
                break;
            }
            case funcGetExtStgDir: {
                Log.d("GET_EXT_STG_DIR", json);
                result = EjoyUtils.get_ext_stg_dir(EjoySDK.getInstance().getCtx());
                break;
            }
            case funcGetSysPaths: {
                Log.d("GET_SYS_PATHS", json);
                result = EjoyUtils.get_sys_paths(EjoySDK.getInstance().getCtx());
                break;
            }
            case funcGetDataPath: {
                result = EjoyUtils.getDataPath(EjoySDK.getInstance().getCtx());
                break;
            }
            case funcHasPkgInstalled: {
                // A missing pkgName becomes "" through optString before the installed check runs.
                String pkgName = params.optString("pkgName");
                result = EjoySysinfo.hasPkgInstalled(EjoySDK.getInstance().getCtx(), pkgName);
                break;
            }
            case funcCanResolveActivity: {
                result = EjoySysinfo.canResolveActivity(EjoySDK.getInstance().getCtx(), params);
                break;
            }
            case funcIsSupportedSaveToAlbum: {
                // Both support probes answer with an empty object, so the caller gets "{}" instead
                // of null.
                result = new JSONObject();
                break;
            }
            case funcIsSupportCompilanceCheck: {
                result = new JSONObject();
                break;
            }
            case funcIsSupportedAppReviews: {
                result = EjoyUtils.isSupportedAppReviews();
                break;
            }
            case funcFileDelete: {
                // The path defaults to "". The reply is always "{}", whatever the delete does.
                String filePath = params.optString("path", "");
                FileUtils.delete(filePath);
                result = new JSONObject();
                break;
            }
            case funcCanOpenUrl:{
                result = EjoySysinfo.canOpenUrl(params);
                break;
            }
            case funcCloseModal: {
                // Closing the modal sets no result, so the caller gets null.
                EjoyModal.close();
                break;
            }
            // The two probes share one body through fall-through, and each returns {"value":true}.
            case funcIsSupportHandlingFileCache:
            case funcIsSupportHardwareInfo:
                result = toResultJson(true);
                break;
            case funcOpenPermissionSetting:
                // The boolean or other value returned by GrantManager is wrapped as {"value":
                // ...}.
                result = toResultJson(GrantManager.gotoPermissionSetting(EjoySDK.getInstance().getCtx(), params));
                break;
            case funcOpenCommonPermissionSetting:
                result = toResultJson(GrantManager.gotoCommonPermissionSettings(EjoySDK.getInstance().getCtx()));
                break;
            case funcGetRequestedPermissions: {
                String[] permissions = EjoyUtils.getRequestedPermissions();
                // The requested permission names become a JSON array, giving for example
                // {"value":["p1","p2"]}.
                JSONArray jsonArray = new JSONArray(Arrays.asList(permissions));
                result = toResultJson(jsonArray);
                break;
            }
            case funcCopyToClipBoard:
                result = EjoyUtils.copyToClipboard(params);
                break;
            case funcGetLuaResLocation:
                result = EjoyRes.getLuaResLocation();
                break;
            case funcGetLaunchTime:
                // Reads the launchTime field kept on the SDK instance; the boxed number's toString
                // is returned.
                result = EjoySDK.getInstance().launchTime;
                break;
            case funcGetMuteInfo:
                result = AudioMuteManager.getInstance().getMuteInfo();
                break;
            case funcMuteListenStart:
                AudioMuteManager.getInstance().startListen();
                break;
            case funcMuteListenStop:
                AudioMuteManager.getInstance().stopListen();
                break;
            case funcIsAudioMuteListenerOpen:
                result = AudioMuteManager.getInstance().isListenOpen();
                break;
            case funcGetSupportFunctions:
                result = getSupportFunctions();
                break;
            case funcGetFileMd5: {
                // optString gives "" for a missing path. The hash result from FileUtil is wrapped
                // under "value".
                String filePath = params.optString("path");
                result = toResultJson(FileUtil.md5(new File(filePath)));
                break;
            }
            case funcSetSimulatorFlag:
                SimulatorUtil.setSimulatorFlagByLua(params);
                break;
            case funcIsSimulatorByCNative:
                result = SimulatorUtil.isSimulatorByCNative();
                break;
            case funcIsAppDebuggable:
                // Returns the static debuggable flag held by EjoyLog, converted to "true" or
                // "false".
                result = EjoyLog.ejoysdkDebuggable;
                break;
            case funcWebViewOperator: {
                // Returns a result, unlike the WEBVIEW_OPERATOR case in uiInvoke, which calls
                // invokeOperator and returns nothing.
                result = LanviLorView.operator(params);
                break;
            }
            // Unmatched ids, including -1, leave result null.
            default:
        }
        // toString turns a JSONObject into JSON text and a Boolean into "true" or "false".
        if (result != null) {
            return result.toString();
        }

        // no result
        return null;
    }


    /**
     * Wraps any value as {"value": value}. Putting a null value removes the key in org.json, so
     * null gives {}. A put that throws is printed, and the object is returned without the key.
     */
    private static JSONObject toResultJson(Object value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", value);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns whatever EjoySDK.pollAction yields for the current poll, which may be no action.
     */
    public static EjoySDK.LuaCallbackAction tick() {
        return EjoySDK.getInstance().pollAction();
    }

    /**
     * Runs the remaining invoke types on the UI thread. Like invoke, it returns nothing to the
     * caller, and unknown types are only logged.
     */
    private static void uiInvoke(final String call_type, final JSONObject params, byte[] chunk) {
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                // params is never null when called from invoke; the null check only protects the
                // log text.
                LogUtil.d(TAG, "uiInvoke received, call_type:" + call_type + " params:" + (params == null ? "" : params.toString()));

                switch (call_type) {
                    case "TOAST_OPEN": {
                        EjoyToast.open(params, chunk);
                        break;
                    }
                    case "LOADING_SHOW": {
                        EjoyLoading.show(params);
                        break;
                    }
                    case "WEBVIEW_OPEN": {
                        LanviLorView.open(params, chunk);
                        break;
                    }
                    case "SYSINFO_OPEN_URL": {
                        EjoySysinfo.openUrl(params, chunk);
                        break;
                    }
                    case "WEBVIEW_CLOSE": {
                        LanviLorView.close(params,chunk);
                        break;
                    }
                    case "LOADING_DISMISS": {
                        EjoyLoading.dismiss();
                        break;
                    }
                    // The UNISDK_* helpers read channel and other keys from params and return
                    // silently or print a trace when required keys are missing.
                    case "UNISDK_INIT": {
                        unisdkInit(params, chunk);
                        break;
                    }
                    case "UNISDK_LOGIN": {
                        unisdkLogin(params, chunk);
                        break;
                    }
                    case "UNISDK_LOGOUT": {
                        unisdkLogout(params, chunk);
                        break;
                    }
                    case "UNISDK_PAY": {
                        unisdkPay(params, chunk);
                        break;
                    }
                    case "UNISDK_SET_PLAYER_INFO": {
                        unisdkSetPlayerInfo(params, chunk);
                        break;
                    }
                    case "UNISDK_CAST": {
                        unisdkCast(params, chunk);
                        break;
                    }
                    case "UNISDK_EXIT": {
                        unisdkExit(params, chunk);
                        break;
                    }
                    case "REMOVE_LOCAL_NOTIFICATION": {
                        // Removing a notification and stopping the foreground service both take
                        // the SDK context and params.
                        LocalNotificationManager.removeLocalNotification(EjoySDK.getInstance().getCtx(), params);
                        break;
                    }
                    case "STOP_FOREGROUND_SERVICE": {
                        LocalNotificationManager.stopForeground(EjoySDK.getInstance().getCtx(), params);
                        break;
                    }
                    case "LOCAL_NOTIFICATION_INIT": {
                        LocalNotificationManager.onLuaInitFinish();
                        break;
                    }
                    case "SHOW_QRCODE": {
                        QRCodeUtil.showQRCode(params);
                        break;
                    }

                    // JS callbacks go through the WebViewChannel singleton, while WEBVIEW_CALL_JS
                    // goes to LanviLorView.
                    case "WEBVIEW_CALLBACK_JS": {
                        WebViewChannel.instance().callbackJS(params);
                        break;
                    }

                    case "WEBVIEW_CALL_JS": {
                        LanviLorView.callJS(params);
                        break;
                    }

                    case "SEND_BROADCAST":{
                        BroadcastManager.getInstance().sendBroadcast(params);
                        break;
                    }

                    case "WEBVIEW_OPERATOR":{
                        LanviLorView.invokeOperator(params);
                        break;
                    }
                    default:
                        // An unmatched type is only logged, so invoke's default path ends here.
                        Log.d("ejoysdk", "invoke type " + call_type + "not found");
                }
            }
        };
        EjoySDK.getInstance().getCtx().runOnUiThread(myTask);
    }

    /**
     * Lists the SDK names registered for params.ability as {"sdks":[...]}. A null list from
     * SDKProxy gives an empty array. A missing ability key is printed and returns {} without the
     * sdks key.
     */
    private static JSONObject unisdkAbility(JSONObject params, byte[] chunk) {
        JSONObject jsonObject = new JSONObject();
        try {
            String ability = params.getString("ability");
            ArrayList<String> result = SDKProxy.getInstance().getSDKByAbility(ability);
            JSONArray jsonArray = new JSONArray();
            if (result != null) {
                for (String name: result) {
                    jsonArray.put(name);
                }
            }
            jsonObject.put("sdks", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Forwards an async call to the SDK named by params.channel. cbid travels along so the reply
     * can be matched later. A missing channel or type throws JSONException, which is swallowed, so
     * nothing is sent and cbid gets no answer.
     */
    private static void unisdkAsyncCall(int cbid, JSONObject params, byte[] chunk) {

        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            // Removing the routing keys leaves only the payload. For example,
            // {"channel":"c","type":"t","a":1} forwards channel c, type t and {"a":1}. This
            // changes the params object that async_call parsed, which nothing reads afterwards.
            params.remove("channel");
            params.remove("type");

            SDKProxy.getInstance().jsonAsyncCall(channel, type, cbid, params.toString(), chunk);

        } catch (JSONException e) {}
    }

    /**
     * Strips channel and type the same way as unisdkAsyncCall but sends no callback id, so no
     * reply is expected. A missing key drops the call silently.
     */
    private static void unisdkCast(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");
            SDKProxy.getInstance().jsonCast(channel, type, params.toString(), chunk);
        } catch (JSONException e) {}
    }

    /**
     * Only channel is read. If it is missing, the exit is skipped without any log.
     */
    private static void unisdkExit(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            EjoySDK.getInstance().exit(channel);
        } catch (JSONException e) {}
    }

    /**
     * The only unisdk helper that tolerates null params and a missing "params" key. optJSONObject
     * yields null in that case, and initUnisdk receives null.
     */
    private static void unisdkInit(JSONObject params, byte[] chunk) {
        JSONObject extraParams =  null;
        if (params != null) {
            extraParams = params.optJSONObject("params");
        }

        EjoySDK.getInstance().initUnisdk(extraParams);
    }

    /**
     * Both channel and a nested "params" object are required; without either, the trace is printed
     * and no login happens.
     */
    private static void unisdkLogin(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            JSONObject extraParams = params.getJSONObject("params");
            EjoySDK.getInstance().login(channel, extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only channel is required; a missing key prints a trace and no logout happens.
     */
    private static void unisdkLogout(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            EjoySDK.getInstance().logout(channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs channel, orderId and a nested params object. If any is missing, nothing is sent to
     * pay.
     */
    private static void unisdkPay(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String orderId = params.getString("orderId");
            JSONObject extraParams = params.getJSONObject("params");
            EjoySDK.getInstance().pay(channel, orderId, extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the cast and call helpers, this passes only the nested params object and leaves
     * channel and type in place. A missing key is swallowed silently.
     */
    private static void unisdkSetPlayerInfo(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            JSONObject extraParams = params.getJSONObject("params");
            EjoySDK.getInstance().setPlayerInfo(channel, type, extraParams);
        } catch (JSONException e) {}
    }

    /**
     * Returns the SDK's reply parsed as JSON. It returns null if channel or type is missing, if
     * the SDK returns null, or if the reply is not valid JSON, because the parse throws
     * JSONException, which is caught.
     */
    private static JSONObject unisdkSyncCall(JSONObject params, byte[] chunk) {
        JSONObject retJson = null;
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");
            String ret = SDKProxy.getInstance().jsonSyncCall(channel, type, params.toString(), chunk);
            if (ret != null) {
                retJson = new JSONObject(ret);
            }
        } catch (JSONException e) {}
        return retJson;
    }

    /**
     * 将 lua adapter 输出的消息转发给已设置的 JS handler
     * @param message
     */
    @Override
    void onLuaAdapterOutput(String message) {
        // The superclass handling runs first. The same text reaches handler only after setHandler
        // has set one.
        super.onLuaAdapterOutput(message);
        if (handler != null) {
            handler.sendToJS(message);
        }
    }

    /**
     * Maps unisdk event type names to the codes below. It is null until init runs.
     */
    private Map<String, Integer> unisdkEvents;
    /**
     * Package-private and null until setHandler is called; onLuaAdapterOutput checks it before
     * each use.
     */
    JSHandler handler;

    /**
     * Fills unisdkEvents and must run before onUnisdkEvent, which reads the map without a null
     * check. The context argument is not used.
     */
    @Override
    void init(Context context) {
        unisdkEvents = new HashMap<>();

        unisdkEvents.put("init", UNISDK_EVENT_INIT);
        unisdkEvents.put("login", UNISDK_EVENT_LOGIN);
        unisdkEvents.put("logout", UNISDK_EVENT_LOGOUT);
        unisdkEvents.put("pay", UNISDK_EVENT_PAY);
        unisdkEvents.put("exit", UNISDK_EVENT_EXIT);
        unisdkEvents.put("event", UNISDK_EVENT_EVENT);
    }

    /**
     * Event name used by dispatchLuaMessage.
     */
    private static final String LUA_EVENT = "LUA_CALL_EVENT";

    /**
     * Codes sent as the event type with UNISDK_EVENT; each is reached through its name in
     * unisdkEvents.
     */
    private static final int UNISDK_EVENT_LOGIN = 1;
    private static final int UNISDK_EVENT_LOGOUT = 2;
    private static final int UNISDK_EVENT_PAY = 3;
    private static final int UNISDK_EVENT_EVENT = 4;
    private static final int UNISDK_EVENT_INIT = 5;
    private static final int UNISDK_EVENT_EXIT = 6;

    /**
     * Sends the message text unchanged under LUA_EVENT with the B64 code and no chunk.
     */
    public void dispatchLuaMessage(String message) {
        EjoySDK.getInstance().onLuaCallback(LUA_EVENT, EVENT_LUA_B64_INVOKE, message, null);
    }

    /**
     * Async callbacks that do not come from unisdk are not forwarded to Lua by this class.
     */
    @Override
    void onAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {

    }

    @Override
    void onUnisdkAsyncCallback(String channel, String type, String callbackId, JSONObject params, byte[] chunk) {
        // Parses the string callbackId back into the int form that async_call used and sends it as
        // the event type under ASYNC_CALL; non-numeric ids throw NumberFormatException. params
        // goes through the JSONObject form of onLuaCallback, not the text form used by
        // sendEventToLua.
        EjoySDK.getInstance().onLuaCallback("ASYNC_CALL", Integer.valueOf(callbackId), params, chunk);
    }

    /**
     * Plain events are ignored here; only unisdk events reach Lua.
     */
    @Override
    void onEvent(String channel, String type, JSONObject params, byte[] chunk) {}

    @Override
    void onUnisdkEvent(String channel, String type, JSONObject params, byte[] chunk) {
        // Logs, then looks up the type's code; for example type "login" gives code 1 sent under
        // UNISDK_EVENT. channel is only logged.
        LogUtil.i("LuaCall onUnisdkEvent channel: " + channel + " ,type: " + type + ", params: " + params.toString());
        int evt_type = unisdkEvents.get(type);
        EjoySDK.getInstance().onLuaCallback(UNISDK_EVENT, evt_type, params, chunk);
    }

    /**
     * Replaces any earlier handler; passing null stops forwarding in onLuaAdapterOutput.
     */
    public void setHandler(JSHandler handler) {
        this.handler = handler;
    }

}
