package sdk.core.reflect;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection on a dalvik.system.BaseDexClassLoader: its DexPathList ("pathList") keeps the native
 * library folders, in the form each Android version gives it.
 */
public class ReflectUtil {

    /** 7.1 and later: folders in List<File>, searched through NativeLibraryElement[]. */
    public static void addNativeDirV25(ClassLoader classLoader, File dir) throws Exception {
        Object pathList = getFieldValue(classLoader, "pathList");
        List<File> all = putFirst(pathList, dir);
        Method make = findMethod(pathList.getClass(), "makePathElements", List.class);
        findField(pathList.getClass(), "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
    }

    /** 6.0 to 7.0: as V25, but the elements are made with (List, File, List of exceptions). */
    public static void addNativeDirV23(ClassLoader classLoader, File dir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object pathList = getFieldValue(classLoader, "pathList");
        List<File> all = putFirst(pathList, dir);
        Method make = findMethod(pathList.getClass(), "makePathElements", List.class, File.class, List.class);
        Object elements = make.invoke(null, all, null, new ArrayList<IOException>());
        findField(pathList.getClass(), "nativeLibraryPathElements").set(pathList, elements);
    }

    /**
     * Puts dir first in the DexPathList's List of app native folders (6.0 and later); answers
     * those folders followed by the system's.
     */
    @SuppressWarnings("unchecked")
    private static List<File> putFirst(Object pathList, File dir) throws IllegalAccessException, NoSuchFieldException {
        List<File> dirs = (List<File>) getFieldValue(pathList, "nativeLibraryDirectories");
        dirs.remove(dir);
        dirs.add(0, dir);
        List<File> all = new ArrayList<>(dirs);
        all.addAll((List<File>) getFieldValue(pathList, "systemNativeLibraryDirectories"));
        return all;
    }

    /** 4.0 to 5.1: the folders are a File[]. */
    public static void addNativeDirV14(ClassLoader classLoader, File dir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object pathList = getFieldValue(classLoader, "pathList");
        Field field = findField(pathList.getClass(), "nativeLibraryDirectories");
        List<File> dirs = new ArrayList<>();
        dirs.add(dir);
        for (File old : (File[]) field.get(pathList)) {
            if (!dir.equals(old)) {
                dirs.add(old);
            }
        }
        field.set(pathList, dirs.toArray(new File[0]));
    }

    public static Object getFieldValue(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return findField(obj.getClass(), fieldName).get(obj);
    }

    /** The field of that name in the class or its superclasses, made accessible. */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + clazz);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name + " in " + clazz);
    }
}
