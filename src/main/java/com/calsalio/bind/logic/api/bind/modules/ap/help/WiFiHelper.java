/*
 * Runs one background worker that does the job named by the shared step field: scanning, joining
 * the device hotspot, joining the router, or nothing. The worker holds lock for its whole life and
 * releases it only while parked in lock.wait(). switchMode writes step and then uses a separate
 * wake thread that calls notifyAll on the same lock so the worker resumes. startScan, connect and
 * connRouter select a step, stopScan and waitfor park the worker again, and stop ends both
 * threads. Subclasses supply the real scan and connect work through the abstract methods.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.udp.wifi.utils.ByteUtils;

/**
 * wifi连接帮助类
 */

public  abstract  class WiFiHelper  {

    private Thread wake = null;
    /**
     * Monitor shared by the worker and the wake thread; every wait and notify in this class goes
     * through it.
     */
    private byte[] lock = new byte[0];
    /**
     * Cleared only by stop(); both the worker loop and the wake loop end once they see it false.
     */
    private boolean running = true;
    private Thread scanThread;
    protected Context context;
    /**
     * Written on the caller's thread and read by the worker at each pass; holds one of SCANNONG,
     * CONNECT, CONNROUTER or UNKNOW.
     */
    private int step = 0;
    /**
     * Starts true, so the worker parks at once and runs no subclass method until a mode is
     * switched.
     */
    private boolean wait = true;

    /**
     * 回调接口
     */
    protected OnWiFiScanListener onWiFiScanListener;
    protected OnWiFiConnectListener onWiFiConnectListener;
    protected NetWorkConnectListener netWorkConnectListener;

    /**
     * SSID前缀过滤
     */
    protected String filter = "";

    final int SCANNONG = 0;// 扫描
    final int CONNECT = 1;// 连接
    final int CONNROUTER = 2;// 路由
    final int UNKNOW = 3;// 啥也不做

    /**
     * The worker starts here, before any subclass constructor body has run, but it parks
     * immediately because wait is true.
     */
    public WiFiHelper(Context context) {
        this.context = context;
        scanThread = new Thread(new Runnable() {

            @Override
            public void run() {
                process();
            }
        });
        scanThread.start();
    }

    public void setNetWorkConnectListener(NetWorkConnectListener listener){
        this.netWorkConnectListener = listener;
    }

    /**
     * 设置过滤条件
     * 
     * @param filter
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * 开始扫描
     */
    public void startScan(OnWiFiScanListener listener) {
        this.onWiFiScanListener = listener;
        // Clearing wait makes the worker repeat scanWiFi on every pass, not just once, until
        // waitfor or stop sets wait again.
        this.wait = false;
        switchMode(SCANNONG);
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        waitfor();
    }

    /**
     * 连接热点
     */
    public void connect(String apssid, String appassword, OnWiFiConnectListener listener) {
        // Parks any scan, stores the target through connectWiFi(String, String), then wakes the
        // worker in CONNECT mode. wait stays true, so connectWiFi() runs for a single pass per
        // wake-up.
        stopScan();
        this.onWiFiConnectListener = listener;
        connectWiFi(apssid, appassword);
        switchMode(CONNECT);
    }

    /**
     * 扫描WIFI
     * 
     * @throws InterruptedException
     */
    protected abstract void scanWiFi() throws InterruptedException;

    /**
     * 连接指定热点
     * 
     * @param apssid
     * @param appassword
     */
    protected abstract void connectWiFi(String apssid, String appassword);

    /**
     * 停止线程
     */
    public void stop() {
        // scanThread is left null, so a second stop() does nothing and later waitfor calls
        // interrupt nothing.
        if (scanThread != null) {
            running = false;
            this.wait = false;
            step = UNKNOW;
            scanThread.interrupt();
            scanThread = null;
            if (wake != null) {
                wake.interrupt();
            }
        }
    }

    /**
     * 连接路由器
     */
    public void connRouter() {
        // Only changes step and wakes the worker. If wait is false, connectRouter() runs on every
        // pass; if wait is true, it runs once per wake-up.
        switchMode(CONNROUTER);
    }

    /**
     * 设置路由WIFI
     */
    public void setRouterSsid(String routerssid) {
        setRouterssid(routerssid);
    }

    protected abstract void setRouterssid(String routerssid);

    /**
     * 设置路由WIFI密码
     */
    public void setRouterPassword(String routerpassword) {
        setRouterpassword(routerpassword);
    }

    protected abstract void setRouterpassword(String routerpassword);

    /**
     * 停止扫描
     */
    protected void waitfor() {
        // Acts only while wait is false. The interrupt breaks a sleep in the current step. An
        // interrupt that reaches the outer lock.wait() sends the worker back to waiting, and
        // ends process() only once running is false.
        if (!wait) {
            wait = true;
            step = UNKNOW;
            if (scanThread != null) {
                scanThread.interrupt();
            }
        }
    }

    /**
     * 扫描线程
     */
    private void process() {
        try {
            // The worker keeps lock while it runs a step, so the wake thread's notifyAll can only
            // get in while the worker sits in lock.wait().
            synchronized (lock) {
                while (running) {
                    // This is an if and not a while, so after a notify the worker runs the current
                    // step once even when wait is still true, and parks again on the next loop.
                    if (this.wait) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            if (!running) {
                                throw e;
                            }
                            continue;
                        }
                    }
                    if (this.step == SCANNONG) {
                        try {
                            // An interrupt that breaks a sleep inside a step is caught here, and
                            // the loop then re-checks running, wait and step.
                            scanWiFi();
                        }  catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (this.step == CONNECT) {
                        try {
                            connectWiFi();
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }finally {
                            if(netWorkConnectListener != null){
                                // Runs whether the connect pass ends normally or by interrupt, so
                                // the next pass may fire onConnDeviceApTimeout again.
                                netWorkConnectListener.setIsconnApCountTrigger(false);
                            }
                        }
                    } else if (this.step == CONNROUTER) {
                        try {
                            connectRouter();
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }finally {

                        }
                    } else if (this.step == UNKNOW) {
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接指定AP
     * 
     * @throws InterruptedException
     */
    protected abstract void connectWiFi() throws InterruptedException;

    /**
     * 连接路由器
     * 
     * @throws InterruptedException
     */
    protected abstract void connectRouter() throws InterruptedException;

    /**
     * 模式切换
     */
    private void switchMode(int step) {
        // step is written before the wake-up so the worker sees the new mode when it resumes.
        this.step = step;
        // The first call creates the wake thread. Later calls interrupt it; once it has the lock
        // back, it loops and calls notifyAll again.
        if (wake != null) {
            wake.interrupt();
        } else {
            wake = new Thread(new Runnable() {

                @Override
                public void run() {

                    synchronized (lock) {
                        do {
                            // Wakes the parked worker, then releases lock inside lock.wait() until
                            // the next switchMode interrupt or stop().
                            lock.notifyAll();
                            if (!running) {
                                break;
                            }
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (true);
                    }

                }

            }, "switchMode-" + ByteUtils.getCurrentTime());
            wake.start();

        }
    }

}
