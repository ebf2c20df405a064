package com.calsalio.bluetoothoperate.listener;

/**
 * Converts a device's payloads to and from JSON; type is the command kind (HetPubBleDevice constants).
 */
public interface IBleModelParse {
    byte[] parseJsonToByte(int type, String jsonData);

    String parseByteToJson(int type, byte[] data);
}
