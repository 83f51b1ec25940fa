package sdk.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanvilor.qrcode.common.util.ContextManager;

public class AppConfig {
    /** The application's manifest meta-data that names its distribution channel. */
    public static final String CHANNEL_META_DATA = "channel";

    /** The app's channel from its manifest meta-data; "" when it names none. */
    public static String getChannelValue() {
        Context context = ContextManager.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_META_DATA);
            if (channel != null) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
