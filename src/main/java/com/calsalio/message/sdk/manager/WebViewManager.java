/*
 * Builds and configures one WebView per manager, loads either a web address or raw HTML into it,
 * and drives a progress bar and a title callback from page events. getInstance must run before
 * loadUrl or webViewGoBack, since those use the view and settings it creates. Links clicked inside
 * the view open only when their host matches the app's global host.
 */
package com.calsalio.message.sdk.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.message.sdk.constant.MessageConstant;

public class WebViewManager {

    private WebView webView;
    private WebSettings webSettings;
    /**
     * True while raw HTML is shown; it stops page titles from reaching the title listener.
     */
    private boolean  isRichTestFlag=false;

    private ProgressBar mProgressBar;

    private OnReceivedTitleListener mTitleListener;

    public void registTitleListener(OnReceivedTitleListener mTitleListener) {
        this.mTitleListener = mTitleListener;
    }

    /**
     * Creates the view only on the first call. Later calls return the same view and ignore their
     * arguments, including a new progress bar.
     */
    @TargetApi(21)
    public WebView getInstance(Context context, ProgressBar progressBar) {

        if (webView == null) {
            synchronized (WebViewManager.class) {
                if (webView == null) {
                    webView = new WebView(context);

                    webView.setWebViewClient(new HetWebViewClient());

                    webView.setWebChromeClient(new WebChromeClient());

                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

                    webSettings = webView.getSettings();

                    webSettings.setDomStorageEnabled(true);

                    webSettings.setAllowFileAccess(true);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setJavaScriptEnabled(true);

                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setDefaultTextEncodingName("utf-8");

                    // The view caches under the app files directory and prefers cached content
                    // over the network.
                    String cacheDirPath = context.getFilesDir().getAbsolutePath() + MessageConstant.WEBVIEW_CACHE_PATH;

                    webSettings.setAppCachePath(cacheDirPath);

                    // Mixed scripts are blocked; http images on https pages still show.
                    if (Build.VERSION.SDK_INT >= 21) {
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    mProgressBar = progressBar;

                }
            }
        }
        return webView;
    }

    public void loadUrl(String url) {

        if(!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") ||
                    url.startsWith("https://")){
                isRichTestFlag = false;
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webView.loadUrl(url);
            }else {
                isRichTestFlag = true;
                webView.loadDataWithBaseURL(null,url,"text/html","utf-8",null);
            }
        }
    }

    /**
     * Steps back in the page history when it can; otherwise it closes the activity with the given
     * transition.
     */
    public void webViewGoBack(Activity activity,int enterAnim , int exitAnim){

        if (webView.canGoBack()){
            webView.goBack();
        }else {
            activity.finish();
            activity.overridePendingTransition(enterAnim,exitAnim);
        }
    }
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar is hidden; below that it is made visible again if needed and updated.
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
            // Titles are forwarded only for pages loaded by address, not for HTML text.
            if(mTitleListener!= null && !isRichTestFlag){
                mTitleListener.onReceivedTitle(view ,title);
            }
            super.onReceivedTitle(view, title);
        }
    }


    public static class HetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (AppGlobalHost.getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            }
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    public interface OnReceivedTitleListener {

        void onReceivedTitle(WebView view, String title);
    }
}
