package com.calsalio.hetsettingsdk.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface FeedbackService {

    @GET("{path}")
    Observable<ApiResult<FeedbackListBean>> getFeedbackList(@Path("path") String path,
                                                            @QueryMap Map<String, String> params);

    /**
     * Adding feedback is a GET, so contact, content and the other fields travel in the query
     * string.
     */
    @GET("{path}")
    Observable<ApiResult<String>> addFeedback(@Path("path") String path,
                                                       @QueryMap Map<String, String> params);

    /**
     * Multipart POST; each part in the list is built by HetParamsMerge, including the file part.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<FeedbackPicUploadBean>> addFeedbackPicture(@Path("path") String path,
                                                                    @Part List<MultipartBody.Part> parts);

    /**
     * Although this is a POST, the parameters go in the query map, so the request has no body
     * fields.
     */
    @POST("{path}")
    Observable<ApiResult<FeedbackPicUploadBean>> getUploads(@Path("path") String path,
                                                            @QueryMap Map<String, String> params);



    /**
     * Reply paging parameters go in the query string of a GET.
     */
    @GET("{path}")
    Observable<ApiResult<FeedbackReplyListBean>> replylist(@Path("path") String path,
                                                           @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<String>> reply(@Path("path") String path,
                                                           @QueryMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<String>> delete(@Path("path") String path,
                                        @QueryMap Map<String, String> params);

}
