// Stand-in for the X5 resource request (com.tencent.smtt.export.external.interfaces.WebResourceRequest):
// the X5 WebView stand-in wraps android.webkit.WebResourceRequest in it.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
