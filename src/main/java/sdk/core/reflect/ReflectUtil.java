package sdk.core.reflect;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ReflectUtil {
    public static void addNativeDirV25(ClassLoader classLoader, File dir) throws Exception {
        throw new UnsupportedOperationException("issue 13");
    }

    public static void addNativeDirV23(ClassLoader classLoader, File dir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        throw new UnsupportedOperationException("issue 13");
    }

    public static void addNativeDirV14(ClassLoader classLoader, File dir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        throw new UnsupportedOperationException("issue 13");
    }

    public static Object getFieldValue(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        throw new UnsupportedOperationException("issue 13");
    }

    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        throw new UnsupportedOperationException("issue 13");
    }
}
