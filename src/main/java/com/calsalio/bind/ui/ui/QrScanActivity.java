/*
 * Runs a camera-based QR and barcode scanner for device binding and routes each decoded string to
 * the next bind step. initView reads an optional DeviceProductBean from the intent extras and the
 * scan listener from HetBindUiSdkManager. onStart probes the camera with isCameraCanUse and only
 * then starts the ZBar preview, using a front-facing camera when the SDK's camera type is neither
 * 0 nor -1. A decode arrives in onScanQRCodeSuccess, which stops scanning and passes the text to
 * onResult. onResult either returns a product-decoded value to the caller through setResult or
 * hands the text to parseQrCode, which tries a path-style format, then a URL with a JSON query
 * parameter, then a server barcode lookup, and reports failures through
 * HetBindUiSdkManager.onFailed.
 */
package com.calsalio.bind.ui.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnQrDecode;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.callback.OnQrScanListener;
import com.calsalio.bind.ui.exception.BindException;
import com.calsalio.bind.ui.utils.MiuiUtils;
import com.calsalio.log.Logc;

import java.io.Serializable;

import rx.functions.Action1;

public class QrScanActivity extends BaseBindActivity implements QRCodeView.Delegate {
    /**
     * Product chosen before scanning, or null when the intent carries none; parseQrCodeVersion1
     * creates one when it is null and fills it from the code.
     */
    private DeviceProductBean productBean;
    /**
     * Host-supplied listener taken from the SDK manager; when its onQrScanResult returns true,
     * onResult skips the normal parsing.
     */
    private OnQrScanListener qrScanListener;
    /**
     * Mirrors the flashlight state; it starts false and flips on each onLightClick.
     */
    private boolean isLightOn;
    private QRCodeView mQRCodeView;
    private static final int BACK = 2;
    private static final int FRONT = 1;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Probes whether the camera the scanner will use can be opened and configured, and releases it
     * before returning so that startCamera can open it again. Any failure yields false and, on
     * MIUI, also shows a dialog whose button opens the system permission editor.
     */
    @TargetApi(9)
    public boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Camera type 0 or -1 selects the default camera, and any other value searches for a
            // front-facing one, matching the branch that onStart takes.
            if (HetBindUiSdkManager.getInstance().getCameraType() == 0 || HetBindUiSdkManager.getInstance().getCameraType() == -1) {
                mCamera = Camera.open();
            }else {
                mCamera = null;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                // Each front-facing camera found is opened after the previous one is released, so
                // only the last one stays open; a RuntimeException from open marks the probe
                // failed, but the loop keeps going.
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            if (mCamera != null) {
                                mCamera.release();
                                mCamera = null;
                            }
                            mCamera = Camera.open(camIdx);
                        } catch (RuntimeException e) {
                            canUse = false;
                        }
                    }
                }
            }
            // Reading the parameters and writing them back checks that the camera is really
            // usable; if no camera was opened, this call throws and the catch reports failure.
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            if (MiuiUtils.isMIUI()) {
                showPermissionDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        MiuiUtils.jumpToPermissionsEditorActivity(QrScanActivity.this);
                    }
                });
            }
        }

        // The camera is released on every path, so it is free again when onStart calls
        // startCamera.
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    @TargetApi(9)
    private Camera getCamera() {
        Camera camera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(camIdx);
                } catch (RuntimeException e) {
                }
            }
        }
        return camera;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    /**
     * Binds the ZBar view as the scan delegate and caches the SDK's scan listener; onStart, onStop
     * and onDestroy all use the mQRCodeView set here.
     */
    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_qrcode_scan_name));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productBean = (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        qrScanListener = HetBindUiSdkManager.getInstance().getQrScanListener();
    }

    /**
     * The preview starts only when the probe succeeds, otherwise the view stays idle. The camera
     * choice repeats the type check in isCameraCanUse, so the probe tests the same camera that is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isCameraCanUse()) {
            if (HetBindUiSdkManager.getInstance().getCameraType() == 0 || HetBindUiSdkManager.getInstance().getCameraType() == -1) {
                mQRCodeView.startCamera();
            }else {
                mQRCodeView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            mQRCodeView.startSpotAndShowRect();
        }
    }

    /**
     * Stopping here and restarting in onStart frees the camera whenever the activity is hidden.
     */
    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * Gives a 200 ms haptic cue for each successful decode.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * When the listener claims the text, only the product's decoder runs, its output is discarded,
     * and the activity closes. Otherwise a non-null decoder result goes back to the caller as the
     * "qrcode" extra with RESULT_OK; failing that, parseQrCode routes the raw text. closeActivity
     * runs on every path except the setResult one.
     */
    public void onResult(String result) {
        Logc.i("QR Scan Result:" + result);
        if (qrScanListener != null && qrScanListener.onQrScanResult(result)) {
            processMacImeiQr(result);
        }else {
            String qr = processMacImeiQr(result);
            if (qr != null) {
                Intent intent = new Intent();
                intent.putExtra("qrcode", qr);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            parseQrCode(result);
        }
        closeActivity();
    }

    /**
     * Returns the product-specific decode of content, or null when no product was passed in, no
     * decoder is registered for its productId, or the decoder returns null or an empty string.
     */
    private String processMacImeiQr(String content) {
        if (productBean == null) {
            return null;
        }

        int productId = productBean.getProductId();
        OnQrDecode onQrDecode = HeTBindApi.getInstance().getQrBindApi().getQrDecoder(productId);
        if (onQrDecode == null) {
            return null;
        }

        content = onQrDecode.onDecode(productId, content);
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        return content;
    }

    private void parseQrCode(String qrCode) {
        // An empty scan is reported as a failure, so the parsers below always receive a non-empty
        // string.
        if (TextUtils.isEmpty(qrCode)) {
            HetBindUiSdkManager.getInstance().onFailed(new Exception("qrcode is null"));
            return;
        }
        // Formats are tried in order and the first parser returning true claims the code.
        // parseBarCode accepts any non-empty string, so it must stay last among the parsers.
        if (parseQrCodeVersion1(qrCode)) {//解析版本1二维码规则
            return;
        }
        if (parseQrCodeVersion2(qrCode)) {//解析版本2二维码规则
            return;
        }
        if (parseBarCode(qrCode)) {//设备条码查询
            return;
        }
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setQrCodeStr(qrCode);
        HetBindUiSdkManager.getInstance().onSucess(deviceBean, 1);
    }

    /**
     * Handles path-style codes by reading the last six slash-separated segments from the end, so
     * any leading scheme or host is ignored. Only the sixth segment from the end must equal
     * "qrcode", ignoring case; each numeric id is set only when Utils.isNum accepts it, and the
     * earlier value is kept otherwise.
     */
    private boolean parseQrCodeVersion1(String qrcode) {
        //取最后6段：qrcode/<未使用>/<brandId>/<deviceTypeId>/<deviceSubtypeId>/<mac_address>
        String[] qrRuleData = qrcode.split("/");
        // Needs at least 7 segments. For example, "a/qrcode/5/6/7/8/9" gives length 7, url_type
        // "qrcode", brandId 6, deviceTypeId 7, deviceSubtypeId 8 and deviceMacAddr "9".
        if (qrRuleData == null || qrRuleData.length <= 6) {
            return false;
        }

        if (productBean == null) {
            productBean = new DeviceProductBean();
        }
        int length = qrRuleData.length;
        String macAddr = qrRuleData[length - 1];
        String subtypeId = qrRuleData[length - 2];
        String typeId = qrRuleData[length - 3];
        String brandId = qrRuleData[length - 4];
        String com_type = qrRuleData[length - 5];
        String url_type = qrRuleData[length - 6];
        if (url_type == null || !url_type.equalsIgnoreCase("qrcode")) {//二维码区分
            return false;
        }
        // The mac segment is stored as it is, with no format check.
        productBean.setDeviceMacAddr(macAddr);

        if (subtypeId != null && Utils.isNum(subtypeId)) {
            int subtype = Integer.valueOf(subtypeId);
            productBean.setDeviceSubtypeId(subtype);
        }

        if (typeId != null && Utils.isNum(typeId)) {
            int type = Integer.valueOf(typeId);
            productBean.setDeviceTypeId(type);
        }

        if (brandId != null && Utils.isNum(brandId)) {
            int brand = Integer.valueOf(brandId);
            productBean.setBrandId(brand);
        }

        if (url_type != null && Utils.isNum(url_type)) {
            int bindType = Integer.valueOf(url_type);
            productBean.setBindType(bindType);
        }

        // A product whose bind type is not 1 is switched to QR-code binding with bind type 2 and
        // module 1, then sent to DeviceScanActivity. With bind type 1 nothing opens, yet the
        // method still returns true, so no later parser runs.
        if (productBean.getBindType() != 1) {
            productBean.setBindType(2);
            productBean.setBindMode(BindMode.QRCODE);
            productBean.setModuleId(1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", productBean);
            jumpToTarget(DeviceScanActivity.class, bundle);
        }
        return true;
    }

    /**
     * Handles URLs whose "param" query value is a JSON object, using field a as the product id or
     * code for a server lookup. A non-hierarchical URI, a missing or empty param, malformed JSON
     * or a null parse returns false, which gives the barcode lookup its turn.
     */
    private boolean parseQrCodeVersion2(String qrcode) {
        //规则：https://qr.example/qr?param=${deviceInfoJson}
        //deviceInfo的json格式：{“a”:“100062”,”b”:”0”,”c”:”11111”}
        //其中a表示productId
        Uri uri = Uri.parse(qrcode);
        if (!uri.isHierarchical()) {
            return false;
        }
        String deviceInfoJson = uri.getQueryParameter("param");
        if (TextUtils.isEmpty(deviceInfoJson)) {
            return false;
        }
        Gson gson = new Gson();
        QrCodeBean qrCodeBean;
        try {
            qrCodeBean = gson.fromJson(deviceInfoJson, QrCodeBean.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        if (qrCodeBean == null) {
            return false;
        }
        // The lookup is asynchronous, so true is returned at once and the result arrives later.
        // Code 0 opens DeviceInputWiFiActivity with the returned data as DeviceProductBean; any
        // other code, or a thrown error, goes to onFailed.
        ApiBind.getInstance().getProductByIdOrCode(qrCodeBean.getA() + "", null)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult apiResult) {
                        if (apiResult.getCode() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceProductBean", (Serializable) apiResult.getData());
                            jumpToTarget(DeviceInputWiFiActivity.class, bundle);
                        } else {
                            HetBindUiSdkManager.getInstance().onFailed(new Exception(apiResult.getMsg()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        HetBindUiSdkManager.getInstance().onFailed(throwable);
                    }
                });
        return true;
    }

    /**
     * Treats any non-empty text as a barcode, asks the server for the product, and returns true as
     * soon as the request is subscribed. A success code with null data is reported as a
     * BindException with code 1000001, a non-zero code is reported with the server message, and a
     * thrown error is passed on as it is.
     */
    private boolean parseBarCode(String qrcode) {
        //设备条码扫描查询
        if (TextUtils.isEmpty(qrcode)) {
            return false;
        }
        ApiBind.getInstance().getProductByBarCode(qrcode)
                .subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                    @Override
                    public void call(ApiResult<DeviceProductBean> apiResult) {
                        if (apiResult.getCode() == 0) {
                            if (apiResult.getData() == null) {
                                HetBindUiSdkManager.getInstance().onFailed(new BindException("qr code is error rule", 1000001));
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("DeviceProductBean", apiResult.getData());
                            jumpToTarget(DeviceInputWiFiActivity.class, bundle);
                        } else {
                            HetBindUiSdkManager.getInstance().onFailed(new Exception(apiResult.getMsg()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        HetBindUiSdkManager.getInstance().onFailed(throwable);
                    }
                });
        return true;
    }

    /**
     * Scanning and the camera stop before the result is handled, so the same code is not decoded
     * again while parsing or navigation is in progress.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        mQRCodeView.stopSpotAndHiddenRect();
        mQRCodeView.stopCamera();
        onResult(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean dark) {

    }

    /**
     * A failure to open the camera is reported to the SDK; the activity itself stays open.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        HetBindUiSdkManager.getInstance().onFailed(new Exception("open camera error"));
    }

    /**
     * Toggles the flashlight, the button icon and its selected state together; isLightOn is
     * flipped after the change, so the next click reverses it.
     */
    public void onLightClick(View view) {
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
