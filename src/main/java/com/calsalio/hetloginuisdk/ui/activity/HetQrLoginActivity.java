/*
 * Opens the camera to scan a QR code for logging in on another device, then forwards the code's id
 * to the verify screen. Entry goes through startHetQrLoginActivity, which requires login and, on
 * API 23 and later, camera permission. The ZBar view reports decodes to this activity as its
 * delegate; onStart and onStop start and stop the preview. A decoded string must use the
 * configured host before its last path segment is sent to QrLoginApi.scanQrcode.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.qrcode.QrLoginApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

/**
 * <pre>
 *     desc   : 扫码登陆入口
 * </pre>
 */

public class HetQrLoginActivity extends GeneralBaseActivity implements QRCodeView.Delegate {
    private QRCodeView mQRCodeView;

    public static void startHetQrLoginActivity(Activity activity) {

        // A caller that is not logged in is sent to the login screen; the scanner is never opened
        // without a session.
        if (!LoginApi.isLogin()) {
            HetLoginActivity.startHetLoginActivity(activity,null);
        } else {
            // From API 23 the camera permission is asked for at runtime. Denial shows a toast and
            // logs an error, and the scanner does not open. Older versions grant it at install, so
            // the scanner starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission
                        .CAMERA).subscribe(granted -> {
                    if (granted) {
                        Logc.i("@@@@@@@@@@@@@相机权限:申请成功");


                        startTargetActyWithoutAnim(activity, HetQrLoginActivity.class);
                    } else {
                        CommonToast.showShortToast(activity, activity.getString(R.string
                                .het_login_photo_pression_error));

                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                    }
                });
            } else {
                startTargetActyWithoutAnim(activity, HetQrLoginActivity.class);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan_login;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.het_qr_scan_login));
        setUpNavigateMode();
    }

    @Override
    public void initParams() {
        super.initParams();

        // onStart uses mQRCodeView, so it must be assigned before the first onStart.
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();

    }

    @Override
    protected void onStop() {
        // Releases the camera before super.onStop so other apps can use it while this screen is
        // hidden. onStart reopens it.
        mQRCodeView.stopCamera();  // 关闭摄像头预览
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Stops spotting and the camera so a single scan does not decode again while onResult
        // runs.
        mQRCodeView.stopSpotAndHiddenRect();

        mQRCodeView.stopCamera(); // 停止识别
        onResult(result);


    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {


    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showShortToast(this, getString(R.string.het_qr_scan_open_error));

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 2000 milliseconds to signal a successful decode.
        vibrator.vibrate(2000);
    }

    /**
     * 解析二维码，校验主机后取最后一段作为uuid
     *
     * @param scanResult 扫描结果
     */
    public void onResult(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_null));
            finish();
            return;
        }
        String[] resultStrs = scanResult.split("/");
        String hostUrl = AppGlobalHost.getHost();
        if (resultStrs.length >= 3) {
            String host = resultStrs[2];
            String hostIp = "203.0.113.50";

            // A QR code carrying this literal IP is treated as carrying the fixed host name below
            // before the comparison.
            if (host.equals(hostIp)) {
                host = "dp.vendor.example";
            }

            String scannedHostUrl = "https://" + host;
            if (!scannedHostUrl.equals(hostUrl)) {
                ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_net_error));
                finish();
                return;
            }
            String uuid = resultStrs[resultStrs.length - 1];

            parseQrCode(uuid);
        } else {
            ToastUtil.showShortToast(this, getResources().getString(R.string.het_qr_scan_error));
        }
        // Reached on both the match and the too-short path, so the scanner closes right after the
        // request is issued. The verify screen is opened later from parseQrCode's callback.
        finish();


    }

    /**
     * 扫描二维码之后调用接口
     *
     * @param uuid uuid
     */
    private void parseQrCode(final String uuid) {
        Logc.d("uuid : ", uuid);
        QrLoginApi qrLoginApi = new QrLoginApi(this);
        qrLoginApi.scanQrcode("", uuid)
                .subscribe(result -> {
                    // Only a successful scan opens the verify screen, with the id in the bundle
                    // under "uuid". A non-ok result shows nothing, and errors show their message.
                    if (result.isOk()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", uuid);
                        HetQrLoginVerifyActivity.startHetQrLoginVerifyActivity(this, bundle);
                    }

                }, throwable -> {
                    ToastUtil.showShortToast(this, throwable.getMessage());
                });

    }


}
