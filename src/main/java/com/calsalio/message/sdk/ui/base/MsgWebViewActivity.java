/*
 * Shows a web page in a WebView added to the root layout, with the top bar used as the title.
 * Callers start it through the static helpers, which pass title, url and optionally title_flag as
 * intent extras. initParams reads these after the base initView has found the top bar. Page titles
 * reported by WebViewManager replace the given title unless title_flag is true. The first load and
 * every link click go through CircleWebViewClient.createCLifeUrl. Back steps through the web
 * history before closing, and closing always reports RESULT_OK.
 */
package com.calsalio.message.sdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.manager.WebViewManager;

/**
 * Des:整合自服务详情webview
 * <p>
 */
public class MsgWebViewActivity extends BaseHetMessageActivity {

    private WebView mWebView;//webview

    private String mTitle;//标题
    private String mLinkUrl;
    private ProgressBar mWebviewProgress;//进度条
    /**
     * When true, titles reported by the page never replace mTitle.
     */
    private boolean titleFlag = false;


    private LinearLayout mLayoutRoot;

    /**
     * 启动界面
     *
     * @param mContext 上下文
     * @param title    标题
     * @param url      详情 Uri
     */
    public static void startMsgWebViewActivity(Context mContext, String title, String url) {
        Intent webIntent = new Intent(mContext, MsgWebViewActivity.class);
        // These extra keys must match the ones read back in initParams.
        webIntent.putExtra("title", title);
        webIntent.putExtra("url", url);
        mContext.startActivity(webIntent);
    }

    /**
     * 启动界面
     *
     * @param mContext  上下文
     * @param title     标题
     * @param url       详情 Uri
     * @param titleFlag 为true时不使用网页标题
     */
    public static void startMsgWebViewActivity(Context mContext, String title, String url, boolean titleFlag) {
        Intent webIntent = new Intent(mContext, MsgWebViewActivity.class);
        webIntent.putExtra("title", title);
        webIntent.putExtra("url", url);
        // Only this overload stores title_flag; the other leaves it absent, so initParams reads
        // the default false.
        webIntent.putExtra("title_flag", titleFlag);
        mContext.startActivity(webIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_webview;
    }

    @Override
    public void initView() {
        // super.initView must run first, because it finds the top bar that setUpNavigateMode and
        // setTopTitle use.
        super.initView();
        mLayoutRoot = (LinearLayout) findViewById(R.id.ll_root);
        mWebviewProgress = (ProgressBar) findViewById(R.id.webview_progress);
        setUpNavigateMode();
        initParams();

    }

    /**
     * 参数初始化
     */
    public void initParams() {
        //获取传进来的参数
        Intent i = getIntent();
        if (i != null) {
            mTitle = i.getStringExtra("title");
            mLinkUrl = i.getStringExtra("url");
            titleFlag = i.getBooleanExtra("title_flag", false);
        }


        //webview初始化
        WebViewManager webViewManager = new WebViewManager();
        mWebView = webViewManager.getInstance(mContext, mWebviewProgress);
        if (mWebView != null) {
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Sized MATCH_PARENT in both directions inside ll_root.
            mLayoutRoot.addView(mWebView, layoutParams);
        }
        CircleWebViewClient mWebViewClient = new CircleWebViewClient(this);
        mWebView.requestFocus();
        // The custom client is set before any load, so the first page and all later link clicks
        // pass through createCLifeUrl.
        mWebView.setWebViewClient(mWebViewClient);

        webViewManager.registTitleListener(new WebViewManager.OnReceivedTitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles and "about:blank" are ignored, so a page without a real title keeps
                // the launch title.
                if (!TextUtils.isEmpty(title) && !"about:blank".equals(title) && !titleFlag) {
                    mTitle = title;
                    setTopTitle(mTitle);
                }
            }
        });

        // The launch title shows at once; a page title can overwrite it later through the listener
        // above.
        if (!TextUtils.isEmpty(mTitle)) {
            setTopTitle(mTitle);
        }

        if (!TextUtils.isEmpty(mLinkUrl)) {
            // Example: the url "a.html?x=1" is loaded as "a.html?x=1&isapp=true".
            webViewManager.loadUrl(mWebViewClient.createCLifeUrl(mLinkUrl));
        }

    }


    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first; the screen closes only when there is no earlier
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Set on every finish, including the back-press path, so the caller always gets RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The view is blanked and its history cleared, then removed from its parent before
            // destroy(), since a WebView is meant to be detached from the view system before it is
            // destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 服务详情自定义WebViewClient，定义当前窗口操作
     */
    public class CircleWebViewClient extends WebViewManager.HetWebViewClient {

        private Context mContext;


        public CircleWebViewClient(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page follows is rewritten and loaded in this same WebView; returning
            // true stops the WebView from also loading the unmodified address.
            view.loadUrl(createCLifeUrl(url));
            return true;
        }

        /**
         * For example, "a.html?x=1" becomes "a.html?x=1&isapp=true", and a "#fragment" stays last.
         * Only the part before "#" is checked: an address already holding "?isapp=true" or
         * "&isapp=true" is kept, one with no "?" is kept, and null gives "".
         */
        public String createCLifeUrl(String oldUrl) {
            String finalStr = "";
            if (oldUrl == null) {
                return finalStr;
            }
            // indexOf finds the first '#', so any later '#' stays inside frag.
            int h = oldUrl.indexOf('#');
            String base = h < 0 ? oldUrl : oldUrl.substring(0, h);
            String frag = h < 0 ? "" : oldUrl.substring(h);
            if (base.contains("&isapp=true") || base.contains("?isapp=true")) {
                finalStr = oldUrl;
            } else if (base.contains("?")) {
                // Example: "a.html?x=1#top" splits into "a.html?x=1" and "#top" and becomes
                // "a.html?x=1&isapp=true#top".
                finalStr = base + "&isapp=true" + frag;
            } else {
                finalStr = oldUrl;
            }
            return finalStr;
        }
    }

}
