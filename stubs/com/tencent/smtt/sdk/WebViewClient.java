// Stand-in for the X5 web view client (com.tencent.smtt.sdk.WebViewClient): the X5 WebView stand-in calls
// it from its android.webkit client.
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** false: the web view loads the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
