/*
 * Loads the "URL" extra in a JavaScript-enabled web view, and lets back step through the page
 * history before the screen closes.
 */
package cn.zalvivio.smart.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalvivio.smart.R;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A web page of the app (splash link, push page): the "URL" extra.
 */
public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_webview_app, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.app_name));
        // The left title button goes through onBackPressed, so it also steps back through the
        // history first.
        mTitleView.setLeftOnClickListener(v -> onBackPressed());
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of being handed to another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        // A null or empty extra loads nothing, and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while history exists, and finishes the screen only from
        // the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
