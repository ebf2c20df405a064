/*
 * Covers the news list, the collected-news list, single news items, and the share and ope calls
 * for one item, through a lazily created singleton around a Retrofit FindApiService. Each method
 * fills HetParamsMerge with its parameters and the same path it passes to the service. It then
 * composes the service Observable with RxSchedulers.io_main(). None of these calls adds an appId.
 */
package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.FindNewsDetailBean;
import cn.zalvivio.smart.model.FindNewsListBean;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import rx.Observable;

/**
 * 发现模块
 */
public class FindApi {

    /**
     * Public constants; each is passed both to setPath and to the service call, so one edit
     * changes both.
     */
    public static final String GET_NEWS_LIST_URL = "/v1/app/cms/news/getNewsList";
    public static final String GET_FAVORITE_LIST_URL = "/v1/app/cms/news/getCollectNewsList";

    private static volatile FindApi instance;
    private FindApiService apiService;

    private FindApi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(FindApiService.class);
    }

    public static FindApi getInstance() {
        if (instance == null) {
            synchronized (FindApi.class) {
                if (instance == null) {
                    instance = new FindApi();
                }
            }
        }
        return instance;
    }

    public Observable<ApiResult<FindNewsListBean>> getNewsList(int recommend, int pageIndex, int pageRows) {
        HetParamsMerge paramsMerge = new HetParamsMerge();
        // A recommend value of -1 leaves the filter out of the query; any other value is sent as
        // its string, so 1 gives "1". pageIndex 2 and pageRows 10 then go out as "2" and "10".
        if (recommend != -1) {
            paramsMerge.add("recommend", recommend + "");
        }
        paramsMerge.add("pageIndex", pageIndex + "");
        paramsMerge.add("pageRows", pageRows + "");
        Map<String, String> getParams = paramsMerge.setPath(GET_NEWS_LIST_URL)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getNewsList(GET_NEWS_LIST_URL, getParams)
                .compose(RxSchedulers.<ApiResult<FindNewsListBean>>io_main());
    }

    /**
     * Calls the isDoEvent path but reads the result as FindNewsDetailBean, the same type
     * getNewsDetail uses.
     */
    public Observable<ApiResult<FindNewsDetailBean>> getNews(String newsId) {
        Map<String, String> getParams = new HetParamsMerge()
                .add("newsId", newsId)
                .setPath("/v1/app/cms/news/isDoEvent")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getNews("/v1/app/cms/news/isDoEvent", getParams)
                .compose(RxSchedulers.<ApiResult<FindNewsDetailBean>>io_main());
    }

    /**
     * Takes the same parameters as getNews and differs only in the endpoint path.
     */
    public Observable<ApiResult<FindNewsDetailBean>> getNewsDetail(String newsId) {
        Map<String, String> getParams = new HetParamsMerge()
                .add("newsId", newsId)
                .setPath("/v1/app/cms/news/getNews")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getNewsDetail("/v1/app/cms/news/getNews", getParams)
                .compose(RxSchedulers.<ApiResult<FindNewsDetailBean>>io_main());
    }

    /**
     * Has no recommend option; page values are turned into strings by concatenation, with no range
     * check.
     */
    public Observable<ApiResult<FindNewsListBean>> getCollectNewsList(int pageIndex, int pageRows) {
        Map<String, String> getParams = new HetParamsMerge()
                .add("pageIndex", pageIndex + "")
                .add("pageRows", pageRows + "")
                .setPath(GET_FAVORITE_LIST_URL)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getCollectNewsList(GET_FAVORITE_LIST_URL, getParams)
                .compose(RxSchedulers.<ApiResult<FindNewsListBean>>io_main());
    }

    /**
     * Returns a raw String result, which the caller must interpret.
     */
    public Observable<ApiResult<String>> getNewsShare(String newsId) {
        Map<String, String> getParams = new HetParamsMerge()
                .add("newsId", newsId)
                .setPath("/v1/app/cms/news/share")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getNewsShare("/v1/app/cms/news/share", getParams)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * opeType becomes its decimal string. newsId + "" turns a null id into the text "null" rather
     * than a null entry.
     */
    public Observable<ApiResult<String>> getNewsOpe(int opeType, String newsId) {
        Map<String, String> getParams = new HetParamsMerge()
                .add("opeType", opeType + "")
                .add("newsId", newsId + "")
                .setPath("/v1/app/cms/news/ope")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return apiService.getNewsOpe("/v1/app/cms/news/ope", getParams)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
