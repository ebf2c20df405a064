/*
 * Connects one device's control screen to its protocol, its server data and MQTT push messages.
 * onCreate stores the device and starts an asynchronous protocol download, whose config and run
 * templates go to the IDevProtocolComplete listener. It also subscribes to a "loginout" bus event
 * and registers the device for MQTT. onResume fetches config and run data on a three-thread
 * executor and reports the cached online status; stopMqtt and onDestroy undo the registration.
 * HTTP replies, MQTT messages and status changes all reach the single OnUpdateInView listener, and
 * while that listener is unset they are dropped.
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
 * 控制界面实现
 */
public class ZigbeeControlDelegate {
    private final String TAG = ZigbeeControlDelegate.class.getSimpleName();
    /**
     * Set only by onCreate, and only with a non-null device. While it is null, every fetch returns
     * early and both send overloads fail at once.
     */
    private DeviceBean device = null;
    private OnUpdateInView onUpdateInView;
    private DeviceSendDataStrategy deviceSendDataStrategy;
    private IDevProtocolComplete devProtocolComplete;

    /**
     * Every flag starts true, so both config and run data are fetched until getDeviceConfig(int)
     * replaces them with values from the server's device config.
     */
    private boolean isSupportUdp = true, isSupportConfigData = true, isSupportRunData = true, isSupportErrorData = true;

    /**
     * A null device returns before anything is registered, so the instance does nothing. The
     * protocol request is started before MQTT registration, but its reply arrives asynchronously.
     */
    public void onCreate(DeviceBean device) {

        Logc.d("### ZigbeeControlDelegate.onCreate..实例化对象 ");
        if (device == null) {
            return;
        }
        this.device = device;
        getProtocolData(device);
        // On logout only the MQTT registration and executor are stopped. The subscription is keyed
        // by this class, and onDestroy clears it with the same key.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object o) {
                stopMqtt();
            }
        }, getClass());

        startMqtt();
    }

    /**
     * Set this before the protocol download finishes, because the templates are reported only
     * once, when the reply arrives.
     */
    public void setDevProtocolComplete(IDevProtocolComplete devProtocolComplete) {
        this.devProtocolComplete = devProtocolComplete;
    }

    /**
     * 获取协议
     * @param deviceBean
     */
    private void getProtocolData(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }
        int productId = deviceBean.getProductId();
        // Sends the product id as text and the protocol date the manager holds for this device.
        // The JSON that comes back is loaded into the same manager.
        String protocolDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), protocolDate, 0).subscribe(new Action1<String>() {
            @Override
            public void call(String protocolJson) {
                // A null protocolJson is ignored and listeners are not notified. Failures are only
                // printed.
                if (protocolJson != null) {
                    ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), protocolJson);
                    // The config template is reported before the run template. Both are read from
                    // the newly loaded protocol and are null when the device has no device code.
                    if (devProtocolComplete != null) {
                        devProtocolComplete.onDevConfigProtocolComplete(getConfigJson());
                        devProtocolComplete.onDevRunProtocolComplete(getRunJson());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable != null)
                    throwable.printStackTrace();
            }
        });
    }

    /**
     * Each resume queues a fresh background fetch and then pushes the cached status. Only
     * SERVER_ONLINE and OFFLINE are forwarded; any other status value sends nothing to the view.
     */
    public void onResume() {
        Logc.d(TAG, "### Delegate..onResume ");
        getDataFromServer();

        if(device!=null){
            if(device.getOnlineStatus()==DeviceStatusEnum.SERVER_ONLINE.getStatus()){
                if(onUpdateInView!=null){
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                }
            }else if(device.getOnlineStatus()==DeviceStatusEnum.OFFLINE.getStatus()){
                if(onUpdateInView!=null){
                    onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                }
            }
        }
    }

    /**
     * Only logs; the fetch and MQTT state are left running.
     */
    public void onPause() {
        Logc.d(TAG, "### Delegate..onPause ");
    }

    /**
     * Shuts the executor and drops the MQTT registration before clearing the bus subscription made
     * in onCreate.
     */
    public void onDestroy() {
        stopMqtt();
        RxBus.getInstance().clear(getClass());
    }

    /**
     * Built by getDataFromServer and shut down by stopMqtt; the next resume builds a new one.
     */
    private ExecutorService requestExecutor;
    private boolean supportUdp = true;

    private void getDataFromServer() {
        // The executor is created lazily on first use, and again after a shutdown, and holds three threads.
        if (null == requestExecutor || requestExecutor.isShutdown()) {
            requestExecutor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Config is requested before run in the same task. Each call only subscribes to
                // its request, so the two replies are handled separately.
                if (isSupportConfigData) {
                    getConfigFromServer();
                }
                if (isSupportRunData) {
                    getRunFromServer();
                }
            }
        };
        // The queue is unbounded, so repeated resumes add tasks instead of being rejected.
        requestExecutor.execute(runnable);

    }

    /**
     * The device id is the MQTT key. An empty id skips both the local message subscription and the
     * manager registration.
     */
    private void startMqtt() {
        Logc.d(TAG, "startMqtt");
        if (null != device) {
            String mac = device.getDeviceId();
            if (!TextUtils.isEmpty(mac)) {
                registerRxMsg(mac);
                HetMqttManager.getInstances().registerDevice(mac, "TYPE_DEVICE_CONTROL");
            }
        }
    }

    /**
     * 注消消息
     */
    public void stopMqtt() {
        Logc.d(TAG, "stopMqtt");
        // shutdown lets queued fetches finish but accepts no new ones until getDataFromServer
        // builds a new executor.
        if (null != requestExecutor) {
            if (!requestExecutor.isShutdown()) {
                requestExecutor.shutdown();
            }
        }
        if (null != device) {
            String mac = device.getDeviceId();
            if (!TextUtils.isEmpty(mac)) {
                HetMqttManager.getInstances().unRegisterDevice(mac, "TYPE_DEVICE_CONTROL");
                // Must match the key built in registerRxMsg, the device id followed by the type
                // string, or the subscription stays registered.
                String rxKey = mac + "TYPE_DEVICE_CONTROL";
                RxManage.getInstance().unregister(rxKey);
            }
        }
    }

    /**
     * 主动上报接收处理 /推送接收处理
     */
    private void registerRxMsg(String mac) {
        // For example, a device id "A1" gives the key "A1TYPE_DEVICE_CONTROL".
        String rxKey = mac + "TYPE_DEVICE_CONTROL";
        Logc.d("mqtt", rxKey);

        RxManage.getInstance().register(rxKey, new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (null != o) {
                    String json = null;
                    Logc.e(TAG, o.toString());
                    // Assumes every object posted under this key is an MqttMsgData; anything else
                    // throws ClassCastException inside the action.
                    MqttMsgData bean = (MqttMsgData) o;
                    // Code 100 carries config JSON and 101 run JSON. Any other code reaches the
                    // view as an error built from the message's error text.
                    switch (bean.getCode()) {

                        case 100://配置数据
                            json = bean.getJsonData();
                            Logc.d(TAG + "mqtt config data", json);
                            if (onUpdateInView != null)
                                onUpdateInView.updateConfig(json);
                            break;
                        case 101://运行数据
                            json = bean.getJsonData();
                            Logc.d(TAG + "mqtt run data", json);
                            if (onUpdateInView != null)
                                onUpdateInView.updateRun(json);
                            break;
                        default:
                            if (onUpdateInView != null)
                                onUpdateInView.updateError(new Throwable(bean.getErrMsg()));
                            break;
                    }
                }
            }
        });
    }

    /**
     * 发送数据
     *
     * @param map
     * @param callback
     */
    public synchronized void send(Map map, final ICtrlCallback callback) {
        // onFailed is called directly on these early-exit paths, so the callback must be non-null
        // here; the asynchronous reply paths below check it.
        if (null == device) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (null == map) {
            callback.onFailed(new Exception("map is null."));
            return;
        }
        // Serializes the map with Gson and passes it to the string overload. Both methods are
        // synchronized on this instance, and the lock is re-entered.
        String json = GsonUtil.getInstance().toJson(map);
        send(json, callback);
    }

    public synchronized void send(String json, final ICtrlCallback callback) {
        if (null == device) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            callback.onFailed(new Exception("json is null."));
            return;
        }
        Logc.i("大循环发送数据");
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setJson(json);
        if (null != device) {
            // The type id is narrowed to short and the subtype id to byte, so larger values wrap.
            // A subtype id of 300 becomes 44.
            packetDataBean.setDeviceType(((short) device.getDeviceTypeId()));
            packetDataBean.setDeviceSubType(((byte) device.getDeviceSubtypeId()));
            packetDataBean.setDeviceMac(device.getMacAddress());
        }
        // The protocol manager returns an update-flag version of the JSON. If it returns null or
        // empty, the original JSON is sent unchanged.
        String retJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);

        if (!TextUtils.isEmpty(retJson)) {
            json = retJson;
        }

        // Posts the JSON for the device id with the literal type "4".
        DeviceApi.getApi()
                .setConfig(device.getDeviceId(), "4" ,json)
                .subscribe(new Action1<ApiResult<String>>() {
                               @Override
                               public void call(ApiResult<String> result) {
                                   // Code 0 means success, and any other code fails with the
                                   // server message. A null result produces no callback at all.
                                   if (result != null && callback != null) {
                                       if (result.getCode() == 0) {
                                           callback.onSucess();
                                       } else {
                                           callback.onFailed(new Exception(result.getMsg()));
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Transport and parsing errors reach the callback unchanged.
                                Logc.e("大循环发送数据 失败", throwable.toString());
                                if (callback != null)
                                    callback.onFailed(throwable);
                            }
                        });
    }


    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    /**
     * 获取配置项
     */
    public void getConfigFromServer() {
        // No request is made until onCreate has stored a device.
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getConfig(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                               @Override
                               public void call(ApiResult<Object> result) {
                                   if (result != null) {
                                       // On code 0 the data object is turned back into JSON for
                                       // the view. Code 100022000 is treated as the device not
                                       // existing; other codes are ignored and errors are only
                                       // logged.
                                       if (result.getCode() == 0) {
                                           if (onUpdateInView != null) {
                                               onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(result.getData()));
                                           }
                                       } else if (result.getCode() == 100022000) {
                                           noThisDeviceError(result.getData() != null ? result.getData().toString() : null);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logc.d(TAG, throwable.toString());
                            }
                        });
    }

    /**
     * 获取运行项
     */
    public void getRunFromServer() {
        if (device == null) {
            return;
        }
        DeviceApi.getApi().getRun(device.getDeviceId())
                .subscribe(new Action1<ApiResult<Object>>() {
                               @Override
                               public void call(ApiResult<Object> result) {
                                   if (result != null) {
                                       if (result.getCode() == 0) {
                                           if (onUpdateInView != null) {
                                               onUpdateInView.updateRun(GsonUtil.getInstance().toJson(result.getData()));
                                           }
                                       } else if (result.getCode() == 100022006) {
                                           // Code 100022006 is handled as the device being
                                           // offline.
                                           Logc.w(device.getMacAddress()+" 大循环离线"+" onUpdateInView:"+onUpdateInView
                                                   +" onlineStatus:"+device.getOnlineStatus());

                                           // Status is set and reported only when it changes, so
                                           // repeated offline replies do not update the view
                                           // again.
                                           if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                               device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                               if (onUpdateInView != null) {
                                                   onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                               }
                                           }
                                       } else if (result.getCode() == 100022000) {
                                           noThisDeviceError(result.getData() != null ? result.getData().toString() : null);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Every failure goes to the view's error handler first. An unknown
                                // host also marks the device offline, and a ServerException only
                                // has its code and message logged.
                                throwable.printStackTrace();
                                if (onUpdateInView != null)
                                    onUpdateInView.updateError(throwable);
                                if (throwable instanceof UnknownHostException) {
                                    if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                                        device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                                        if (onUpdateInView != null) {
                                            onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                                        }
                                    }
                                } else if (throwable instanceof ServerException) {
                                    ServerException e = (ServerException) throwable;
                                    int code = e.getErrCode();
                                    String msg = e.getMessage();
                                    Logc.d(TAG, "########## code:" + code + " msg:" + msg);
                                }
                            }
                        });
    }


    /**
     * Returns null when there is no device or its device code is null. Otherwise the lookup uses
     * only the product id, not the device code.
     */
    public String getConfigJson() {
        if (device == null) {
            return null;
        }
        if (device.getDeviceCode() == null) {
            return null;
        }

        String json = ProtocolManager.getInstance().getConfigJson(device.getProductId());
        if (TextUtils.isEmpty(json)) {

        }
        return json;
    }


    /**
     * Uses the same guards as getConfigJson and returns the run template the protocol manager
     * holds for the product id.
     */
    public String getRunJson() {
        if (device == null) {
            return null;
        }
        if (device.getDeviceCode() == null) {
            return null;
        }

        return ProtocolManager.getInstance().getRunJson(device.getProductId());
    }

    /**
     * {
     * "devid": "XXXXXXXXXXXX",
     * "serialid": 0;
     * "devicedata": {
     * "configdata": 1,
     * "rundata": 1,
     * "errordata": 1,
     * "datatype": 1
     * }
     */
    private DeviceConfigBean deviceConfig;

    /**
     * Returns the last parsed device config, which stays null until getDeviceConfig(int) gets a
     * non-empty value.
     */
    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * Parses the returned value as JSON into DeviceConfigBean. In devicedata, a 0 keeps a data
     * kind on and any other value turns it off. For example, configdata 1 with rundata 0 stops
     * config requests in getDataFromServer but keeps run requests. A datatype of 1 clears
     * isSupportUdp, and request errors are ignored.
     */
    private void getDeviceConfig(final int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
            @Override
            public void call(DigitalBean digitalBean) {
                if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                    String json = digitalBean.getValue();
                    deviceConfig = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);
                    if (deviceConfig != null) {
                        DeviceConfigBean.DevicedataBean devicedataBean = deviceConfig.getDevicedata();
                        if (devicedataBean != null) {
                            isSupportConfigData = devicedataBean.getConfigdata() == 0;
                            isSupportRunData = devicedataBean.getRundata() == 0;
                            isSupportErrorData = devicedataBean.getErrordata() == 0;
                            isSupportUdp = !(devicedataBean.getDatatype() == 1);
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
     * 没有此设备
     */
    private void noThisDeviceError(String errMsg) {
        // Passes the server's data text to the view, or null when the reply had no data.
        if (onUpdateInView != null) {
            onUpdateInView.onNoThisDeviceError(errMsg);
        }
    }

}
