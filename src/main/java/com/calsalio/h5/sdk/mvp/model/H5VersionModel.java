/*
 * Asks the server for the H5 virtual-device package tied to an app sign. getH5Virtual builds an
 * unsigned HTTPS parameter map with a timestamp but no access token. It sends the map through the
 * api proxy inherited from BaseRetrofit and delivers the ApiResult through the io_main scheduler
 * transformer.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;
import com.calsalio.h5.sdk.mvp.api.H5VirtualApi;
import com.calsalio.h5.sdk.mvp.contract.H5VirtualContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import java.util.TreeMap;

import rx.Observable;

public class H5VersionModel extends BaseRetrofit<H5VirtualApi> implements H5VirtualContract.Model{

    @Override
    public Observable<ApiResult<H5VirtualBean>> getH5Virtual(String appSign) {
        String path = H5VersionUtil.H5_GET_PATH;
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // appSign is passed through unchecked; H5_GET_PATH is shared with H5VersionSdkModel, and
        // only appType tells the two requests apart.
        TreeMap<String, String> map = paramsMerge.add("appSign", appSign)
                .add("appType", H5VersionUtil.PLUGIN_VIRTUAL) //虚拟设备类型,传5,就是H5虚拟设备.
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams();
        return api.getH5Virtual(path, map).compose(RxSchedulers.<ApiResult<H5VirtualBean>>io_main());
    }
}
