package com.calsalio.bluetoothbase.callback.parser;

/**
 * Turns received bytes into a command and a command into bytes to write.
 */
public interface Parser<T> {
    T parse(byte[] bytes);

    byte[] encode(T t);
}
