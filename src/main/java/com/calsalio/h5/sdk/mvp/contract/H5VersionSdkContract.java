package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;

import rx.Observable;

/**
 * Version record of the app sign's common H5 SDK package.
 */
public interface H5VersionSdkContract {

    interface Model extends BaseModel {
        Observable<ApiResult<H5DeviceSdkBean>> getH5VersionSdk(String appSign);
    }
}
