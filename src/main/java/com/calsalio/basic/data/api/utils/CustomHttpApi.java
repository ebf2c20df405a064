package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.http.HttpApi;

import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Requests to a host other than the cloud (e.g. a gateway on the LAN), run on the io scheduler.
 */
public class CustomHttpApi {

    public static Observable<ResponseBody> doGet(String baseUrl, String path, Map<String, String> params) {
        return new HttpApi().doGet(baseUrl, path, params).subscribeOn(Schedulers.io());
    }
}
