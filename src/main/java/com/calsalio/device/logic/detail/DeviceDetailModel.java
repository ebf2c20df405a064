/*
 * Builds the firmware upgrade requests on DetailService. Each method takes its path constant from
 * DetailApi, builds the parameters for that same path, calls the inherited api and composes
 * RxSchedulers.io_main before returning the Observable. The two write calls share the post
 * endpoint and are mapped to a raw ApiResult, so their String payload is dropped from the type.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;

import rx.Observable;

/**
 * 固件升级：确认升级、查询进度、确认升级成功。非 0 的 code 交给 onNext。
 */
public class DeviceDetailModel extends BaseRetrofit<DetailService> implements BaseModel {

    /**
     * @param deviceVersionType 模组类型
     * @param deviceVersionId   检查版本时得到的新版本 id
     */
    public Observable<ApiResult> confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId) {
        String path = DetailApi.CONFIRM_UPDATE;
        // The cast widens ApiResult<String> to the raw type so the result matches the declared
        // Observable<ApiResult>.
        return api.post(path, DetailApi.form(path).add("deviceId", deviceId)
                .add("deviceVersionType", deviceVersionType).add("deviceVersionId", deviceVersionId).getParams())
                .map(result -> (ApiResult) result)
                .compose(RxSchedulers.<ApiResult>io_main());
    }

    public Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceId, String deviceVersionId) {
        String path = DetailApi.UPDATE_PROGRESS;
        // This is a read, so the parameters go as a GET query map rather than form fields, and the
        // typed progress bean is kept.
        return api.firewareUpdateProgress(path, DetailApi.query(path).add("deviceId", deviceId)
                .add("deviceVersionId", deviceVersionId).getParams())
                .compose(RxSchedulers.<ApiResult<FirewareUpdateProgressBean>>io_main());
    }

    public Observable<ApiResult> firewareConfirmSuccess(String deviceId, String deviceVersionId) {
        String path = DetailApi.CONFIRM_SUCCESS;
        return api.post(path, DetailApi.form(path).add("deviceId", deviceId)
                .add("deviceVersionId", deviceVersionId).getParams())
                .map(result -> (ApiResult) result)
                .compose(RxSchedulers.<ApiResult>io_main());
    }
}
