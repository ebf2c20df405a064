/*
 * Fetches ad entries for a list of ids through a lazily created singleton around a
 * Retrofit-generated AdvService. getAdvListByIds builds the query map with HetParamsMerge and
 * returns the service Observable composed with RxSchedulers.io_main().
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.AdvListBean;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import rx.Observable;

/**
 * 广告获取
 */
public class AdvApi {
    private static volatile AdvApi instance;
    /**
     * Public and not final, so reassigning it changes both the path given to HetParamsMerge and
     * the request URL for every later call.
     */
    public static String path = "/v1/app/manage/common/adv/getAdvListByIds";
    private AdvService apiService;

    private AdvApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(AdvService.class);
    }

    public static AdvApi getInstance() {
        if (instance == null) {
            synchronized (AdvApi.class) {
                if (instance == null) {
                    instance = new AdvApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取广告
     * @param ids
     * @return
     */
    public Observable<ApiResult<AdvListBean>> getAdvListByIds(String ids){

        HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.add("ids",ids);
        // Unlike the other calls in this package, accessToken is never set on this builder. The
        // ids string is sent as given, with no splitting or checks.
        Map<String, String> getParams = paramsMerge.setPath(path)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .getParams();

        return apiService.getAdvListByIds(path,getParams)
                .compose(RxSchedulers.<ApiResult<AdvListBean>>io_main());
    }

}
