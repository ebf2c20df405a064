/*
 * Reads the paged list of common-problem entries and the detail of one entry through a lazily
 * created singleton around a Retrofit CommonProblemService. Both methods add the fixed appId and
 * build the query map with HetParamsMerge, using the same path they then pass to the service. Each
 * composes the resulting Observable with RxSchedulers.io_main().
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.CommonProblemDetailBean;
import cn.zalvivio.smart.model.CommonProblemListBean;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

/**
 * 常见问题
 */
public class CommonProblemApi {
    /**
     * Written only inside the synchronized block; volatile lets other threads see the finished
     * object once the first unlocked check finds it non-null.
     */
    private static volatile CommonProblemApi instance;
    private CommonProblemService apiService;

    private CommonProblemApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(CommonProblemService.class);
    }

    public static CommonProblemApi getInstance() {
        if (instance == null) {
            synchronized (CommonProblemApi.class) {
                if (instance == null) {
                    instance = new CommonProblemApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取常见问题列表
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public Observable<ApiResult<CommonProblemListBean>> getCommonProblemList(int pageIndex, int pageRows) {

        // pageIndex and pageRows are sent as strings with no range check, so page 2 of 10 rows
        // becomes pageIndex "2" and pageRows "10".
        return apiService.getCommonProblemList("/v1/app/cms/help/getHelpList", new HetParamsMerge()
                .add("appId", "30689")
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/help/getHelpList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<CommonProblemListBean>>io_main());
    }

    /**
     * 获取常见问题详情
     * @param faqId
     * @return
     */
    public Observable<ApiResult<CommonProblemDetailBean>> getCommonProblemDetail(int faqId) {

        // faqId is a primitive int, so the detail request always carries a numeric id and has no
        // null case.
        return apiService.getCommonProblemDetail("/v1/app/cms/help/getHelp", new HetParamsMerge()
                .add("appId", "30689")
                .add("faqId", String.valueOf(faqId))
                .setPath("/v1/app/cms/help/getHelp")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<CommonProblemDetailBean>>io_main());
    }

}
