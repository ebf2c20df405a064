/*
 * Runs the control side of one device for a screen. onCreate stores the DeviceBean, fetches
 * protocol definitions for its product, listens for the "loginout" bus event and registers the
 * device for MQTT pushes. onResume queues a background task that pulls config, run and error data
 * from the server. Pushed and pulled data both reach one OnUpdateInView listener as JSON strings,
 * and any update that arrives while no listener is set is dropped. Commands go out through send,
 * which lets ProtocolManager rewrite the JSON before DeviceApi posts it. onDestroy (or stopMqtt)
 * shuts down the request pool and unregisters the device.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * <p>描述：控制设备代理层，实现设备控制相关功能</p>
 * 注意：不用时，必须调用 onDestroy 方法
 * <p>
 */
public class NbControlDelegate {

    /**
     * Used as the log tag or tag prefix in most log calls below.
     */
    private final String TAG = NbControlDelegate.class.getSimpleName();

    //请求线程池
    private ExecutorService requestExecutor;
    /**
     * Set only by onCreate, from a non-null bean. Every fetch, MQTT step and send returns early
     * while it is null, and getRunFromServer also rewrites its online status.
     */
    private DeviceBean device = null;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    private boolean isSupportUdp = true;//是否支持udp
    /**
     * This flag and the two below start true, so every resume fetches config, run and error data.
     * Only getDeviceConfig clears them, from the server's device config, where 0 means the data
     * exists. The task in getDataFromServer reads them when it runs.
     */
    private boolean isSupportConfigData = true;//是否 获取config数据
    private boolean isSupportRunData = true;//是否 获取run数据
    private boolean isSupportErrorData = true;//是否 获取error数据
    private boolean supportUdp = true;
    /**
     * The single listener for pushed and pulled data. Each use checks it for null, so results that
     * arrive before it is set are lost.
     */
    private OnUpdateInView onUpdateInView;
    /**
     * Stays null until getDeviceConfig parses a non-empty value. The public getter returns it as
     * it is.
     */
    private DeviceConfigBean deviceConfig;


    /**
     * Told only after a protocol download that returned non-null JSON, and only if it is set at
     * that moment.
     */
    private IDevProtocolComplete devProtocolComplete;

    /**
     * 设置协议回调
     * @param devProtocolComplete
     */
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }



    /**
     * A null bean leaves the delegate inert: no protocol fetch, bus registration or MQTT. The
     * device is stored first because startMqtt reads it.
     */
    public void onCreate(DeviceBean deviceBean) {
        Logc.d("### NbControlDelegate.onCreate..实例化对象 ");
        if (deviceBean == null) {
            return;
        }
        this.device = deviceBean;

        //协议处理
        getProtocolData(deviceBean);

        // The registration is keyed by the class rather than this instance, so the
        // clear(getClass()) in onDestroy removes it. A logout event runs stopMqtt, which also ends
        // the request pool.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object o) {
                stopMqtt();
            }
        }, getClass());
        startMqtt();
    }


    /**
     * Each call queues one fetch task and then reports the stored status. Only the SERVER_ONLINE
     * and OFFLINE values are reported; any other status value sends nothing to the listener.
     */
    public void onResume() {
        Logc.d(TAG,"### Delegate..onResume ");
        getDataFromServer();

        //首次更新 设备在线未在线
        if (device != null) {
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                }
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onUpdateInView != null) {
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }

            }
        }

    }

    public void onPause() {
        Logc.d(TAG,"### Delegate..onPause ");
    }

    /**
     * Must run when the delegate is no longer used. It stops MQTT and the pool, and it drops the
     * "loginout" bus handler registered in onCreate.
     */
    public void onDestroy() {
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }








    /**
     * 获取协议数据，按产品ID
     */
    private void getProtocolData(DeviceBean deviceBean) {

        if(deviceBean==null){
            return;
        }
        // The request passes the product id as a string together with the last modify time that
        // ProtocolManager keeps for this device.
        final int productId = deviceBean.getProductId();
        //获取最后一次的modify time
        String devProtocolLastDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(),deviceBean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), devProtocolLastDate, 0).subscribe(new Action1<String>() {
            @Override
            public void call(String json) {
                if (json != null) {
                    // The protocols are loaded before the listener is told, so the getConfigJson
                    // and getRunJson calls below read the data just loaded. Request errors are
                    // only printed.
                    ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), json);
                    if (devProtocolComplete != null) {
                        devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                        devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
            }
        });
    }


    /**
     * Wraps the three fetches in one Runnable that runs them in the order config, run, error, each
     * gated by its flag as it stands when the task runs.
     */
    private void getDataFromServer() {
        //创建线程池
        if (requestExecutor == null || requestExecutor.isShutdown()) {
            // The pool is created lazily on the first onResume, again after a shutdown, and otherwise reused. It has three fixed
            // threads and an unbounded queue, so each resume adds one task and none is rejected
            // for capacity.
            requestExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
                if (isSupportErrorData) {
                    getErrorFromServer();
                }
            }
        };

        requestExecutor.execute(runnable);
    }









    /**
     * 开启mqtt请求
     */
    private void startMqtt() {
        // An empty device id skips both the local Rx handler and the MQTT registration.
        Logc.d(TAG, "startMqtt");
        if (device == null) {
            return;
        }
        final String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // Registers the handler under deviceId + "TYPE_DEVICE_CONTROL". stopMqtt unregisters
            // the same key.
            registerRxMsg(deviceId);
            HetMqttManager.getInstances().registerDevice(deviceId, "TYPE_DEVICE_CONTROL");
        }
    }

    /**
     * Public and reached from onDestroy and from the logout event. The isShutdown check keeps a
     * second call from shutting the pool down again.
     */
    public void stopMqtt() {

        Logc.d(TAG, "stopMqtt");
        // The pool is shut down here, whatever the device state. stopMqtt
        // therefore also ends background fetching for this delegate.
        if (requestExecutor != null) {
            if (!requestExecutor.isShutdown()) {
                requestExecutor.shutdown();
            }
        }
        // The pool is stopped before this check, so it stops even when no device is set.
        if (device == null) {
            return;
        }
        final String deviceId = device.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            HetMqttManager.getInstances().unRegisterDevice(deviceId, "TYPE_DEVICE_CONTROL");

            // Must match the key built in registerRxMsg, or the Rx handler would stay registered.
            String key = deviceId + "TYPE_DEVICE_CONTROL";
            RxManage.getInstance().unregister(key);
        }

    }

    /**
     * 注册mqtt回调
     *
     * @param deviceId
     */
    private void registerRxMsg(String deviceId) {
        // For a device id "abc" the key is "abcTYPE_DEVICE_CONTROL".
        String key = deviceId + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt",key);
        RxManage.getInstance().register(key, new Action1<Object>() {
            @Override
            public void call(Object t) {

                if (t != null) {
                    Logc.e(TAG,t.toString());
                    // The cast assumes that every object posted under this key is an MqttMsgData.
                    MqttMsgData messageBean = (MqttMsgData) t;
                    int code = messageBean.getCode();

                    // The message code picks the route: 100 goes to updateConfig, 101 to updateRun
                    // and 102 to updateWarm, 110 is an online status, and any other code is
                    // reported as an error.
                    if (code == 100) {//mqtt 配置数据
                        String json = messageBean.getJsonData();
                        Logc.d(TAG + "mqtt config data", json);
                        if (onUpdateInView != null) {
                            onUpdateInView.updateConfig(json);
                        }
                    } else if (code == 101) {//mqtt 运行数据

                        String json = messageBean.getJsonData();
                        Logc.d(TAG + "mqtt run data",json);
                        if (onUpdateInView != null) {
                            onUpdateInView.updateRun(json);
                        }

                    } else if (code == 102) {//mqtt 故障数据

                        String json = messageBean.getJsonData();
                        Logc.d(TAG + "mqtt error data",json);
                        if (onUpdateInView != null) {
                            onUpdateInView.updateWarm(json);
                        }

                    } else if (code == 110) {//mqtt 在线状态

                        String json = messageBean.getJsonData();
                        // The status is matched as a substring: "onlineStatus=1" reports online
                        // and "onlineStatus=2" reports offline, while any other text reports
                        // nothing. Unlike getRunFromServer, this path leaves the device's stored
                        // status unchanged.
                        if (json.contains("onlineStatus=1")) {
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                            }
                        } else if (json.contains("onlineStatus=2")) {
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        }

                    } else {//mqtt 错误消息

                        if (onUpdateInView != null) {
                            // The message's errMsg is wrapped in a Throwable so it can share
                            // updateError with network failures.
                            onUpdateInView.updateError(new Throwable(messageBean.getErrMsg()));
                        }
                    }

                }
            }
        });
    }




    /**
     * 获取故障消息
     */
    public void getErrorFromServer() {
        // A result with code 0 is serialised back to JSON for updateWarm. Code 100022000 goes to
        // noThisDeviceError with the data's toString, or null when there is no data. Other codes
        // are ignored, and failures are only logged.
        if (device == null) {
            return;
        }

        DeviceApi.getApi().getErrorData( device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> result) {
                if (result != null) {
                    if (result.getCode() == 0) {//success
                        if (onUpdateInView != null) {
                            onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(result.getData()));
                        }
                    }else if(result.getCode() == 100022000){
                        String data = null;
                        if(result.getData() != null) {
                            data = result.getData().toString();
                        }
                        noThisDeviceError(data);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.d(TAG,throwable.toString());
            }
        });
    }

    /**
     *把Map数据转换成设备能识别的json并发送到设备端
     *
     * @param map      需要发送的控制指令
     * @param callback 设备回调
     */
    public synchronized void send(Map map, final ICtrlCallback callback) {
        // The callback must be non-null for these early failures, since onFailed is called on it
        // directly. Past them, a null callback is allowed.
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (map == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }

        // The map is serialised with GsonUtil and handed to the String overload. Both methods lock
        // this object, and the lock is re-entrant.
        String json = GsonUtil.getInstance().toJson(map);

        send(json, callback);
    }

    /**
     * 把json控制指令发送到设备端
     *
     * @param json     需要发送的json控制指令
     * @param callback 设备回调
     */
    public synchronized void send(String json, final ICtrlCallback callback) {
        // The lock covers only building the packet and subscribing. The reply arrives in the
        // callbacks below, outside it.
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }

        if(TextUtils.isEmpty(json)){
            callback.onFailed(new Exception("json is null."));
            return;
        }


        Logc.i("大循环发送数据");


        PacketDataBean packet;
        packet = new PacketDataBean();
        packet.setJson(json);
        if(device != null) {
            // The casts keep the low bits. For example, a subtype id of 300 becomes the byte 44,
            // and a type id above 32767 wraps to a negative short.
            packet.setDeviceType((short) device.getDeviceTypeId());
            packet.setDeviceSubType((byte) device.getDeviceSubtypeId());
            packet.setDeviceMac(device.getMacAddress());
        }
        // If ProtocolManager returns an empty or null result, the JSON the caller passed is sent
        // unchanged.
        String retJson = ProtocolManager.getInstance().calcUpdateFlag(packet);

        if(!TextUtils.isEmpty(retJson)){
            json = retJson;
        }

        // A reply with code 0 calls onSucess, and any other code calls onFailed with the server
        // message. A null reply produces no callback, and a request error calls onFailed with the
        // throwable.
        DeviceApi.getApi().setOfflineConfig(device.getDeviceId(), "4", json).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> stringApiResult) {
                if (stringApiResult != null) {
                    if(callback != null) {
                        if (stringApiResult.getCode() == 0) {
                            callback.onSucess();
                        } else {
                            callback.onFailed(new Exception(stringApiResult.getMsg()));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e("大循环发送数据 失败", throwable.toString());
                if(callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });

    }

    /**
     * 设置监听
     *
     * @param onUpdateInView
     */
    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * 外部界面初始化完成后 调用此方法，回调onUpdateInView
     */
    public void getConfigFromServer() {
        if (device == null) {
            return;
        }

        DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> result) {
                if (result != null) {
                    if (result.getCode() == 0) {//success
                        if (onUpdateInView != null) {
                            onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(result.getData()));
                        }
                    }else if(result.getCode() == 100022000){
                        String data = null;
                        if(result.getData() != null) {
                            data = result.getData().toString();
                        }
                        noThisDeviceError(data);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.d(TAG,throwable.toString());
            }
        });
    }

    /**
     * Handles code 0 and 100022000 like the other fetches, and adds code 100022006, which marks
     * the device offline.
     */
    public void getRunFromServer() {
        if (device == null) {
            return;
        }

        DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> result) {
                if (result != null) {
                    if (result.getCode() == 0) {//success
                        if (onUpdateInView != null) {
                            onUpdateInView.updateRun(GsonUtil.getInstance().toJson(result.getData()));
                        }
                    }else if(result.getCode() == 100022006){
                        //大循环离线
                        Logc.w(device.getMacAddress() + " 大循环离线 onUpdateInView:" + onUpdateInView + " onlineStatus:" + device.getOnlineStatus());

                        // The status is changed and reported only when it is not already OFFLINE,
                        // so repeated offline replies notify the listener once.
                        if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                            device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onUpdateInView != null) {
                                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                            }
                        }
                    }else if(result.getCode() == 100022000){
                        String data = null;
                        if(result.getData() != null) {
                            data = result.getData().toString();
                        }
                        noThisDeviceError(data);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Every failure goes to updateError first. An UnknownHostException also marks the
                // device offline, once, as above, and a ServerException is only logged with its
                // code.
                throwable.printStackTrace();
                if (onUpdateInView != null) {
                    onUpdateInView.updateError(throwable);
                }

                //UnknownHostException 更新状态离线
                if (throwable instanceof UnknownHostException) {

                    if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                        if (onUpdateInView != null) {
                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                        }
                    }
                } else if (throwable instanceof ServerException) {
                    ServerException ex = (ServerException) throwable;
                    int code = ex.getErrCode();
                    String msg = ex.getMessage();
                    Logc.d(TAG,"########## code:" + code + " msg:" + msg);
                }
            }
        });
    }

    /**
     * 获取configJson
     *
     * @return
     */
    public String getConfigJson() {

        // Returns null when there is no device or no device code. Otherwise the lookup is keyed by
        // product id, not by device code.
        if (device == null) {
            return null;
        }
        if (device.getDeviceCode() == null) {
            return null;
        }
        return ProtocolManager.getInstance().getConfigJson(device.getProductId());
    }

    /**
     * 获取runJson
     *
     * @return
     */
    public String getRunJson() {
        // Has the same null rules as getConfigJson, but reads the run definition for the product.
        if (device == null) {
            return null;
        }
        if (device.getDeviceCode() == null) {
            return null;
        }
        return ProtocolManager.getInstance().getRunJson(device.getProductId());
    }



    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * 获取配置的值
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                    String json = digitalBean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedata = deviceConfig.getDevicedata();
                        if (devicedata != null) {
                            isSupportConfigData = devicedata.getConfigdata() == 0;//0 表示有这个数据
                            isSupportRunData = devicedata.getRundata() == 0;//0 表示有这个数据
                            isSupportErrorData = devicedata.getErrordata() == 0;//0 表示有这个数据
                            // A datatype of 1 turns UDP support off. Any other value turns it on.
                            isSupportUdp = devicedata.getDatatype() != 1;// 1 表示只有大循环模式
                            if (!isSupportUdp) {
                                return;
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }


    /**
     * 返回 此设备不存在
     *
     * @param errMsg 服务器返回的错误数据
     */
    private void noThisDeviceError(String errMsg) {
        // Does nothing when no listener is set. Otherwise the raw error data, which may be null,
        // goes to onNoThisDeviceError.
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(errMsg);
        }
    }

}
