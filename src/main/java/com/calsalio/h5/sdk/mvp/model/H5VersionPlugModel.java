/*
 * Queries the latest H5 plugin version for a device. getH5VersionPlug sends the device, product
 * and current version, with the H5 plugin app type, as an unsigned, token-free, timestamped HTTPS
 * request on H5_GETLATEST_PATH. It returns the api proxy's ApiResult through io_main.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionPlugApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionPlugContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import java.util.TreeMap;

import rx.Observable;

public class H5VersionPlugModel extends BaseRetrofit<H5VersionPlugApi> implements H5VersionPlugContract.Model{

    @Override
    public Observable<ApiResult<H5DevicePlugBean>> getH5VersionPlug(String pid, String did ,String devversion) {
        String path= H5VersionUtil.H5_GETLATEST_PATH;
        HetParamsMerge paramsMerge=new HetParamsMerge();
        // The parameter names do not follow the argument order: did goes to deviceId, pid to
        // productId and devversion to curVersion.
        TreeMap<String,String> maps=paramsMerge.add("deviceId",did)
                .add("productId",pid)
                .add("curVersion",devversion)
                .add("appType", H5VersionUtil.PLUGIN_H5)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams();

        return api.getH5VersionPlug(path ,maps).compose(RxSchedulers.<ApiResult<H5DevicePlugBean>>io_main());



    }
}
