package cn.zalvivio.smart.api;

import cn.zalvivio.smart.model.FeedbackListBean;
import cn.zalvivio.smart.model.FeedbackReplyListBean;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 帮助反馈
 */
interface FeedbackService {

    /**
     * 获取反馈列表
     */
    @GET("{path}")
    Observable<ApiResult<FeedbackListBean>> getFeedbackList(@Path("path") String path,
                                                            @QueryMap Map<String, String> params);

    /**
     * 提交反馈
     */
    @GET("{path}")
    Observable<ApiResult<String>> addFeedback(@Path("path") String path,
                                              @QueryMap Map<String, String> params);

    /**
     * 回复列表
     */
    @GET("{path}")
    Observable<ApiResult<FeedbackReplyListBean>> replylist(@Path("path") String path,
                                                            @QueryMap Map<String, String> params);

    /**
     * 回复
     */
    @GET("{path}")
    Observable<ApiResult<String>> reply(@Path("path") String path,
                                                  @QueryMap Map<String, String> params);
    /**
     * 删除
     */
    @GET("{path}")
    Observable<ApiResult<String>> delete(@Path("path") String path,
                                        @QueryMap Map<String, String> params);
}
