package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.CommonProblemDetailBean;
import cn.zalvivio.smart.model.CommonProblemListBean;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 常见问题
 */
interface CommonProblemService {

    /**
     * 获取常见问题列表
     */
    @GET("{path}")
    Observable<ApiResult<CommonProblemListBean>> getCommonProblemList(@Path("path") String path,
                                                                      @QueryMap Map<String, String> params);

    /**
     * 获取常见问题详情
     */
    @GET("{path}")
    Observable<ApiResult<CommonProblemDetailBean>> getCommonProblemDetail(@Path("path") String path,
                                                                          @QueryMap Map<String, String> params);
}
