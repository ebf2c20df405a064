package com.calsalio.bind.logic.api.bind.modules.ap.callback;

import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;

/**
 * Events of an AP bind (ApConnUtil, WiFiTools).
 */
public interface ApCallBack<T> {
    void onConnecting(MessgeModel message);

    void onScanResult(T device);

    void onFailed(String msg);

    void onComplete();
}
