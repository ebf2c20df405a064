/*
 * Wraps the device HTTP calls made through DeviceApi and turns each reply into callbacks. The
 * config, run, error and device-info fetches report to the OnDeviceDataListener given at
 * construction. Data is forwarded as JSON text under a DevType tag, and non-zero codes or thrown
 * errors go to onDeviceException with the server code, the ServerException code, or -1. The run
 * fetch also changes the DeviceBean's online status and fires online or offline events when that
 * status changes. Protocol and product-config loads report through caller-supplied Rx actions
 * instead, and the send overloads report to an OnSendListener.
 */
package com.calsalio.device.sdk.api;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.OnDeviceDataListener;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import rx.functions.Action0;
import rx.functions.Action1;

public class DeviceControlApi {
    /**
     * Shared by every subscription below; it may be null, so each callback checks it before use.
     */
    private OnDeviceDataListener onDeviceDataListener;

    public DeviceControlApi(OnDeviceDataListener onDeviceDataListener) {
        this.onDeviceDataListener = onDeviceDataListener;
    }

    /**
     * 配置数据
     */
    public void getConfigFromServer(final DeviceBean bean) {
        // Subscribes with success and error actions only, so a null result produces no callback.
        // Code 0 forwards getData() re-serialised to JSON under DEV_CONFIG, and any other code is
        // reported with the server message wrapped in an Exception.
        DeviceApi.getApi().getConfig(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> apiResult) {
                    if(apiResult != null) {
                        if(apiResult.getCode() == 0) {
                            if(onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, GsonUtil.getInstance().toJson(apiResult.getData()));
                            }
                        } else {
                            if(onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceException(apiResult.getCode(), new Exception(apiResult.getMsg()));
                            }
                        }
                    }
                }
            },
            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Transport errors here are printed and reported to the listener.
                    throwable.printStackTrace();
                    if(onDeviceDataListener != null) {
                        // A ServerException carries its own error code; any other throwable is
                        // reported as -1.
                        int code = throwable instanceof ServerException ? ((ServerException) throwable).getErrCode() : -1;
                        onDeviceDataListener.onDeviceException(code, throwable);
                    }
                }
            });
    }


    /**
     * 运行数据
     */
    public void getRunFromServer(final DeviceBean bean) {
        // Only codes 0, 100022006 and 100022000 lead to callbacks; any other non-zero code, or a
        // null result, is dropped without notice.
        DeviceApi.getApi().getRun(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> apiResult) {
                    if ( apiResult != null) {
                        if ( apiResult.getCode() == 0) {
                            // The passed DeviceBean is mutated, so the caller sees the new status.
                            // onDeviceOnLine fires only on the OFFLINE to SERVER_ONLINE change.
                            // Later successful polls skip this branch while the status stays
                            // SERVER_ONLINE and only deliver the DEV_RUN data.
                            if (bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                                bean.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                                if (onDeviceDataListener != null) {
                                    onDeviceDataListener.onDeviceOnLine();
                                }
                            }
                            if (onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, GsonUtil.getInstance().toJson(apiResult.getData()));
                            }

                        } else if (  apiResult.getCode() == 100022006 ) {
                            // 设备大循环离线
                            Logc.w(bean.getMacAddress()+" 大循环离线 onlineStatus:"+bean.getOnlineStatus());
                            // Mirrors the online case: onDeviceOffLine fires only when the status
                            // was not already OFFLINE, so repeated offline replies notify once.
                            if (bean.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                bean.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                if (onDeviceDataListener != null) {
                                    onDeviceDataListener.onDeviceOffLine();
                                }
                            }
                        } else  if (  apiResult.getCode() == 100022000 ) {
                            if (onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceException(apiResult.getCode(), new Exception(apiResult.getMsg()));
                            }
                        }
                    }
                }
            },
            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    // Unlike the other fetches, a ServerException here also has its code and
                    // message printed to standard output.
                    if(throwable instanceof ServerException) {
                        ServerException exception = (ServerException) throwable;
                        int code = exception.getErrCode();
                        String msg = exception.getMessage();
                        if(onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(code, throwable);
                        }
                        System.out.println("########## code:"+code + " msg:"+msg);
                    } else {
                        if(onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(-1, throwable);
                        }
                    }
                }
            });
    }


    /**
     * 错误数据
     */
    public void getErrorFromServer(final DeviceBean bean) {
        // Same handling as the config fetch, with successful data tagged DEV_ERR.
        DeviceApi.getApi().getErrorData(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
                @Override
                public void call(ApiResult<Object> apiResult) {
                    if(apiResult != null) {
                        if(apiResult.getCode() == 0) {
                            if(onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, GsonUtil.getInstance().toJson(apiResult.getData()));
                            }
                        } else {
                            if(onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceException(apiResult.getCode(), new Exception(apiResult.getMsg()));
                            }
                        }
                    }
                }
            },
            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if(onDeviceDataListener != null) {
                        int code = throwable instanceof ServerException ? ((ServerException) throwable).getErrCode() : -1;
                        onDeviceDataListener.onDeviceException(code, throwable);
                    }
                }
            });
    }

    public void getDeviceInfo(DeviceBean bean){
        // A successful reply is not forwarded anywhere; only non-zero codes and errors reach the
        // listener.
        DeviceApi.getApi().getDeviceInfo(bean.getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
                @Override
                public void call(ApiResult<DeviceBean> deviceBeanApiResult) {
                    if(deviceBeanApiResult != null) {
                        if(deviceBeanApiResult.getCode() != 0) {
                            if(onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceException(deviceBeanApiResult.getCode(), new Exception(deviceBeanApiResult.getMsg()));
                            }
                        }
                    }
                }
            },
            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if(onDeviceDataListener != null) {
                        int code = throwable instanceof ServerException ? ((ServerException) throwable).getErrCode() : -1;
                        onDeviceDataListener.onDeviceException(code, throwable);
                    }
                }
            });
    }

    /**
     * Returns null for a null bean or a bean without a device code; otherwise the lookup in
     * ProtocolManager is keyed by product id, not device code.
     */
    public String getConfigJson(DeviceBean bean) {
        if(bean == null) {
            return null;
        }
        if(bean.getDeviceCode() == null) {
            return null;
        }
        return ProtocolManager.getInstance().getConfigJson(bean.getProductId());
    }

    /**
     * Same guards as getConfigJson, returning the run JSON for the product id.
     */
    public String getRunJson(DeviceBean bean) {
        if(bean == null) {
            return null;
        }
        if(bean.getDeviceCode() == null) {
            return null;
        }
        return ProtocolManager.getInstance().getRunJson(bean.getProductId());
    }

    /**
     * A null deviceBean returns at once, so none of onNext, onError or onComplate is ever called
     * in that case.
     */
    public void getProtocolData(final DeviceBean deviceBean, final Action1<DeviceJsonBean> onNext, final Action1<Throwable> onError, final Action0 onComplate){

        if(deviceBean == null){
            return;
        }
        int productId = deviceBean.getProductId();

        // The protocol date comes from ProtocolManager for this bean and is sent with the product
        // id as text to request the protocol list.
        String protocolDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(),deviceBean);

        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId),protocolDate,0).subscribe(new Action1<String>() {
            @Override
            public void call(String protocolJson) {
                // A null body produces neither onNext nor onError; the caller then sees only the
                // completion action.
                if(protocolJson!=null){
                    ProtocolDataModel protocolDataModel = ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(),protocolJson);
                    if(onNext!=null){
                        // Bundles the config JSON and run JSON (each null when the bean has no
                        // device code) with the parsed model. Both lookups run after loadFromJson
                        // within this same callback.
                        DeviceJsonBean deviceJsonBean = new DeviceJsonBean(getConfigJson(deviceBean),getRunJson(deviceBean),protocolDataModel);
                        onNext.call(deviceJsonBean);
                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The throwable is checked for null only before printing; it is passed to onError
                // either way.
                if(throwable!=null){
                    throwable.printStackTrace();
                }

                if(onError!=null){
                    onError.call(throwable);
                }

            }
        }, new Action0() {
            @Override
            public void call() {
                if(onComplate!=null){
                    onComplate.call();
                }
            }
        });
    }


    public void getDeviceConfig(final int productId, final Action1<DeviceConfigBean> onNext, final Action1<Throwable> onError) {
        // The DigitalBean value holds JSON text parsed into DeviceConfigBean. An empty value or a
        // null parse result calls neither onNext nor onError, so the caller gets no signal.
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if(digitalBean!=null&&!TextUtils.isEmpty(digitalBean.getValue())){
                    DeviceConfigBean config =GsonUtil.getInstance().toObject(digitalBean.getValue(),DeviceConfigBean.class);
                    if (config!=null&&onNext!=null){
                        onNext.call(config);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(onError!=null){
                    onError.call(throwable);
                }
            }
        });
    }

    /**
     * 发送控制命令
     * @param deviceId
     * @param json
     * @param configJson
     * @param listener
     */
    public void send(String deviceId, String json, String configJson,final OnSendListener listener){
        // Sends both the command JSON and a config JSON through setOfflineConfig. Code 0 calls
        // onSucess, another code calls onFailed with that code, and transport errors call onFailed
        // with -1. Errors are logged with the throwable's text rather than a printed stack.
        DeviceApi.getApi().setOfflineConfig(deviceId, "4", configJson, json).subscribe(new Action1<ApiResult<String>>() {
                                                                      @Override
                                                                      public void call(ApiResult<String> stringApiResult) {
                                                                          if(stringApiResult != null) {
                                                                              if (listener != null) {
                                                                                  if (stringApiResult.getCode() == 0) {
                                                                                      Logc.i("setOfflineConfig 大循环发送数据 成功");
                                                                                      listener.onSucess();
                                                                                  } else {
                                                                                      Logc.e("setOfflineConfig 大循环发送数据 失败");
                                                                                      listener.onFailed(stringApiResult.getCode(), new Exception(stringApiResult.getMsg()));
                                                                                  }
                                                                              }
                                                                          }
                                                                      }
                                                                  },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.e("setOfflineConfig 大循环发送数据 失败",throwable.toString());
                        if(listener != null) {
                            listener.onFailed(-1, throwable);
                        }
                    }
                }) ;
    }

    public void send(DeviceBean deviceBean,String json, final OnSendListener listener){

        // Builds a PacketDataBean from the command JSON. When the device is known, its type id and
        // subtype id are narrowed to short and byte and its MAC is added.
        // ProtocolManager.calcUpdateFlag then yields the JSON actually sent.
        PacketDataBean bean = new PacketDataBean();
        bean.setJson(json);
        if(deviceBean != null) {
            bean.setDeviceType((short) deviceBean.getDeviceTypeId());
            bean.setDeviceSubType((byte) deviceBean.getDeviceSubtypeId());
            bean.setDeviceMac(deviceBean.getMacAddress());
        }
        String retJson = ProtocolManager.getInstance().calcUpdateFlag(bean);
        // A null or empty result from calcUpdateFlag falls back to the caller's original JSON, so
        // the command still goes out unchanged.
        if(TextUtils.isEmpty(retJson)){
            retJson=json;
        }
        send(deviceBean.getDeviceId(),retJson,listener);
    }

    public void send(String deviceId, String json,final OnSendListener listener) {

        // Code 0 calls onSucess and any other code calls onFailed with that code and the server
        // message. A null result or a null listener produces no callback, though a successful
        // result is still logged only when a listener exists.
        DeviceApi.getApi().setConfig(deviceId,"4",json).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    if(stringApiResult != null) {
                        if (listener != null) {
                            if (stringApiResult.getCode() == 0) {
                                Logc.i("大循环发送数据 成功");
                                listener.onSucess();
                            } else {
                                Logc.e("大循环发送数据 失败");
                                listener.onFailed(stringApiResult.getCode(), new Exception(stringApiResult.getMsg()));
                            }
                        }
                    }
                }
            },
            new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logc.e("大循环发送数据 失败");
                    throwable.printStackTrace();
                    if(listener != null) {
                        listener.onFailed(-1, throwable);
                    }
                }
            }) ;
    }


}
