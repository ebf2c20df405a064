/*
 * Shows a web-based setup guide for a device, collects the phone's Wi-Fi password, and hands the
 * device and network details to BindingActivity. initView reads the DeviceProductBean from the
 * intent, sets up the WebView, and loads a guide URL that is fetched asynchronously; it then
 * builds the dialogs through initData. On each resume, the screen shows the password dialog if
 * Wi-Fi is connected, or runs checkWiFiStatus to prompt the user if not. A Wi-Fi status listener
 * fills in and reopens the dialog whenever a network is reported. The password confirmed in the
 * dialog is kept in a field and used by onStartBind, which also sets handedOver so that onDestroy
 * leaves the scan running.
 */
package com.calsalio.newbind.ui.third.ui;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.BindUtil;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.widget.WiFiInputDialog;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

public class BindGuideActivity extends NewBindBaseActivity{

    private WebView webview;
    private WebSettings webSetting;
    private WiFiInputDialog wiFiInputDialog;
    private Button bind_next;
    /**
     * Confirmation box; onResume ties bind_next's enabled state to it.
     */
    private CheckBox isSure;

    private CommonDialog commonDialog;
    /**
     * Last dialog entry that passed the Chinese-character check, stored even when the length check
     * then rejects it; it stays empty if nothing was entered, and onStartBind sends it as is.
     */
    private String password = "";
    /**
     * Set only by onStartBind, just before closing, so that onDestroy can tell a handover to
     * BindingActivity apart from the user leaving.
     */
    private boolean handedOver;

    private final int OPEN_BLE = 190;
    private int SETTING_GPS = 3;

    @Override
    public int getLayoutId() {
        return R.layout.bind_guide_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whatever initView set, after a resume the button is enabled exactly when the box is
        // checked, and the listener below keeps it that way on later taps; registering it on each
        // resume replaces the previous listener.
        if (isSure.isChecked()){
            bind_next.setEnabled(true);
        }else {
            bind_next.setEnabled(false);
        }
        isSure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    bind_next.setEnabled(true);
                }else{
                    bind_next.setEnabled(false);
                }
            }
        });

        // With Wi-Fi up, the password dialog is shown again because onPause dismisses it; without
        // Wi-Fi, checkWiFiStatus prompts the user instead. wiFiInputDialog is null until initData
        // has run.
        if(Utils.isWifiConnected(this)) {
            if (null != wiFiInputDialog && !wiFiInputDialog.isShowing()) {
                wiFiInputDialog.show();
            }
        }else{
            checkWiFiStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume shows the dialog again if Wi-Fi is still connected.
        if(null != wiFiInputDialog){
            wiFiInputDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to setOnWiFiStatusListener in initData, which registered this activity with
        // the same Wi-Fi input API.
        HeTBindApi.getInstance().getWiFiInputApi().onDestroy();
        // The radar's scan runs on until BindingActivity takes the device; left without it, it stops.
        // A turn rebuilds the guide without finishing it, and the scan goes on.
        if (!handedOver && isFinishing())
            HeTBindApi.getInstance().getBindApi().stopScan();
    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getResources().getString(R.string.add_devices));
        setRightIcon(R.mipmap.bind_right_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadMe();
            }
        });
        isSure = (CheckBox) findViewById(R.id.remeber);
        bind_next = (Button)findViewById(R.id.bind_next);
        //获取设备信息
        currentDevice = (DeviceProductBean) getIntent().getExtras().getSerializable("DeviceProductBean");
        initWebView();
        String name= Thread.currentThread().getName();

        try {
            // BLE bind types and bind type 2 get the next button enabled at once, plus a BLE
            // readiness check from BindUtil; any exception from these checks is printed, its
            // message is shown as a tip, and setup carries on.
            if(BleModuleManager.isBle(currentDevice.getBindType()) || currentDevice.getBindType() == 2){
                bind_next.setEnabled(true);
                //检测ble状态
                BindUtil.isBle(this,currentDevice.getBindType());
            }
        }catch (Exception e){
            e.printStackTrace();
            tips(e.getMessage());
        }


        // The guide page URL for this device arrives asynchronously; an empty result leaves the
        // WebView blank and an error is only printed, so the rest of the screen works without the
        // guide.
        HeTBindApi.getInstance().getDataApi().getGuideHtmlFiveUrl(new Action1<String>() {
            @Override
            public void call(String url) {
                if (TextUtils.isEmpty(url)) return;
                webview.loadUrl(url);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        },currentDevice);


        // Runs after currentDevice is read, because the status listener it registers can call
        // checkWiFiStatus, which reads currentDevice.
        initData();
    }

    private void initWebView() {
        webview = (WebView) findViewById(R.id.bind_webview);
        webview.setHorizontalScrollBarEnabled(false);
        webSetting = webview.getSettings();
        // Pages without a declared charset are decoded as GBK, and loads skip the cache so the
        // guide is fetched from the network each time.
        webSetting.setDefaultTextEncodingName("GBK");
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // A wide viewport with overview mode zooms the page out to fit the screen width; zoom is
        // disabled, so the user cannot change that scale.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // Mixed-content settings exist only from API 21; compatibility mode lets an HTTPS page
        // load some HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initData() {
        // Created up front so the status listener can dismiss it; showTitleMsgTwoButtonAlertDialog
        // reuses this same instance.
        commonDialog = new CommonDialog(this);
        commonDialog.setCancelable(false);
        // No title here; the status listener sets it from the reported SSID.
        wiFiInputDialog = new WiFiInputDialog(this, null, new WiFiInputDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, String pass, boolean isConfirm) {
                if (pass == null)
                    return;
                if (Utils.isChineseChar(pass)) {
                    tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                    return;
                }
                password = pass;
                if (isConfirm) {
                    // Accepts an empty password or one of eight or more characters. For example,
                    // "abc" (3) shows the eight-character tip and keeps the dialog open, while ""
                    // and "abcdefgh" both pass.
                    if (pass.length() < 8 && pass.length() != 0) {
                        tips(getResources().getString(R.string.bind_wifi_pass_eight));
                    } else {
                        dialog.dismiss();
                        boolean isShowRemeber = true;
                        isShowRemeber = wiFiInputDialog == null ? false : wiFiInputDialog.isChecked();
                        // Saves the dialog's current text rather than pass, together with the
                        // dialog's remember checkbox; the value the save call returns is not used
                        // here.
                        HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword(wiFiInputDialog == null ? "" : wiFiInputDialog.getConent(), isShowRemeber);
                    }
                } else {
                    // Cancelling the password dialog leaves the whole guide screen, not just the
                    // dialog.
                    dialog.dismiss();
                    closeActivity();
                }
            }

            @Override
            public void onChangeWiFiClick(Dialog dialog) {
                dialog.dismiss();
                toWiFiSetting();
            }
        });

        wiFiInputDialog.setCancelable(false);
        // For each reported network, the listener titles the dialog with the SSID and pre-fills
        // any stored password, turning null fields into empty strings. It then shows the dialog
        // and dismisses any Wi-Fi prompt.
        HeTBindApi.getInstance().getWiFiInputApi().setOnWiFiStatusListener(this, new Action1<SSidInfoBean>() {
            @Override
            public void call(final SSidInfoBean sSidInfoBean) {
                if (null == sSidInfoBean) return;
                String title = String.format(getResources().getString(R.string.wifi_title), (null == sSidInfoBean.getSsid()) ? "" : sSidInfoBean.getSsid());
                wiFiInputDialog.setTitle(title);
                wiFiInputDialog.setContent((null == sSidInfoBean.getPass())? "" : sSidInfoBean.getPass());
                wiFiInputDialog.show();
                if(null != commonDialog){
                    commonDialog.dismiss();
                }
            }

        }, new Action1<Throwable>() {
            // An error from the status source closes the password dialog and falls back to
            // checkWiFiStatus, which prompts the user about the connection.
            @Override
            public void call(Throwable throwable) {
                if(null != wiFiInputDialog){
                    wiFiInputDialog.dismiss();
                }
                checkWiFiStatus();
            }
        });
    }

    private void checkWiFiStatus() {
        // BLE devices skip these checks. For other devices, a prompt whose confirm opens Wi-Fi
        // settings appears when Wi-Fi is missing, or when an AP or hybrid module has
        // isApConnected() returning true; cancel does nothing.
        if(!isBle()){
            if(!Utils.isWifiConnected(this)){
                //wifi not connected
                showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.new_bind_wifi_check_wifi),getResources().getString(R.string.new_bind_wifi_oh_yes), new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onConfirmClick(String... values) {
                        toWiFiSetting();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }else{
                if(isAp() || ApModuleManager.isHyBird(currentDevice.getModuleId())){
                    if(isApConnected()){
                        showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.new_bind_wifi_check_wifi_not_ap),getResources().getString(R.string.new_bind_wifi_oh_yes), new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onConfirmClick(String... values) {
                                toWiFiSetting();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }else{
                        if(null != wiFiInputDialog && TextUtils.isEmpty(wiFiInputDialog.getConent())){
                        }
                    }
                }else{
                    if(null != wiFiInputDialog && TextUtils.isEmpty(wiFiInputDialog.getConent())){
                    }
                }
            }
        }
    }

    private void showTitleMsgTwoButtonAlertDialog(String title,String confirmText, BaseAbstractDialog.CommonDialogCallBack dialogCallBack) {
        // Only one prompt object exists: a showing prompt is dismissed and reconfigured instead of
        // a second dialog being stacked on top.
        if(null != commonDialog){
            commonDialog.dismiss();
        }else
            commonDialog = new CommonDialog(this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(title);
        commonDialog.setConfirmText(confirmText);
        commonDialog.setTitleGravity(Gravity.CENTER);
        commonDialog.setMessageGravity(Gravity.CENTER);
        commonDialog.setCanceledOnTouchOutside(false);
        // The cancel button is hidden and outside touches are ignored, so confirm is the only
        // visible button; back is also blocked when the instance comes from initData with
        // setCancelable(false).
        commonDialog.setCancleVisiable(View.GONE);
        commonDialog.setCancleText(getString(R.string.bind_cancel));

        commonDialog.setCommonDialogCallBack(dialogCallBack);
        commonDialog.show();

    }

    public  void  onStartBind(View view){
        //等待绑定
        String sSid = Utils.getSSid(this);
        // Without an SSID there is no network to pass on, so binding does not start and the user
        // stays on this screen.
        if(TextUtils.isEmpty(sSid)) {
            tips(getResources().getString(R.string.bind_ssid_null));
            return;
        }
        Logc.e("===uu onStartBind " + sSid);

        // Uses the password field, which is still empty if no password was entered in the dialog.
        SSidInfoBean sSidInfoBean = new SSidInfoBean(Utils.getSSidMacAddr(this),sSid,password);
        // Must be set before closeActivity so that onDestroy sees the handover.
        handedOver = true;
        toNextActivityExtra(currentDevice, sSidInfoBean, BindingActivity.class);
        closeActivity();
    }
    
 
}
