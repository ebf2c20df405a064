package com.calsalio.bind.logic.api.bind.callback;

import com.calsalio.basic.model.DeviceBean;

/**
 * The end of a bind flow started through the bind UI: the bound device with the flow type, or the
 * failure.
 */
public interface IBindCallBack {
    void onSucess(DeviceBean device, int type);

    void onFaild(Throwable throwable);
}
