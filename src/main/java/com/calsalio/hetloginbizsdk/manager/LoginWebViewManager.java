/*
 * Builds one configured WebView per manager for the login pages and passes its page events back to
 * the caller. getInstance must be called first: it creates the view and attaches the
 * host-filtering navigation client, plus a chrome client that drives the ProgressBar and forwards
 * page titles to a registered listener. loadUrl and webViewGoBack then act on that same view, and
 * going back walks the page history before it finishes the activity.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebViewManager {

    private WebView webView;

    private ProgressBar mProgressBar;

    /**
     * Not static, so it can reach the manager's mProgressBar and mTitleListener. The bar must have
     * been passed to getInstance before any progress arrives.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if hidden and sets its
            // level, so each new load brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The listener is optional and may be registered or replaced at any time.
            if (mTitleListener != null) {
                mTitleListener.onReceivedTitle(view, title);
            }
            super.onReceivedTitle(view, title);
        }

    }

    public static class HetWebViewClient extends WebViewClient {

        // Only pages on the app's own host are loaded; every other URL is swallowed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (AppGlobalHost.getHost().equals(uri.getHost())) {
                view.loadUrl(url);
            }
            // Returning true for every URL stops the WebView from navigating on its own; a
            // permitted URL is loaded explicitly above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {


            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * The view is built once per manager. Later calls return it unchanged and ignore the context
     * and progress bar they pass.
     */
    public WebView getInstance(Context context, ProgressBar mProgressBar) {
        if (webView == null) {
            synchronized (LoginWebViewManager.class) {
                if (webView == null) {
                    webView = new WebView(context);
                    webView.setWebViewClient(new HetWebViewClient());
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    // Pages come from the cache when present, even if stale, and from the network
                    // otherwise. App cache files go to the app's private files directory.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath());
                    webSettings.setAppCacheEnabled(true);
                    this.mProgressBar = mProgressBar;
                }
            }
        }
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Steps back in the page history while there is any. On the first page it closes the activity
     * and applies the given transition animations.
     */
    public void webViewGoBack(Activity activity, int enterAnim, int exitAnim) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Null until registTitleListener is called. Only one listener is kept, and a new one replaces
     * the old.
     */
    private OnReceivedTitleListener mTitleListener;

    public void registTitleListener(OnReceivedTitleListener listener) {
        mTitleListener = listener;
    }

    public interface OnReceivedTitleListener {
        void onReceivedTitle(WebView view, String title);
    }
}
