/*
 * Application-level OkHttp interceptor that writes one info line per call once the answer arrives:
 * method, URL, optional body text and status code.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import com.calsalio.log.Logc;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request and, when asked, the text of its answer.
 */
public class HeTLoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public HeTLoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String body = "";
        ResponseBody responseBody = response.body();
        MediaType type = responseBody == null ? null : responseBody.contentType();
        if (showResponse && type != null && ("text".equals(type.type()) || "json".equals(type.subtype()))) {
            body = response.peekBody(Long.MAX_VALUE).string();
        }
        Logc.i(tag, print(body, request) + " <- " + response.code());
        return response;
    }

    /**
     * One log line: method, URL and the answer's text.
     */
    public static String print(String body, Request request) {
        return request.method() + " " + request.url() + " " + body;
    }
}
