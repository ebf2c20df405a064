/*
 * Runs a device-registration sequence on a background thread: fetch the bind configuration over
 * HTTP, bind the device's MAC address and product id, then poll the bind state until the server
 * answers. A worker thread started in the constructor holds the lock monitor and dispatches on
 * step, sleeping in WAIT until startRegister moves it to GETBINDCONFIG. HTTP callbacks advance
 * step and call wake, which signals the worker through a helper thread that notifies on lock.
 * After a successful bind, a UDP thread repeatedly sends the encoded server address and user key
 * to the device until release stops all threads.
 */
package com.calsalio.module.api;

import android.text.TextUtils;

import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCommand;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.wifi.model.PacketModel;

import java.io.IOException;

/**
 * 
 * Description 设备注册
 */
public class HeTDevRegisterApi {
    /**
     * Stages of the worker loop; WAIT parks the worker and EXIT ends it.
     */
    enum RegisterStep {
        GETBINDCONFIG, BIND, GETBINDSTATE, WAIT, EXIT
    }

    private ModuleBean bean;
    private Thread              checkThread        = null;
    private Thread              udpThread          = null;
    private Thread              wake               = null;
    /**
     * A zero-length array used only as the monitor shared by the worker, the request methods and
     * the wake helper.
     */
    private byte[]              lock               = new byte[] {};
    /**
     * Cleared by release or by a non-null bind-state reply; the worker, UDP and wake loops all
     * stop once it is false.
     */
    private boolean             running            = true;
    private ServerInfoBean      serverInfoBean;
    private BindSucessBean      bindSucessBean;
    /**
     * Minimum length in milliseconds of one request cycle, and also the pause between UDP sends.
     */
    private int                 interval           = 1000;
    /**
     * start and end time each HTTP round trip so that the cycle can be padded out to interval.
     */
    private long                start              = System.currentTimeMillis();
    private long                end                = System.currentTimeMillis();
    /**
     * Starts in WAIT so the worker blocks right after construction until startRegister is called.
     */
    private RegisterStep        step               = RegisterStep.WAIT;
    private IHeTHttpApi         httpApi;
    protected ISocketUdpApi       socketUdpApi;
    private OnModuleRegisterListener     onModuleRegisterListener;

    public HeTDevRegisterApi(OnModuleRegisterListener onModuleRegisterListener, IHeTHttpApi httpApi, ISocketUdpApi socketUdpApi) {
        this.httpApi = httpApi;
        this.onModuleRegisterListener = onModuleRegisterListener;
        this.socketUdpApi=socketUdpApi;
        checkThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The worker holds the monitor for its whole life and gives it up only inside
                    // lock.wait calls, which is when the wake helper can take it and notify.
                    synchronized (lock) {
                        while (running) {
                            switch (step) {
                            // The next pass runs bind() only once a config response has moved the
                            // step to BIND; otherwise the config request is repeated.
                            case GETBINDCONFIG:
                                getBindConfig();
                                break;
                            case BIND:
                                bind();
                                break;
                            case GETBINDSTATE:
                                getBindState();
                                break;
                            case WAIT:
                                // Parked until the wake helper sends a notify; the loop then reads
                                // step again.
                                lock.wait();
                                break;
                            case EXIT:
                                running = false;
                                return;
                            default:
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        });
        checkThread.start();
    }

    /**
     * Encodes the payload once from the module, server info and bind result, then resends the same
     * bytes every interval. If encoding fails the thread ends without sending, and an interrupt
     * from release ends it through the catch.
     */
    private void createUdpThread() {
        udpThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    byte[] data = encodeData(bean, serverInfoBean, bindSucessBean);
                    while (running) {
                        if (data == null) {
                            break;
                        }
                        if (socketUdpApi != null && bean != null) {
                            // The protocol head picks between the two config command codes;
                            // encodeData packed the payload for the same head.
                            if (bean.getProtocolHead() == PacketModel.HEAD_OPEN) {
                                socketUdpApi.send(bean,BindDataInteractions.CMD_CONFIG_OPEN, data);
                            } else {
                                socketUdpApi.send(bean,BindDataInteractions.CMD_CONFIG_OLD, data);
                            }
                        }
                        Thread.sleep(interval);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        udpThread.start();
    }

    /**
     * Sends the config request and blocks on lock until a callback calls wake. Only a non-null
     * response moves step to BIND. A null response reports failure and a failed request reports
     * its code; in both cases step stays GETBINDCONFIG, so the worker repeats the request after
     * this cycle.
     */
    private void getBindConfig() throws InterruptedException {
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        httpApi.getBindConfig(new IHttpCallback<ServerInfoBean>() {

            @Override
            public void onResponse(ServerInfoBean response) {
                if (response == null) {
                    onModuleRegisterListener.onRegisterFailed(1,new Exception("serverInfoBean is null"));
                    return;
                }
                serverInfoBean = response;
                if (step != RegisterStep.BIND) {
                    step = RegisterStep.BIND;
                    wake();
                }
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable) {
                Logc.e("bind.code:" + errorCode + "," + throwable.getMessage());
                end = System.currentTimeMillis();
                wake();
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegiterState(errorCode, throwable.getMessage());
                }
            }
        });
        // Gives up the monitor while waiting, which lets the wake helper acquire it and notify.
        lock.wait();

        // 如果耗时不足一个间隔,则等待剩余时间
        long value = end - start;

        // Example: a reply after 300 ms gives value 300 and a further wait of 700 ms, unless
        // another wake arrives first, so requests go out about once per interval.
        if ((value < interval)) {
            long realValue = interval - value;

            if (realValue > 0) {
                lock.wait(realValue);
            }
        }
        // Reset after each cycle; every request method sets start again before its call.
        end = 0;
        start = 0;
    }

    /**
     * Binds the device using the product id and MAC address from the bean passed to startRegister.
     * A response with a non-empty device id stores the result, moves step to GETBINDSTATE and
     * starts the UDP config thread. Otherwise step stays BIND and the bind is retried after the
     * padded cycle.
     */
    private void bind() throws InterruptedException {
        start = System.currentTimeMillis();
        end = System.currentTimeMillis();
        int productId = bean.getProductId();
        String macAddress = bean.getDevMacAddr();
        httpApi.bind(macAddress, productId, new IHttpCallback<BindSucessBean>() {

            @Override
            public void onResponse(BindSucessBean response) {
                if (response == null || TextUtils.isEmpty(response.getDeviceId())) {
                    onModuleRegisterListener.onRegisterFailed(1,new Exception("deviceId is null"));
                    return;
                }
                bindSucessBean = response;
                if (step != RegisterStep.GETBINDSTATE) {
                    step = RegisterStep.GETBINDSTATE;
                    wake();
                }
                createUdpThread();
            }

            @Override
            public void onComplete() {
                end = System.currentTimeMillis();
                wake();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable) {
                Logc.e("bind.code:" + errorCode + "," + throwable.getMessage());
                end = System.currentTimeMillis();
                wake();
                if (onModuleRegisterListener != null) {
                    onModuleRegisterListener.onRegiterState(errorCode, throwable.getMessage());
                }
            }
        });
        lock.wait();
        // 如果耗时不足一个间隔,则等待剩余时间
        long value = end - start;

        if ((value < interval)) {
            long realValue = interval - value;

            if (realValue > 0) {
                lock.wait(realValue);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * Polls the bind state for the device id from the bind result. Any non-null reply counts as
     * success: running is cleared, step becomes EXIT, the listener gets the success state and
     * object, and release stops every thread. Null or failed replies leave step at GETBINDSTATE,
     * so polling continues each interval.
     */
    private void getBindState() throws InterruptedException {
        start = System.currentTimeMillis();
        if (bindSucessBean != null && !TextUtils.isEmpty(bindSucessBean.getDeviceId())) {
            httpApi.getBindState(bindSucessBean.getDeviceId(), new IHttpCallback<Object>() {
                @Override
                public void onResponse(Object obj) {
                    if (obj == null) {
                        onModuleRegisterListener.onRegisterFailed(-1,new Exception("getBindState get null data"));
                        return;
                    }
                    running = false;
                    step = RegisterStep.EXIT;
                    wake();
                    if (onModuleRegisterListener != null) {
                        onModuleRegisterListener.onRegiterState(24, "dev bind sucess...");
                    }
                    onModuleRegisterListener.onRegisterSucess(obj);
                    release();
                }

                @Override
                public void onComplete() {
                    end = System.currentTimeMillis();
                    wake();
                }

                @Override
                public void onFailed(int errorCode, Throwable throwable) {
                    Logc.e("getBindState.code:" + errorCode + "," + throwable.getMessage());
                    end = System.currentTimeMillis();
                    wake();
                    if (onModuleRegisterListener != null) {
                        onModuleRegisterListener.onRegiterState(errorCode, throwable.getMessage());
                    }
                }
            });
        }
        lock.wait();
        long value = end - start;

        if ((value < interval)) {
            long realValue = interval - value;

            if (realValue > 0) {
                lock.wait(realValue);
            }
        }
        end = 0;
        start = 0;
    }

    /**
     * The first call starts a helper thread that takes lock, notifies all waiters and then waits
     * on lock itself. Later calls interrupt that helper; its wait ends with InterruptedException
     * and it loops back to notifyAll. Callbacks on other threads therefore never need to hold lock
     * to wake the worker.
     */
    private void wake() {
        if (wake != null) {
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (running) {
                            lock.notifyAll();
                            if (!running) {
                                break;
                            }
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }, "checkBindState-");
            wake.start();
        }
    }

    /**
     * Returns 1 and reports failure when the bean or the HTTP API is missing. Otherwise it stores
     * the bean, sets step to GETBINDCONFIG, reports progress, wakes the worker out of WAIT and
     * returns 0.
     */
    public int startRegister(ModuleBean bean) {

        if(bean==null||httpApi==null){
            String message="onRegister error,ModuleBean:"+bean+" httpApi:"+httpApi;
            Logc.e(message);
            onModuleRegisterListener.onRegisterFailed(1,new Exception(message));
            return 1;
        }
        this.bean=bean;
        step = RegisterStep.GETBINDCONFIG;
        if (onModuleRegisterListener != null) {
            onModuleRegisterListener.onRegiterState(23, "dev bindding info...");
        }
        wake();
        return 0;
    }

    /**
     * Clears running and interrupts the worker, UDP and wake threads. A thread blocked in wait or
     * sleep ends through its InterruptedException handler, and the loops see running as false on
     * their next check.
     */
    public void release() {
        running = false;
        if (checkThread != null) {
            checkThread.interrupt();
        }
        if (udpThread != null) {
            udpThread.interrupt();
        }
        if (wake != null) {
            wake.interrupt();
        }
    }

    /**
     * Returns null and reports state -1 with a message when any of the three inputs is missing or
     * packaging throws IOException; the UDP thread stops when it gets null.
     */
    private byte[] encodeData(ModuleBean moduleBean, ServerInfoBean serverInfoBean, BindSucessBean bindSucessBean) {
        if (moduleBean == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData ModuleBean is null");
            }
            return null;
        }
        if (serverInfoBean == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData serverInfoBean is null");
            }
            return null;
        }
        if (bindSucessBean == null) {
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, "encodeData userKey is null");
            }
            return null;
        }
        byte[] data;
        try {
            // The port is narrowed to short: 8080 passes unchanged, while 40000 becomes -25536,
            // which keeps the same low 16 bits.
            data =  ModuleCommand.packageHetDevConfigData(
                            moduleBean.getIp(), 
                            serverInfoBean.getServerIp(),
                            (short) serverInfoBean.getServerPort(), 
                            bindSucessBean.getUserKey(),
                            moduleBean.getProtocolHead() == PacketModel.HEAD_OPEN);
        } catch (IOException e) {
            e.printStackTrace();
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(-1, e.getMessage());
            }
            return  null;
        }
        return data;
    }
}
