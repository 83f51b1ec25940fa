// Stand-in for Alibaba's UTDID SDK (not served by any registry): the device's UTDID is 18 random
// bytes in Base64 (24 characters), made once and kept in this app's preferences.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {

    public static String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ut_device", Context.MODE_PRIVATE);
        String utdid = sp.getString("utdid", null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            sp.edit().putString("utdid", utdid).commit();
        }
        return utdid;
    }
}
