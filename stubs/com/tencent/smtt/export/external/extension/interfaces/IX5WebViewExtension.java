// Stand-in for the X5 kernel extension (com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension):
// there is no X5 kernel here, so the X5 WebView stand-in never hands one out.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
