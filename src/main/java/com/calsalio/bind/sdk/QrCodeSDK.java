/*
 * Turns scanned QR or bar-code text into a product lookup and reports the outcome through
 * OnQrCodeDecodeListener. onQrDecode tries the built-in HeTQrDecoder first. It then tries either a
 * caller-supplied OnQrDecoder or the IQrResultInterceptor instances registered with
 * ModuleApiService, and wraps any match in a HeTQrResultBean tagged with a command code.
 * decodeQrCode switches on that code: old-format results go straight to the listener, while new,
 * third-party and bar-code results are resolved by a BindHttpApi request whose callbacks fire
 * later. The decoder and listener live on the singleton, so a listener keeps receiving every later
 * result until it is replaced.
 */
package com.calsalio.bind.sdk;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.sdk.qrcode.callback.OnQrCodeDecodeListener;
import com.calsalio.bind.logic.sdk.qr.decode.OnQrDecoder;
import com.calsalio.bind.sdk.qrcode.decode.impl.HeTQrDecoder;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.qr.IQrResultInterceptor;

import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * <pre>
 *     desc   : 二维码解析SDK
 * </pre>
 */

public class QrCodeSDK {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile QrCodeSDK instance;

    /**
     * Optional; consulted only when the built-in decoder returns null.
     */
    private OnQrDecoder onQrDecoder;
    private OnQrCodeDecodeListener onQrCodeDecodeListener;

    public static QrCodeSDK getInstance() {
        if (instance == null) {
            synchronized (QrCodeSDK.class) {
                if (instance == null) {
                    instance = new QrCodeSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 二维码解析
     */
    public boolean onQrDecode(final String data) {
        // A true result means some decoder matched and the result was handed on. The product
        // lookup finishes later through the listener, so true does not mean a product was found.
        HeTQrDecoder hetQrDecoder = new HeTQrDecoder();
        HeTQrResultBean hetQrResultBean = hetQrDecoder.onDecode(data);
        // The custom decoder runs only when the built-in one fails and a custom decoder is set.
        // The else branch runs both after a built-in match and when no custom decoder exists, so
        // an interceptor can replace a built-in result with a QR_BAR result.
        if (hetQrResultBean == null && onQrDecoder != null) {
            QrCodeBean qrCodeBean = onQrDecoder.onDecode(data);
            if (qrCodeBean != null) {
                hetQrResultBean = new HeTQrResultBean();
                // QR_THR tags a result from the custom decoder; decodeQrCode treats it the same as
                // QR_NEW.
                hetQrResultBean.setCommand(HeTQrDecoder.QR_THR);
                hetQrResultBean.setData(qrCodeBean);
            }
        } else {
            //否则交给已注册的拦截器处理原始数据
            List<IQrResultInterceptor> hetQrCodeDecoders = ModuleApiService.getInstances(IQrResultInterceptor.class);
            if (hetQrCodeDecoders != null && !hetQrCodeDecoders.isEmpty()) {
                for (IQrResultInterceptor iHetDecoder : hetQrCodeDecoders) {
                    if (iHetDecoder == null) {
                        continue;
                    }
                    int result = iHetDecoder.onInterceptor(data);
                    // Any value other than -1 claims the data. Every claiming interceptor builds
                    // the same QR_BAR bean from the raw text, so later matches do not change the
                    // outcome.
                    if (result != -1) {
                        hetQrResultBean = new HeTQrResultBean();
                        hetQrResultBean.setCommand(HeTQrDecoder.QR_BAR);
                        hetQrResultBean.setData(data);
                    }

                }
            }
        }
        return decodeQrCode(hetQrResultBean) != null;
    }

    /**
     * 二维码数据处理
     */
    private HeTQrResultBean decodeQrCode(final HeTQrResultBean hetQrResultBean) {
        // With no match, the listener is not called and onQrDecode returns false.
        if (hetQrResultBean == null) {
            return hetQrResultBean;
        }


        switch (hetQrResultBean.getCommand()) {
            case HeTQrDecoder.QR_OLD:
                // Old-format codes already carry the product, so no request is made and neither
                // onPreExecute nor onCompleteExecute fires.
                if (hetQrResultBean.getData() instanceof DevProductBean) {
                    DevProductBean productBean = (DevProductBean) hetQrResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        onQrCodeDecodeListener.onDecode(OnQrCodeDecodeListener.QR_OLD, productBean);
                    }
                }
                break;
            case HeTQrDecoder.QR_NEW:
            case HeTQrDecoder.QR_THR:
                if (hetQrResultBean.getData() instanceof QrCodeBean) {
                    final QrCodeBean qrCodeBean = (QrCodeBean) hetQrResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        // onPreExecute fires before the request. onCompleteExecute fires only on
                        // normal completion; an Rx error goes to onException instead.
                        onQrCodeDecodeListener.onPreExecute();
                    }
                    // The code's A value is sent as the product id or code; the second argument is
                    // null.
                    BindHttpApi.getInstance().getProductByIdOrCode(String.valueOf(qrCodeBean.getA()), null)
                            .subscribe(new Action1<ApiResult<DevProductBean>>() {
                                @Override
                                public void call(ApiResult<DevProductBean> productBeanApiResult) {
                                    if (productBeanApiResult.getCode() == 0) {
                                        DevProductBean productBean = productBeanApiResult.getData();
                                        if (productBean != null) {
                                            int bindType = productBean.getBindType();
                                            // The MAC and IMEI from the code are copied onto the
                                            // product before it is classified, so both listener
                                            // cases receive them.
                                            productBean.setDeviceMacAddr(qrCodeBean.getM());
                                            productBean.setImei(qrCodeBean.getI());
                                            // The product's bind type decides whether the listener
                                            // gets QR_MAC_IMEI or QR_FILTER.
                                            if (MacAndImeiUtil.isBindTypeMacOrIMEI(bindType)) {
                                                if (onQrCodeDecodeListener != null) {
                                                    onQrCodeDecodeListener.onDecode(OnQrCodeDecodeListener.QR_MAC_IMEI, productBean);
                                                }
                                            } else {
                                                if (onQrCodeDecodeListener != null) {
                                                    onQrCodeDecodeListener.onDecode(OnQrCodeDecodeListener.QR_FILTER, productBean);
                                                }
                                            }
                                        }
                                    } else {
                                        // A non-zero code is reported as an Exception carrying the
                                        // server message.
                                        if (onQrCodeDecodeListener != null) {
                                            onQrCodeDecodeListener.onException(new Exception(productBeanApiResult.getMsg()));
                                        }
                                    }

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onException(throwable);
                                    }
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onCompleteExecute();
                                    }
                                }
                            });
                }
                break;
            case HeTQrDecoder.QR_BAR:
                // Bar results carry the raw scanned text rather than a parsed bean.
                if (hetQrResultBean.getData() instanceof String) {
                    final String qrCode = (String) hetQrResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        onQrCodeDecodeListener.onPreExecute();
                    }
                    BindHttpApi.getInstance().getProductByBarCode(qrCode).subscribe(new Action1<ApiResult<DevProductBean>>() {
                        @Override
                        public void call(ApiResult<DevProductBean> productBeanApiResult) {
                            if (productBeanApiResult.getCode() == 0) {

                                // Success with no product is treated as an unrecognised code and
                                // reported through onException.
                                if (productBeanApiResult.getData() == null) {
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onException(new Exception("qr code is error rule"));
                                    }
                                } else {
                                    DevProductBean productBean = productBeanApiResult.getData();
                                    if (productBean != null) {
                                        // The raw scanned text is stored on the product as its QR
                                        // code.
                                        productBean.setQrCode((String) hetQrResultBean.getData());
                                        if (onQrCodeDecodeListener != null) {
                                            onQrCodeDecodeListener.onDecode(OnQrCodeDecodeListener.QR_FILTER, productBean);
                                        }
                                    }
                                }
                            } else {
                                if (onQrCodeDecodeListener != null) {
                                    onQrCodeDecodeListener.onException(new Exception(productBeanApiResult.getMsg()));
                                }
                            }


                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (onQrCodeDecodeListener != null) {
                                onQrCodeDecodeListener.onException(throwable);
                            }
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            if (onQrCodeDecodeListener != null) {
                                onQrCodeDecodeListener.onCompleteExecute();
                            }
                        }
                    });
                }
                break;
        }
        // Returns the bean it received; onQrDecode uses it only for its null check.
        return hetQrResultBean;
    }


    public void setOnQrDecoder(OnQrDecoder onQrDecoder) {
        this.onQrDecoder = onQrDecoder;
    }

    /**
     * Replaces any earlier listener; network replies still pending are then delivered to the new
     * one.
     */
    public void setOnQrCodeDecodeListener(OnQrCodeDecodeListener onQrCodeDecodeListener) {
        this.onQrCodeDecodeListener = onQrCodeDecodeListener;
    }
}
