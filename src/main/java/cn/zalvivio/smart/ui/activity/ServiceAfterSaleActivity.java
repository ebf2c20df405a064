/*
 * Shows the after-sales service page in a Tencent X5 WebView with a custom back bar. initData
 * hides the shared title view and hooks its own back button. It builds the page URL from the
 * "DeviceID" extra and sends tel: links to the phone dialer. onDestroy releases the WebView.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.manager.BuildManager;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ServiceAfterSaleActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_after_sale, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);
        RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.rel_title);
        RelativeLayout mlinOnBack = (RelativeLayout) findViewById(R.id.rel_left);
        mlinOnBack.setOnClickListener(v -> {
            finish();
        });
        // Applies the status-bar setting to this screen's own title layout, since the shared title
        // view is hidden.
        BuildManager.setStatusTrans(this, 2, mTitleLayout);

        webView = (WebView) findViewById(R.id.service_webview);
        // The DeviceID extra becomes productID and falls back to 2347 when absent, so an extra of
        // 100 gives productID=100.
        String url = "https://cms.vendor.example/manages/mobile/cHousehold/after-sales/index.html?appId=YOUR_APP_ID&productID=" + getIntent().getIntExtra("DeviceID",2347);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(2); // compatibility mode: no mixed scripts
        }
        webView.loadUrl(url);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the dialer, and returning true stops the WebView from trying to
                // load them; all other URLs take the default path.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    toServiceCall(url);//拨打电话
                    return  true;
                }
                return  super.shouldOverrideUrlLoading(view, url);
            }
        };
        webView.setWebViewClient(webViewClient);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the later reset make sure the WebView is destroyed at most once and
        // not touched afterwards.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            webView.destroy();
            webView = null;
        }
    }

    /**
     * H5拨打电话
     */
    private  void toServiceCall(String url){
        Intent mIntent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        mIntent.setAction(Intent.ACTION_DIAL);
        mIntent.setData(Uri.parse(url));
        startActivity(mIntent);
    }

}
