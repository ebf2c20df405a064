// Stand-in for the X5 chrome client (com.tencent.smtt.sdk.WebChromeClient): the X5 WebView stand-in calls
// it from its android.webkit client.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onCloseWindow(WebView window) {
    }
}
