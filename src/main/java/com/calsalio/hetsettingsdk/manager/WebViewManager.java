/*
 * Lazily builds one configured WebView per manager instance and wires two clients to it: a page
 * client that only follows links whose parsed host equals AppGlobalHost.getHost(), and a chrome
 * client that drives the supplied progress bar and forwards page titles to a registered listener.
 * getInstance must run before loadUrl or webViewGoBack, because both dereference the webView
 * field, which stays null until then. The progress bar is captured only when the view is created.
 * The title listener is read when each title arrives, so it can be registered after creation.
 */
package com.calsalio.hetsettingsdk.manager;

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

/**
 * APPications: webview辅助类，用于合并webview的初始化设置
 */

public class WebViewManager {

    /**
     * Created on the first getInstance call and returned unchanged by every later call on the same
     * manager.
     */
    private WebView    webView;
    /**
     * Assigned in the same block that creates webView and read by
     * WebChromeClient.onProgressChanged, so it must not be null once pages load.
     */
    private ProgressBar mProgressBar;
    /**
     * Optional; onReceivedTitle skips forwarding while it is null.
     */
    private OnReceivedTitleListener mTitleListener;

    /**
     * Only the first call creates and configures the view. Later calls return the same view and
     * ignore both arguments, including a different progress bar.
     */
    public WebView getInstance(Context context, ProgressBar progressBar) {
        if(webView == null) {
            synchronized (WebViewManager.class) {
                if(webView == null) {
                    //需要在WebView在布局容器添加之前先配置好
                    webView = new WebView(context);

                    // The page client decides which link clicks are followed. The chrome client
                    // below reports progress and titles.
                    HetWebViewClient webViewClient = new HetWebViewClient();
                    webView.setWebViewClient(webViewClient);
                    webView.setWebChromeClient(new WebChromeClient());
                    //滚动条显示在内容区域内
                    webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_INSET );
                    //开启JavaScript支持
                    WebSettings webSettings = webView.getSettings();
                    // JavaScript is enabled. Cache mode LOAD_CACHE_ELSE_NETWORK serves any cached
                    // copy, even a stale one, and goes to the network only on a miss.
                    webSettings.setJavaScriptEnabled(true);
                    //支持应用缓存
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    //启用数据库
                    webSettings.setDomStorageEnabled(true);
                    // DOM storage and the web database are switched on together so pages can keep
                    // local data. The app cache path is placed under the app's files directory.
                    webSettings.setDatabaseEnabled(true);
                    //设置缓存路
                    webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath()
                            + "c_life_webview_cache");
                    // 开启 Application Caches 功能
                    webSettings.setAppCacheEnabled(true);
                    // Set inside the creation block, so the bar passed on the first call is the
                    // one the chrome client keeps updating.
                    mProgressBar = progressBar;
                }
            }
        }

        return webView;
    }


    /**
     * 加载Url
     * @param url
     */
    public void loadUrl(String url){
        // Precondition: getInstance has already created webView.
        webView.loadUrl(url);
    }

    /**
     * webview返回逻辑处理
     * @param activity
     * @param enterAnim   Activity Ainimal 为0则不显示
     */
    public void webViewGoBack(Activity activity , int enterAnim,int exitAnim){
        // Steps back through page history first. Only when there is no history left does it finish
        // the activity, using the two transition animations passed in.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
            activity.overridePendingTransition(enterAnim,exitAnim);
        }
    }

    /**
     * Static, so subclasses such as the web view activity's client can extend it without a manager
     * instance.
     */
    public static class HetWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写页面加载
            // 只在本应用的主机下继续加载
            String appHost = AppGlobalHost.getHost();
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // uri.getHost() can be null for URLs without a host; appHost.equals(null) is false, so
            // such links are dropped like any foreign host.
            if(appHost.equals(host)) {
                view.loadUrl(url);
            }
            // Returning true in both branches stops WebView from loading the URL itself, so a
            // non-matching link does nothing.
            return true;
        }

        /**
         * This and the next two overrides only delegate to WebViewClient, leaving hooks for
         * subclasses.
         */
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

    /**
     * Non-static so it can reach the enclosing manager's mProgressBar and mTitleListener.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any other value shows the bar if it was hidden and sets
            // it, so a reload after finishing makes the bar reappear.
            if (newProgress == 100) {
                // 网页加载完成
                mProgressBar.setVisibility(View.GONE);
            } else {
                // 加载中
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                // Requests a redraw, which is allowed from any thread.
                mProgressBar.postInvalidate();
            }
            super.onProgressChanged(view, newProgress);
        }



        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles are dropped while no listener is registered.
            if (mTitleListener != null){
                mTitleListener.onReceivedTitle(view ,title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void registTitleListener(OnReceivedTitleListener listener){
        mTitleListener = listener;
    }

    public interface OnReceivedTitleListener{
        public void onReceivedTitle(WebView view, String title);
    }
}
