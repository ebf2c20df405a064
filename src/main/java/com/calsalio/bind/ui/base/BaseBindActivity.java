/*
 * Base for the binding screens. It wires the top bar's back button to closeActivity, reports
 * resume and pause to LogAgent, and reads the bind mode (Bluetooth, BLE-WiFi, AP, hybrid) from
 * currentDevice, which subclasses set. It also offers permission dialogs that lead to the app's
 * system settings page. Its loading dialog uses the custom loader registered with
 * CommonCusLoadingManager when one exists, and otherwise a CommonProgressDialog created on first
 * use. On logout it reports a failure to the binding SDK and closes the screen.
 */
package com.calsalio.bind.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * 基类
 */
public abstract class BaseBindActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {

    /**
     * The device being bound. While it is null, isBle, isBleWiFi, isAp and isHyBird all return
     * false.
     */
    protected DeviceProductBean currentDevice = null;
    public static final String UM_ID_ADD = "Bind_AddDevice";
    public static final String UM_ID_CATEGORY = "AddDevice_Manual";
    public static final String UM_ID_DEVICE_TYPE = "AddDevice_Manual_DeviceType";
    public static final String UM_ID_DEVICE_SUB = "AddDevice_Manual_DeviceType_Device";
    public static final String UM_ID_QRCODE = "AddDevice_ScanQRCode";
    public static final String UM_ID_HELP = "AddDevice_Help";
    public static final String UM_ID_AFTER_WIFI_CONFIG = "AddDevice_InputWifiNext";
    public static final String UM_ID_SELECT_WIFI = "AddDevice_ChangeWifi";
    public static final String UM_ID_BTSCAN = "AddDevice_BTScan";
    public static final String UM_ID_HOT_DEVICE = "AddDevice_HotDevice";

    public static final String VALUE_CONFIG = "ScanConfig";
    public static final String VALUE_KEY = "DeviceProductBean";
    /**
     * Null when the layout has no R.id.tophead; every top-bar helper below checks for this and
     * then does nothing.
     */
    protected CommonTopBar tophead;

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogAgent.onPause(this);
    }

    @Override
    public void initView() {
        tophead = (CommonTopBar) findViewById(R.id.tophead);
        if (tophead != null) {
            tophead.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }
        // Subclasses that override initView must call super to keep the back button handler and
        // the transparent status bar.
        ScreenUtils.initStatusBarColorTransparent(this, false);
    }

    @Override
    protected void onLoginoutListener(String msg) {
        super.onLoginoutListener(msg);
        // Wraps the logout message in an Exception for the SDK's failure callback before closing,
        // so the caller of the binding flow learns of the abort.
        HetBindUiSdkManager.getInstance().onFailed(new Exception(msg));
        closeActivity();
    }


    protected boolean isBle() {
        if (currentDevice != null) {
            // bind type 2 is Bluetooth
            return currentDevice.getBindType() == 2;
        } else {
            return false;
        }
    }


    protected boolean isBleWiFi() {
        if (currentDevice != null) {
            // Unlike isBle, the BLE-WiFi, AP and hybrid checks are decided from the module id by
            // the module managers, not from bindType.
            return BleModuleManager.isBleWiFi(currentDevice.getModuleId());
        } else {
            return false;
        }
    }

    protected boolean isAp() {
        if (currentDevice != null) {
            return ApModuleManager.isAp(currentDevice.getModuleId());
        } else {
            return false;
        }
    }

    protected boolean isHyBird() {
        if (currentDevice != null) {
            return ApModuleManager.isHyBird(currentDevice.getModuleId());
        } else {
            return false;
        }
    }

    protected void setTopTitle(String title) {
        if (tophead != null) {
            tophead.setTitle(title);
        }
    }

    /**
     * Turns off the left button's red dot through setLeftRedDot(false).
     */
    protected void setLeftInVisible() {
        if (tophead != null) {
            tophead.setLeftRedDot(false);
        }
    }

    protected void setRightText(String text, View.OnClickListener clickListener) {
        if (tophead != null) {
            tophead.setUpTextOption(text, clickListener);
        }
    }

    protected void setRightIcon(int res, View.OnClickListener clickListener) {
        if (tophead != null) {
            tophead.setUpImgOption(res, clickListener);
        }
    }


    /**
     * Shows the denied permission names to the user as a tip.
     */
    public void onPermissionDead(String deniedPermissions) {
        tips(deniedPermissions);
    }

    /**
     * 显示允许权限的dialog
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.calsalio.basic.R.string.common_basic_help);
        builder.setMessage(com.calsalio.basic.R.string.common_basic_string_help_text);
        builder.setNegativeButton(com.calsalio.basic.R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(com.calsalio.basic.R.string.common_basic_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toAppSettings();
            }
        });
        // Not cancelable, so the dialog closes only through its Quit or Settings button.
        builder.setCancelable(false);
        builder.show();
    }

    public void showPermissionDialog(DialogInterface.OnClickListener toAppSettingsOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.calsalio.basic.R.string.common_basic_help);
        builder.setMessage(com.calsalio.basic.R.string.common_basic_string_help_text);
        builder.setNegativeButton(com.calsalio.basic.R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Unlike the no-argument variant, the Settings button runs the caller's listener, so that
        // listener must open the settings itself, for example through toAppSettings.
        builder.setPositiveButton(com.calsalio.basic.R.string.common_basic_settings, toAppSettingsOnClickListener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 跳转到设置页面
     */
    public void toAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the intent at this app's own details page.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }


    /**
     * loading框
     */
    private BaseDialog mCustomDialog;
    private CommonProgressDialog mCommonProgressDialog;

    /**
     * 显示Loading对话框
     */
    public void showLoadingDialog(String txt) {
        // Show and hide each check for a custom loader on their own; they pair correctly only
        // while that registration is unchanged between the two calls.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            // mContext is cast to Activity for the custom loader, and the returned dialog is kept
            // so that hideLoadingDialog can pass it back.
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog()
                    .showLoading((Activity) mContext, txt);
        } else {
            if (mCommonProgressDialog == null) {
                // Created once and reused by later calls.
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(txt);
        }
    }


    /**
     * 隐藏Loading对话框
     */
    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (mCommonProgressDialog != null) {
                // Skipped while the activity is finishing; onDestroy dismisses the dialog instead.
                if (!isFinishing()) {
                    mCommonProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to the window of a
        // destroyed activity.
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
    }
}
