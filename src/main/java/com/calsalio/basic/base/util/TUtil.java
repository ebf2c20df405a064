package com.calsalio.basic.base.util;

import android.app.Activity;

import com.calsalio.basic.base.BaseRetrofit;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the presenter and model of an MVP screen from its class's type arguments. Each object
 * gets one instance per index, so repeated calls (onCreate, onResume) give the same ones.
 */
public class TUtil {
    /**
     * Weak both ways: a presenter holds its activity, so a strong value would keep the key alive.
     */
    private static final Map<Object, Map<Integer, WeakReference<Object>>> instances = new WeakHashMap<>();

    /**
     * A new (then the same) instance of type argument i of o's class, or null when that type
     * can't be made (missing, abstract, no no-arg constructor).
     */
    public static synchronized <T> T getT(Object o, int i) {
        Map<Integer, WeakReference<Object>> made = instances.get(o);
        if (made == null) {
            made = new HashMap<>();
            instances.put(o, made);
        }
        Object t = made.containsKey(i) ? made.get(i).get() : null;
        Class<?> c = t == null ? typeArgument(o, i) : null;
        if (c != null) {
            try {
                t = c.newInstance();
                made.put(i, new WeakReference<>(t));
            } catch (Exception | LinkageError e) {
                t = null;
            }
        }
        return (T) t;
    }

    /**
     * The model (same rule as getT).
     */
    public static <T> T getTM(Object o, int i) {
        T t = getT(o, i);
        // a screen's requests in onCreate (before onStart's setActivity) need the activity too
        if (t instanceof BaseRetrofit && o instanceof Activity) {
            ((BaseRetrofit) t).setContext((Activity) o);
        }
        return t;
    }

    /**
     * Type argument 0 of o's class, e.g. the service interface of a BaseRetrofit.
     */
    public static Class<?> getTT(Object o) {
        return typeArgument(o, 0);
    }

    /**
     * Hands the activity to its model when the model is a BaseRetrofit.
     */
    public static void setActivity(Activity activity, int i) {
        Object model = getTM(activity, i);
        if (model instanceof BaseRetrofit) {
            ((BaseRetrofit) model).setContext(activity);
        }
    }

    private static Class<?> typeArgument(Object o, int i) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (i < args.length && args[i] instanceof Class) {
                    return (Class<?>) args[i];
                }
                if (i < args.length && args[i] instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) args[i]).getRawType();
                }
                return null;
            }
        }
        return null;
    }
}
