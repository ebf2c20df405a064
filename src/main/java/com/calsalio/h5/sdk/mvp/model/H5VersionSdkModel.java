/*
 * Fetches the H5 SDK package for an app sign. It sends the same unsigned, token-free, timestamped
 * HTTPS request on H5_GET_PATH as H5VersionModel, differing only in appType PLUGIN_SDK. It returns
 * the api proxy's ApiResult through io_main.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionSdkApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionSdkContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import java.util.TreeMap;

import rx.Observable;

public class H5VersionSdkModel extends BaseRetrofit<H5VersionSdkApi> implements H5VersionSdkContract.Model{

    @Override
    public Observable<ApiResult<H5DeviceSdkBean>> getH5VersionSdk(String appSign) {
        String path = H5VersionUtil.H5_GET_PATH;
        HetParamsMerge paramsMerge = new HetParamsMerge();
        TreeMap<String, String> map = paramsMerge.add("appSign", appSign)
                .add("appType", H5VersionUtil.PLUGIN_SDK) //虚拟设备类型,传6就是SDK包
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams();
        return api.getH5VersionSdk(path, map).compose(RxSchedulers.<ApiResult<H5DeviceSdkBean>>io_main());
    }
}
