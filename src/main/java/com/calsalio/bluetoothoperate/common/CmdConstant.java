/*
 * Holds the two-byte command words that the app writes into BLE frames and matches against them,
 * grouped by protocol: one nested class for the open-platform 0x3A frames and one for the old 0xF2
 * frames. Most device-side words are the app word plus 0xA000, so auth 0x0010 is answered by
 * 0xA010 and time query 0x0022 by 0xA022.
 */
package com.calsalio.bluetoothoperate.common;

/**
 * Command words (two bytes, big-endian) of the BLE protocols. A device answers a command with the
 * command + 0xA000.
 */
public class CmdConstant {

    /**
     * The open-platform protocol (0x3A frames).
     */
    public static class HetCmdConstant {
        // the app's acknowledgement of a run-data push (its callers tag it as cmd 0x41)
        public static final byte[] HET_COMMAND_RUN_DATA_APP = {0x00, 0x41};
        /**
         * The run-data pair breaks the +0xA000 rule: the device pushes 0xA001, and the app
         * acknowledges with 0x0041, not 0x0001.
         */
        public static final byte[] HET_COMMAND_RUN_DATA_DEV = {(byte) 0xA0, 0x01};
        public static final byte[] HET_COMMAND_AUTH_APP = {0x00, 0x10};
        public static final byte[] HET_COMMAND_AUTH_DEV = {(byte) 0xA0, 0x10};
        public static final byte[] HET_COMMAND_GET_TIME_APP = {0x00, 0x22};
        public static final byte[] HET_COMMAND_GET_TIME_DEV = {(byte) 0xA0, 0x22};
        /**
         * Has no device-side word in this class.
         */
        public static final byte[] HET_COMMAND_SET_TIME_APP = {0x00, 0x23};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_COUNT_APP = {0x00, 0x30};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV = {(byte) 0xA0, 0x30};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_APP = {0x00, 0x31};
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_DEV = {(byte) 0xA0, 0x31};
        public static final byte[] HET_COMMAND_BIND_APP = {0x00, 0x32};
        public static final byte[] HET_COMMAND_BIND_DEV = {(byte) 0xA0, 0x32};
        /**
         * Has no device-side word in this class.
         */
        public static final byte[] HET_COMMAND_SURE_HISTORY_DATA_APP = {0x00, 0x33};
        /**
         * Has no device-side word in this class.
         */
        public static final byte[] HET_COMMAND_CLEAR_HISTORY_DATA_APP = {0x00, 0x35};
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_APP = {0x00, 0x37};
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_DEV = {(byte) 0xA0, 0x37};
        /**
         * Has no device-side word in this class.
         */
        public static final byte[] HET_COMMAND_CONFIG_DATA_APP = {0x00, 0x40};
        public static final byte[] HET_COMMAND_MCU_SURE_UPGRADE_APP = {0x00, 0x42};
        public static final byte[] HET_COMMAND_MCU_SURE_UPGRADE_DEV = {(byte) 0xA0, 0x42};
        public static final byte[] HET_COMMAND_MCU_COUNT_UPGRADE_APP = {0x00, 0x43};
        public static final byte[] HET_COMMAND_MCU_COUNT_UPGRADE_DEV = {(byte) 0xA0, 0x43};
        public static final byte[] HET_COMMAND_MCU_DATA_UPGRADE_APP = {0x00, 0x44};
        public static final byte[] HET_COMMAND_MCU_DATA_UPGRADE_DEV = {(byte) 0xA0, 0x44};
    }

    /**
     * The old protocol (0xF2 frames).
     */
    public static class HetOldCmdConstant {
        /**
         * These words have the same values as the open-platform words of the same names, so the
         * command word alone does not tell the two protocols apart.
         */
        public static final byte[] HET_COMMAND_GET_HISTORY_DATA_APP = {0x00, 0x31};
        public static final byte[] HET_COMMAND_CLEAR_HISTORY_DATA_APP = {0x00, 0x35};
        public static final byte[] HET_COMMAND_GET_REAL_TIME_DATA_APP = {0x00, 0x37};
        public static final byte[] HET_COMMAND_CONFIG_DATA_APP = {0x00, 0x40};
    }
}
