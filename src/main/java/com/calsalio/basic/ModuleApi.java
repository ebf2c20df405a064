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

    /** A new instance of each registered class, in the map's order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getAllService()
    {
        List<T> services = new ArrayList<>();
        for (Object key : serviceMap.keySet()) {
            services.add((T) getService(key));
        }
        return services;
    }
    /**
     * A new instance of the class registered under the class's name, or null when none is
     * registered or it can't be built.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> paramClass) {
        return (T) getService((Object) paramClass.getCanonicalName());
    }
    @SuppressWarnings("unchecked")
    public static <T> T getService(Object key) {
        Class cls = (Class) serviceMap.get(key);
        try {
            return cls == null ? null : (T) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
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
