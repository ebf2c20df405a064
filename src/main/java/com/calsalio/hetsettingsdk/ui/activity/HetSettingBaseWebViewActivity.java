/*
 * Shows a single web page inside the settings module. The launch intent carries a title string and
 * a URL. initParams builds the WebView through WebViewManager, puts it in the layout, and replaces
 * its page client with CircleWebViewClient, which adds isapp=true to every URL it loads. Page
 * titles reported by the web view replace the title from the intent. An optional top bar button
 * opens feedback. Back walks the page history before the screen finishes with RESULT_OK.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.manager.WebViewManager;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;

import java.util.ArrayList;

/**
 * APPications: 基类webview，使用0层抽象，使用需要
 * 1.调用startWebViewActivity
 * 2.在清单文件中注册该activity的config
 */

public class HetSettingBaseWebViewActivity extends HetSettingBaseActivity {

    private WebView mWebView;
    private ProgressBar webview_progress;
    private FrameLayout mLayoutWebview;
    // pages of the cloud host (AppGlobalHost)
    public static final String ABOUT_CLIFE = AppGlobalHost.getHost() + "/home-online/app/about.html?from=singlemessage&isappinstalled=1";
    /**
     * Both constants are built from the host when the class initializes, so a later host change
     * does not update them.
     */
    public static final String QUESTIONS = AppGlobalHost.getHost() + "/mobile/app/faq/questions.html";

    private String mTitle;
    private String mLinkUrl;

    /**
     * Without the flag, getBooleanExtra later defaults to false and no feedback button is shown.
     */
    public static void startWebViewActivity(Context context,int titleRes,String url){

        Intent intent = new Intent(context, HetSettingBaseWebViewActivity.class);
        intent.putExtra("title", context.getResources().getString(titleRes));
        intent.putExtra("url", url);
        context.startActivity(intent);

    }

    /**
     * No deviceList extra is added here, so the feedback button gets null from
     * getSerializableExtra unless the launching intent carries that extra.
     */
    public static void startWebViewActivity(Context context,int titleRes,String url,boolean isShowFeedBack){

        Intent intent = new Intent(context, HetSettingBaseWebViewActivity.class);
        intent.putExtra("title", context.getResources().getString(titleRes));
        intent.putExtra("url", url);
        intent.putExtra("isShowFeedBack", isShowFeedBack);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_webview;
    }

    @Override
    public void initView() {
        super.initView();
        setUpNavigateMode();
        // Container that receives the WebView created in initParams.
        mLayoutWebview = (FrameLayout)findViewById(R.id.webview);
        webview_progress = (ProgressBar) findViewById(R.id.webview_progress);

        initParams();
    }


    /**
     * Called from initView after the container and progress bar are bound, because the manager
     * keeps the bar it is given.
     */
    public void initParams() {
        Intent intent = getIntent();
        // A new manager per call, so each call builds a fresh WebView.
        WebViewManager webViewManager = new WebViewManager();
        mWebView = webViewManager.getInstance(mContext, webview_progress);
        if(mWebView != null) {
            mLayoutWebview.addView(mWebView);
        }
        HetSettingBaseWebViewActivity.CircleWebViewClient circleWebViewClient = new CircleWebViewClient(this);
        mWebView.requestFocus();
        // Replaces the HetWebViewClient set by the manager, so the host check there does not apply
        // and every followed link goes through createCLifeUrl.
        mWebView.setWebViewClient(circleWebViewClient);
        // An empty or null title falls back to "Vendor App". Titles arriving after the page loads
        // override the intent title set below.
        webViewManager.registTitleListener(new WebViewManager.OnReceivedTitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(title)){
                    mTitle = "Vendor App";
                }else{
                    mTitle = title;
                }

                setTopTitle(mTitle);
            }
        });
        if(intent != null) {

          if(intent.getBooleanExtra("isShowFeedBack",false)){//是否需要显示意见反馈
              setRightText(getResources().getString(R.string.suggestion_feedback), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      ArrayList<DeviceBean> deviceList = (ArrayList<DeviceBean>)getIntent().getSerializableExtra("deviceList");
                      FeedBackActivity.startFeedbackActivity(HetSettingBaseWebViewActivity.this,deviceList);
                  }
              });
          }

            // The intent title shows until the page reports its own title.
            mTitle = intent.getStringExtra("title");
            mLinkUrl = intent.getStringExtra("url");
            setTopTitle(mTitle);
            String url = circleWebViewClient.createCLifeUrl(mLinkUrl);
            webViewManager.loadUrl(url);
        }
    }

    /**
     * Inner class, constructed in initParams.
     */
    public class CircleWebViewClient extends WebViewManager.HetWebViewClient {

        private Context mContext;

        public CircleWebViewClient(Context context) {
            mContext = context;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写页面加载
            // 可以使当前web使用重载页面加载
            view.loadUrl(createCLifeUrl(url));
            // true means the WebView does not load the original URL itself; only the rewritten URL
            // loads.
            return true;
        }

        public String createCLifeUrl(String url) {
            if (url == null) {
                return AppGlobalHost.getHost() + "/";
            }

            String fragment = "";
            // The fragment is split off so the parameter lands before the '#' and the fragment is
            // appended again afterwards.
            int hashIndex = url.indexOf('#');
            if (hashIndex >= 0) {
                fragment = url.substring(hashIndex);
                url = url.substring(0, hashIndex);
            }
            // Only the exact substrings "?isapp=true" and "&isapp=true" count, so a URL carrying
            // "isapp=false" gets another parameter appended.
            if (url.contains("&isapp=true") || url.contains("?isapp=true")) {
                return url + fragment;
            } else if (url.contains("?")) {
                return url + "&isapp=true" + fragment;
            } else {
                return url + "?isapp=true" + fragment;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back steps through page history first and finishes only when none is left.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK, whether the user went back or it was finished in code.
        setResult(RESULT_OK);
        super.finish();
    }
}
