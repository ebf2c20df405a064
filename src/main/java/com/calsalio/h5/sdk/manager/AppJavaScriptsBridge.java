/*
 * Exposes methods that the page calls from the web view's JavaScript thread. Each method posts its
 * work to the UI thread before it touches the screen's IAppJavaScriptsInterface. Answers go back
 * as javascript: URLs that call webInterface in the page, passing along the page's callback ids so
 * that the page can match each reply to its request. config makes the page's ready() run with the
 * screen's JSON before the screen is told the page was created.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

/**
 * "bindJavaScript" of an app page: the page's calls go to the screen on the UI thread, and the
 * answers go back to the page's webInterface.
 */
public class AppJavaScriptsBridge {
    private static final String TAG = "AppJavaScriptsBridge";
    private final Activity activity;
    private final IAppJavaScriptsInterface mInterface;
    /**
     * An X5 WebView; invokeJs loads the script URLs into it.
     */
    private final WebView webView;

    public AppJavaScriptsBridge(Activity activity, IAppJavaScriptsInterface appInterface, WebView webView) {
        this.activity = activity;
        this.mInterface = appInterface;
        this.webView = webView;
    }

    /** The page is set up: it gets the screen's data through ready(), then the screen is told. */
    @JavascriptInterface
    public void config(String str) {
        // Methods marked @JavascriptInterface run off the UI thread, so the screen calls are
        // posted there. ready is sent with no callback id.
        activity.runOnUiThread(() -> {
            invokeJs("ready", mInterface.getModeJson(), null);
            mInterface.onWebViewCreate();
        });
    }

    @JavascriptInterface
    public void send(final String data, final String successCallbackId, final String failCallbackId) {
        Logc.d(TAG, data);
        activity.runOnUiThread(() -> mInterface.send(data, new IMethodCallBack() {
            @Override
            public void onSucess(int cmdId, Object result) {
                // A result that is not a String is replaced by the cmdId as text; for example,
                // cmdId 3 with a map result sends '3'. A nonzero cmdId goes to error with the fail
                // id even inside onSucess.
                String r = result instanceof String ? (String) result : String.valueOf(cmdId);
                invokeJs(cmdId == 0 ? "success" : "error", r, cmdId == 0 ? successCallbackId : failCallbackId);
            }

            @Override
            public void onFailed(int cmdId, Object result) {
                invokeJs("error", result instanceof String ? (String) result : String.valueOf(cmdId), failCallbackId);
            }
        }));
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        activity.runOnUiThread(() -> mInterface.setTitle(title));
    }

    @JavascriptInterface
    public void onLoadH5Failed(final int code, final String error) {
        activity.runOnUiThread(() -> mInterface.onLoadH5Failed(code, error));
    }

    @JavascriptInterface
    public void h5SendDataToNative(final String path, final String data, final String successCallbackId, final String failedCallbackId) {
        // An empty path drops the call, so neither callback id gets an answer.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // pathCode turns the path into a level; for example, 'x/common/right/y' gives 10002. The
        // path itself goes on as the method.
        activity.runOnUiThread(() -> mInterface.h5SendDataToNative(pathCode(path), path, data,
                nativeResponse(successCallbackId, failedCallbackId)));
    }

    @JavascriptInterface
    public void h5GetDataFromNative(final String path, final String successCallbackId, final String failedCallbackId) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Reads always pass level 0, whatever the path is.
        activity.runOnUiThread(() -> mInterface.h5GetDataFromNative(0, path,
                nativeResponse(successCallbackId, failedCallbackId)));
    }

    /** The level of a page path: 10001 title, 10002 right, 10003 left, 10004 dialog, else 10000. */
    private static int pathCode(String path) {
        // The test is contains, not equals, and the first match wins, so a path holding both
        // common/title and common/left gives 10001.
        if (path.contains("common/title")) {
            return 10001;
        } else if (path.contains("common/right")) {
            return 10002;
        } else if (path.contains("common/left")) {
            return 10003;
        } else if (path.contains("common/dialog")) {
            return 10004;
        }
        return 10000;
    }

    private IH5CallBack nativeResponse(final String successCallbackId, final String failedCallbackId) {
        return new IH5CallBack() {
            @Override
            public void onSucess(String s) {
                // Success and failure both call nativeResponse; only the callback id tells the
                // page which one happened.
                invokeJs("nativeResponse", s, successCallbackId);
            }

            @Override
            public void onFailed(String s) {
                invokeJs("nativeResponse", s, failedCallbackId);
            }
        };
    }

    /** Calls webInterface.method('data'[,'callbackId']) in the page. */
    private void invokeJs(String method, String data, String callbackId) {
        // For example, method error, data it's and id 7 give
        // javascript:webInterface.error('it\'s','7').
        String js = "javascript:webInterface." + method + "('" + quote(data) + "'"
                + (callbackId == null ? "" : ",'" + quote(callbackId) + "'") + ")";
        // Posted to the UI thread so that loadUrl runs there, whatever thread the screen's
        // callback fired on.
        activity.runOnUiThread(() -> webView.loadUrl(js));
    }

    private static String quote(String s) {
        // Backslashes are escaped first so that the backslashes added later are not doubled. A
        // null becomes the text null inside quotes, so the page receives the string 'null'.
        return s == null ? "null" : s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
    }
}
