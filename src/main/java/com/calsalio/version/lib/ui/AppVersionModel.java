/*
 * Requests the latest version record for the given app sign from the upgrade endpoint and returns
 * it as an Observable of ApiResult, with the shared io_main transformer from RxSchedulers applied.
 */
package com.calsalio.version.lib.ui;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.api.AppVersionApi;
import com.calsalio.version.lib.bean.AppVersionBean;

import rx.Observable;

public class AppVersionModel extends BaseRetrofit<AppVersionApi> {

    public Observable<ApiResult<AppVersionBean>> getAppLatestVersionInfo(String appSign) {
        // The endpoint path is passed both as the request argument and through setPath, so both
        // must change together; appType is fixed at "1", and the builder asks for a timestamp but
        // no signing, access token or https.
        return api.getAppLatestVersionInfo("/v1/app/cms/app/upgrade/get",
                new HetParamsMerge()
                        .add("appSign", appSign)
                        .add("appType", "1")
                        .setPath("/v1/app/cms/app/upgrade/get")
                        .isHttps(false)
                        .sign(false)
                        .accessToken(false)
                        .timeStamp(true)
                        .getParams())
                .compose(RxSchedulers.io_main());
    }
}
