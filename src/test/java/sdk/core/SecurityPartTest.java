/*
 * Tests the SDK's security helpers against real files and a real native library. It covers loading
 * a native library through the context's class loader, the device-info thread before and after SDK
 * init, and the file and hash utilities. Each test gets scratch files from the TemporaryFolder
 * rule. The info test resets the static SdkStatus.initState and DataCollector.collectorInfo
 * itself, so its first half sees an uninitialised SDK even when other tests ran init earlier.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OooO00o.OooO00o.OooOOOo.nativelib.NativeLibLoader;
import OooO00o.OooO00o.info.WuaInfoThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;
import com.gamesec.DataCollector;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.SdkTestBase;
import dalvik.system.BaseDexClassLoader;
import dalvik.system.PathClassLoader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import sdk.core.config.SdkStatus;
import sdk.core.log.Recorder;
import sdk.core.util.fileutil.FileUtils2;
import sdk.core.util.fileutil.HashUtils;

public class SecurityPartTest extends SdkTestBase {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the tests share no
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nativeLibraryLoadsFromItsFolderFirst() throws Exception {
        File lib = new File(tmp.newFolder("lib"), "libsyslookup.so");
        // Copies a shared library that ships with the running JDK, so the loader has a real
        // library file to load.
        Files.copy(new File(System.getProperty("java.home"), "lib/libsyslookup.so").toPath(), lib.toPath());
        // An empty dex path and a library folder that does not exist give a loader that finds no
        // library by itself. A hit for syslookup can then only come from the folder the code under
        // test adds.
        final BaseDexClassLoader loader = new PathClassLoader("", "/nonexistent", getClass().getClassLoader());
        // Wraps the test activity and only replaces its class loader, so the code under test
        // reaches the loader above through the context.
        Context ctx = new ContextWrapper(activity) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };
        assertTrue(NativeLibLoader.loadNativeLibrary(ctx, lib.getPath()));
        assertEquals(lib.getPath(), loader.findLibrary("syslookup"));
        assertTrue(loader.getLdLibraryPath().startsWith(lib.getParent() + ":"));
        // The messages are hidden strings: empty.
        assertEquals("", thrown(null, lib.getPath()));
        // A path with an extra character names no file, and that call also throws with the same
        // empty message.
        assertEquals("", thrown(ctx, lib.getPath() + "x"));
    }

    /**
     * Returns the message of the RuntimeException, or null when the call returns normally. A test
     * can therefore tell "threw with an empty message" from "did not throw".
     */
    private static String thrown(Context ctx, String path) throws Exception {
        try {
            NativeLibLoader.loadNativeLibrary(ctx, path);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void wuaInfoAfterTheInitAndWithout() throws Exception {
        // Each thread run adds one map here, so two slots hold both runs.
        ArrayBlockingQueue<Map<String, String>> got = new ArrayBlockingQueue<>(2);
        SdkStatus.initState = 0;
        DataCollector.collectorInfo = null;
        Thread t = new WuaInfoThread(got::add);
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        t.start();
        while (t.isAlive()) { // each interrupt ends one of its 100 ms waits
            t.interrupt();
            // The 1 ms join lets the thread move on between interrupts. The loop ends once the
            // thread has finished and added its map.
            t.join(1);
        }
        System.setErr(err);
        // All four keys are hidden (empty), so the map holds one entry, written last.
        assertEquals(Map.of("", ""), got.take());
        // After a real init the collector info exists, so the second thread finishes on its own
        // without interrupts.
        EjoySDK.getInstance().init(activity);
        new WuaInfoThread(got::add).start();
        Map<String, String> m = got.take();
        String result = m.get("");
        assertEquals(Map.of("", result), m);
        String info = DataCollector.collectorInfo.getInfo();
        assertTrue(info.contains(activity.getPackageName()));
        // Flag 0 is Base64.DEFAULT. The decoded value is the collector info with one newline
        // before and one after it.
        assertEquals("\n" + info + "\n", new String(Base64.decode(result, 0), "UTF-8"));
        assertEquals(result, activity.getSharedPreferences(Recorder.PREFS_NAME, 0).getString("", null));
    }

    @Test
    public void fileUtils() throws Exception {
        File dir = tmp.newFolder();
        File f = new File(dir, "a/b.txt");
        FileUtils2.createDirectory(f.getParent());
        // The non-ASCII "é" checks that the bytes really are UTF-8.
        assertTrue(FileUtils2.writeStringToFile("hé", f, "UTF-8"));
        assertEquals("hé", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        // The default charset is a hidden string (empty): no charset of that name exists.
        assertFalse(FileUtils2.writeStringToFile("x", f, null));
        assertTrue(FileUtils2.writeStringToFile("x", f, "UTF-8"));
        assertEquals("", FileUtils2.readFileToString(f.getPath()));
        // The folder still holds a/b.txt, so this also removes nested content.
        assertTrue(FileUtils2.deleteDirectory(dir.getPath()));
        assertFalse(dir.exists());
        File g = tmp.newFile();
        assertTrue(FileUtils2.deleteFile(g));
        // A second delete of a file that is already gone returns false.
        assertFalse(g.exists() || FileUtils2.deleteFile(g));
    }

    @Test
    public void hashUtils() throws Exception {
        // The digest's name is a hidden string (empty): no such digest, so every hash is "".
        assertEquals("", HashUtils.fileHash(tmp.newFile()));
        assertEquals("", HashUtils.streamHash(new ByteArrayInputStream(new byte[3])));
        String h = "0123456789abcdef0123456789abcdef";
        // A null hash and a hash of another length both compare unequal without throwing.
        assertFalse(HashUtils.hashEquals(h, null) || HashUtils.hashEquals(h, "0"));
        // Trimming the (empty) leading char runs past the end of a valid hash.
        try {
            HashUtils.hashEquals(h, h);
            // Reached only if no exception was thrown, which fails the test.
            throw new AssertionError();
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
