/*
 * Finds and calls methods by name through reflection, searching up the class hierarchy. findMethod
 * returns null when nothing matches, and invokeMethod wraps every failure, that null included, in
 * a RuntimeException.
 */
package com.tm.sdk.utils;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    /**
     * Tries declared methods of any access on cls, then public ones including inherited, then
     * recurses into the superclass until getSuperclass is null. Parameter types must match
     * exactly.
     */
    public static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) throws Exception {
        try {
            return cls.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e2) {
                if (cls.getSuperclass() == null) {
                    return null;
                }
                return findMethod(cls.getSuperclass(), name, parameterTypes);
            }
        }
    }

    /**
     * setAccessible lets private and protected methods be called; an exception from the called
     * method arrives as an InvocationTargetException inside the RuntimeException.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = findMethod(target.getClass(), name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always passes no arguments, so a non-empty parameterTypes ends in a wrapped
     * IllegalArgumentException.
     */
    private static Object invokeMethodNoArgs(Object target, String name, Class<?>[] parameterTypes) {
        return invokeMethod(target, name, parameterTypes, new Object[0]);
    }

    public static Object callMethod(Object target, String name) {
        return invokeMethod(target, name, new Class[0], new Object[0]);
    }
}
