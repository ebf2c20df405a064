package com.calsalio.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleApi {
    /**
     * Keys are either canonical class names or caller-chosen keys. Values are the registered Class
     * objects. Registering the same key again replaces the earlier entry.
     */
    private static HashMap serviceMap = new HashMap();

    public static <T> List<T> getAllService()
    {
        return new ArrayList (serviceMap.values());
    }
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> paramClass) {
        return (T) serviceMap.get(paramClass.getCanonicalName());
    }
    @SuppressWarnings("unchecked")
    public static <T> T getService(Object key) {
        return (T) serviceMap.get(key);
    }

    @SuppressWarnings("unchecked")
    public static void registerService(Class cls) {
        if (cls != null) {
            serviceMap.put(cls.getCanonicalName(), cls);
        }
    }

    public static void registerService(Object key, Class cls) {
        if (cls != null) {
            serviceMap.put(key, cls);
        }
    }

    public static void unregisterService(Object key) {
        if (key != null) {
            serviceMap.remove(key);
        }
    }
    public static void clear()
    {
        serviceMap.clear();
    }

}
