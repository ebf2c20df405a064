package com.calsalio.log.save;

/**
 * Writes log text into the file that a save type maps to.
 */
public interface ISave {

    void writeLog(String logMessage, String saveType);

    void writePageLog(String logMessage, String saveType);

    void writePageCompleteLog(String start, String end, String inType, String outType);
}
