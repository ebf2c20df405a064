/*
 * Wraps the feedback endpoints as Rx observables. Each public method builds a path from the app's
 * HTTP version plus a fixed route and collects its fields in a HetParamsMerge. The merge is
 * flagged for HTTPS, an access token and a timestamp, with signing off. The path and the resulting
 * map or multipart parts go to the Retrofit FeedbackService, and the call is composed with
 * RxSchedulers.io_main. The singleton is created lazily, but getInstance rebuilds the service on
 * every call, so callers should use the returned instance rather than caching results of
 * createapi.
 */
package com.calsalio.hetsettingsdk.api;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyListBean;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

public class FeedbackApi {

    private static volatile FeedbackApi instance;
    private FeedbackService apiService;

    private FeedbackApi() {}

    private void createapi() {
        // Builds the service from a Retrofit obtained with a tag named after this class.
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(FeedbackService.class);
    }

    /**
     * 获取APi单例
     *
     * @return FeedbackApi
     */
    public static FeedbackApi getInstance() {
        // Double-checked locking; the volatile field ensures another thread sees a fully
        // constructed instance once it is non-null.
        if (instance == null) {
            synchronized (FeedbackApi.class) {
                if (instance == null) {
                    instance = new FeedbackApi();
                }
            }
        }
        // Runs on every call and outside the lock, replacing apiService each time from
        // RetrofitManager.
        instance.createapi();
        return instance;
    }

    /**
     * 获取问题列表
     * @return {@link ApiResult< FeedbackListBean>}
     */
    public Observable<ApiResult<FeedbackListBean>> getFeedbackList(int pageIndex, int pageRows) {
        // If getHttpVersion returned "v1", the path would be "/v1/app/cms/feedback/getList".
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/getList";
        HetParamsMerge merge =new HetParamsMerge();
        // Numeric paging values are sent as their decimal strings.
        merge.add("pageIndex", pageIndex + "");
        merge.add("pageRows", pageRows + "");
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.getFeedbackList(url,params)
                .compose(RxSchedulers.<ApiResult<FeedbackListBean>>io_main());
    }

    /**
     * 添加反馈
     * @param productId 产品id，-1 时不传
     * @param type 反馈的类型
     * @return {@link ApiResult<String>}
     */
    public Observable<ApiResult<String>> addFeedback(String contact,String content,
                                                     Integer productId,
                                                     int type,
                                                     String feedpicid) {
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/addFeedback";
        HetParamsMerge merge =new HetParamsMerge();
        merge.add("contact", contact);
        merge.add("content", content);
        // productId is unboxed, so it must be non-null; -1 becomes an empty string, and any other
        // value such as 12 becomes "12".
        merge.add("productId", String.valueOf(productId.intValue() == -1 ? "" : productId));
        merge.add("feedbackType", type + "");
        // Every feedback added here is tagged with a fixed source value of 2.
        merge.add("source", 2 + "");
        merge.add("feedbackPicId", feedpicid);
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.addFeedback(url,params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 反馈图片上传
     *
     * @return {@link ApiResult<FeedbackPicUploadBean>}
     */
    public Observable<ApiResult<FeedbackPicUploadBean>> addFeedbackPicture(File file, UploadProgressListener listener) {
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/file/upload/add";
        HetParamsMerge merge = new HetParamsMerge();
        // The file is added as a part named "file", with upload progress reported to the given
        // listener.
        merge.addFile("file", file,listener);
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        // buildParts is used instead of getParams so the file travels in a multipart body rather
        // than as query fields.
        List<MultipartBody.Part> parts = merge.buildParts();
        return apiService.addFeedbackPicture(url,parts)
                .compose(RxSchedulers.<ApiResult<FeedbackPicUploadBean>>io_main());
    }

    /**
     * 获取反馈图片
     *
     * @return {@link ApiResult<FeedbackPicUploadBean>}
     */
    public Observable<ApiResult<FeedbackPicUploadBean>> getUploads(String feedbackId) {
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/file/upload/getUploads";
        HetParamsMerge merge =new HetParamsMerge();
        merge.add("feedbackId", feedbackId);
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.getUploads(url,params)
                .compose(RxSchedulers.<ApiResult<FeedbackPicUploadBean>>io_main());
    }


    /**
     * 反馈回复列表
     *
     * @return {@link ApiResult<FeedbackReplyListBean>}
     */
    public Observable<ApiResult<FeedbackReplyListBean>> replylist(int feedbackId, String pageIndex,String pageRows,String replyId,String upOrDown) {
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/replylist";
        HetParamsMerge merge =new HetParamsMerge();
        merge.add("feedbackId", feedbackId+"");
        // Only pageIndex is omitted when null; the other paging fields are added as given.
        if(pageIndex!=null){
            merge.add("pageIndex", pageIndex);
        }
        merge.add("pageRows",pageRows);
        merge.add("replyId", replyId);
        merge.add("upOrDown", upOrDown);
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.replylist(url,params)
                .compose(RxSchedulers.<ApiResult<FeedbackReplyListBean>>io_main());
    }

    /**
     * 反馈回复
     *
     * @return {@link ApiResult<String>}
     */
    public Observable<ApiResult<String>> reply(int feedbackId, String replyContant) {
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/reply";
        HetParamsMerge merge =new HetParamsMerge();
        merge.add("feedbackId", feedbackId+"");
        merge.add("replyContent", replyContant);
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.reply(url,params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }


    /**
     * 删除反馈
     *
     * @return {@link ApiResult<String>}
     */
    public Observable<ApiResult<String>> delete(int feedbackId) {
        // Sends the feedback id to the delete route as a single string field.
        String url = "/" + AppDelegate.getHttpVersion() + "/app/cms/feedback/del";
        HetParamsMerge merge =new HetParamsMerge();
        merge.add("feedbackId", feedbackId+"");
        merge.setPath(url)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);
        Map<String, String> params= merge.getParams();
        return apiService.reply(url,params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

}
