/*
 * Checks the article bridge from end to end under Robolectric. An X5 web view gets an
 * AppJavaScriptsBridge registered as "bindJavaScript", and the callback given to that bridge
 * records only onWebViewCreate and setTitle. After a page URL is loaded, the test reads the
 * registered object back from the shadow of the inner platform web view. It then calls config and
 * setTitle on it as the page's script would. It expects the bridge to have answered the web view
 * with a javascript: ready call, and the callback to have seen the create and then the title, in
 * that order.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The article page's "bindJavaScript" bridge as NewsDetailActivity adds it to its X5 web view. */
@RunWith(RobolectricTestRunner.class)
public class AppJavaScriptsBridgeTest {

    @Test
    public void pageCallsReachTheScreenAndItsAnswersTheWebView() {
        Activity activity = AppEnv.build(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the two recording callbacks feed the assertions; the other callbacks do nothing,
        // and getModeJson answers null.
        webView.addJavascriptInterface(new AppJavaScriptsBridge(activity, new IAppJavaScriptsInterface() {
            @Override
            public void onLoadH5Failed(int errorCode, String failingUrl) {
            }

            @Override
            public void onWebViewCreate() {
                calls.add("create");
            }

            @Override
            public void h5GetDataFromNative(int tLevel, String params, IH5CallBack callBack) {
            }

            @Override
            public void h5SendDataToNative(int tLevel, String method, String params, IH5CallBack callBack) {
            }

            @Override
            public void send(String method, IMethodCallBack callBack) {
            }

            @Override
            public void setTitle(String title) {
                calls.add("title " + title);
            }

            @Override
            public String getModeJson() {
                return null;
            }
        }, webView), "bindJavaScript");
        webView.loadUrl("https://cms.news.example/cHouse/page/index.html?newsId=7");
        // The X5 view's first child is cast to the platform WebView, whose shadow keeps the
        // registered interfaces and the last URL loaded.
        ShadowWebView inner = shadowOf((android.webkit.WebView) webView.getChildAt(0));
        // The bridge is taken from the shadow, not from the constructor call, so the test calls
        // the very object the web view holds under that name.
        AppJavaScriptsBridge bridge = (AppJavaScriptsBridge) inner.getJavascriptInterface("bindJavaScript");

        bridge.config("");
        bridge.setTitle("Shoe care");
        // The shadow keeps only the last URL loaded, so this ready call must be the final load and
        // must come after the page URL.
        assertEquals("javascript:webInterface.ready('null')", inner.getLastLoadedUrl());
        assertEquals("[create, title Shoe care]", calls.toString());
    }
}
