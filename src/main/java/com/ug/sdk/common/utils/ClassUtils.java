package com.ug.sdk.common.utils;

public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Loads the class by name and creates it with its no-argument constructor.
     */
    public static Object doNoArgsInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
