package com.calsalio.bluetoothbase.utils;

/**
 * An optional tap on the BLE traffic (for debugging tools): when a hook is set, written and
 * received packets are handed to it.
 */
public class HookManager {
    public interface Hook {
        void onWrite(byte[] data);

        void onReceived(byte[] data);
    }

    private static final HookManager INSTANCE = new HookManager();
    private volatile Hook hook;

    public static HookManager getInstance() {
        return INSTANCE;
    }

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    public boolean isHook() {
        return hook != null;
    }

    public void onWrite(byte[] data) {
        Hook h = hook;
        if (h != null) {
            h.onWrite(data);
        }
    }

    public void onReceived(byte[] data) {
        Hook h = hook;
        if (h != null) {
            h.onReceived(data);
        }
    }
}
