/*
 * Waits on its own thread for the SDK init state to reach 1 and the collector info to become
 * non-empty, then builds a string map for the listener. The map holds the data entry and the info
 * string. When init succeeded it also holds a Base64 encoding of the bytes DataCollector.gsdb
 * returns for the channel value, the info and the security SDK version. Failures replace entries
 * with empty strings instead of stopping the thread, so a set listener gets the map once at the
 * end of run.
 */
package OooO00o.OooO00o.info;

import sdk.core.StringCodec;
import sdk.core.config.AppConfig;
import sdk.core.config.SdkStatus;
import sdk.core.log.Recorder;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.gamesec.DataCollector;
import com.gamesec.IWUAInfoInitListener;

import java.util.HashMap;

/**
 * 用于去异步获取 安全sdk 信息的 Thread
 */
public class WuaInfoThread extends Thread {

    /**
     * STORAGE_KEY names the record written by Recorder; the other three keys label entries of the
     * map passed to the listener.
     */
    public static final String STORAGE_KEY = StringCodec.decode("");
    public static final String DATA_KEY = StringCodec.decode("");
    public static final String RESULT_KEY = StringCodec.decode("");
    public static final String INFO_KEY = StringCodec.decode("");

    public WuaInfoThread(IWUAInfoInitListener listener) {
        this.listener = listener;
    }

    /**
     * Read at the start of run to decide whether to work at all and again at the end to deliver
     * the map.
     */
    public IWUAInfoInitListener listener;

    @Override
    public void run() {
        if (null == listener) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(DATA_KEY, StringCodec.decode(""));

        try {
            // 最多等待约60秒，直到初始化完成且信息可用
            int wait = 0;
            // Each unmet check sleeps 100 ms, and the loop gives up after 601 passes and goes on
            // with whatever info exists, which may be empty.
            while (wait <= 600) {
                wait++;
                if (SdkStatus.initState == 1 && !TextUtils.isEmpty(DataCollector.collectorInfo.getInfo())) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            map.put(INFO_KEY, DataCollector.collectorInfo.getInfo());
            try {
                // If init never reached 1, no result entry is added and the map holds only data
                // and info.
                if (SdkStatus.initState == 1) {
                    String channelValue = AppConfig.getChannelValue();
                    String info = DataCollector.collectorInfo.getInfo();
                    String extra;
                    try {
                        extra = SecurityGuardManager.getInstance(DataCollector.collectorInfo.context).getSDKVerison();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // A failed or null version lookup becomes an empty string, so gsdb still
                        // runs with the channel and info.
                        extra = "";
                    }
                    byte[] resultBytes = DataCollector.gsdb(channelValue, info, extra == null ? "" : extra);
                    String result = "";
                    // Null or empty bytes yield an empty result rather than an encoding error.
                    if (null != resultBytes && resultBytes.length > 0) {
                        result = Base64.encodeToString(resultBytes, Base64.NO_WRAP);
                    }
                    Recorder.record(STORAGE_KEY, StringCodec.decode("") + result);
                    map.put(RESULT_KEY, result);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                map.put(RESULT_KEY, "");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            map.put(RESULT_KEY, "");
            map.put(INFO_KEY, "");
        }

        listener.onWUAInfoInitFinished(map);
    }

}
