/*
 * Translates a device name; HeTBindLanguageSDK calls it only with non-empty names.
 */
package com.calsalio.bind.ui.language;

public interface ITransDevName {
    String onTransName(String devName);
}
