/*
 * Process-wide holder for one Gson instance, created lazily with double-checked locking on a
 * volatile field. Its methods pass straight to Gson, and the Type overload serves generic targets
 * such as lists.
 */
package com.calsalio.basic.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson (used by basic and log).
 */
public class GsonUtil {

    private static volatile GsonUtil instance;
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        if (instance == null) {
            synchronized (GsonUtil.class) {
                if (instance == null) {
                    instance = new GsonUtil();
                }
            }
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
