/*
 * Shows the device-binding help page in a WebView and picks its address at runtime. A non-empty
 * BindParam.BIND_HELP_URL is loaded directly; otherwise a parameter value is fetched from ApiBind
 * and turned into a help-page URL. A failed, empty or error result falls back to the language
 * SDK's help URL and then to a page bundled in the app assets. The pending request is kept in
 * paramSubscription so onDestroy can unsubscribe it.
 */
package com.calsalio.bind.ui.ui;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.bind.ui.v4.BindParam;
import com.calsalio.log.Logc;

import rx.Subscription;
import rx.functions.Action1;

public class DeviceReadmeActivity extends BaseBindActivity {

    private WebView webview;
    private WebSettings webSetting;
    /**
     * Set only when the parameter request is made; unsubscribing in onDestroy stops the Rx
     * callbacks from reaching the WebView after the activity is gone.
     */
    private Subscription paramSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_readme;
    }

    @Override
    protected void onDestroy() {
        if (paramSubscription != null) {
            paramSubscription.unsubscribe();
            paramSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_readme));
        initWebView();
    }

    private void initWebView() {
        webview = (WebView) findViewById(R.id.bind_readme);
        webSetting = webview.getSettings();
        // 设置编码
        webSetting.setDefaultTextEncodingName("GBK");
        // 不使用缓存:
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);

        webSetting.setSupportZoom(true);
        // 设置出现缩放工具
        webSetting.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lets the page scale down to fit the screen
        // width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // 设置缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // A configured help URL takes precedence, and no network request is made in that case.
        if (TextUtils.isEmpty(BindParam.BIND_HELP_URL)) {
            paramSubscription = ApiBind.getInstance().getParamValue().subscribe(new Action1<ApiResult<ParamValueBean>>() {
                @Override
                public void call(ApiResult<ParamValueBean> paramValueBeanApiResult) {
                    // Stays true unless a server URL was loaded, which covers a null result, a
                    // non-zero code, null data and an empty value.
                    boolean isNeedDefault = true;
                    if (paramValueBeanApiResult != null && paramValueBeanApiResult.getCode() == 0) {
                        ParamValueBean paramValueBean = paramValueBeanApiResult.getData();
                        if (paramValueBean != null && !TextUtils.isEmpty(paramValueBean.getValue())) {
                            String url = getUrl(paramValueBean.getValue() + "/manages/mobile/bindDevice/bindHelp.html");
                            webview.loadUrl(url);
                            isNeedDefault = false;
                        }
                    }

                    if (isNeedDefault && webview != null) {
                        String urlTmp = HeTBindLanguageSDK.getInstance().getBindHelpUrl();
                        // If the language SDK gives no URL, the help page shipped in the app's
                        // assets is used.
                        if (TextUtils.isEmpty(urlTmp)) {
                            urlTmp = "file:///android_asset/bindHelp.html";
                        }
                        webview.loadUrl(urlTmp);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The error path uses the same fallback chain as an unusable result.
                    if (webview != null) {
                        String urlTmp = HeTBindLanguageSDK.getInstance().getBindHelpUrl();
                        if (TextUtils.isEmpty(urlTmp)) {
                            urlTmp = "file:///android_asset/bindHelp.html";
                        }
                        webview.loadUrl(urlTmp);
                    }
                }
            });
        } else {
            webview.loadUrl(BindParam.BIND_HELP_URL);
        }

    }

    private String getUrl(String readme) {
        String baseUrl = readme;
        if (!baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        Logc.i("## readme=" + baseUrl);
        return baseUrl;
    }
}
