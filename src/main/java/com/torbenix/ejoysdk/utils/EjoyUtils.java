/*
 * Lua entry points of three kinds. The async ones queue a FileJob on a single worker thread
 * through runAsync, which turns the job's return value into {"value"} and any exception into
 * {"error"} before answering cbid. The synchronous ones return their JSONObject directly. The
 * key-store calls go through SharedPreferencesUtil under KEYSTORE_NAME. needed and existingFile
 * throw IOException, so bad params in a job become error answers. Each call fetches the context
 * from EjoySDK.
 */
package com.torbenix.ejoysdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvilor.qrcode.common.util.sharedpreference.SharedPreferencesUtil;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * File, key-store and app-data calls for Lua. Answers are {"value": ...}, or {"error": msg} when a
 * path or value is missing or bad.
 */
public class EjoyUtils {

    private static final String TAG = "EjoyUtils";
    private static final String KEYSTORE_NAME = "ejoysdk_keystore";
    // File work runs off the UI thread that async_call posts to.
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    /**
     * Whatever run returns becomes the answer's "value", and whatever it throws becomes "error".
     */
    private interface FileJob {
        Object run() throws Exception;
    }

    /**
     * Replaces each {key} in the template with the value of key in values.
     */
    public static String replaceContentPlaceHolders(String template, JSONObject values) {
        // A null template or null values returns the template unchanged.
        if (template == null || values == null) {
            return template;
        }
        String result = template;
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every occurrence of each key is replaced, e.g. "{n} coins" with {"n":5} gives "5
            // coins". Placeholders without a key stay as written, and a JSON null becomes "null".
            result = result.replace("{" + key + "}", String.valueOf(values.opt(key)));
        }
        return result;
    }

    public static void savePhotoToAlbum(int cbid, JSONObject params, byte[] chunk) {
        runAsync(cbid, () -> {
            // An empty or missing path throws here and answers an error.
            File image = existingFile(params.optString("path"));
            String name = image.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // The type comes from the extension alone: ".png" in any case is PNG, and anything
            // else is JPEG.
            values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, the image goes into Pictures. Below Q, the media store picks the
                // place.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            Context ctx = EjoySDK.getInstance().getCtx();
            Uri uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("media store refused " + name);
            }
            try (InputStream in = new FileInputStream(image); OutputStream out = ctx.getContentResolver().openOutputStream(uri)) {
                copy(in, out);
            }
            // The answer's value is the new item's content uri.
            return uri.toString();
        });
    }

    /**
     * Copies the asset src (a file or a folder) into the folder dst; answers the file count.
     */
    public static void releaseFromAssets(int cbid, JSONObject params, byte[] chunk) {
        runAsync(cbid, () -> {
            String src = needed(params, "src");
            String dst = needed(params, "dst");
            AssetManager assets = EjoySDK.getInstance().getCtx().getAssets();
            // The copy lands under dst with src's last name: src "lua/scripts" and dst "/x" put
            // its files under /x/scripts.
            return releaseAsset(assets, src, new File(dst, new File(src).getName()));
        });
    }

    private static int releaseAsset(AssetManager assets, String src, File dst) throws IOException {
        // A file has no children, so it is copied directly. A folder recurses into each child.
        String[] children = assets.list(src);
        if (children == null || children.length == 0) {
            dst.getParentFile().mkdirs();
            try (InputStream in = assets.open(src); OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
            }
            return 1;
        }
        int count = 0;
        for (String child : children) {
            // Counts add up: a folder with 2 files and a subfolder holding 1 answers 3.
            count += releaseAsset(assets, src + "/" + child, new File(dst, child));
        }
        return count;
    }

    /**
     * Unpacks the zip src into the folder dst; answers the file count.
     */
    public static void unzip(int cbid, JSONObject params, byte[] chunk) {
        runAsync(cbid, () -> {
            File zip = existingFile(params.optString("src"));
            File dst = new File(needed(params, "dst"));
            int count = 0;
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // Entry names are taken as paths under dst.
                    File out = new File(dst, entry.getName());
                    if (entry.isDirectory()) {
                        // Directory entries only make folders and aren't counted.
                        out.mkdirs();
                        continue;
                    }
                    // A file entry may come before any entry for its folder, so the parents are
                    // made here.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // Reading the ZipInputStream ends at the close of the current entry, so
                        // copy writes just this entry.
                        copy(in, os);
                    }
                    count++;
                }
            }
            return count;
        });
    }

    /**
     * Opens the store's page of this app, where the player can review it.
     */
    public static void appReviews(int cbid, JSONObject params, byte[] chunk) {
        // Unlike the file calls, this runs on the caller's thread.
        Activity ctx = EjoySDK.getInstance().getCtx();
        Intent intent = reviewIntent(ctx);
        if (ctx.getPackageManager().resolveActivity(intent, 0) == null) {
            LuaCall.onAsyncCallResponse(cbid, JsonUtil.error("no app store"), null);
            return;
        }
        ctx.startActivity(intent);
        LuaCall.onAsyncCallResponse(cbid, JsonUtil.value(true), null);
    }

    /**
     * Packs the file or the folder's contents src into the zip dst; answers the file count.
     */
    public static void zipFile(int cbid, JSONObject params, byte[] chunk) {
        runAsync(cbid, () -> {
            File src = existingFile(params.optString("src"));
            String dst = needed(params, "dst");
            // getAbsoluteFile gives a bare name like "a.zip" a parent folder, where getParentFile
            // alone would return null.
            new File(dst).getAbsoluteFile().getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst))) {
                // A folder's contents go in with paths relative to the folder, and the folder
                // itself gets no entry. A single file goes in under its own name.
                return src.isDirectory() ? zipChildren(out, src, "") : zipEntry(out, src, src.getName());
            }
        });
    }

    private static int zipChildren(ZipOutputStream out, File dir, String prefix) throws IOException {
        int count = 0;
        File[] files = dir.listFiles();
        // A folder that can't be listed counts as empty.
        for (File f : files == null ? new File[0] : files) {
            String name = prefix + f.getName();
            count += f.isDirectory() ? zipChildren(out, f, name + "/") : zipEntry(out, f, name);
        }
        return count;
    }

    private static int zipEntry(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
        return 1;
    }

    public static void setKey(JSONObject params, byte[] chunk) {
        // optString stores "" when "value" is missing.
        SharedPreferencesUtil.putStringValue(ctx(), KEYSTORE_NAME, params.optString("key"), params.optString("value"));
    }

    public static void deleteKey(JSONObject params, byte[] chunk) {
        // A null value removes the key.
        SharedPreferencesUtil.putStringValues(ctx(), KEYSTORE_NAME, Collections.singletonMap(params.optString("key"), (String) null));
    }

    public static void clearData(JSONObject params, byte[] chunk) {
        SharedPreferencesUtil.clear(ctx(), KEYSTORE_NAME);
    }

    /**
     * {"value": v} for a stored key, {} for one never set.
     */
    public static JSONObject getKey(JSONObject params, byte[] chunk) {
        return JsonUtil.value(SharedPreferencesUtil.getStringValue(ctx(), KEYSTORE_NAME, params.optString("key"), null));
    }

    /**
     * The manifest's meta-data value under "key", {} when there is none.
     */
    public static JSONObject getMetaData(JSONObject params) {
        Context ctx = ctx();
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any type of meta-data value is passed through, and a missing key gives {}.
            return JsonUtil.value(metaData == null ? null : metaData.get(params.optString("key")));
        } catch (PackageManager.NameNotFoundException e) {
            return JsonUtil.error(e.toString());
        }
    }

    public static JSONObject makeDir(JSONObject params) {
        String path = params.optString("path");
        if (TextUtils.isEmpty(path)) {
            return JsonUtil.error("path is empty");
        }
        File dir = new File(path);
        // The mkdirs result is ignored because isDirectory also accepts a folder that already
        // existed.
        dir.mkdirs();
        return dir.isDirectory() ? JsonUtil.value(dir.getAbsolutePath()) : JsonUtil.error("can't make " + path);
    }

    public static JSONObject get_ext_stg_dir(Context context) {
        // Null when shared storage isn't available.
        File dir = context.getExternalFilesDir(null);
        return dir == null ? JsonUtil.error("no external storage") : JsonUtil.value(dir.getAbsolutePath());
    }

    public static JSONObject get_sys_paths(Context context) {
        JSONObject paths = new JSONObject();
        JsonUtil.pubObject(paths, "data_dir", context.getApplicationInfo().dataDir);
        JsonUtil.pubObject(paths, "files_dir", context.getFilesDir().getAbsolutePath());
        JsonUtil.pubObject(paths, "cache_dir", context.getCacheDir().getAbsolutePath());
        File ext = context.getExternalFilesDir(null);
        // The external paths are null when shared storage isn't available.
        JsonUtil.pubObject(paths, "ext_files_dir", ext == null ? null : ext.getAbsolutePath());
        File extCache = context.getExternalCacheDir();
        JsonUtil.pubObject(paths, "ext_cache_dir", extCache == null ? null : extCache.getAbsolutePath());
        return paths;
    }

    public static JSONObject getDataPath(Context context) {
        return JsonUtil.value(context.getFilesDir().getAbsolutePath());
    }

    public static JSONObject isSupportedAppReviews() {
        Context ctx = ctx();
        return JsonUtil.value(ctx.getPackageManager().resolveActivity(reviewIntent(ctx), 0) != null);
    }

    public static JSONObject copyToClipboard(JSONObject params) {
        ClipboardManager clipboard = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
        // "ejoysdk" is only the clip's label. The copied content is params "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("ejoysdk", params.optString("text")));
        return JsonUtil.value(true);
    }

    /** The permissions the app's manifest asks for; none when it can't be read. */
    public static String[] getRequestedPermissions() {
        Context context = EjoySDK.getInstance().getCtx();
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions == null ? new String[0] : permissions;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private static Context ctx() {
        return EjoySDK.getInstance().getCtx();
    }

    private static Intent reviewIntent(Context ctx) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
    }

    private static String needed(JSONObject params, String key) throws IOException {
        String value = params.optString(key);
        // optString gives "" for an absent key, so missing and empty values both fail.
        if (TextUtils.isEmpty(value)) {
            throw new IOException(key + " is needed");
        }
        return value;
    }

    private static File existingFile(String path) throws IOException {
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.exists()) {
            throw new IOException("no such file: " + path);
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which stops the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void runAsync(final int cbid, final FileJob job) {
        sWorker.execute(() -> {
            JSONObject answer;
            try {
                answer = JsonUtil.value(job.run());
            } catch (Exception e) {
                LogUtil.e(TAG, "async call " + cbid + " failed: " + e);
                // A null exception message becomes the text "null".
                answer = JsonUtil.error(String.valueOf(e.getMessage()));
            }
            // The answer is sent from the worker thread, once for each job.
            LuaCall.onAsyncCallResponse(cbid, answer, null);
        });
    }
}
