/*
 * Runs a worker thread, started in the constructor, that drives scan and bind progress as a small
 * state machine over BindConst.BindStep. In SCAN or BIND, each pass raises a counter, reports it
 * with its timeout through onScanProgress or onBindProgress, and then waits interval ms on a
 * shared lock. When the counter passes the timeout, the step falls back to WAIT. scanForUi,
 * bindForUi, idle and destroy set the step and wake the worker with notifyAll from a short-lived
 * thread. Subclasses implement the two progress callbacks, which run on the worker thread while it
 * holds the lock.
 */
package com.calsalio.bind.sdk;

import com.calsalio.bind.util.BindConst;

/**
 * <pre>
 *     desc   : 设备配网线程APi封装
 * </pre>
 */

public abstract class BindThreadSDK {
    protected boolean running = true;
    /**
     * Zero-length array used only as the monitor for wait and notifyAll.
     */
    private byte[] lock = new byte[0];
    public Thread bindThread = null;
    private float scanTimeCount = 0.0f;
    private float bindTimeCount = 0.0f;
    /**
     * Milliseconds between ticks. With the defaults of 1000 ms and a timeout of 100, a scan
     * reports counts 1 to 100, about 100 seconds in all, then goes idle on the 101st tick.
     */
    protected int interval = 1000;
    private int scanTimeout = 100;
    private int bindTimeout = 100;
    private BindConst.BindStep step = BindConst.BindStep.WAIT;

    public BindThreadSDK() {
        bindThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // Ends when running turns false, either through the EXIT case or through
                        // destroy.
                        while (running) {
                            switch (step) {
                                case SCAN:
                                    // On timeout no wait occurs; the next pass sees WAIT and
                                    // blocks until mode() notifies.
                                    if (scanning())
                                        lock.wait(interval);
                                    break;
                                case BIND:
                                    if (connectting())
                                        lock.wait(interval);
                                    break;
                                case WAIT:
                                    // An untimed wait; only notifyAll from mode(), or an
                                    // interrupt, wakes it.
                                    lock.wait();
                                    break;
                                case EXIT:
                                    running = false;
                                    break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // destroy interrupts a waiting worker, which lands here and ends the thread.
                    e.printStackTrace();
                } finally {
                    // Counters are zeroed whenever the worker thread ends.
                    scanTimeCount = 0;
                    bindTimeCount = 0;
                }

            }
        }, "BindThreadSDK");
        bindThread.start();
    }


    /**
     * Example: with a timeout of 3, the calls report 1, 2 and 3 and return true; the fourth sets
     * WAIT and returns false without reporting.
     */
    private boolean scanning() {
        scanTimeCount++;
        if (scanTimeCount > scanTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        } else {
            onScanProgress(scanTimeCount, scanTimeout);
        }
        return true;
    }

    private boolean connectting() {
        bindTimeCount++;
        if (bindTimeCount > bindTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        } else {
            onBindProgress(bindTimeCount, bindTimeout);
        }
        return true;
    }

    private boolean registting() {
        bindTimeCount++;
        if (bindTimeCount > bindTimeout) {
            step = BindConst.BindStep.WAIT;
            return false;
        } else {
            onBindProgress(bindTimeCount, bindTimeout);
        }
        return true;
    }


    /**
     * Zero or negative values are ignored, because lock.wait(0) would wait with no time limit.
     */
    public void setInterval(int interval) {
        if (interval <= 0)
            return;
        this.interval = interval;
    }

    /**
     * Not checked. Since the count is compared with >, a timeout of 0 ends on the first tick with
     * no progress reported.
     */
    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public void setBindTimeout(int bindTimeout) {
        this.bindTimeout = bindTimeout;
    }

    /**
     * 扫描方法
     */
    protected void scanForUi() {
        // Both counters are zeroed so a new scan starts counting from 1.
        scanTimeCount = 0;
        bindTimeCount = 0;
        mode(BindConst.BindStep.SCAN);
    }

    /**
     * 绑定方法
     */
    protected void bindForUi() {
        scanTimeCount = 0;
        bindTimeCount = 0;
        mode(BindConst.BindStep.BIND);

    }


    /**
     * 等待方法
     */
    protected void idle() {
        mode(BindConst.BindStep.WAIT);
    }

    /**
     * 销毁方法
     */
    protected void destroy() {
        // Clears running and interrupts the worker before posting EXIT, so the loop stops whether
        // it is waiting or running.
        running = false;
        scanTimeCount = 0;
        bindTimeCount = 0;
        if (bindThread != null) {
            bindThread.interrupt();
        }
        mode(BindConst.BindStep.EXIT);
    }

    /**
     * The step is written first, then the worker is woken. notifyAll needs the lock, which the
     * worker holds except while waiting, so the notify runs on its own thread and the caller does
     * not block.
     */
    private void mode(BindConst.BindStep mode) {
        this.step = mode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }, "bind").start();
    }

    /**
     * Called on the worker thread with the lock held; count runs from 1 up to fixCount.
     */
    protected abstract void onScanProgress(float count, float fixCount);

    protected abstract void onBindProgress(float count, float fixCount);


}
