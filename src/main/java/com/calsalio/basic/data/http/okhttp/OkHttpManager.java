/*
 * Keeps one lazily built OkHttp client for the cloud API, plus per-path tags that decide whether a
 * call shows a loading dialog. Callers register tags with addTag and listeners with
 * addNetworkLoadingListener. headInterceptor looks up each request's decoded path in tags; for a
 * tag that wants a dialog, it asks every listener to show one on the main thread and to hide it
 * when the call ends. Each setter drops client, so the next getClient builds with the current
 * settings. release cancels calls and clears both registries.
 */
package com.calsalio.basic.data.http.okhttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.data.http.okhttp.interceptor.HeTInterceptor;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.ssl.HttpsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shared HTTP client of the cloud API. Every client it builds shares one dispatcher (so
 * cancelling getClient()'s calls cancels them all), runs headInterceptor (the loading dialog of
 * tagged paths) and publicInterceptor (HeTInterceptor: path, token, timestamp, sign, logout).
 */
public class OkHttpManager {
    /**
     * Milliseconds, read only when newOkHttp builds a client; changing them leaves clients already
     * built untouched.
     */
    private static long connectTimeout = 15000;
    private static long readTimeout = 15000;
    private static long writeTimeout = 15000;
    /**
     * Null until setCertificates runs; while null, newOkHttp leaves OkHttp's own socket factory
     * and trust in place.
     */
    private static HttpsUtils.SSLParams sslParams;
    /**
     * Shared by every client newOkHttp builds, so cancelAll in release reaches all their calls;
     * release then swaps in a new one, and clients built earlier keep the old one.
     */
    private static Dispatcher dispatcher = new Dispatcher();
    private static final ConnectionPool connectionPool = new ConnectionPool();
    /**
     * Copy-on-write, so adds from any thread leave the snapshot headInterceptor takes undisturbed.
     */
    private static final List<NetworkLoadingListener> loadingListeners = new CopyOnWriteArrayList<>();
    /**
     * Tags by request path (RetrofitManager.setOkHttp).
     */
    private static final Map<String, OkHttpTag> tags = new ConcurrentHashMap<>();
    private static OkHttpClient client;

    /**
     * Shows the listeners' loading dialogs on the tag's activity while a tagged path runs.
     */
    public static final Interceptor headInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            OkHttpTag tag = tags.get(path(request));
            // Any missing piece (no tag, dialog turned off, no activity, no listener) sends the
            // request on with no UI work.
            if (tag == null || !tag.isNeedProgressBar() || tag.getActivity() == null || loadingListeners.isEmpty()) {
                return chain.proceed(request);
            }
            final Activity activity = tag.getActivity();
            final String msg = tag.getShowMsg();
            // The snapshot fixes the listeners for this call; dialogs gets one entry per listener,
            // null when the activity is finishing, so dialogs index i belongs to listener i.
            final List<NetworkLoadingListener> listeners = new ArrayList<>(loadingListeners);
            final List<Object> dialogs = new ArrayList<>();
            // Both runnables go to this one main-thread Handler, which runs them in posting order,
            // so the show step fills dialogs before the hide step reads it and dialogs is touched
            // only on the main thread.
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (NetworkLoadingListener l : listeners) {
                        dialogs.add(activity.isFinishing() ? null : l.showLoading(activity, msg));
                    }
                }
            });
            try {
                return chain.proceed(request);
            } finally {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < dialogs.size(); i++) {
                            if (dialogs.get(i) != null) {
                                listeners.get(i).hideLoading(dialogs.get(i));
                            }
                        }
                    }
                });
            }
        }
    };

    public static final Interceptor publicInterceptor = new HeTInterceptor();

    public static synchronized void setConnectTimeout(int ms) {
        connectTimeout = ms;
        client = null;
    }

    public static synchronized void setReadTimeout(int ms) {
        readTimeout = ms;
        client = null;
    }

    public static synchronized void setWriteTimeout(int ms) {
        writeTimeout = ms;
        client = null;
    }

    /**
     * Trusts the given certificates (none: the platform's trust store).
     */
    public static synchronized void setCertificates(InputStream... certificates) {
        sslParams = HttpsUtils.getSslSocketFactory(certificates, null, null);
        client = null;
    }

    public static void addNetworkLoadingListener(NetworkLoadingListener listener) {
        loadingListeners.add(listener);
    }

    /**
     * Registers what a path asks for (dialog, message, activity); the last tag of a path wins.
     */
    public static void addTag(OkHttpTag tag) {
        if (tag != null && tag.getPath() != null) {
            tags.put(tag.getPath(), tag);
        }
    }

    public static synchronized OkHttpClient newOkHttp() {
        // Application interceptors run in the order added, so headInterceptor wraps
        // publicInterceptor and the dialog stays up through its work.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher)
                .connectionPool(connectionPool)
                .addInterceptor(headInterceptor)
                .addInterceptor(publicInterceptor);
        if (sslParams != null) {
            builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
        }
        return builder.build();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = newOkHttp();
        }
        return client;
    }

    /**
     * Cancels every call and forgets the client, the tags and the loading listeners.
     */
    public static synchronized void release() {
        dispatcher.cancelAll();
        dispatcher = new Dispatcher();
        client = null;
        tags.clear();
        loadingListeners.clear();
    }

    /**
     * The request path as the app wrote it (Retrofit sends "/" of a @Path value as %2F).
     */
    private static String path(Request request) {
        try {
            // Decodes percent escapes and then collapses runs of slashes, so the key matches a tag
            // path: "/api//a%2Fb" becomes "/api//a/b" and then "/api/a/b"; URLDecoder also turns
            // "+" into a space.
            return URLDecoder.decode(request.url().encodedPath(), "UTF-8").replaceAll("/+", "/");
        } catch (UnsupportedEncodingException e) {
            return request.url().encodedPath();
        }
    }
}
