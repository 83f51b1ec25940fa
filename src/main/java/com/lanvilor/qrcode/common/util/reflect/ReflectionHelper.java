package com.lanvilor.qrcode.common.util.reflect;

public class ReflectionHelper {
    public static Object invokeObjectMethod(Object target, String methodName, Class[] paramTypes, Object[] args) throws Exception {
        throw new UnsupportedOperationException("issue 3");
    }
}
