package com.calsalio.hetbleotasdk.model;

/**
 * How MCU update frames are written: NORMAL waits for each write's response, FAST writes without.
 */
public enum SpeedType {
    NORMAL,
    FAST
}
