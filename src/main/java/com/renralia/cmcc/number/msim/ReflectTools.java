/*
 * Looks up a method by reflection and calls it, turning every failure into a null result so that
 * callers test for null instead of catching exceptions.
 */
package com.renralia.cmcc.number.msim;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具：查找、调用平台隐藏的方法
 */
public class ReflectTools {

    /**
     * 查找方法，找不到或静态与否不符时返回null
     *
     * @param clazz      所在的类
     * @param isStatic   是否为静态方法
     * @param name       方法名
     * @param paramTypes 参数类型
     */
    public static Method getMethod(Class<?> clazz, boolean isStatic, String name, Class<?>... paramTypes) {
        try {
            // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones.
            Method method = clazz.getDeclaredMethod(name, paramTypes);
            if (Modifier.isStatic(method.getModifiers()) != isStatic) {
                return null;
            }
            // This lets private methods be invoked as well.
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 调用方法，静态方法receiver传null；出错时返回null
     */
    public static Object invoke(Object receiver, Method method, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            // The stack trace is printed, but callers only see null, which is also what a void
            // method returns on success.
            e.printStackTrace();
            return null;
        }
    }
}
