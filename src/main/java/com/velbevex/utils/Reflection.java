/*
 * Finds a class's public bean accessors once and keeps them in two per-class maps, one of getters
 * and one of setters, keyed by property name. Callers first fetch a class's map with
 * getReadMethods or getWriteMethods, then look a property up in it with getReadMethod or
 * getWriteMethod. Each built map is read-only and stored in a concurrent map; two threads missing
 * the same class at once both build it, and the later put wins.
 */
package com.velbevex.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean getters and setters by property name ("state" for getState/isState and setState), cached
 * per class. Parser threads and the socket thread share the one instance.
 */
public class Reflection {
    private static final Reflection mInstance = new Reflection();

    private final Map<Class<?>, Map<String, Method>> mReadCache = new ConcurrentHashMap<>();
    private final Map<Class<?>, Map<String, Method>> mWriteCache = new ConcurrentHashMap<>();

    private Reflection() {
    }

    public static Reflection getInstance() {
        return mInstance;
    }

    /**
     * Cleared maps are rebuilt on the next lookup for each class.
     */
    public void clearCache() {
        mReadCache.clear();
        mWriteCache.clear();
    }

    public Map<String, Method> getReadMethods(Object target) {
        Class<?> klazz = target.getClass();
        Map<String, Method> methods = mReadCache.get(klazz);
        if (methods == null) {
            methods = new HashMap<>();
            for (Method method : klazz.getMethods()) {
                // A getter is an instance method with no arguments that returns a value.
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getReturnType() == void.class) continue;
                String name = method.getName();
                // getClass is skipped so that "class" never becomes a property.
                if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                    methods.put(propertyName(name.substring(3)), method);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    methods.put(propertyName(name.substring(2)), method);
                }
            }
            methods = Collections.unmodifiableMap(methods);
            mReadCache.put(klazz, methods);
        }
        return methods;
    }

    public Map<String, Method> getWriteMethods(Object target) {
        Class<?> klazz = target.getClass();
        Map<String, Method> methods = mWriteCache.get(klazz);
        if (methods == null) {
            methods = new HashMap<>();
            for (Method method : klazz.getMethods()) {
                String name = method.getName();
                // One-argument overloads of a setter share a key, so which one the map keeps
                // depends on getMethods order.
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1
                        && name.startsWith("set") && name.length() > 3) {
                    methods.put(propertyName(name.substring(3)), method);
                }
            }
            methods = Collections.unmodifiableMap(methods);
            mWriteCache.put(klazz, methods);
        }
        return methods;
    }

    /**
     * Null when the class has no getter for the property.
     */
    public Method getReadMethod(Map<String, Method> readMethods, String propertyName) {
        return readMethods.get(propertyName);
    }

    /**
     * Null when the class has no setter for the property.
     */
    public Method getWriteMethod(Map<String, Method> writeMethods, String propertyName) {
        return writeMethods.get(propertyName);
    }

    private static String propertyName(String suffix) {
        // Only the first letter is lowered: "Name" becomes "name" and "URL" from getURL becomes
        // "uRL".
        return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    }
}
