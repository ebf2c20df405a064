/*
 * Queues packets and hands them over one by one on a daemon thread that is created on demand and
 * exits when the queue is empty. addFilter and the worker share the queue and the worker reference
 * under the instance lock, so at most one worker runs.
 */
package com.calsalio.device.logic.control.manager;

import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送队列：按加入顺序在一个后台线程上逐包交给回调发送，两包之间至少间隔 INTERVAL 毫秒
 */
public class DeviceSendDataStrategy {

    private static final long INTERVAL = 100;

    private final ISendDataStrategyCb<SendPacketData> callback;
    private final LinkedBlockingQueue<SendPacketData> queue = new LinkedBlockingQueue<>();
    /**
     * Null while no worker runs; addFilter sets it, and the worker resets it under the same lock
     * just before it exits.
     */
    private Thread worker;

    public DeviceSendDataStrategy(ISendDataStrategyCb<SendPacketData> callback) {
        this.callback = callback;
    }

    public synchronized void addFilter(SendPacketData data) {
        if (data == null) {
            return;
        }
        queue.offer(data);
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            SendPacketData next;
                            // Polling and clearing worker under the lock that addFilter holds
                            // means an offer either lands before this poll or sees worker null and
                            // starts a new thread.
                            synchronized (DeviceSendDataStrategy.this) {
                                next = queue.poll();
                                if (next == null) {
                                    worker = null;
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.filterData(next);
                            }
                            // The pause follows every packet, including the last, so with three
                            // queued packets the third is handed over at least 200 ms after the
                            // first.
                            Thread.sleep(INTERVAL);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }, "device-send-queue");
            worker.setDaemon(true);
            worker.start();
        }
    }
}
