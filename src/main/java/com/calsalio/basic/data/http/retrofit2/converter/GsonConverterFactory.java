/*
 * Wraps Retrofit's Gson converter factory behind a static create; the private constructor blocks
 * instances.
 */
package com.calsalio.basic.data.http.retrofit2.converter;

import com.google.gson.Gson;

import retrofit2.Converter;

/**
 * Hands on to Retrofit's served Gson converter.
 */
public final class GsonConverterFactory {
    private GsonConverterFactory() {
    }

    public static Converter.Factory create(Gson gson) {
        return retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }
}
