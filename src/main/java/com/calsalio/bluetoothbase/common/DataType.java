package com.calsalio.bluetoothbase.common;

/**
 * Which GATT event a CallbackWrapper waits for: IN = notifications, OUT = writes (of a
 * characteristic or descriptor), READ = reads.
 */
public enum DataType {
    IN, OUT, READ
}
