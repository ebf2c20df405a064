/*
 * Callback that reports an after-bind step has finished, passing a device MAC address.
 */
package com.calsalio.module.api.bind;

public interface OnBindInterceptotListaner {

    void onComplete(String devMacAddr);
}
