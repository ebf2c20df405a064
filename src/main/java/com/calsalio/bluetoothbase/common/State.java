/*
 * Three connection phases, named as disconnected, in progress and succeeded.
 */
package com.calsalio.bluetoothbase.common;

public enum State {
    DISCONNECT, CONNECT_PROCESS, CONNECT_SUCCESS
}
