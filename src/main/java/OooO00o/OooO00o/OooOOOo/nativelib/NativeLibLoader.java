/*
 * Loads a native library from an absolute path after adding its parent directory to the native
 * search path of the context's class loader, then calls System.load. The API level picks how the
 * directory is registered. Level 25 previews and levels 26 and up use the V25 reflective helper,
 * 23 to 25 use the V23 helper and 14 to 22 the V14 helper. On older releases the loader's path
 * string and path list fields are rewritten directly. A failing V25 or V23 helper is reported and
 * the next older helper is tried once; that fallback call is not caught.
 */
package OooO00o.OooO00o.OooOOOo.nativelib;

import sdk.core.StringCodec;
import sdk.core.reflect.ReflectUtil;
import sdk.core.util.ErrorHandler;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

public class NativeLibLoader {
    /**
     * 加载指定so文件
     *
     * @param context : 上下文对象，可以是Application或者是Activity
     * @param libPath : so文件的绝对路径
     * @return : 是否加载成功
     * @throws IllegalAccessException :  抛出反射失败的异常
     * @throws NoSuchFieldException   : 抛出反射失败的异常
     * @throws NoSuchMethodException  : 抛出反射失败的异常
     */
    public static boolean loadNativeLibrary(Context context, String libPath)
            throws IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {

        // A null context is rejected because its class loader is needed below; a missing file is
        // rejected before any class loader state changes.
        if (context == null) {
            throw new RuntimeException(StringCodec.decode(""));
        }
        File libFile = new File(libPath);
        if (!libFile.exists()) {
            throw new RuntimeException(
                    String.format(StringCodec.decode(""), libFile.getAbsolutePath()));
        }

        ClassLoader classLoader = context.getClassLoader();
        // 把so库的父目录加入ClassLoader的本地库搜索路径，按系统版本选择不同的方式
        File parentDir = libFile.getParentFile();
        // Without an existing parent directory, no search path is changed and the library is still
        // loaded by its absolute path.
        if (parentDir != null && parentDir.exists()) {
            // Example: a level 25 final release has PREVIEW_SDK_INT 0, so it fails both parts and
            // takes the level 23 branch, while a level 25 preview or level 26 takes this one.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0 || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    ReflectUtil.addNativeDirV25(classLoader, parentDir);
                } catch (Throwable throwable) {
                    ErrorHandler.handle(throwable);
                    ReflectUtil.addNativeDirV23(classLoader, parentDir);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    ReflectUtil.addNativeDirV23(classLoader, parentDir);
                } catch (Throwable throwable) {
                    ErrorHandler.handle(throwable);
                    ReflectUtil.addNativeDirV14(classLoader, parentDir);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ReflectUtil.addNativeDirV14(classLoader, parentDir);
            } else {
                // Oldest branch: the directory is put first in both the path string field and the
                // path list field.
                String path = parentDir.getPath();

                // 把so库的父目录放到ClassLoader搜索路径的最前面
                String librarySearchPath
                        = (String) ReflectUtil.getFieldValue(classLoader, StringCodec.decode(""));
                // Entries equal to the new directory are skipped so it appears once, at the front;
                // for directory /a and old entries /b and /a the merged value is "/a:/b".
                String[] searchPaths = librarySearchPath.split(StringCodec.decode(""));
                StringBuilder mergedSearchPathSb = new StringBuilder(path);
                for (String oldPath : searchPaths) {
                    if (oldPath != null && !path.equals(oldPath)) {
                        mergedSearchPathSb.append(':').append(oldPath);
                    }
                }
                String mergedSearchPath = mergedSearchPathSb.toString();
                Field field = ReflectUtil.findField(classLoader.getClass(), StringCodec.decode(""));
                field.setAccessible(true);
                field.set(classLoader, mergedSearchPath);

                // The list is edited in place: only the first entry equal to the directory is
                // removed, then the directory is inserted at index 0, and the same list is written
                // back.
                List<String> libPaths = (List<String>) ReflectUtil.getFieldValue(classLoader, StringCodec.decode(""));
                for (Iterator<String> iterator = libPaths.iterator(); iterator.hasNext(); ) {
                    String oldPath = iterator.next();
                    if (path.equals(oldPath)) {
                        iterator.remove();
                        break;
                    }
                }
                libPaths.add(0, path);
                field = ReflectUtil.findField(classLoader.getClass(), StringCodec.decode(""));
                field.setAccessible(true);
                field.set(classLoader, libPaths);
            }
        }
        // True is returned only when nothing above threw, so failures reach the caller as
        // exceptions, never as false.
        System.load(libPath);
        return true;
    }

}
