package com.tm.sdk.utils;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    /**
     * Declared methods of any visibility are tried first, then public ones including inherited.
     * After that the search goes to the superclass, and null is returned when there is none.
     */
    public static Method findMethod(Class<?> cls, String str, Class<?>[] clsArr) throws Exception {
        try {
            return cls.getDeclaredMethod(str, clsArr);
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod(str, clsArr);
            } catch (NoSuchMethodException e2) {
                if (cls.getSuperclass() == null) {
                    return null;
                }
                return findMethod(cls.getSuperclass(), str, clsArr);
            }
        }
    }

    /**
     * setAccessible lets non-public methods be invoked. Any failure, including no method found, is
     * rethrown as a RuntimeException.
     */
    public static Object invokeMethod(Object obj, String str, Class<?>[] clsArr, Object[] objArr) {
        try {
            Method method = findMethod(obj.getClass(), str, clsArr);
            method.setAccessible(true);
            return method.invoke(obj, objArr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object invokeMethodNoArgs(Object obj, String str, Class<?>[] clsArr) {
        return invokeMethod(obj, str, clsArr, new Object[0]);
    }

    public static Object callMethod(Object obj, String str) {
        return invokeMethod(obj, str, new Class[0], new Object[0]);
    }
}
