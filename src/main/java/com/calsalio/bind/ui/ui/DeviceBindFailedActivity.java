/*
 * Shows the screen that appears after a device bind fails, with a web page explaining the failure
 * and a retry action. initView reads an SSidInfoBean and a DeviceProductBean from the intent
 * extras, then builds the WebView and asks the data API for the failure page URL. If that request
 * fails, it loads a URL built from the device itself. onReBind decides where retry leads from the
 * BLE flag and the device's bind mode. onDestroy tears down the WebView, and the URL callbacks
 * check for that.
 */
package com.calsalio.bind.ui.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.newbind.ui.activity.BindChooseWiFiActivity;

import rx.functions.Action1;

public class DeviceBindFailedActivity extends BaseBindActivity {

    /**
     * Destroyed and set to null in onDestroy, so a URL response that arrives after the screen
     * closes loads nothing.
     */
    private WebView webview;

    private WebSettings webSetting;

    /**
     * Stays null when the intent has no extras; onReBind forwards it only when it is non-null.
     */
    private SSidInfoBean sSidInfoBean=null;
    @Override
    public int getLayoutId() {
        return R.layout.activity_device_bind_failed;
    }

    @Override
    public void initView() {
        super.initView();
        setRightText(getResources().getString(R.string.bind_more_help), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToTarget(DeviceReadmeActivity.class);
            }
        });

        // currentDevice is inherited from BaseBindActivity and must be set before initWebView,
        // which fetches the failure page only for a non-null device.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            sSidInfoBean= (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
            currentDevice= (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }
        setTopTitle(getResources().getString(R.string.bind_bindding_failed));
        initWebView();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webview != null){
            webview.destroy();
            webview=null;
        }
    }


    /**
     * The retry handler. With BLE binding, a QR-code-mode device just closes the screen, while
     * other devices first reopen DeviceScanActivity with whichever beans are present. Non-BLE
     * binding only closes the screen. Every branch then calls gotoNewBindInputWiFiActivity, which
     * acts only for the AP SDK type.
     */
    public void onReBind(View view) {
        if(isBle()) {
            if(currentDevice!=null && currentDevice.getBindMode()== BindMode.QRCODE){
                closeActivity();
            }else{
                Bundle bundle=new Bundle();
                if(sSidInfoBean!=null)
                    bundle.putSerializable("SSidInfoBean",sSidInfoBean);
                if(currentDevice!=null)
                    bundle.putSerializable("DeviceProductBean",currentDevice);
                jumpToTarget(DeviceScanActivity.class,bundle);
                closeActivity();
            }
        }else{
            closeActivity();
        }
        gotoNewBindInputWiFiActivity();
    }

    private void initWebView() {
        webview = (WebView) findViewById(R.id.bind_webview);
        webview.setHorizontalScrollBarEnabled(false);

        webSetting = webview.getSettings();
        // Pages that declare no charset are decoded as GBK.
        webSetting.setDefaultTextEncodingName("GBK");
        // 设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启Javascript支持
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        // 关闭页面的缩放功能
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // 支持内容重新布局
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);

        // 开启DOM storage API 功能
        webSetting.setDomStorageEnabled(true);

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if(currentDevice != null) {
            // The URL is fetched asynchronously. On error, a URL derived synchronously from
            // currentDevice is loaded instead, so a page still appears when the request fails.
            HeTBindApi.getInstance().getDataApi().getBindFailedUrl(new Action1<String>() {
                @Override
                public void call(String url) {
                    if (webview != null) webview.loadUrl(url);
                }
            },new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    String url =HeTBindApi.getInstance().getDataApi().getBindFailedUrl(currentDevice);
                    if (webview != null) webview.loadUrl(url);
                }
            },currentDevice);
        }
    }

    private void gotoNewBindInputWiFiActivity(){
        // Only the AP SDK type goes on to BindChooseWiFiActivity, and it passes currentDevice as
        // it stands, even if it is null.
        if(HetBindUiSdkManager.getInstance().getType() == HetBindUiSdkManager.TYPE_AP) {
            Bundle bundle=new Bundle();
            bundle.putSerializable("DeviceProductBean",currentDevice);
            jumpToTarget(BindChooseWiFiActivity.class,bundle);
        }
    }
}
