/*
 * Singleton that opens the QR scanner and turns the scanned text into the next binding screen.
 * startQrBind registers this object as the scan listener and keeps the calling activity weakly.
 * When QrScanActivity delivers text, onQrResult decodes it with HeTQrDecoder, may replace a
 * structured result using a custom OnQrDecoder, or lets IQrResultInterceptor modules claim it as a
 * bar code. processQrResult then switches on the command: old-format codes go straight to
 * DeviceScanActivity, while bar codes and structured codes are first looked up through ApiBind.
 * Failures go to HetBindUiSdkManager.onFailed. The startQrScanner overloads open the scanner with
 * the caller's own listener and skip this processing.
 */
package com.calsalio.bind.ui.qr;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.OnQrDecoder;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;
import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.exception.BindException;
import com.calsalio.bind.ui.exception.ErrorCode;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.qr.IQrResultInterceptor;
import com.calsalio.newbind.ui.util.BindConst;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.functions.Action1;

/**
 * 二维码扫描和解析
 */

public class HeTQrSDK implements OnQrScanListener {

    private static volatile HeTQrSDK instance;

    public static HeTQrSDK getInstance() {
        if (instance == null) {
            synchronized (HeTQrSDK.class) {
                if (instance == null) {
                    instance = new HeTQrSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Optional. When set, it takes over decoding of every code that the default decoder reads as a
     * QrCodeBean.
     */
    private OnQrDecoder onQrDecoder;

    public void setOnQrDecoder(OnQrDecoder onQrDecoder) {
        this.onQrDecoder = onQrDecoder;
    }

    /**
     * 开始扫描
     *
     * @param context
     */
    public void startQrBind(Activity context) {
        // Camera id 0 makes QrScanActivity use the default camera. Any id other than 0 or -1
        // selects a front-facing camera.
        startQrBind(context,0);
    }

    /**
     * 开始扫描
     * @param context
     */
    public void startQrScanner(Activity context,OnQrScanListener onQrScanListener) {
        QrScanActivity.startQrScan(context,onQrScanListener);

    }

    public void startQrScanner(Activity context,OnQrScanListener onQrScanListener,OnScanErrorCallback onScanErrorCallback) {
        // Uses the default camera; the error callback receives camera probe and open failures from
        // the scanner.
        QrScanActivity.startQrScan(context,onQrScanListener,onScanErrorCallback,0);

    }

    /**
     * 开始扫描
     *
     * @param context
     */
    public void startQrBind(Activity context, int cameraId) {
        // Held weakly for processQrResult, which opens the next screens from it once the
        // asynchronous product lookups return.
        this.activityRef = new WeakReference<>(context);
        //二维码扫码
        QrScanActivity.startQrScan(context, this,cameraId);
    }


    private Activity activity;

    /**
     * Weak, so this singleton does not keep the launching activity alive once it closes.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Returns null when no activity was registered, when it has been collected, or when it is
     * finishing. Callers then skip navigation instead of starting screens from a dead context.
     */
    private Activity getActivity() {
        Activity current = activityRef == null ? null : activityRef.get();
        return current == null || current.isFinishing() ? null : current;
    }


    /**
     * 二维码结果的处理
     *
     * @param bean
     */
    private void processQrResult(HeTQrResultBean bean) {
        // Null arrives when neither the decoders nor any interceptor recognized the text. The scan
        // then ends with no next screen and no failure report.
        if (bean == null) {
            return;
        }
        // Commands come from HeTQrDecoder or are set in onQrResult; any other value matches no
        // case and does nothing.
        switch (bean.getCommand()) {
            // Old-format codes already carry a DeviceProductBean, so no server lookup is made. The
            // product is passed to DeviceScanActivity under the "DeviceProductBean" key.
            case HeTQrDecoder.QR_OLD: {
                Activity activity = getActivity();
                if (bean.getData() instanceof DeviceProductBean && activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DeviceProductBean",(DeviceProductBean) bean.getData());
                    AppTools.startForwardActivity(activity, DeviceScanActivity.class,bundle,false);
                }
            }
            break;

            case HeTQrDecoder.QR_BAR: {
                if (bean.getData() instanceof String) {
                    String barCode = (String) bean.getData();
                    // The lookup callbacks may run after the scanner has finished, which is why
                    // the activity is re-read from the weak reference inside them.
                    ApiBind.getInstance().getProductByBarCode(barCode).subscribe(new Action1<ApiResult<DeviceProductBean>>() {
                        @Override
                        public void call(ApiResult<DeviceProductBean> productApiResult) {
                            // Code 0 means success; any other code is reported as a plain
                            // Exception carrying the server message.
                            if (productApiResult.getCode() == 0) {
                                // A successful response with no product is reported as a
                                // BindException with code QR_FORMAT_ERROR, and no screen opens.
                                if (productApiResult.getData() == null) {
                                    HetBindUiSdkManager.getInstance().onFailed(new BindException("qr code is error rule", ErrorCode.QR_FORMAT_ERROR));
                                    return;
                                }
                                DeviceProductBean productBean = productApiResult.getData();
                                Activity activity = getActivity();
                                if (productBean != null && activity != null) {
                                    // The scanned bar code is stored on the product before the
                                    // product is handed to the Wi-Fi input screen.
                                    productBean.setQrCode((String) bean.getData());
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("DeviceProductBean",productBean);
                                    AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle,false);
                                }
                            } else {
                                HetBindUiSdkManager.getInstance().onFailed(new Exception(productApiResult.getMsg()));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Transport or stream errors reach onFailed as the raw Throwable.
                            HetBindUiSdkManager.getInstance().onFailed(throwable);
                        }
                    });
                }

            }
            break;
            // Both structured formats resolve the same way, by the value of QrCodeBean.getA()
            // turned into text. QR_THR beans come from the custom OnQrDecoder in onQrResult.
            case HeTQrDecoder.QR_NEW:
            case HeTQrDecoder.QR_THR: {
                if (bean.getData() instanceof QrCodeBean) {
                    final QrCodeBean data = (QrCodeBean) bean.getData();
                    ApiBind.getInstance().getProductByIdOrCode(String.valueOf(data.getA()), null)
                            .subscribe(new Action1<ApiResult<DeviceProductBean>>() {

                                @Override
                                public void call(ApiResult<DeviceProductBean> productApiResult) {
                                    if (productApiResult.getCode() == 0) {
                                        DeviceProductBean productBean = productApiResult.getData();
                                        Activity activity = getActivity();
                                        if (productBean != null && activity != null) {
                                            // The MAC address and IMEI read from the code are
                                            // copied onto the server's product before the next
                                            // screen is chosen.
                                            productBean.setDeviceMacAddr(data.getM());
                                            productBean.setImei(data.getI());


                                            // MAC- or IMEI-bound products are marked as QR-code
                                            // bind mode and go to DeviceScanActivity. In the other
                                            // branch, productApiResult.getData() is the same
                                            // object as productBean, so it still carries the
                                            // copied MAC and IMEI, but its bind mode is left
                                            // unchanged.
                                            if (BindConst.isBindTypeMacOrIMEI(productBean.getBindType())) {
                                                Bundle bundle = new Bundle();
                                                productBean.setBindMode(BindMode.QRCODE);
                                                bundle.putSerializable("DeviceProductBean",productBean);
                                                AppTools.startForwardActivity(activity,DeviceScanActivity.class, bundle,false);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("DeviceProductBean", productApiResult.getData());
                                                AppTools.startForwardActivity(activity, DeviceInputWiFiActivity.class, bundle,false);
                                            }
                                        }
                                    } else {
                                        HetBindUiSdkManager.getInstance().onFailed(new Exception(productApiResult.getMsg()));
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    HetBindUiSdkManager.getInstance().onFailed(throwable);
                                }
                            });
                }
            }
            break;


        }
    }


    @Override
    public void onQrResult(String s) {
        //默认的解析规则
        HeTQrResultBean bean = new HeTQrDecoder().onDecode(s);
        // If the default decoder yields a QrCodeBean and a custom decoder is set, the custom
        // result replaces it entirely and is wrapped as QR_THR. If the custom decoder returns
        // null, the scan is dropped even though the default decoder succeeded. Results whose data
        // is not a QrCodeBean keep their command.
        if(bean != null && bean.getData() instanceof QrCodeBean && onQrDecoder!= null){
            QrCodeBean qrCodeBean = onQrDecoder.onDecode(s);
            bean = null;
            if(qrCodeBean!= null){
                bean = new HeTQrResultBean();
                bean.setCommand(HeTQrDecoder.QR_THR);
                bean.setData(qrCodeBean);
            }
        }else if(bean instanceof HeTQrResultBean){

        }else{
            bean = null;
            // Interceptors are asked only when the default decoder returned null. A null list and
            // an empty list both mean the text is dropped.
            List<IQrResultInterceptor> resultInterceptors = ModuleApiService.getInstances(IQrResultInterceptor.class);
            if(resultInterceptors!= null && !resultInterceptors.isEmpty()){
                for(IQrResultInterceptor resultInterceptor : resultInterceptors){
                    if(resultInterceptor!= null){
                        // The returned command is only compared with -1. Any other value turns the
                        // raw text into a QR_BAR bean, which leads to a bar-code lookup. When
                        // several interceptors claim the text, each rebuilds the same bean.
                        int command =  resultInterceptor.onInterceptor(s);
                        if(command != -1){
                            bean = new HeTQrResultBean();
                            bean.setCommand(HeTQrDecoder.QR_BAR);
                            bean.setData(s);
                        }
                    }
                }
            }
        }
        //处理二维码结果
        processQrResult(bean);
    }
}
