package com.lanvilor.qrcode.common.util.reflect;

import java.lang.reflect.Method;

public class ReflectionHelper {
    /**
     * Calls the named method of target, declared on its class or a superclass, private ones too.
     * Null paramTypes means a method without parameters.
     */
    public static Object invokeObjectMethod(Object target, String methodName, Class[] paramTypes,
            Object[] args) throws Exception {
        Class<?> clazz = target.getClass();
        while (true) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    throw e;
                }
            }
        }
    }
}
