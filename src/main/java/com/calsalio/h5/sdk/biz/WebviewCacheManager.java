package com.calsalio.h5.sdk.biz;

import android.content.Context;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Whether H5 pages keep a web cache, and clearing it.
 */
public class WebviewCacheManager {
    private static WebviewCacheManager instance;
    private boolean isCache;

    public static synchronized WebviewCacheManager getInstance() {
        if (instance == null) {
            instance = new WebviewCacheManager();
        }
        return instance;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public boolean getCache() {
        return isCache;
    }

    /** The disk cache is shared by all web views of the app; page storage goes with it. */
    public void clearWebViewCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
        WebStorage.getInstance().deleteAllData();
    }
}
