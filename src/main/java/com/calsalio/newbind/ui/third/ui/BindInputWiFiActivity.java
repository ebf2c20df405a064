/*
 * Collects the Wi-Fi password for the current device and then starts binding in BindingActivity.
 * initView disables the next button and calls initData, which builds a password dialog and a Wi-Fi
 * status listener; the listener retitles and reopens that dialog for each reported network. Any
 * dialog button press whose text has no Chinese characters enables the next button.
 * checkWiFiStatus prompts the user when Wi-Fi is missing or the AP check applies, and disables the
 * button when Wi-Fi is connected but no password has been typed. onStartBind saves the password,
 * gets the network details back from the save call, and passes them with the device to
 * BindingActivity.
 */
package com.calsalio.newbind.ui.third.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.widget.WiFiInputDialog;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

public class BindInputWiFiActivity extends NewBindBaseActivity{
    private WiFiInputDialog wiFiInputDialog;
    private Button bind_next;

    private CommonDialog commonDialog;

    @Override
    public int getLayoutId() {
        return R.layout.bind_input_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With Wi-Fi up, the password dialog that onPause dismissed is shown again; otherwise
        // checkWiFiStatus prompts the user.
        if(Utils.isWifiConnected(this)){
            if(null != wiFiInputDialog && !wiFiInputDialog.isShowing())
                wiFiInputDialog.show();
        }else{
            checkWiFiStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null != wiFiInputDialog){
            wiFiInputDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to the listener registration in initData; unlike the guide screen, no scan
        // is stopped here.
        HeTBindApi.getInstance().getWiFiInputApi().onDestroy();

    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getResources().getString(R.string.add_devices));

        bind_next = (Button)findViewById(R.id.bind_next);
        // Stays disabled until the password dialog accepts an entry (see initData).
        bind_next.setEnabled(false);

        initData();
    }

    public  void  onStartBind(View view){
        //保存密码
        boolean isShowRemeber = true;
        // The remember state comes from the dialog's checkbox; with no dialog, nothing is
        // remembered and an empty password is saved.
        isShowRemeber = null == wiFiInputDialog ? false: wiFiInputDialog.isChecked();
        // The save call returns the SSidInfoBean that goes to BindingActivity, so binding uses the
        // values just saved.
        SSidInfoBean sSidInfoBean = HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword(null == wiFiInputDialog ? "":  wiFiInputDialog.getConent(),isShowRemeber);
        //等待绑定
        Bundle bundle = new Bundle();
        // The device and network go under the keys "DeviceProductBean" and "SSidInfoBean";
        // BindGuideActivity reads its device under the same device key.
        bundle.putSerializable("DeviceProductBean",currentDevice);
        bundle.putSerializable("SSidInfoBean",sSidInfoBean);
        jumpToTarget(BindingActivity.class,bundle);
        closeActivity();
    }

    private void initData() {
        commonDialog = new CommonDialog(this);
        commonDialog.setCancelable(false);
        // Any button press with text free of Chinese characters counts as acceptance: btSubmit is
        // ignored and there is no length check, so an empty password also enables next.
        wiFiInputDialog = new WiFiInputDialog(this, getResources().getString(R.string.please_inut_pass), new WiFiInputDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, String pass, boolean btSubmit) {
                if(Utils.isChineseChar(pass)){
                    tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                    return;
                }
                dialog.dismiss();
                bind_next.setEnabled(true);
            }

            @Override
            public void onChangeWiFiClick(Dialog dialog) {
                dialog.dismiss();
                toWiFiSetting();
            }
        });

        wiFiInputDialog.setCancelable(false);
        // Same handling as the guide screen: each reported network retitles the dialog with its
        // SSID, pre-fills a stored password and dismisses the Wi-Fi prompt, while an error closes
        // the dialog and reruns checkWiFiStatus.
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
        // Only non-BLE devices are checked. Missing Wi-Fi, or an AP or hybrid module with
        // isApConnected() returning true, shows a prompt that opens Wi-Fi settings on confirm.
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
                        // When Wi-Fi is connected but the dialog holds no password, next is turned
                        // off again; a filled dialog leaves the button as it was.
                        if(null != wiFiInputDialog && TextUtils.isEmpty(wiFiInputDialog.getConent())){
                            bind_next.setEnabled(false);
                        }
                    }
                }else{
                    // Same rule for modules that are neither AP nor hybrid.
                    if(null != wiFiInputDialog && TextUtils.isEmpty(wiFiInputDialog.getConent())){
                        bind_next.setEnabled(false);
                    }
                }
            }
        }
    }


    private void showTitleMsgTwoButtonAlertDialog(String title,String confirmText, BaseAbstractDialog.CommonDialogCallBack dialogCallBack) {
        // Reuses the single commonDialog, dismissing any showing prompt first, so prompts replace
        // each other rather than stack; cancel is hidden and outside touches are ignored.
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
        commonDialog.setCancleVisiable(View.GONE);
        commonDialog.setCancleText(getString(R.string.bind_cancel));

        commonDialog.setCommonDialogCallBack(dialogCallBack);
        commonDialog.show();

    }
}
