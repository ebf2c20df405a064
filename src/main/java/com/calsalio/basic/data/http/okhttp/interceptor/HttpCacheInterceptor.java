package com.calsalio.basic.data.http.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor: an answer without cache headers gets the request's Cache-Control, or
 * "no-cache" (API answers are signed and timestamped, so they are revalidated).
 */
public class HttpCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.header("Cache-Control") != null) {
            return response;
        }
        String cacheControl = request.cacheControl().toString();
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl.isEmpty() ? "no-cache" : cacheControl)
                .build();
    }
}
