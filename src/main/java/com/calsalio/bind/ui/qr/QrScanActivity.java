/*
 * Scanner screen that opens a camera, decodes codes through a ZBar view and hands the text back.
 * Launchers pass the result listener, optional error callback and camera id through static fields
 * set just before the activity starts, so the most recent launch's values apply. onStart probes
 * the camera with isCameraCanUse and starts preview and scanning only if the probe succeeds;
 * onStop stops the camera. A successful scan vibrates, stops scanning, calls the listener, returns
 * the text as the "qrcode" result extra and finishes.
 */
package com.calsalio.bind.ui.qr;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.utils.MiuiUtils;

public class QrScanActivity extends BaseBindActivity implements QRCodeView.Delegate {


    /**
     * Shared by all instances, overwritten by each startQrScan call, and cleared in onDestroy.
     */
    private static OnQrScanListener onQrScanResult;
    /**
     * 0 or -1 selects the default camera; any other value selects a front-facing camera.
     */
    private static int mCameraId = 0;
    private QRCodeView mQRCodeView;
    /**
     * Flashlight state for onLightClick; it starts false, so the first click turns the light on.
     */
    private boolean isLightOn;
    private static OnScanErrorCallback onQrerrorCallback;

    public static void startQrScan(Context context, OnQrScanListener onQrScanResult) {
        startQrScan(context, onQrScanResult, 0);
    }

    public static void startQrScan(Context context, OnQrScanListener onQrScanResult, int cameraId) {
        startQrScan(context, onQrScanResult, null, cameraId);
    }


    /**
     * The statics are assigned before startActivity, so they are already in place when the new
     * screen's lifecycle reads them.
     */
    public static void startQrScan(Context context, OnQrScanListener onQrScanResult, OnScanErrorCallback onQrerrorCallback, int cameraId) {
        QrScanActivity.onQrScanResult = onQrScanResult;
        QrScanActivity.onQrerrorCallback = onQrerrorCallback;
        Intent intent = new Intent(context, QrScanActivity.class);
        QrScanActivity.mCameraId = cameraId;
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            if (mCameraId == 0 || mCameraId == -1) {
                // Camera.open() returns null on devices without a back-facing camera; the
                // resulting NullPointerException at getParameters is caught as a failure.
                mCamera = Camera.open();
            } else {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                // For a non-default id, each front-facing camera is opened in turn after the
                // previous one is released, so the last one found is the one tested. If none is
                // front-facing, mCamera stays null and the failure is caught below.
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            if (mCamera != null) {
                                mCamera.release();
                                mCamera = null;
                            }
                            mCamera = Camera.open(i);
                        } catch (RuntimeException e) {
                            canUse = false;
                            // The rethrow sends the failure to the outer catch, which shows the
                            // dialog and calls the error callback.
                            throw e;
                        }
                    }
                }

            }
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            if (MiuiUtils.isMIUI()){
                showPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MiuiUtils.jumpToPermissionsEditorActivity(QrScanActivity.this);
                    }
                });
            }
            if (onQrerrorCallback != null) {
                onQrerrorCallback.onScanError(e);
            }
        }
        // Released on both paths, so the camera is free when onStart asks the ZBar view to open
        // it.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera getCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(i);
                } catch (RuntimeException e) {
                }
            }
        }
        return cam;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_qrcode_scan_name));
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);

        // Routes decode results to onScanQRCodeSuccess and camera errors to
        // onScanQRCodeOpenCameraError.
        mQRCodeView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the probe fails, the screen stays open with no preview.
        if (isCameraCanUse()) {
            //开启相机
            if (mCameraId == 0 || mCameraId == -1) {
                mQRCodeView.startCamera();
            } else {
                // Same camera-id rule as isCameraCanUse, so the kind of camera started matches the
                // one probed.
                mQRCodeView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            //展示扫描框内
            mQRCodeView.startSpotAndShowRect();

        }
    }

    @Override
    protected void onStop() {
        // Frees the camera whenever the screen is hidden; onStart probes and opens it again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        // Only the result listener is cleared here; the error callback and camera id keep their
        // values.
        onQrScanResult = null;
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // 200 milliseconds of vibration as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        mQRCodeView.stopSpotAndHiddenRect();
        mQRCodeView.stopCamera();
        if (onQrScanResult != null) {
            // The listener runs before finish(). A listener that opens a screen right away, as
            // HeTQrSDK does for old-format codes, therefore does so while this activity is still
            // in place.
            onQrScanResult.onQrResult(result);
        }
        // Also returns the text with RESULT_OK for launchers that started this screen for a
        // result. A null result finishes without setting one.
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", result);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera open failures from the ZBar view reach only the error callback; the screen itself
        // stays open.
        if (onQrerrorCallback != null) {
            onQrerrorCallback.onScanError(new Exception("Qr open camera error"));
        }
    }

    public void onLightClick(View view) {
        // The button's background, its selected state and the torch switch together, so the button
        // always shows the current light state.
        if (isLightOn) {
            view.setBackgroundResource(R.mipmap.zbar_light_nor);
            view.setSelected(false);
            mQRCodeView.closeFlashlight();
        } else {
            view.setBackgroundResource(R.mipmap.zbar_light_sel);
            view.setSelected(true);
            mQRCodeView.openFlashlight();
        }
        isLightOn = !isLightOn;
    }
}
