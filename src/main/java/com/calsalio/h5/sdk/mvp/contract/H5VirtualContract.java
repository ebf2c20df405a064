package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;

import rx.Observable;

/**
 * Version record of the app sign's H5 virtual device package.
 */
public interface H5VirtualContract {

    interface Model extends BaseModel {
        Observable<ApiResult<H5VirtualBean>> getH5Virtual(String appSign);
    }
}
