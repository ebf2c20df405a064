// Stand-in for the X5 SSL error handler (com.tencent.smtt.export.external.interfaces.SslErrorHandler):
// the X5 WebView stand-in hands it on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
