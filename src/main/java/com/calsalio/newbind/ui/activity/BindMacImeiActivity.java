/*
 * Binds a cloud device from a MAC address or IMEI that the user types in or fills in by scanning a
 * QR code. The bind button checks the text against the product's bind type, calls
 * ApiBind.bindDevice and reports the outcome to HetNewBindSdkManager before closing. The scan icon
 * starts a QR scan activity loaded by name with request code 0. onActivityResult passes the
 * returned text to praseMacImeiQr, which either hands it to a decoder registered for the product
 * or extracts a MAC or IMEI through processQrResult, and the result is put into the input field
 * for the user to confirm.
 */
package com.calsalio.newbind.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnQrDecode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.impl.HeTQrDecoder;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.exception.ImeiMacException;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.newbind.ui.view.widget.ClearEditText;

import java.lang.reflect.InvocationTargetException;

import rx.functions.Action1;

/**
 * 云端mac imei 绑定页
 */
public class BindMacImeiActivity extends NewBindBaseActivity {

    private static final String TAG = "BindMacImeiActivity";
    private ClearEditText mClearEditText;
    private ImageView scan_scan;
    /**
     * Set by bind() from the input length and passed together to bindDevice, which receives null
     * for an identifier that was never set.
     */
    private String mMac;
    private String mImei;
    private int mBindType;
    private int mProductId = -1;
    private String mDeviceName;

    private TextView mTvTip1;
    private TextView mTvTip2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mac_imei;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_ap_scan_title));
        mClearEditText = (ClearEditText) findViewById(R.id.et_activity_bind_macorimei);
        scan_scan = (ImageView) findViewById(R.id.scan_scan);

        mClearEditText.setmShowClearIcon(true);
        findViewById(R.id.btn_activity_bind_macorimei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });

        scan_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQrScan();
            }
        });
    }

    protected void bind() {
        mBindType = currentDevice.getBindType();
        String macOrImel = mClearEditText.getText().toString().trim();

        if (TextUtils.isEmpty(macOrImel)) {
            tips(getResources().getString(R.string.bind_macimei_tips1));
            return;
        }
        // For MAC-or-IMEI bind types the length picks the identifier: 12 characters such as
        // AABBCCDDEEFF are taken as a MAC, 15 as an IMEI, and any other length, for example 13,
        // shows a tip and stops before any request; other bind types skip this check.
        if (BindConst.isBindTypeMacOrIMEI(mBindType)) {
            if (macOrImel.length() == 12) {
                mMac = macOrImel;
            } else if (macOrImel.length() == 15) {
                mImei = macOrImel;
            } else {
                tips(getResources().getString(R.string.bind_macimei_tips2));
                return;
            }
        }
        // The success handler closes the activity whatever the result code is; the error handler
        // closes it only when a throwable is delivered.
        ApiBind.getInstance().bindDevice(currentDevice.getProductId(), mMac, mImei).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> bindSucessBeanApiResult) {
                // Code 0 means success: the returned device id and user key are wrapped in a
                // DeviceBean and handed to the manager; any other code is reported as an
                // ImeiMacException carrying the server message and code.
                if (bindSucessBeanApiResult.getCode() == 0) {
                    // The manager calls can throw reflection exceptions; these are only printed,
                    // so no outcome is reported in that case, but the activity still closes.
                    try {
                        DeviceBean deviceBean = new DeviceBean();
                        deviceBean.setDeviceId(bindSucessBeanApiResult.getData().getDeviceId());
                        deviceBean.setUserKey(bindSucessBeanApiResult.getData().getUserKey());
                        HetNewBindSdkManager.getInstance().onSucess(deviceBean, 0);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        HetNewBindSdkManager.getInstance().onFailed(new ImeiMacException(bindSucessBeanApiResult.getMsg(), bindSucessBeanApiResult.getCode()));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                if (throwable != null) {
                    try {
                        HetNewBindSdkManager.getInstance().onFailed(throwable);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    closeActivity();
                }
            }
        });
    }

    /**
     * Passes the current product to the scan screen under the same key name; request code 0 is the
     * one onActivityResult checks, and if the scan class is missing, the error is printed and
     * nothing opens.
     */
    public void onQrScan() {
        // 跳转界面

        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putSerializable("DeviceProductBean", currentDevice);
        intent.putExtras(bundle);
        try {
            intent.setClass(this, Class.forName("com.calsalio.bind.ui.qr.QrScanActivity"));
            startActivityForResult(intent, 0);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理二维码结果
     */
    private String processQrResult(HeTQrResultBean bean) {
        if (bean == null) {
            return null;
        }

        // Depending on the command, takes the MAC first and the IMEI as a fallback from the
        // decoded data, or takes the whole vendor string; an unexpected data type, empty fields or
        // an unknown command leave this null.
        String deviceMacORImei = null;

        switch (bean.getCommand()) {
            case 0://产品码
                if (bean.getData() instanceof DeviceProductBean) {
                    DeviceProductBean device = (DeviceProductBean) bean.getData();
                    if (!TextUtils.isEmpty(device.getDeviceMacAddr())) {
                        deviceMacORImei = device.getDeviceMacAddr();
                    } else if (!TextUtils.isEmpty(device.getImei())) {
                        deviceMacORImei = device.getImei();
                    }
                }
                break;
            case 1://设备码
            case 3: //自定义二维码
                if (bean.getData() instanceof QrCodeBean) {
                    QrCodeBean deviceCode = (QrCodeBean) bean.getData();
                    if (!TextUtils.isEmpty(deviceCode.getM())) {
                        deviceMacORImei = deviceCode.getM();
                    } else if (!TextUtils.isEmpty(deviceCode.getI())) {
                        deviceMacORImei = deviceCode.getI();
                    }
                }
                break;
            case 2://厂商码
                if (bean.getData() instanceof String) {
                    String vendorCode = (String) bean.getData();
                    if (!TextUtils.isEmpty(vendorCode)) {
                        deviceMacORImei = vendorCode;
                    }
                }
                break;
            default:
        }

        return deviceMacORImei;
    }

    /**
     * 解析mac imei以及二维码格式
     */
    private String praseMacImeiQr(String result) {

        if (currentDevice == null) {
            return null;
        }

        int productId = currentDevice.getProductId();
        HeTQrResultBean bindQrBean = null;
        HeTQrDecoder decoder = new HeTQrDecoder();
        bindQrBean = decoder.onDecode(result);

        //解析为het的二维码透传给第三方
        OnQrDecode mOnQrDecode = HeTBindApi.getInstance().getQrBindApi().getQrDecoder(productId);
        // QrCodeBean data with a decoder registered for this product goes to that decoder, and its
        // non-null answer is returned; a null answer yields null rather than falling back to
        // processQrResult.
        if (bindQrBean != null && bindQrBean.getData() instanceof QrCodeBean && mOnQrDecode != null) {
            result = mOnQrDecode.onDecode(productId, result);
            if (result != null) {
                return result;
            }
        } else if (bindQrBean instanceof HeTQrResultBean) {
            return processQrResult(bindQrBean);
        }

        return null;
    }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 0 matches onQrScan; the scanned text arrives in the qrcode extra, and
            // only a non-empty parsed value overwrites the input field.
            if (requestCode == 0) {
                if (data != null) {
                    String result = data.getStringExtra("qrcode");
                    if (!TextUtils.isEmpty(result)) {
                        String qrResult = praseMacImeiQr(result);
                        if (!TextUtils.isEmpty(qrResult)) {
                            mClearEditText.setText(qrResult);
                        }
                    }
                }
            }
        }

}
