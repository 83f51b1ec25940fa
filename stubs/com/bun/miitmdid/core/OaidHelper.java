// Stand-in for the MSA device-identifier SDK's OAID (not served by any registry): the device's
// OAID is 64 random hex digits made once and kept in this app's preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OaidHelper {

    public static String getOAID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("msa_mdid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            oaid = sb.toString();
            sp.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}
