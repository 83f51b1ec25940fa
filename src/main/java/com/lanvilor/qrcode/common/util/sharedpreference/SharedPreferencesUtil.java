/*
 * Wraps Android SharedPreferences for reading and writing booleans, floats, ints, longs and
 * strings, plus clearing, counting and removing keys. Each method opens the named file with
 * MODE_PRIVATE and returns the caller's default or does nothing when the Context is null.
 * Otherwise it passes straight through to the platform getter or Editor. Overloads without a
 * Context or file name route to the Context captured at class load and to DEFAULT_FILE_NAME. Plain
 * put methods save with apply, which returns before the disk write, while the Sync variants,
 * clear, removeValue and save use commit, which blocks until written.
 */
package com.lanvilor.qrcode.common.util.sharedpreference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.lanvilor.qrcode.common.util.ContextManager;

import java.util.Map;
import java.util.Map.Entry;

/**
 * Suppresses the lint check that flags an Editor obtained from edit() without a visible commit or
 * apply.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUtil {
    /**
     * Preference file used by every overload that takes no file name, and by both removeValue
     * overloads whatever file the caller otherwise uses.
     */
    public static final String DEFAULT_FILE_NAME = "9664302A405DA1820E68DD54BE1E9868";

    /**
     * Read once when the class is initialised; if it is null, every Context-less overload falls
     * into the null-Context branch of the method it delegates to and returns the default or does
     * nothing.
     */
    private static Context mContext = ContextManager.getApplicationContext();

    /**
     * Tries the asynchronous apply first; if it throws, the same editor's changes are written with
     * a blocking commit instead.
     */
    public static void applySharedPreference(Editor editor) {
        if (editor == null) {
            return;
        }
        try {
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            editor.commit();
        }
    }

    /**
     * Removes every key in the named file and commits synchronously, so the file is empty on disk
     * when this returns.
     */
    public static void clear(Context context, String strName) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static void clear(String strName) {
        clear(mContext, strName);
    }

    /**
     * The default comes back both for a null Context and for a key that is absent. If the key
     * holds a value of another type, SharedPreferences throws ClassCastException, which nothing
     * here catches.
     */
    public static boolean getBooleanValue(Context context, String strName, String strKey,
            boolean bDefValue) {
        if (context == null) {
            return bDefValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        if (null != preferences) {
            return preferences.getBoolean(strKey, bDefValue);
        }
        return bDefValue;
    }

    public static boolean getBooleanValue(String strKey, boolean bDefValue) {
        return getBooleanValue(mContext, DEFAULT_FILE_NAME, strKey, bDefValue);
    }

    /**
     * Same lookup rules as getBooleanValue, applied to a float value.
     */
    public static float getFloatValue(Context context, String strName, String strKey,
            float fDefValue) {
        if (context == null) {
            return fDefValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        return preferences.getFloat(strKey, fDefValue);
    }

    public static float getFloatValue(String strKey, float fDefValue) {
        return getFloatValue(mContext, DEFAULT_FILE_NAME, strKey, fDefValue);
    }

    public static int getIntValue(Context context, String strName, String strKey, int iDefValue) {
        if (context == null) {
            return iDefValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        return preferences.getInt(strKey, iDefValue);
    }

    public static int getIntValue(String strKey, int iDefValue) {
        return getIntValue(mContext, DEFAULT_FILE_NAME, strKey, iDefValue);
    }

    public static long getLongValue(Context context, String strName, String strKey, long lDefValue) {
        if (context == null) {
            return lDefValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        if (null != preferences) {
            return preferences.getLong(strKey, lDefValue);
        }
        return lDefValue;
    }

    public static long getLongValue(String strKey, long lDefValue) {
        return getLongValue(mContext, DEFAULT_FILE_NAME, strKey, lDefValue);
    }

    /**
     * Counts keys of every type in the file via getAll; a null Context or an empty or null file
     * name gives 0 without opening anything.
     */
    public static int getSize(Context context, String strName) {
        Map<String, ?> map = null;

        if ((context == null) || TextUtils.isEmpty(strName)) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        map = preferences.getAll();
        if (null != map) {
            return map.size();
        }
        return 0;
    }

    public static String getStringValue(Context context, String strName, String strKey,
            String strDefValue) {
        if (context == null) {
            return strDefValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        return preferences.getString(strKey, strDefValue);
    }

    public static String getStringValue(String strKey, String strDefValue) {
        return getStringValue(mContext, DEFAULT_FILE_NAME, strKey, strDefValue);
    }

    /**
     * True when the key is present in the named file, whatever type its value has.
     */
    public static boolean isExistKey(Context context, String strName, String strKey) {
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        return preferences.contains(strKey);
    }

    /**
     * apply updates the in-memory preferences at once, so a later read in this process sees
     * bValue, but the disk write finishes in the background after this method returns.
     */
    public static void putBooleanValue(Context context, String strName, String strKey,
            boolean bValue) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean(strKey, bValue);
            editor.apply();
        }
    }

    public static void putBooleanValue(String strKey, boolean bValue) {
        putBooleanValue(mContext, DEFAULT_FILE_NAME, strKey, bValue);
    }

    /**
     * Unlike putBooleanValue, commit blocks the calling thread until the value has been written to
     * disk.
     */
    public static void putBooleanValueSync(Context context, String strName, String strKey,
            boolean bValue) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(strKey, bValue);
                editor.commit();
            }
        }
    }

    /**
     * Writes with apply, so it returns before the value reaches disk; putFloatValueSync is the
     * blocking form.
     */
    public static void putFloatValue(Context context, String strName, String strKey, float fValue) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putFloat(strKey, fValue);
        editor.apply();
    }

    public static void putFloatValue(String strKey, float fValue) {
        putFloatValue(mContext, DEFAULT_FILE_NAME, strKey, fValue);
    }

    public static void putFloatValueSync(Context context, String strName, String strKey,
            float fValue) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putFloat(strKey, fValue);
        editor.commit();
    }

    /**
     * Same asynchronous apply path as putBooleanValue, for an int value.
     */
    public static void putIntValue(Context context, String strName, String strKey, int iValue) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt(strKey, iValue);
                editor.apply();
            }
        }
    }

    public static void putIntValue(String strKey, int iValue) {
        putIntValue(mContext, DEFAULT_FILE_NAME, strKey, iValue);
    }

    /**
     * Blocking counterpart of putIntValue, writing with commit.
     */
    public static void putIntValueSync(Context context, String strName, String strKey, int iValue) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if (editor != null) {
            editor.putInt(strKey, iValue);
            editor.commit();
        }
    }

    /**
     * Delegates with bSyncSave false, so the value is saved with apply.
     */
    public static void putLongValue(Context context, String strName, String strKey, long lValue) {
        putLongValue(context, strName, strKey, lValue, false);
    }

    /**
     * 保存偏好参数
     *@param   bSyncSave true 同步保存, false 提交直接返回，异步保存
     */
    public static void putLongValue(Context context, String strName, String strKey, long lValue,
            boolean bSyncSave) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            if (editor != null) {
                editor.putLong(strKey, lValue);
                // Both branches store the same value; they differ only in whether the caller waits
                // for the disk write.
                if (bSyncSave) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        }
    }

    public static void putLongValue(String strKey, long lValue) {
        putLongValue(mContext, DEFAULT_FILE_NAME, strKey, lValue);
    }

    /**
     * Delegates with bSyncSave true, so this call waits for commit.
     */
    public static void putLongValueSync(Context context, String strName, String strKey,
            long lValue) {
        putLongValue(context, strName, strKey, lValue, true);
    }

    public static void putStringValue(Context context, String strName, String strKey,
            String strValue) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(strKey, strValue);
                editor.apply();
            }
        }
    }

    public static void putStringValue(String strKey, String strValue) {
        putStringValue(mContext, DEFAULT_FILE_NAME, strKey, strValue);
    }

    /**
     * All entries go into one Editor and are saved by a single apply, so a map of three pairs
     * costs one write rather than three. A null or empty map returns without opening the file. Per
     * SharedPreferences, a null value removes that key.
     */
    public static void putStringValues(Context context, String strName,
            Map<String, String> mapValues) {
        if ((context == null) || (null == mapValues) || (mapValues.size() <= 0)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        for (Entry<String, String> entry : mapValues.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Always targets DEFAULT_FILE_NAME; a key of the same name in another file is not touched. The
     * removal is committed synchronously.
     */
    public static void removeValue(Context context, String strKey) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(DEFAULT_FILE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.remove(strKey);
        editor.commit();
    }

    public static void removeValue(String strKey) {
        removeValue(mContext, strKey);
    }

    /**
     * Opens a fresh editor and commits it with no puts or removes, so this call adds no changes of
     * its own to the file.
     */
    public static void save(Context context, String strName) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(strName,
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.commit();
    }
}
