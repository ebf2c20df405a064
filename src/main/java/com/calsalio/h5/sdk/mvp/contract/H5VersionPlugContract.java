/*
 * Model side of the plug version lookup: from pid, did and curVersion it gives the latest plug
 * record as an Observable.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

import rx.Observable;

/**
 * Version record of a device's latest H5 plug.
 */
public interface H5VersionPlugContract {

    interface Model extends BaseModel {
        Observable<ApiResult<H5DevicePlugBean>> getH5VersionPlug(String pid, String did, String curVersion);
    }
}
