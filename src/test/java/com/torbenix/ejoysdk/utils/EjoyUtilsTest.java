/*
 * Drives the SDK's utility commands through LuaCall and checks their JSON answers against the
 * state Robolectric's device holds: a key-value store, file paths and file operations, manifest
 * metadata, the clipboard, store reviews, zip archives, built-in resources and saving to the media
 * album. sync parses a synchronous answer, async gets an asynchronous one with callback id 9, and
 * p builds the JSON arguments.
 */
package com.torbenix.ejoysdk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.SdkTestBase;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class EjoyUtilsTest extends SdkTestBase {

    private JSONObject sync(String type, String json) throws Exception {
        return new JSONObject(LuaCall.sync_call(type, json, null));
    }

    private JSONObject async(String type, String json) throws Exception {
        return asyncAnswer(type, 9, json);
    }

    /**
     * Arguments are paired as key then value, so p("key", "a") gives an object with key set to a;
     * an odd count throws on the missing value.
     */
    private String p(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o.toString();
    }

    @Test
    public void keystore() throws Exception {
        LuaCall.invoke("KEYSTORE_SET", p("key", "a", "value", "1"), null);
        LuaCall.invoke("KEYSTORE_SET", p("key", "b", "value", "2"), null);
        assertEquals("1", sync("KEYSTORE_GET", p("key", "a")).get("value"));
        LuaCall.invoke("KEYSTORE_DELETE", p("key", "a"), null);
        // A missing key gets an empty object rather than a value field, both after delete and
        // after clear.
        assertEquals("{}", LuaCall.sync_call("KEYSTORE_GET", p("key", "a"), null));
        // Deleting one key leaves the others in place.
        assertEquals("2", sync("KEYSTORE_GET", p("key", "b")).get("value"));
        LuaCall.invoke("KEYSTORE_CLEAR", "{}", null);
        assertEquals("{}", LuaCall.sync_call("KEYSTORE_GET", p("key", "b"), null));
    }

    @Test
    public void pathsAndFiles() throws Exception {
        assertEquals(activity.getExternalFilesDir(null).getPath(), sync("GET_EXT_STG_DIR", "{}").get("value"));
        assertEquals(activity.getCacheDir().getPath(), sync("GET_SYS_PATHS", "{}").get("cache_dir"));
        String data = sync("GET_DATA_DIR", "{}").getString("value");
        File dir = new File(data, "x/y");
        // MAKE_DIRS creates parent directories too and answers with the path; without a path it
        // answers with an error.
        assertEquals(dir.getPath(), sync("MAKE_DIRS", p("path", dir.getPath())).get("value"));
        assertTrue(dir.isDirectory());
        assertTrue(sync("MAKE_DIRS", "{}").has("error"));
        File f = new File(dir, "f.txt");
        Files.write(f.toPath(), "abc".getBytes());
        // This is the hex MD5 the call must return for a file holding the three bytes abc; once
        // the file is gone, the digest is an empty string rather than an error.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", sync("GET_FILE_MD5", p("path", f.getPath())).get("value"));
        LuaCall.sync_call("FILE_DELETE", p("path", f.getPath()), null);
        assertFalse(f.exists());
        assertEquals("", sync("GET_FILE_MD5", p("path", f.getPath())).get("value"));
        Files.write(f.toPath(), "abc".getBytes());
        // Deleting a directory removes its contents as well, here y and the rewritten f.txt inside
        // x, and answers with an empty object.
        assertEquals("{}", LuaCall.sync_call("FILE_DELETE", p("path", data + "/x"), null));
        assertEquals(0, new File(data).list((d, name) -> name.startsWith("x")).length);
    }

    @Test
    public void appInfo() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("channel", "ejoy");
        // The metadata goes on the package info that Robolectric keeps for this app, which the
        // manifest lookup then reads.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("ejoy", sync("GET_MANIFEST_META_DATA", p("key", "channel")).get("value"));
        assertEquals(activity.getApplicationInfo().sourceDir, sync("GET_LUA_RES_LOCATION", "{}").get("value"));
        assertEquals(true, sync("COPY_CLIPBOARD", p("text", "hi")).get("value"));
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText());
        assertEquals(false, sync("SUPPORT_APP_REVIEWS", "{}").get("value"));
        assertTrue(async("APP_REVIEWS", "{}").has("error"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Once a store resolves the market details intent for this package, both calls succeed and
        // the review opens by starting that intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(true, sync("SUPPORT_APP_REVIEWS", "{}").get("value"));
        assertEquals(true, async("APP_REVIEWS", "{}").get("value"));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void archivesAssetsAndAlbum() throws Exception {
        File src = new File(activity.getCacheDir(), "src");
        new File(src, "d").mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(src, "d/b.txt").toPath(), "B".getBytes());
        String zip = activity.getCacheDir() + "/z.zip";
        // The counts are the files archived and extracted, a.txt and d/b.txt, and unzipping keeps
        // the d subdirectory.
        assertEquals(2, async("ZIP_FILE", p("src", src.getPath(), "dst", zip)).get("value"));
        File out = new File(activity.getCacheDir(), "out");
        assertEquals(2, async("UNZIP", p("src", zip, "dst", out.getPath())).get("value"));
        assertEquals("B", new String(Files.readAllBytes(new File(out, "d/b.txt").toPath())));
        // A missing archive gets an error answer.
        assertTrue(async("UNZIP", p("src", "/no/such.zip", "dst", out.getPath())).has("error"));

        // The last segment of the resource path names the file written under dst; a path that
        // matches no resource gives an error.
        assertEquals(1, async("RELASE_BUILTIN_RES", p("src", "images/clock_font.png", "dst", out.getPath())).get("value"));
        File png = new File(out, "clock_font.png");
        byte[] bytes = Files.readAllBytes(png.toPath());
        assertTrue(bytes.length > 0);
        assertTrue(async("RELASE_BUILTIN_RES", p("src", "no/such", "dst", out.getPath())).has("error"));

        // The answer is a content URI; reading it back gives the same bytes, and the insert into
        // the content resolver carries the file name as its display name.
        Uri uri = Uri.parse(async("SAVE_TO_ALBUM", p("path", png.getPath())).getString("value"));
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("clock_font.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
    }
}
