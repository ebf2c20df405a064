/*
 * Shows the user agreement in a WebView built by LoginWebViewManager and placed inside the
 * layout's frame. The title and URL come from preferences when set. With no stored URL, it builds
 * a local asset page or a language-specific URL from HeTLanguageSDK, then appends the app and
 * company names in Base64. The title reported by the page replaces the screen title. Back steps
 * through web history before closing, and closing sets RESULT_OK.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.manager.LoginWebViewManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.language.HeTLanguageSDK;

import java.util.Locale;

public class UserWebViewActivity extends GeneralBaseActivity {

    private WebView mWebView;
    private ProgressBar webview_progress;
    private FrameLayout mLayoutWebview;
    private String mTitle;

    public static void startWebViewActivity(Context mContext) {
        Intent intent = new Intent(mContext, UserWebViewActivity.class);
        mContext.startActivity(intent);
    }

    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    public void initView() {
        super.initView();
        setUpNavigateMode();
        mLayoutWebview = (FrameLayout) findViewById(R.id.webview);
        webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
    }

    public void initParams() {
        super.initParams();
        iniData();
    }

    public void iniData() {
        LoginWebViewManager webViewManager = new LoginWebViewManager();
        // The manager builds the WebView and ties it to the progress bar.
        mWebView = webViewManager.getInstance(mContext, webview_progress);
        if (mWebView != null) {
            mLayoutWebview.addView(mWebView);
        }

        CircleWebViewClient circleWebViewClient = new CircleWebViewClient(UserWebViewActivity.this);
        mWebView.requestFocus();
        // Installs the client that sends every in-page navigation through createCLifeUrl.
        mWebView.setWebViewClient(circleWebViewClient);
        webViewManager.registTitleListener(new LoginWebViewManager.OnReceivedTitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty page title falls back to a fixed default title.
                if (TextUtils.isEmpty(title)) {
                    mTitle = "C-Life";
                } else {
                    mTitle = title;
                }
                setTopTitle(mTitle);
            }
        });
        // A stored title shows at once and stays until the page reports its own title through the
        // listener above.
        if (!TextUtils.isEmpty(SharePreferencesUtil.getString(mContext, "USER_AGREEMENT_TITLE")))
            setTopTitle(SharePreferencesUtil.getString(mContext, "USER_AGREEMENT_TITLE"));

        String loadUrl = SharePreferencesUtil.getString(mContext, "USER_AGREEMENT_URL");
        if (TextUtils.isEmpty(loadUrl)) {
            //如果外部没有设置该地址，需要内置一堆
            String lanuage = Locale.getDefault().getLanguage();
            String url;
            // Only the language code en picks the English asset. Every other locale gets the
            // default asset page.
            if (lanuage.equals("en")) {
                url = "file:///android_asset/HETAgreement_en.html?";
            } else {
                url = "file:///android_asset/HETAgreement.html?";
            }
            String hetUrl = HeTLanguageSDK.getInstance().getAgreementUrl(lanuage);
            // A non-empty URL from HeTLanguageSDK for this language replaces the bundled asset.
            url = TextUtils.isEmpty(hetUrl) ? url : hetUrl;
            String companyName = SharePreferencesUtil.getString(mContext, "USER_AGREEMENT_COMPANY");
            String appName = SharePreferencesUtil.getString(mContext, "USER_AGREEMENT_NAME");
            if (TextUtils.isEmpty(companyName)) {
                companyName = getString(R.string.het_common_company);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = getString(R.string.app_name);
            }
            String para = "titleurl=" + Base64.encodeToString(appName.getBytes(), Base64.DEFAULT) +
                    "&cmpnameUrl=" + Base64.encodeToString(companyName.getBytes(), Base64.DEFAULT);
            url = url + para;
            loadUrl = url;
        }

        webViewManager.loadUrl(loadUrl);
    }

    @Override
    public void onBackPressed() {
        // 退出协议activity
        if (mWebView.canGoBack()) {
            // Steps back through pages opened in the web view before leaving the screen.
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Any call to finish, including the one from onBackPressed, sets RESULT_OK first.
        setResult(RESULT_OK);
        super.finish();
    }

    public class CircleWebViewClient extends LoginWebViewManager.HetWebViewClient {
        private Context mContext;

        public CircleWebViewClient(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the rewritten URL in the same view. Returning true stops the WebView from also
            // handling the original navigation.
            view.loadUrl(createCLifeUrl(url));
            return true;
        }

        /**
         * 返回实际加载的url
         */
        public String createCLifeUrl(String url) {
            // Returns the URL unchanged. Overriding this changes every navigation URL the client
            // loads.
            return url;
        }
    }
}
