/*
 * Collects the Wi-Fi password for the chosen product and then starts the device scan. initView
 * reads the product from the intent extras and wires the password field. It also registers a Wi-Fi
 * status listener that fills in the current SSID and stored password; when that listener reports
 * an error while an SSID is shown, the fields are cleared and checkWiFiStatus may ask the user to
 * open system settings. Text changes leave the Next button enabled only for an empty password or
 * one of at least 8 characters. Next leads to gotoBindActivity, which saves the password, attaches
 * the router info to the product with auto-bind on, opens the scan activity and closes this one.
 */
package com.calsalio.newbind.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.widget.HidePwdEditText;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

public class BindChooseWiFiActivity extends NewBindBaseActivity {

    public static final String VALUE_KEY = "DeviceProductBean";
    private TextView tv_ssid;
    private HidePwdEditText et_pass;
    private Button bind_next;
    private CommonDialog commonDialog;
    /**
     * Product being bound, read from the launching intent's extras under VALUE_KEY; it receives
     * the router info and the auto-bind flag before the scan activity is started.
     */
    protected DeviceProductBean currentDevice = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_choose_wi_fi;
    }

    @Override
    public void initView() {
        super.initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentDevice = (DeviceProductBean) bundle.getSerializable(VALUE_KEY);
        }
        tv_ssid = (TextView) findViewById(R.id.ssid);
        et_pass = (HidePwdEditText) findViewById(R.id.pass);
        bind_next = (Button) findViewById(R.id.bind_next);

        try {
            //点击屏蔽中文按钮状态不可以点击
            et_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Two checks run in turn and both set the Next button, so the final state
                    // follows the length check alone: an empty field or one of 8 or more
                    // characters enables Next, while 5 characters, for example, disables it.
                    String str = s.toString();
                    if (Utils.isChineseChar(str)) {
                        tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                        bind_next.setEnabled(false);
                    } else {
                        bind_next.setEnabled(true);
                    }
                    // 密码为空或不少于8位时可点击
                    if (s != null && (s.length() >= 8 || s.length() == 0)) {
                        bind_next.setEnabled(true);
                    } else {
                        bind_next.setEnabled(false);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Runs on each insertion before the text reaches the field; returning an empty string
            // drops the whole inserted chunk when Utils.isChineseChar reports it, so a pasted
            // mixed string is rejected entirely rather than in part.
            et_pass.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    Logc.d("len-" + source.length() + "-start-" + start + "-end-" + end + "-dstart-" + dstart + "-dend-" + dend);

                    String str = source.toString();
                    if (Utils.isChineseChar(str)) {
                        tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                        return "";
                    }
                    return source;
                }
            }});
        } catch (Exception e) {
            e.printStackTrace();
            tips(e.getMessage());
        }
        // Fills the SSID and password from each Wi-Fi status update; a null update is ignored and
        // a missing field becomes empty text.
        HeTBindApi.getInstance().getWiFiInputApi().setOnWiFiStatusListener(this, new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean mSSidInfoBean) {

                if (mSSidInfoBean == null) {
                    return;
                }
                tv_ssid.setText(mSSidInfoBean.getSsid() == null ? "" : mSSidInfoBean.getSsid());
                et_pass.setText(mSSidInfoBean.getPass() == null ? "" : mSSidInfoBean.getPass());

                // commonDialog is only assigned after this listener is registered, so it can still
                // be null here; once Wi-Fi info arrives, any open prompt is closed.
                if (commonDialog != null) {
                    commonDialog.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Acts only while an SSID is shown, so after the fields are cleared, further
                // errors do not reopen the prompt until a new SSID has been displayed.
                if (!TextUtils.isEmpty(tv_ssid.getText())) {
                    tv_ssid.setText("");
                    et_pass.setText("");
                    checkWiFiStatus();
                }
            }
        });
        commonDialog = new CommonDialog(this);
    }

    /**
     * Reached from the Next button through onBindStart; it checks the password once more, saves it
     * through the Wi-Fi input API and passes the returned router info with the product to the scan
     * activity.
     */
    private void gotoBindActivity() {

        String pass = et_pass.getText().toString();
        if (Utils.isChineseChar(pass)) {
            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
            return;
        }
        SSidInfoBean mSSidInfoBean = HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword(pass, true);

        Bundle args = new Bundle();
        currentDevice.setRouter(mSSidInfoBean);
        currentDevice.setAutoBind(true);
        args.putSerializable(VALUE_KEY, currentDevice);
        try {

            // The scan activity is loaded by name; if the class cannot be found, the error is only
            // printed, no screen opens, and this activity still closes below.
            Class bindScanClass = Class.forName("com.calsalio.bind.ui.ui.DeviceScanActivity");

            jumpToTarget(bindScanClass, args);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        closeActivity();
    }

    /**
     * title+Mes+两个Button的 AlertBuilder
     */
    private void showTitleMsgTwoButtonAlertDialog(String mTitle, String mMsg, String confirmText, BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack) {
        // Reuses a single dialog instance: an open dialog is dismissed before its type, texts and
        // callback are replaced, and touching outside it does not cancel it.
        if (commonDialog != null) {
            commonDialog.dismiss();
        } else {
            commonDialog = new CommonDialog(this);
        }

        commonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        commonDialog.setTitle(mTitle);
        commonDialog.setMessage(mMsg);

        commonDialog.setConfirmText(confirmText);
        commonDialog.setTitleGravity(Gravity.CENTER);
        commonDialog.setMessageGravity(Gravity.CENTER);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancleText(getString(R.string.bind_cancel));
        commonDialog.setCommonDialogCallBack(commonDialogCallBack);
        commonDialog.show();
    }

    /**
     * Prompts only when Utils.isWifiConnected reports no connection; confirming opens the system
     * settings and cancelling does nothing.
     */
    private void checkWiFiStatus() {
        if (!Utils.isWifiConnected(this)) {
            showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.bind_wifi_tips), getResources().getString(R.string.bind_wifi_check_wifi), getResources().getString(R.string.bind_wifi_oh_yes), new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... str) {

                    gotoWiFiSetting();
                }

                @Override
                public void onCancelClick() {
                }
            });
        }
    }

    public void onChangeWiFi(View v) {
        gotoWiFiSetting();
    }

    private void gotoWiFiSetting() {

        // API levels above 10 open the general settings screen; older levels open the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT > 10) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void onBindStart(View v) {
        gotoBindActivity();
    }
}
