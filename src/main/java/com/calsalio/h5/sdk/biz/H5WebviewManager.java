/*
 * Configures a supplied X5 WebView to host H5 pages and reports load results to the host screen.
 * initWebView installs the client callbacks, turns on JavaScript, registers the bridge objects and
 * applies cache settings when WebviewCacheManager enables them. loadUrl stores each address in
 * lastUrl, and both navigation filtering and the retry dialog read it. When a load fails,
 * onReceivedError clears isLoadingUrlSuccess and shows a dialog that either reloads lastUrl or
 * finishes the activity. A constructor must run first, and a bridge must be set before initWebView
 * because that is the only place it is registered.
 */
package com.calsalio.h5.sdk.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * webview initialize and config
 */

public class H5WebviewManager {
    /**
     * Prefixed with the shared COMMON_TAG so log lines from the whole module group together.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5WebviewManager.class.getSimpleName();
    private Activity activity;
    private WebView mWebView;
    /**
     * Set true at the end of initWebView and cleared after the first onWebViewShow, so that
     * callback fires at most once per initWebView call.
     */
    private boolean isWebviewLoadingFinish = false;
    private IH5BridgeInterface ih5BridgeInterface;
    private H5NativeBridge h5NativeBridge;
    private CommonDialog commonDialog;
    private WebSettings webSetting;
    /**
     * Last path passed to loadUrl; its scheme and authority define which links may open inside the
     * WebView, and it is the address reloaded on retry.
     */
    private String lastUrl;
    /**
     * Cleared by onReceivedError and set true in the constructors and on retry, so after an error
     * onWebViewShow is not called until the user retries from the failure dialog.
     */
    private boolean isLoadingUrlSuccess = true;

    /**
     * Checks webView, the bridge and the interface in that order, and the first null throws
     * IllegalArgumentException; activity is not checked but is later used for intents, dialogs and
     * the cache path.
     */
    public H5WebviewManager(Activity activity, WebView webView,
                            H5NativeBridge h5NativeBridge,
                            IH5BridgeInterface ih5BridgeInterface) {
        if (webView == null) {
            throw new IllegalArgumentException("webview instance is null...");
        }
        this.mWebView = webView;
        if (h5NativeBridge == null) {
            throw new IllegalArgumentException("h5NativeBridge instance is null...");
        }
        this.h5NativeBridge = h5NativeBridge;
        if (ih5BridgeInterface == null) {
            throw new IllegalArgumentException("ih5BridgeInterface is null...");
        }
        this.ih5BridgeInterface = ih5BridgeInterface;
        this.activity = activity;
        isLoadingUrlSuccess = true;
    }

    // the bridge is supplied later through setH5NativeBridge
    public H5WebviewManager(Activity activity, WebView webView,
                            IH5BridgeInterface ih5BridgeInterface) {
        if (webView == null) {
            throw new IllegalArgumentException("webview instance is null...");
        }
        this.mWebView = webView;
        if (ih5BridgeInterface == null) {
            throw new IllegalArgumentException("ih5BridgeInterface is null...");
        }
        this.ih5BridgeInterface = ih5BridgeInterface;
        this.activity = activity;
        isLoadingUrlSuccess = true;
    }

    /**
     * Has an effect on page script only if called before initWebView, since the bridge is added as
     * a JavaScript interface there and nowhere else.
     */
    public void setH5NativeBridge(H5NativeBridge h5NativeBridge) {
        this.h5NativeBridge = h5NativeBridge;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        webSetting = mWebView.getSettings();
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setSavePassword(false);
        // Page script reaches these objects as window.bindJavaScript and window.hetEventTrack.
        mWebView.addJavascriptInterface(h5NativeBridge, "bindJavaScript");

        HetEventTrack het = new HetEventTrack();
        mWebView.addJavascriptInterface(het,"hetEventTrack");
        // Removes three interface names that some WebView builds add by themselves, so page script
        // cannot reach them.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // Returning true marks every long press as handled, so the WebView's own long-press
        // behaviour never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);//页面自适应手机屏幕，可缩放


        setCache(webSetting);
        // Arms the one-time onWebViewShow report in onProgressChanged.
        isWebviewLoadingFinish = true;
    }

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logc.e(TAG, errorCode + failingUrl);
            // Progress can still reach 100 after an error, and clearing this flag stops that from
            // being reported as a shown page.
            isLoadingUrlSuccess = false;
            showLoadingFailedDialog();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            Logc.e("shouldOverrideUrlLoading " + url);


            // Payment-scheme links go to the system as ACTION_VIEW; returning true keeps the
            // WebView from loading them, and a missing handler is only logged.
            if (url.startsWith("weixin://wap/pay?")) {
                Logc.e("跳转微信支付 " + url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logc.e(TAG, "no activity for " + url);
                }
                return true;
            } else if ("hetpaysuccess".equals(request.getUrl().getHost()) || "hetpayfail".equals(request.getUrl().getHost())) {
                urlRouter(url);
                return true;
            }
            // A page of another site opens in the system browser, so that its script never reaches
            // the native bridge. Pages of the loaded page's own site load inside the WebView.
            Uri page = Uri.parse(lastUrl);
            // A link must match lastUrl in both scheme and authority to stay inside; for example,
            // if lastUrl is https on host A, an http link on host A differs in scheme and opens in
            // the system instead.
            if (!TextUtils.equals(page.getScheme(), request.getUrl().getScheme()) || !TextUtils.equals(page.getAuthority(), request.getUrl().getAuthority())) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                } catch (ActivityNotFoundException e) {
                    Logc.e(TAG, "no activity for " + url);
                }
                return true;
            }
            // False lets the WebView load the same-site link itself.
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling on every certificate error stops the page load instead of continuing past
            // it.
            handler.cancel();
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            Logc.d(TAG, "webview is close");
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // All three must hold: init armed, no error since the last load, and progress 100;
            // after firing, the flag is cleared, so later loads that reach 100 report nothing
            // until initWebView runs again.
            if (newProgress == 100 && isWebviewLoadingFinish && isLoadingUrlSuccess) {
                Logc.d(TAG, "webview loading progess=" + newProgress);
                if (ih5BridgeInterface != null) {
                    ih5BridgeInterface.onWebViewShow();
                }
                isWebviewLoadingFinish = false;
            }
        }
    };


    /**
     * FLAG_ACTIVITY_CLEAR_TOP is set on the view intent, and the activity finishes whether or not
     * a handler was found.
     */
    private void urlRouter(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logc.e(TAG, "no activity for " + url);
        }
        activity.finish();
    }


    private void setCache(WebSettings settings) {
        // When caching is off, no setting is touched and the WebView keeps its defaults.
        if (WebviewCacheManager.getInstance().getCache()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            String appCacheDir = H5FileUtils.getWebviewCachefolderPath(activity);
            settings.setAppCachePath(appCacheDir);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(true);
        }
    }

    /**
     * A null or empty path throws; lastUrl is updated before the load starts so that link
     * filtering compares against the page now loading.
     */
    public synchronized void loadUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null");
        }
        if (mWebView != null) {
            Logc.d(TAG, "webview load url=" + path);
            lastUrl = path;
            mWebView.loadUrl(path);
        }
    }


    /**
     * A new dialog is built for each error and cannot be dismissed by touching outside, so the
     * user must retry or leave.
     */
    private void showLoadingFailedDialog() {
        commonDialog = new CommonDialog(activity);
        String title = activity.getString(R.string.common_h5_loading_url_failed_message);
        commonDialog.setTitle(title);
        commonDialog.setConfirmText(activity.getString(R.string.common_h5_loading_url_failed_btn_again));
        commonDialog.setMessage("");
        commonDialog.setCancleText(activity.getString(R.string.common_h5_loading_url_failed_btn_back));
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {

            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onConfirmClick(String... msg) {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
                // Resetting the success flag before reloading lets the retried load report
                // onWebViewShow; with no lastUrl, confirm only closes the dialog.
                if (!TextUtils.isEmpty(lastUrl)) {
                    isLoadingUrlSuccess = true;
                    loadUrl(lastUrl);
                }
            }
        });
        commonDialog.show();
    }
}
